/*
 * Holds the challenge and session id returned by AuthService.initSession.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

public class InitResponse {

	public String challenge;
	public String sid;
}

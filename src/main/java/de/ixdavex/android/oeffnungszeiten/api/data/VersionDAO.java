/*
 * Holds the single integer version number read from the version.json endpoint.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

public class VersionDAO {

	public int version;
}

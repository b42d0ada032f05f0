/*
 * Reads the status, status code, session id and challenge attributes of an authentication reply
 * element and derives an auth code from the challenge.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;

import org.w3c.dom.Element;

public class AuthElement extends AbstractElement implements Serializable
{
	private static final long serialVersionUID = 888788888888L;
	
	private String Status = "";
	private String StatusCode = "";
	private String sid = "";
	private String challenge = "";
	private String authCode;

	@Override
	public void deserialize(Element e)
	{
		this.Status = e.getAttribute("status");
		this.StatusCode = e.getAttribute("statuscode");
		this.sid = e.getAttribute("sid");
		// The challenge read here feeds the next line, which appends the challenge plus two in
		// decimal to a fixed prefix, so "40" gives the prefix then "42". A missing attribute comes
		// back as "", and that or any non-numeric value makes parseInt throw NumberFormatException
		// out of deserialize after the four attributes are stored.
		this.challenge = e.getAttribute("challenge");
		//Auth-Code aus der Challenge ableiten
		this.authCode = "tm9fy" + (Integer.parseInt(challenge) + 2);
	}

	public String getStatus() 
	{
		return Status;
	}

	public String getStatusCode() 
	{
		return StatusCode;
	}

	public String getSid() 
	{
		return sid;
	}

	public String getChallenge() 
	{
		return challenge;
	}
	
	public String getAuthCode() 
	{
		return authCode;
	}
	
    /**
     * Returns a human-readable String representation of important information.
     */
    @Override
    public String toString() 
    {
        String result = AuthElement.class.getName() + " [";
        result += "Name = \"" + this.sid + "\"";
        result += "]";
        return result;
    }
}

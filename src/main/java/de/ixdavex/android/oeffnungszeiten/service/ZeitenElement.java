package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * ZeitenElement
 * 
 * element class for each day of the week
 * 
 *
 */
public class ZeitenElement extends AbstractElement implements Serializable{

    //Serial Version UID
	private static final long serialVersionUID = 888788888888L;
	
	private String Tag;
	private String Zeit;
	
	// **************************************************************************************************************************
	// Constructor
	// **************************************************************************************************************************
	
	/**
	 * Creates an element with empty day and time.
	 */
	public ZeitenElement()
	{
		// Empty start values keep getTag and getZeit non-null before the setters run.
		Tag = "";
		Zeit = "";
	}
	
	
	// **************************************************************************************************************************
	// Methods
	// **************************************************************************************************************************

	
	/**
	 * Reads nothing; this element is filled through its setters.
	 * @param currEl The key element whom we get element data.
	 */
	public void deserialize(Element currEl)
	{
		
	}


	// **************************************************************************************************************************
	// Accessors
	// **************************************************************************************************************************
	
	public String getZeit()
	{
		return Zeit;
	}
	public String getTag()
	{
		return Tag;
	}
	public void setZeit(String Zeiten)
	{
		// Holds formatted text such as "08:00-12:00" or "geschlossen", not parsed times.
		Zeit = Zeiten;
	}
	public void setTag(String tag)
	{
		Tag = tag;
		
	}
	
	/**
	 * Overridden toString method to return a string representation of this object
	 * for the purpose of debugging, and to easily log this object's contents.
	 */
	public String toString()
	{
		String s = ZeitenElement.class.getName() + " [";
		s += "Name = " + "\"" + Tag + "\"";		
		s += "]";
		return s;
	}
	
}

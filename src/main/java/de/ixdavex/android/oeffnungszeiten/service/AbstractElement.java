package de.ixdavex.android.oeffnungszeiten.service;

import org.w3c.dom.Element;

/**
 * This Class is the abstract base class which all other Elements
 * inherit.
 */
public abstract class AbstractElement 
{	
	/**
	 * Default does nothing; a subclass that does not override it keeps its field defaults.
	 */
	public void deserialize(Element e)
	{
		
	}	
}

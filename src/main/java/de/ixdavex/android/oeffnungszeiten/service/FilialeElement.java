package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A branch as listed in search results: names, address, distance and opening state, all kept as
 * raw attribute text.
 */
public class FilialeElement extends AbstractElement implements Serializable{
	
    //Serial Version UID
	private static final long serialVersionUID = 888788888888L;
	
	//Fields
	private String Id, LName, SName;
	private String Adresse, Entfernung;
	
	private String Offen;
	private String Status, OffenStatus;
	private String Zeit;
	
	
	// **************************************************************************************************************************
	// Constructor
	// **************************************************************************************************************************
	
	/**
	 * Creates an element with empty values.
	 */ 
	public FilialeElement()
	{
		// Every field starts empty rather than null, so getters are non-null before deserialize.
		Id = "";
		SName = "";
		LName = "";
		Adresse = "";
		
		Entfernung = "";
		Offen = "";
		Status = "";
		OffenStatus = "";
		Zeit = "";
	}
	
	
	
	// **************************************************************************************************************************
	// Methods
	// **************************************************************************************************************************

	/**
	 * Reads the branch values from the attributes of the given element.
	 * @param currEl The key element whom we get element data.
	 */
	public void deserialize(Element currEl)
	{

		// Missing attributes come back as empty strings, keeping every field non-null after this
		// call.
		Id = currEl.getAttribute("id");
		LName = currEl.getAttribute("lname");
		SName = currEl.getAttribute("sname"); 
		Adresse = currEl.getAttribute("adresse");
		Entfernung = currEl.getAttribute("entfernung");
		Offen = currEl.getAttribute("offen");
		Status = currEl.getAttribute("status");
		OffenStatus= currEl.getAttribute("offenstatus");
		Zeit = currEl.getAttribute("zeit");
	
	}
	
	/**
	 * Overridden toString method to return a string representation of this object
	 * for the purpose of debugging, and to easily log this object's contents.
	 */
	public String toString()
	{
		// Only the long name is shown in the text.
		String s = FilialeElement.class.getName() + " [";
		s += "Name = " + "\"" + LName + "\"";		
		s += "]";
		return s;
	}


	//**********************************************************************************
	// Accessor Methods
	//**********************************************************************************
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getId() {
		return Id;
	}
	
	public String getLName() {
		return LName;
	}

	public String getSName() {
		return SName;
	}
	
	public String getAdresse()
	{
		return Adresse;	
	}
	public String getEntfernung()
	{
		return Entfernung;
	}
	
	public String getOffen() {
		return Offen;
	}

	public String getStatus() {
		return Status;
	}
	
	public String getOffenStatus() {
		return OffenStatus;
	}
	
	public String getZeit() {
		return Zeit;
	}
	
}

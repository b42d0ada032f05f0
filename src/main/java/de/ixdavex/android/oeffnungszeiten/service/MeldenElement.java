/*
 * Holds a fixed set of text fields (Name, Bemerkungen, Strasse, Nummer, PLZ, Ort, Telefonnummer,
 * Webseite, Tags) that callers fill one by one through setters. deserialize reads nothing from the
 * element, so the object carries only what the setters store. Because every field starts as an
 * empty string, a new instance returns "" from each getter rather than null.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * MeldenElement
 *
 */
public class MeldenElement extends AbstractElement implements Serializable{

    //Serial Version UID
	private static final long serialVersionUID = 888788888888L;

	/**
	 * The empty-string initialisers take the place of constructor work; the constructor sets
	 * nothing, so removing them would make the getters return null on a new instance.
	 */
	private String Name = "";
	private String Bemerkungen = "";
	
    private String Strasse = "";
	private String Nummer = "";
	private String PLZ = "";
	private String Ort = "";
	private String Telefonnummer = "";
	private String Webseite = "";
	
	/**
	 * Tags is a single string, and nothing here splits it or checks its format.
	 */
	private String Tags = "";
	
	// **************************************************************************************************************************
	// Constructor
	// **************************************************************************************************************************
	
	/**
	 * Creates an element with empty values.
	 */
	public MeldenElement()
	{
		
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
	
	/**
	 * Overridden toString method to return a string representation of this object
	 * for the purpose of debugging, and to easily log this object's contents.
	 */
	public String toString()
	{
		// Only Name goes into the text, so two instances that differ only in other fields print
		// the same.
		String s = MeldenElement.class.getName() + " [";
		s += "Name = " + "\"" + Name + "\"";		
		s += "]";
		return s;
	}


	
	
	// **************************************************************************************************************************
	// Accessors
	// **************************************************************************************************************************


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		// Setters store the value as given without checks; passing null makes the getter return
		// null and toString print "null".
		this.Name = Name;
	}

	public String getBemerkungen() {
		return Bemerkungen;
	}

	public void setBemerkungen(String Bemerkungen) {
		this.Bemerkungen = Bemerkungen;
	}

	public String getStrasse() {
		return Strasse;
	}

	public void setStrasse(String Strasse) {
		this.Strasse = Strasse;
	}

	public String getNummer() {
		return Nummer;
	}

	public void setNummer(String Nummer) {
		this.Nummer = Nummer;
	}

	public String getPLZ() {
		return PLZ;
	}

	public void setPLZ(String PLZ) {
		this.PLZ = PLZ;
	}

	public String getOrt() {
		return Ort;
	}

	public void setOrt(String Ort) {
		this.Ort = Ort;
	}

	public String getTelefonnummer() {
		return Telefonnummer;
	}

	public void setTelefonnummer(String Telefonnummer) {
		this.Telefonnummer = Telefonnummer;
	}

	public String getWebseite() {
		return Webseite;
	}

	public void setWebseite(String Webseite) {
		this.Webseite = Webseite;
	}

	public String getTags() {
		return Tags;
	}
	
	public void setTags(String Tags) {
		this.Tags = Tags;
	}
	
}

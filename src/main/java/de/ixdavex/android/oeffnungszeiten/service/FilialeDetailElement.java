/*
 * Turns the attributes of one DOM element into a branch's address, contact data and opening hours,
 * and builds a readable opening-time line for each weekday. deserialize copies the raw attribute
 * strings into fields, then turns each day's two opening and two closing times into one text, and
 * stores the seven results in order as ZeitenElement objects in Zeiten. Id, Adresse and Entfernung
 * are never read from the element and come only from their setters. Most getters return null until
 * deserialize has run.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Each instance holds one branch; the raw per-day times stay available through their getters next
 * to the composed texts in Zeiten.
 */
public class FilialeDetailElement extends AbstractElement implements Serializable{
	
    //Serial Version UID
	private static final long serialVersionUID = 888788888888L;
	
	//Fields
	private String LName, SName, Id;
	/**
	 * Each of these is copied unchanged from the lowercase attribute of the same name and stays
	 * null until deserialize runs.
	 */
	private String Strasse, Nr, PLZ, Ort, Telefon, Fax, URL, Staat; 
	/**
	 * The coordinates are kept as the attribute text; nothing in this class parses them as
	 * numbers.
	 */
	private String Longitude, Latitude;
	/**
	 * deserialize never touches these two, so they are null unless setAdresse or setEntfernung was
	 * called.
	 */
	private String Adresse, Entfernung;

	
	// opening (auf) and closing (zu) times, two periods per weekday
	private String Monauf1, Monauf2, Monzu1, Monzu2;
	private String Diauf1, Diauf2, Dizu1, Dizu2;
	private String Miauf1, Miauf2, Mizu1, Mizu2;
	private String Doauf1, Doauf2, Dozu1, Dozu2;
	private String Frauf1, Frauf2, Frzu1, Frzu2;
	private String Saauf1, Saauf2, Sazu1, Sazu2;
	private String Soauf1, Soauf2, Sozu1, Sozu2;
	
	/**
	 * Filled from the "offen" attribute, but setOffen can replace it later; whichever runs last
	 * decides what getOffen returns.
	 */
	private String Offen;
	/**
	 * Null until deserialize runs; each call then replaces it with a new list of exactly seven
	 * entries.
	 */
	private ArrayList<ZeitenElement> Zeiten;
	
	// **************************************************************************************************************************
	// Constructor
	// **************************************************************************************************************************
	
	/**
	 * Creates an element with empty id and names.
	 */ 
	public FilialeDetailElement()
	{
		// Only these three fields get a value here, so every other getter returns null on a fresh
		// instance.
		Id = "";
		SName = "";
		LName = "";
	}
	
	
	
	// **************************************************************************************************************************
	// Methods
	// **************************************************************************************************************************

	/**
	 * Reads the branch details and opening hours from the attributes of the
	 * given element and builds the list of opening times per weekday.
	 * @param currEl The key element whom we get element data.
	 */
	public void deserialize(Element currEl)
	{

		// DOM getAttribute returns an empty string for a missing attribute, so each field set in
		// this method is non-null afterwards, and the equals("") checks below cannot meet null; Id
		// is left as it was.
		LName = currEl.getAttribute("lname");
		SName = currEl.getAttribute("sname"); 
		
		
		
		Strasse = currEl.getAttribute("strasse");
		Nr = currEl.getAttribute("nr");
		PLZ = currEl.getAttribute("plz");
		Ort = currEl.getAttribute("ort");
		Telefon = currEl.getAttribute("telefon");
		Fax = currEl.getAttribute("fax");
		URL = currEl.getAttribute("url");
		Staat = currEl.getAttribute("staat");
		Longitude = currEl.getAttribute("longitude");
		Latitude = currEl.getAttribute("latitude");
		
		Monauf1 = currEl.getAttribute("monauf1");
		Monauf2 = currEl.getAttribute("monauf2");
		
		Monzu1 = currEl.getAttribute("monzu1");
		Monzu2 = currEl.getAttribute("monzu2");
		
		Diauf1 = currEl.getAttribute("diauf1");
		Diauf2 = currEl.getAttribute("diauf2");
		
		Dizu1 = currEl.getAttribute("dizu1");
		Dizu2 = currEl.getAttribute("dizu2");
		
		Miauf1 = currEl.getAttribute("miauf1");
		Miauf2 = currEl.getAttribute("miauf2");
		
		Mizu1 = currEl.getAttribute("mizu1");
		Mizu2 = currEl.getAttribute("mizu2");
		
		Doauf1 = currEl.getAttribute("doauf1");
		Doauf2 = currEl.getAttribute("doauf2");
		
		Dozu1 = currEl.getAttribute("dozu1");
		Dozu2 = currEl.getAttribute("dozu2");
		
		Frauf1 = currEl.getAttribute("frauf1");
		Frauf2 = currEl.getAttribute("frauf2");
		
		Frzu1 = currEl.getAttribute("frzu1");
		Frzu2 = currEl.getAttribute("frzu2");
		
		Saauf1 = currEl.getAttribute("saauf1");
		Saauf2 = currEl.getAttribute("saauf2");
		
		Sazu1 = currEl.getAttribute("sazu1");
		Sazu2 = currEl.getAttribute("sazu2");
		
		Soauf1 = currEl.getAttribute("soauf1");
		Soauf2 = currEl.getAttribute("soauf2");
		
		Sozu1 = currEl.getAttribute("sozu1");
		Sozu2 = currEl.getAttribute("sozu2");		
		
		// Creating a fresh list on each call stops a second deserialize from appending another
		// seven days to the old ones.
		Zeiten = new ArrayList<ZeitenElement>();
		Offen = currEl.getAttribute("offen");
		
		
		//create new String to hold the open hours for the week
		String strZeiten;
		
		//fill in weekdays as Element
		
		
		//----------------------------------------------------------------------------
		ZeitenElement Montag = new ZeitenElement();
		// The Montag block sets the pattern that every following weekday repeats with its own four
		// fields.
		Montag.setTag("Montag");
		// fill in times
		strZeiten = "";
		// Example: monauf1 "08:00", monzu1 "12:00", monauf2 "14:00", monzu2 "18:00" gives
		// "08:00-12:00   14:00-18:00".
		if(!Monauf1.equals(""))
			strZeiten = strZeiten.concat(Monauf1 + "-" + Monzu1);
		// The three spaces are added even when the first period is empty, so monauf2 "14:00" and
		// monzu2 "18:00" alone give "   14:00-18:00".
		if(!Monauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Monauf2 + "-" + Monzu2);
		// Only the opening times decide the closed case; closing times are never checked, so
		// monauf1 "08:00" with an empty monzu1 gives "08:00-".
		if(Monauf1.equals("") && Monauf2.equals(""))
			strZeiten = "geschlossen";
		
		// The day text is set only after all three checks have run, so "geschlossen" wins over the
		// empty string.
		Montag.setZeit(strZeiten);
		//----------------------------------------------------------------------------
		
		
		//----------------------------------------------------------------------------
		
		ZeitenElement Dienstag = new ZeitenElement();
		Dienstag.setTag("Dienstag");
		// fill in times
		strZeiten = "";
		if(!Diauf1.equals(""))
			strZeiten = strZeiten.concat(Diauf1 + "-" + Dizu1);
		if(!Diauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Diauf2 + "-" + Dizu2);
		if(Diauf1.equals("") && Diauf2.equals(""))
			strZeiten = "geschlossen";
		
		Dienstag.setZeit(strZeiten);

		//----------------------------------------------------------------------------
		
		ZeitenElement Mittwoch = new ZeitenElement();
		Mittwoch.setTag("Mittwoch");
		// fill in times
		strZeiten = "";
		if(!Miauf1.equals(""))
			strZeiten = strZeiten.concat(Miauf1 + "-" + Mizu1);
		if(!Miauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Miauf2 + "-" + Mizu2);
		if(Miauf1.equals("") && Miauf2.equals(""))
			strZeiten = "geschlossen";
		
		Mittwoch.setZeit(strZeiten);
		//----------------------------------------------------------------------------
		
		ZeitenElement Donnerstag = new ZeitenElement();
		Donnerstag.setTag("Donnerstag");
		// fill in times
		strZeiten = "";
		if(!Doauf1.equals(""))
			strZeiten = strZeiten.concat(Doauf1 + "-" + Dozu1);
		if(!Doauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Doauf2 + "-" + Dozu2);
		if(Doauf1.equals("") && Doauf2.equals(""))
			strZeiten = "geschlossen";
		
		Donnerstag.setZeit(strZeiten);
		//----------------------------------------------------------------------------
		
		ZeitenElement Freitag = new ZeitenElement();
		Freitag.setTag("Freitag");
		// fill in times
		strZeiten = "";
		if(!Frauf1.equals(""))
			strZeiten = strZeiten.concat(Frauf1 + "-" + Frzu1);
		if(!Frauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Frauf2 + "-" + Frzu2);
		if(Frauf1.equals("") && Frauf2.equals(""))
			strZeiten = "geschlossen";
		
		Freitag.setZeit(strZeiten);
		//----------------------------------------------------------------------------
		
		ZeitenElement Samstag = new ZeitenElement();
		Samstag.setTag("Samstag");
		// fill in times
		strZeiten = "";
		if(!Saauf1.equals(""))
			strZeiten = strZeiten.concat(Saauf1 + "-" + Sazu1);
		if(!Saauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Saauf2 + "-" + Sazu2);
		if(Saauf1.equals("") && Saauf2.equals(""))
			strZeiten = "geschlossen";
		
		Samstag.setZeit(strZeiten);
		//----------------------------------------------------------------------------
		
		ZeitenElement Sonntag = new ZeitenElement();
		Sonntag.setTag("Sonntag");
		// fill in times
		strZeiten = "";
		if(!Soauf1.equals(""))
			strZeiten = strZeiten.concat(Soauf1 + "-" + Sozu1);
		if(!Soauf2.equals(""))
			strZeiten = strZeiten.concat("   " + Soauf2 + "-" + Sozu2);
		if(Soauf1.equals("") && Soauf2.equals(""))
			strZeiten = "geschlossen";
		
		Sonntag.setZeit(strZeiten);
		
		//----------------------------------------------------------------------------
		Zeiten.add(Montag);
		// The add order fixes the list positions, with index 0 for Montag through index 6 for
		// Sonntag; any caller that picks a day by index depends on it.
		Zeiten.add(Dienstag);
		Zeiten.add(Mittwoch);
		Zeiten.add(Donnerstag);
		Zeiten.add(Freitag);
		Zeiten.add(Samstag);
		Zeiten.add(Sonntag);
		//----------------------------------------------------------------------------
		
	}
	
	/**
	 * Accessor to get Offen value
	 */
	public String getOffen() 
	{
			// Returns the "offen" attribute or a later setOffen value, and returns null if neither
			// has happened.
			return Offen;
	}
	
	/**
	 * Overridden toString method to return a string representation of this object
	 * for the purpose of debugging, and to easily log this object's contents.
	 */
	public String toString()
	{
		// Only LName is shown, and it prints as "null" before deserialize has run.
		String s = FilialeDetailElement.class.getName() + " [";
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
	
	/**
	 * Stays the empty string from the constructor unless setID was called, because deserialize
	 * does not read an id.
	 */
	public String getId() {
		return Id;
	}
	
	public String getLName() {
		return LName;
	}

	public String getSName() {
		return SName;
	}
	
	public String getStrasse() {
		return Strasse;
	}

	public String getNr() {
		return Nr;
	}

	public String getPLZ() {
		return PLZ;
	}

	public String getOrt() {
		return Ort;
	}

	public String getTelefon() {
		return Telefon;
	}

	public String getFax() {
		return Fax;
	}

	public String getURL() {
		return URL;
	}

	public String getStaat() {
		return Staat;
	}

	public String getLongitude() {
		return Longitude;
	}

	public String getLatitude() {
		return Latitude;
	}
	
	/**
	 * These getters return the raw attribute strings; the combined per-day text is only in Zeiten.
	 */
	public String getMonauf1() {
		return Monauf1;
	}

	public String getMonauf2() {
		return Monauf2;
	}

	public String getMonzu1() {
		return Monzu1;
	}

	public String getMonzu2() {
		return Monzu2;
	}

	public String getDiauf1() {
		return Diauf1;
	}

	public String getDiauf2() {
		return Diauf2;
	}

	public String getDizu1() {
		return Dizu1;
	}

	public String getDizu2() {
		return Dizu2;
	}

	public String getMiauf1() {
		return Miauf1;
	}

	public String getMiauf2() {
		return Miauf2;
	}

	public String getMizu1() {
		return Mizu1;
	}

	public String getMizu2() {
		return Mizu2;
	}

	public String getDoauf1() {
		return Doauf1;
	}

	public String getDoauf2() {
		return Doauf2;
	}

	public String getDozu1() {
		return Dozu1;
	}

	public String getDozu2() {
		return Dozu2;
	}

	public String getFrauf1() {
		return Frauf1;
	}

	public String getFrauf2() {
		return Frauf2;
	}

	public String getFrzu1() {
		return Frzu1;
	}

	public String getFrzu2() {
		return Frzu2;
	}

	public String getSaauf1() {
		return Saauf1;
	}

	public String getSaauf2() {
		return Saauf2;
	}

	public String getSazu1() {
		return Sazu1;
	}

	public String getSazu2() {
		return Sazu2;
	}

	public String getSoauf1() {
		return Soauf1;
	}

	public String getSoauf2() {
		return Soauf2;
	}

	public String getSozu1() {
		return Sozu1;
	}

	public String getSozu2() {
		return Sozu2;
	}
	
	/**
	 * Returns the list held by this object rather than a copy, so a caller's changes show up here;
	 * it is null before deserialize.
	 */
	public List<ZeitenElement> getZeiten()
	{
		return Zeiten;
	}
	
	public void setID(String ID)
	{
		// This is the only place Id gets a value other than the empty string.
		Id = ID;
	}
	
	public void setOffen(String revOffen)
	{
		Offen = revOffen;
	}
	
	public void setAdresse(String Drivadr)
	{
		 // Nothing else in this class fills Adresse, so its value is whatever the caller passes
		 // here.
		 Adresse = Drivadr;
	}

	public void setEntfernung(String Entf)
	{
		// Kept as given; this class does not compute or parse the distance text.
		Entfernung = Entf;
	}

	public String getAdresse()
	{
		return Adresse;	
	}
	public String getEntfernung()
	{
		return Entfernung;
	}
	
}

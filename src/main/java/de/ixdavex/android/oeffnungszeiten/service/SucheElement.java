package de.ixdavex.android.oeffnungszeiten.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * SucheElement
 * 
 * A named search with its term, place and the found branches.
 */
public class SucheElement extends AbstractElement implements Serializable{

    //Serial Version UID
	private static final long serialVersionUID = 888788888888L;
	
	//Fields
	private String 	 Name;
	private String 	 Begriff, Ort;
	private List<FilialeElement> 		Filialen;
	private List<FilialeDetailElement> 	DFilialen;

	// **************************************************************************************************************************
	// Constructor
	// **************************************************************************************************************************
	
	/**
	 * Constructor with initial values.
	 */
	public SucheElement(String name, String begriff, String ort, List<FilialeElement> filialen)
	{
		// The list passed in is kept as is, not copied, so later changes by the caller show here.
		Name 	 = name;
		Ort		 = ort;
		Begriff  = begriff;
		Filialen = filialen;
		// Always starts empty; filled only through addFiliale or setDFilialen.
		DFilialen = new ArrayList<FilialeDetailElement>();
	}
	
	// **************************************************************************************************************************
	// Methods
	// **************************************************************************************************************************
	
	/**
	 * Reads nothing; this element is filled through its constructor and setters.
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
		String s = SucheElement.class.getName() + " [";
		s += "Name = " + "\"" + Name + "\"";
		s += "]";
		return s;
	}
	
	
	// **************************************************************************************************************************
	// Accessors
	// **************************************************************************************************************************

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}
	
	public String getBegriff() {
		return Begriff;
	}

	public void setBegriff(String Begriff) {
		this.Begriff = Begriff;
	}
	
	public String getOrt() {
		return Ort;
	}

	public void setOrt(String Ort) {
		this.Ort = Ort;
	}
	
	public List<FilialeElement> getFilialen() {
		return Filialen;
	}

	public void setFilialen(List<FilialeElement> Filialen) {
		this.Filialen = Filialen;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Appends without checking for a branch already present, so duplicates are kept.
	 */
	public void addFiliale(FilialeDetailElement newFiliale)
	{
		DFilialen.add(newFiliale);
	}

	public List<FilialeDetailElement> getDFilialen() {
		return DFilialen;
	}

	public void setDFilialen(List<FilialeDetailElement> DFilialen) {
		this.DFilialen = DFilialen;
	}
	
	
}

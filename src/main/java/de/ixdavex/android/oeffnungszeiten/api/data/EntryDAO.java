/*
 * Maps one XML entry element onto string fields through Simple XML annotations.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "entry")
public class EntryDAO {

	@Element(name = "Zeit")
	public String zeit;

	@Element(name = "Datum")
	public String datum;

	@Element(name = "Grund")
	public String grund;

	@Element(name = "PLZ")
	public String plz;

	@Element(name = "Ort")
	public String ort;

	@Element(name = "Land")
	public String land;

	@Element(name = "lat")
	public String lat;

	@Element(name = "lon")
	public String lon;

	/**
	 * This field has no annotation, so the XML reader never sets it; it stays null until code
	 * assigns it.
	 */
	public Long distance;
}

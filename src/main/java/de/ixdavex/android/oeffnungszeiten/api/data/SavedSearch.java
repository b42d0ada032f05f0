/*
 * Stores a saved search: its name, query text, a latitude and longitude, and the string fields
 * data and dataIds. All of them are set together through the constructor.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

public class SavedSearch {

	public long id;
	public String name;
	public String query;
	public double latitude;
	public double longitude;
	public String data;
	public String dataIds;

	public SavedSearch(long id, String name, String query, double latitude, double longitude, String data, String dataIds) {
		this.id = id;
		this.name = name;
		this.query = query;
		this.latitude = latitude;
		this.longitude = longitude;
		this.data = data;
		this.dataIds = dataIds;
	}
}

/*
 * One autocomplete suggestion with a city name and its count; toString prints both fields.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

public class LocationDAO {

	public String city;

	public int count;

	@Override
	public String toString() {
		return "LocationDAO{" +
				"city='" + city + '\'' +
				", count=" + count +
				'}';
	}
}

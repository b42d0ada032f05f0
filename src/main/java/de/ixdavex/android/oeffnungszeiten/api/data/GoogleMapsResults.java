/*
 * Mirrors the nested results, geometry and location objects of a geocoding JSON reply. A match's
 * coordinates are reached as results.get(i).geometry.location.lat and lng.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import java.util.List;

public class GoogleMapsResults {

	public List<GoogleMapsAddress> results;

	public class GoogleMapsAddress {
		public GoogleMapsGeometry geometry;
	}

	public class GoogleMapsGeometry {
		public GoogleMapsLocation location;
	}

	public class GoogleMapsLocation {
		public double lat;
		public double lng;
	}
}

package de.ixdavex.android.oeffnungszeiten.api;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.VersionDAO;

import f3.a0_2;

import java.util.List;
import java.util.Map;

import q3.b_2;

import rx.Observable;

import u3.d_2;
import u3.e_2;
import u3.f_2;
import u3.o_2;
import u3.t_2;

/**
 * Relative paths resolve against the client's base URL; the absolute ones go to other hosts.
 */
public interface ApiService {


	/**
	 * The address is sent as the query parameter of the geocoding request.
	 */
	@f_2("https://maps.google.com/maps/api/geocode/json?ka&sensor=false")
	b_2 getAddresses(@t_2("address") String address);



	@f_2("iphone5.php?typ=autocomplete&autocomplete=stadt")
	Observable<List<LocationDAO>> getAutocompleteLocations(@t_2("q") String query);

	@f_2("version.json")
	Observable<VersionDAO> getCurrentVersion();



	/**
	 * Query parameters are sent under the server's own names, so renaming a Java parameter does
	 * not change the request.
	 */
	@f_2("iphone5.php?typ=query")
	Observable<List<FilialeDAO>> getFilialen(@t_2("query") String query, @t_2("umkreis") int umkreis, @t_2("offset") int offset, @t_2("lat") String lat, @t_2("lon") String lon, @t_2("anz") int anz, @t_2("suche") String suche, @t_2("offenstatus") int offenstatus, @t_2("nuroffen") String nuroffen);

	/**
	 * Same endpoint as getFilialenDetails, but it takes the ids as one string so several stores
	 * are fetched in one call.
	 */
	@f_2("iphone5.php?typ=list&offenstatus=1&gpsanzeigen=1")
	Observable<List<FilialeDAO>> getFilialenWithIds(@t_2("ids") String ids);


	@f_2("iphone5.php?typ=list&offenstatus=1&gpsanzeigen=1")
	Observable<List<FilialeDAO>> getFilialenDetails(@t_2("ids") long id);

	/**
	 * Form-encoded post; the map values are marked as already encoded, so callers must encode them
	 * before passing them in.
	 */
	@e_2
	@o_2("https://www.store-hours.example/neueFiliale.html?eintrag=1")
	Observable<a0_2> postNewFiliale(@d_2(encoded = true) Map<String, String> options);

	@e_2
	@o_2("https://www.store-hours.example/filialeBearbeiten?eintrag2=1&forceFull=1")
	Observable<a0_2> postEditFiliale(@d_2(encoded = true) Map<String, String> options);

}

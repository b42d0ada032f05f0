/*
 * Declares the Retrofit HTTP endpoints: a Google Maps geocoding lookup, plus autocomplete,
 * version, store search, store list and two form posts. Relative paths resolve against the
 * client's base URL, while absolute URLs override it. Most calls return RxJava Observables; only
 * the geocoding call returns a Retrofit Call, which the caller must execute or enqueue itself.
 */
package de.ixdavex.android.oeffnungszeiten.api;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.GoogleMapsResults;
import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.VersionDAO;

import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

import rx.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {


	/**
	 * Retrofit adds the address parameter after the fixed query string already in the URL.
	 */
	@GET("https://maps.google.com/maps/api/geocode/json?ka&sensor=false")
	Call<GoogleMapsResults> getAddresses(@Query("address") String address);



	@GET("iphone5.php?typ=autocomplete&autocomplete=stadt")
	Observable<List<LocationDAO>> getAutocompleteLocations(@Query("q") String query);

	@GET("version.json")
	Observable<VersionDAO> getCurrentVersion();



	/**
	 * Sends each search filter as its own query parameter; ints go out as decimal text, and
	 * Retrofit omits a parameter whose String value is null.
	 */
	@GET("iphone5.php?typ=query")
	Observable<List<FilialeDAO>> getFilialen(@Query("query") String query, @Query("umkreis") int umkreis, @Query("offset") int offset, @Query("lat") String lat, @Query("lon") String lon, @Query("anz") int anz, @Query("suche") String suche, @Query("offenstatus") int offenstatus, @Query("nuroffen") String nuroffen);

	@GET("iphone5.php?typ=list&offenstatus=1&gpsanzeigen=1")
	Observable<List<FilialeDAO>> getFilialenWithIds(@Query("ids") String ids);


	/**
	 * Uses the same endpoint and fixed parameters as getFilialenWithIds, but sends one numeric id
	 * instead of a prepared ids string.
	 */
	@GET("iphone5.php?typ=list&offenstatus=1&gpsanzeigen=1")
	Observable<List<FilialeDAO>> getFilialenDetails(@Query("ids") long id);

	/**
	 * With encoded = true, Retrofit sends the map's keys and values as given, so callers must
	 * URL-encode them before building the map.
	 */
	@FormUrlEncoded
	@POST("https://www.store-hours.example/neueFiliale.html?eintrag=1")
	Observable<ResponseBody> postNewFiliale(@FieldMap(encoded = true) Map<String, String> options);

	@FormUrlEncoded
	@POST("https://www.store-hours.example/filialeBearbeiten?eintrag2=1&forceFull=1")
	Observable<ResponseBody> postEditFiliale(@FieldMap(encoded = true) Map<String, String> options);

}

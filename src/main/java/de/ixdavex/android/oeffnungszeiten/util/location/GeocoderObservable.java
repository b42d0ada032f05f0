/*
 * Resolves a place name to a list of addresses for an RxJava subscriber, emitting one list and
 * then completing. It first asks the platform Geocoder for up to mMaxResults matches. If that
 * gives null or an empty list, it makes a blocking call through the app's API service and builds
 * one address from the first result. Both lookups block the subscribing thread, and any exception
 * from either ends the stream with onError.
 */
package de.ixdavex.android.oeffnungszeiten.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.api.data.GoogleMapsResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class GeocoderObservable implements Observable.OnSubscribe<List<Address>> {

    private final Context mContext;
    private final String mLocationName;
    private final int mMaxResults;

    public GeocoderObservable(Context context, String locationName, int maxResults) {
        mContext = context;
        mLocationName = locationName;
        mMaxResults = maxResults;
    }

    @Override public void call(Subscriber<? super List<Address>> subscriber) {
        Geocoder gc = new Geocoder(mContext);
        try {
            List<Address> result = gc.getFromLocationName(mLocationName, mMaxResults);

            // Fall back to the web API when the platform geocoder finds nothing
            if(result == null || result.size() == 0) {
                Response<GoogleMapsResults> response = OZApp.getApiService()
                        .getAddresses(mLocationName)
                        .execute();

                if(response.isSuccessful()) {
                    GoogleMapsResults mapsResults = response.body();
                    if(mapsResults != null
                            && mapsResults.results != null
                            && mapsResults.results.size() > 0) {
                        // Only the first web result is used, so this path yields at most one
                        // address whatever mMaxResults is.
                        GoogleMapsResults.GoogleMapsAddress geoResponse = mapsResults.results.get(0);

                        if(geoResponse.geometry != null
                                && geoResponse.geometry.location != null) {
                            // Only latitude and longitude are set; the address has no street or
                            // locality fields.
                            Address address = new Address(Locale.getDefault());
                            address.setLatitude(geoResponse.geometry.location.lat);
                            address.setLongitude(geoResponse.geometry.location.lng);
                            result = new ArrayList<>();
                            result.add(address);
                        }
                    }
                }
            }

            // If the web call fails or has no geometry, result keeps the geocoder's null or empty
            // value, and null becomes an empty list, so the subscriber never receives null.
            subscriber.onNext(result == null ? new ArrayList<Address>() : result);
            subscriber.onCompleted();
        } catch(Exception ex) {
            // The error is dropped if the subscriber has already unsubscribed.
            if(!subscriber.isUnsubscribed()) subscriber.onError(ex);
        }
    }
}

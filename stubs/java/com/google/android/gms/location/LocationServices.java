/*
 * Stand-in for Google Play services' location API (com.google.android.gms:play-services-location),
 * which needs the device's Play services: only the members the app calls, answering from the
 * platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}

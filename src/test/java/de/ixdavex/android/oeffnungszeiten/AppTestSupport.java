package de.ixdavex.android.oeffnungszeiten;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.ShopDirectoryServer;

/**
 * What the tests share: the stand-in server, a device location, waiting for the app's requests,
 * and the device's geocoder, which knows the towns of the server's data.
 */
public class AppTestSupport {
    public static final double KOELN_LAT = 50.9375, KOELN_LON = 6.9603;

    public static ShopDirectoryServer server() {
        try {
            return ShopDirectoryServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants the location permissions and gives the device a last known location. */
    public static void deviceAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both permissions, since the app may check either one before reading a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled as well as given a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 15 seconds with an AssertionError instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first, so results that the request threads posted to the main looper are
            // handled before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep lets the request threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Forgets a snackbar of an earlier test: its timeout went with that test's main looper, and
     * the app-wide SnackbarManager would queue every later snackbar behind it.
     */
    public static void forgetSnackbars() {
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            // With the static cleared, the next SnackbarManager.getInstance() builds a fresh
            // manager with an empty queue.
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a view below root shows the text, as a snackbar's or a row's. */
    public static boolean shows(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Pulls to refresh: what SwipeRefreshLayout tells its listener when the user pulls. */
    public static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field; this reaches the listener the app set with
        // setOnRefreshListener, without a pull gesture.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * The device's geocoder: it knows the places put in {@link #PLACES}, by name, and can't reach
     * its service for {@link #UNREACHABLE}.
     */
    @Implements(Geocoder.class)
    public static class KnownPlacesGeocoder {
        public static final Map<String, double[]> PLACES = new HashMap<>();
        public static final String UNREACHABLE = "Funkloch";
        /** How many addresses the app asked for last. */
        public static volatile int lastMaxResults;

        static {
            PLACES.put("köln", new double[]{KOELN_LAT, KOELN_LON});
            PLACES.put("bonn", new double[]{50.7374, 7.0982});
            PLACES.put("siegburg", new double[]{50.7952, 7.2075});
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            // Recorded before anything can throw, so even a failed lookup shows how many results
            // were asked for.
            lastMaxResults = maxResults;
            // Matched exactly, with no trim or case folding, unlike the lookup below.
            if (name.equals(UNREACHABLE)) throw new IOException("no network");
            List<Address> result = new ArrayList<>();
            // Trimmed and lower-cased with German rules, so " Köln " finds köln.
            double[] point = PLACES.get(name.trim().toLowerCase(Locale.GERMAN));
            if (point != null) {
                Address address = new Address(Locale.GERMANY);
                address.setLatitude(point[0]);
                address.setLongitude(point[1]);
                result.add(address);
            }
            // An unknown name gives an empty list, not an exception.
            return result;
        }
    }
}

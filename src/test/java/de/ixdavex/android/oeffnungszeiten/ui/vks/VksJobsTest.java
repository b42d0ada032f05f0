/*
 * Tests the shopping-Sunday search in SearchVksActivity and SearchVksPresenter. Before each test,
 * failOn is set to match the feed request ("VksLegacyXml") with no failures, so a test that sets
 * failures to 1 makes the next feed load fail once. The tests cover the date choices counted from
 * today, radius filtering and its kept preference, places typed or taken from the device, the
 * permission result, retry, routing to a maps app, and the presenter loading the feed once. Dates
 * are built by inDays to match the feed's format.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LAT;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LON;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.deviceAt;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.AppTestSupport;
import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.VksEntryViewHolder;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shopping Sundays. The stand-in's feed: Köln in -7, 3 and 24 days, Siegburg (about 23.5 km from
 * Köln) in 3 days, two Bonn entries in 10 days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.KnownPlacesGeocoder.class)
public class VksJobsTest {

    /**
     * Today plus the given days in dd.MM.yy form; 3, for example, gives the date three days ahead.
     */
    private static String inDays(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yy"));
    }

    private SearchVksActivity activity;
    private ViewAnimator animator;
    private RecyclerView list;

    @Before
    public void setUp() {
        server().failures.set(0);
        server().failOn = "VksLegacyXml";
    }

    private void start() {
        activity = Robolectric.buildActivity(SearchVksActivity.class).setup().get();
        animator = activity.findViewById(R.id.resultAnimator);
        list = activity.findViewById(R.id.recyclerView);
    }

    private String title(int position) {
        return ((VksEntryViewHolder) list.findViewHolderForAdapterPosition(position)).titleView.getText().toString();
    }

    /**
     * Placed in Köln, the first date (3 days ahead) lists the Köln entry at "0 km" and then
     * Siegburg, nearest first. The past Köln date is left out, so the spinner holds 3, 10 and 24
     * days ahead.
     */
    @Test
    public void datesFromTodayAndTheEntriesInReachNearestFirstWithTheRadiusKept() {
        deviceAt(KOELN_LAT, KOELN_LON);
        start();
        await(() -> animator.getDisplayedChild() == 0 && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        Spinner dates = activity.findViewById(R.id.spinnerDate);
        assertEquals(3, dates.getAdapter().getCount());
        assertEquals(inDays(3), dates.getAdapter().getItem(0));
        assertEquals(inDays(10), dates.getAdapter().getItem(1));
        assertEquals(inDays(24), dates.getAdapter().getItem(2));
        assertEquals("Weihnachtsmarkt", title(0));
        assertEquals("0 km", ((VksEntryViewHolder) list.findViewHolderForAdapterPosition(0)).distanceView.getText().toString());
        assertEquals("Adventssonntag", title(1));

        ((SeekBar) activity.findViewById(R.id.seekbarRadius)).setProgress(20);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(20, activity.getSharedPreferences("default", Context.MODE_PRIVATE).getInt("preference_vks_radius", 0));

        // The second date holds only the Bonn entries, and none of them falls within the kept
        // radius, so no_results_vks is shown.
        dates.setSelection(1);
        await(() -> animator.getDisplayedChild() == 1);
        assertEquals(activity.getString(R.string.no_results_vks), ((TextView) activity.findViewById(R.id.messageView)).getText().toString());
    }

    @Test
    public void aTypedPlaceFromThePlatformGeocoderOrTheWebFallback() {
        start();
        await(() -> animator.getDisplayedChild() == 1);
        assertEquals(activity.getString(R.string.please_enter_location), ((TextView) activity.findViewById(R.id.messageView)).getText().toString());
        ((Spinner) activity.findViewById(R.id.spinnerDate)).setSelection(1);
        ((EditText) activity.findViewById(R.id.queryWhere)).setText("Bonn");
        await(() -> animator.getDisplayedChild() == 0 && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(title(0).equals("Lichterfest") || title(0).equals("Stadtfest"));

        ((Spinner) activity.findViewById(R.id.spinnerDate)).setSelection(0);
        ((SeekBar) activity.findViewById(R.id.seekbarRadius)).setProgress(5);
        ((EditText) activity.findViewById(R.id.queryWhere)).setText("Marktplatz in Siegburg");
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null && title(0).equals("Adventssonntag"));
        assertTrue(server().requests.stream().anyMatch(r -> r.contains("geocode") && r.contains("Siegburg")));
    }

    @Test
    public void grantingOnlyTheApproximateLocationFiltersAroundTheDevice() {
        deviceAt(KOELN_LAT, KOELN_LON);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        await(() -> animator.getDisplayedChild() == 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        await(() -> animator.getDisplayedChild() == 0 && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFeedThatCannotBeLoadedShowsTheServerErrorAndRetryLoadsIt() {
        deviceAt(KOELN_LAT, KOELN_LON);
        server().failures.set(1);
        start();
        await(() -> animator.getDisplayedChild() == 3);
        activity.findViewById(R.id.retryButton).performClick();
        await(() -> animator.getDisplayedChild() == 0 && list.findViewHolderForAdapterPosition(0) != null);

        // Without a maps app, tapping an entry shows google_maps_needed in a dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.google_maps_needed), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Once a resolver is registered for the maps navigation intent to the first entry's
        // coordinates, the same tap starts an intent with that data.
        Intent route = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=50.937500,6.960300")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(route, maps);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(route.getData(), started.getData());
    }

    @Test
    public void presenterLoadsTheFeedOnceAndKeepsEntriesAtTheRadiusEdge() {
        // One API call is made before counting, so later feed counts cover only the presenter's
        // own requests.
        OZApp.getApiService().getFilialenWithIds("1").toBlocking().first();
        List<String> told = new ArrayList<>();
        // The proxy view records only setData calls, as "setData:" plus the list size; getContext
        // returns the application.
        SearchVksPresenterView view = (SearchVksPresenterView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SearchVksPresenterView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getContext")) return RuntimeEnvironment.getApplication();
                    if (method.getName().equals("setData")) told.add("setData:" + ((List<?>) args[0]).size());
                    return proxy;
                });
        SearchVksPresenter presenter = new SearchVksPresenter();
        // Attach, detach and attach again must still fetch the feed exactly once.
        long before = server().requests.stream().filter(r -> r.contains("VksLegacyXml")).count();
        presenter.onViewAttached(view);
        await(() -> true);
        presenter.onViewDetached();
        presenter.onViewAttached(view);
        await(() -> server().requests.stream().filter(r -> r.contains("VksLegacyXml")).count() == before + 1);

        SearchVksActivity.SearchParams params = new SearchVksActivity.SearchParams();
        params.hasLocation = true;
        params.latitude = KOELN_LAT;
        params.longitude = KOELN_LON;
        params.date = inDays(3);
        // Siegburg's entry lies between 23 and 24 km away
        params.radius = 23;
        presenter.onSearchParamsChange(params);
        await(() -> told.contains("setData:1"));
        // At 23 km only the Köln entry is kept; at 24 km Siegburg joins, so both counts come from
        // filtering the loaded feed. The feed request count stays at one more than before.
        params.radius = 24;
        presenter.onSearchParamsChange(params);
        await(() -> told.contains("setData:2"));
        assertEquals(before + 1, server().requests.stream().filter(r -> r.contains("VksLegacyXml")).count());
    }
}

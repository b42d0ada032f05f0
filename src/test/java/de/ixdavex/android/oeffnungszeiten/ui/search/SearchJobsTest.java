/*
 * Runs SearchActivity and its picker screens under Robolectric. The tests judge which searches
 * reached the server by its recorded requests that contain "typ=query". Each test clears server
 * failures and places the device in Köln. start builds the activity and waits for the first
 * outcome. Picker screens are built from the intents SearchActivity starts, and what they start in
 * return is handed back to the same controller by deliver. One test checks FilialenAdapter's
 * loading row directly through an adapter observer.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LAT;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LON;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.deviceAt;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import de.ixdavex.android.oeffnungszeiten.AppTestSupport;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapter;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.FilialeViewHolder;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.lists.FavoriteLists;
import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.ui.newfiliale.NewFilialeActivity;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.list.SavedSearchActivity;
import de.ixdavex.android.oeffnungszeiten.ui.searchwhat.SearchWhatActivity;
import de.ixdavex.android.oeffnungszeiten.ui.searchwhere.SearchWhereActivity;
import de.ixdavex.android.oeffnungszeiten.ui.vks.SearchVksActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The search jobs, run as a user would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.KnownPlacesGeocoder.class)
public class SearchJobsTest {

    /**
     * Set by start and kept so that deliver can hand new intents to the same running activity.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;
    private RecyclerView list;
    private ViewAnimator animator;

    @Before
    public void setUp() {
        server().failures.set(0);
        deviceAt(KOELN_LAT, KOELN_LON);
    }

    /**
     * Waits until the animator shows the list (child 0) or the message (child 1), so a test can
     * begin from either outcome of the first load.
     */
    private void start() {
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        animator = activity.findViewById(R.id.resultAnimator);
        await(() -> animator.getDisplayedChild() == 0 || animator.getDisplayedChild() == 1);
    }

    /**
     * Returns null when the position is not bound, and a ClassCastException follows if the row
     * there is not a FilialeViewHolder.
     */
    private FilialeViewHolder row(int position) {
        return (FilialeViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Keeps only search requests, in the order the server recorded them, so other requests do not
     * count as queries.
     */
    private List<String> queries() {
        return server().requests.stream().filter(r -> r.contains("typ=query")).collect(Collectors.toList());
    }

    /** Delivers what a picker screen started to the running SearchActivity, as its launch mode does. */
    private void deliver(Intent started) {
        // The picker must have targeted SearchActivity itself; otherwise delivering its intent
        // here would test nothing.
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // Counted before delivery so that the wait needs a new query and is not met by the earlier
        // load.
        int before = queries().size();
        controller.newIntent(started);
        // Pauses and resumes around the delivery, as happens to an activity brought back to the
        // front.
        controller.pause().resume();
        await(() -> queries().size() > before && (animator.getDisplayedChild() == 0 || animator.getDisplayedChild() == 1));
    }

    /**
     * The first row must have a title, a Köln address, a distance ending in " km" and one of three
     * open states. With no place typed, the where field's hint is current_location.
     */
    @Test
    public void startListsTheShopsAroundTheDevice() {
        start();
        assertEquals(0, animator.getDisplayedChild());
        assertTrue(list.getAdapter().getItemCount() > 0);
        FilialeViewHolder first = row(0);
        assertFalse(first.titleView.getText().toString().isEmpty());
        assertTrue(first.addressView.getText().toString().contains("Köln"));
        assertTrue(first.distanceView.getText().toString().endsWith(" km"));
        String state = first.openStateView.getText().toString();
        assertTrue(state.equals("geöffnet") || state.equals("geschlossen") || state.equals("unbekannt"));
        assertEquals(activity.getString(R.string.current_location), ((EditText) activity.findViewById(R.id.queryWhere)).getHint().toString());
    }

    @Test
    public void whatSearchesACategoryWithOnlyOpenAndRadiusThenClearingSearchesAgain() {
        start();
        activity.findViewById(R.id.queryWhat).performClick();
        Intent what = shadowOf(activity).getNextStartedActivity();
        SearchWhatActivity whatActivity = Robolectric.buildActivity(SearchWhatActivity.class, what).setup().get();
        ((SeekBar) whatActivity.findViewById(R.id.seekbarRadius)).setProgress(15);
        ((CheckBox) whatActivity.findViewById(R.id.checkboxOnlyOpen)).setChecked(true);
        // Picking the category at position 3 finishes the picker and stores the radius. Progress
        // 15 is stored as 20 in preference_radius.
        RecyclerView categories = whatActivity.findViewById(R.id.recyclerView);
        categories.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(whatActivity.isFinishing());
        assertEquals(20, whatActivity.getSharedPreferences("default", Context.MODE_PRIVATE).getInt("preference_radius", 0));

        deliver(shadowOf(whatActivity).getNextStartedActivity());
        String query = queries().get(queries().size() - 1);
        // The last query must carry the category, umkreis=20 and nuroffen=true.
        assertTrue(query.contains("suche=Apotheke") && query.contains("umkreis=20") && query.contains("nuroffen=true"));
        // a short list asks for its next page by itself: its loading row goes when that page is in
        await(() -> IntStream.range(0, list.getAdapter().getItemCount()).allMatch(i -> list.findViewHolderForAdapterPosition(i) instanceof FilialeViewHolder));
        // With "only open" set, every row, including the rows of the page loaded by itself, must
        // show "geöffnet".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals("geöffnet", row(i).openStateView.getText().toString());
        }

        // The clear button sends a new query whose suche parameter is empty, so the request holds
        // "suche=" directly followed by "&".
        int before = queries().size();
        activity.findViewById(R.id.buttonClearQuery).performClick();
        await(() -> queries().size() > before);
        assertTrue(queries().get(queries().size() - 1).contains("suche=&"));
    }

    @Test
    public void whereSuggestsTownsAndSearchesThereOrSaysItIsNotFound() {
        start();
        activity.findViewById(R.id.queryWhere).performClick();
        Intent where = shadowOf(activity).getNextStartedActivity();
        SearchWhereActivity whereActivity = Robolectric.buildActivity(SearchWhereActivity.class, where).setup().get();
        ((EditText) whereActivity.findViewById(R.id.search_view)).setText("Bo");
        RecyclerView towns = whereActivity.findViewById(R.id.recyclerView);
        await(() -> towns.getAdapter().getItemCount() == 1 && towns.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bonn", ((TextView) towns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        towns.findViewHolderForAdapterPosition(0).itemView.performClick();

        // After searching at Bonn, the list shows, with Bonn in the first row's address.
        deliver(shadowOf(whereActivity).getNextStartedActivity());
        assertEquals(0, animator.getDisplayedChild());
        assertTrue(row(0).addressView.getText().toString().contains("Bonn"));

        // "Atlantis" is sent with the search action; the test expects that place not to be found.
        EditText field = whereActivity.findViewById(R.id.search_view);
        field.setText("Atlantis");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Handed over without deliver, which would wait for a new query; here the message is
        // expected right after resume, with no wait.
        controller.newIntent(shadowOf(whereActivity).getNextStartedActivity());
        controller.pause().resume();
        assertEquals(1, animator.getDisplayedChild());
        assertEquals(activity.getString(R.string.location_could_not_be_retrieved), ((TextView) activity.findViewById(R.id.messageView)).getText().toString());
    }

    @Test
    public void aPlaceTheGeocoderCannotReachSaysSo() {
        start();
        controller.newIntent(new Intent(activity, SearchActivity.class).putExtra(SearchActivity.EXTRA_WHERE_QUERY, AppTestSupport.KnownPlacesGeocoder.UNREACHABLE));
        controller.pause().resume();
        assertEquals(1, animator.getDisplayedChild());
        assertEquals(activity.getString(R.string.location_could_not_be_retrieved), ((TextView) activity.findViewById(R.id.messageView)).getText().toString());
    }

    @Test
    public void theLoadingRowComesAndGoesAfterTheLastShop() {
        FilialenAdapter adapter = new FilialenAdapter(null);
        adapter.setData(List.of(new FilialeDAO(), new FilialeDAO()), true);
        List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int from, int count) {
                changes.add("+" + from);
            }

            @Override
            public void onItemRangeRemoved(int from, int count) {
                changes.add("-" + from);
            }
        });
        adapter.setIsAppending(true);
        adapter.addData(List.of(new FilialeDAO()));
        assertEquals(List.of("+2", "+2", "-3"), changes);
    }

    @Test
    public void pagingRefreshAndRetry() throws Exception {
        activityWithRadius(50);
        assertEquals(50, list.getAdapter().getItemCount());
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() == 59 && !queries().isEmpty());
        assertTrue(queries().get(queries().size() - 1).contains("offset=50"));
        list.scrollToPosition(58);
        await(() -> queries().get(queries().size() - 1).contains("offset=100"));
        // Scrolling away and back to the end must send no further query; await with an always-true
        // condition gives queued work a turn before counting.
        int before = queries().size();
        list.scrollToPosition(0);
        list.scrollToPosition(58);
        await(() -> true);
        assertEquals(before, queries().size());

        // Makes the next search request fail once. A pull with refreshing set must then show
        // message child 1 with a visible retry button.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipreRefreshLayout);
        server().failOn = "typ=query";
        server().failures.set(1);
        swipe.setRefreshing(true);
        AppTestSupport.pull(swipe);
        await(() -> animator.getDisplayedChild() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryButton).getVisibility());
        // Retry reloads from the start: the list is back to one page of 50 rows.
        activity.findViewById(R.id.retryButton).performClick();
        await(() -> animator.getDisplayedChild() == 0);
        assertEquals(50, list.getAdapter().getItemCount());
    }

    /**
     * The radius is written with commit, which is synchronous, before start, so the activity reads
     * it on creation.
     */
    private void activityWithRadius(int radius) {
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("preference_radius", radius).commit();
        start();
    }

    @Test
    public void drawerOpensEachEntry() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Class<?>[][] screens = {{FavoriteLists.class}, {NewFilialeActivity.class}, {SavedSearchActivity.class}, {SearchVksActivity.class}, {ImprintActivity.class}};
        int[] ids = {R.id.nav_favorites, R.id.nav_new_entry, R.id.nav_my_searches, R.id.nav_vks, R.id.nav_info};
        for (int i = 0; i < ids.length; i++) {
            activity.onNavigationItemSelected(nav.getMenu().findItem(ids[i]));
            assertEquals(screens[i][0].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(activity.isFinishing());

        // With nothing to handle the store URL, rate starts no activity. Once a resolver is
        // registered for that ACTION_VIEW intent, rate starts it with the same data.
        MenuItem rate = nav.getMenu().findItem(R.id.nav_rate_app);
        activity.onNavigationItemSelected(rate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.onNavigationItemSelected(rate);
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Choosing the search entry on the search screen either finishes it or starts nothing.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_search));
        assertTrue(activity.isFinishing() || shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void tappingAResultOpensItsDetails() {
        start();
        FilialeViewHolder first = row(0);
        first.itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getLongExtra("id", 0) > 0);
    }
}

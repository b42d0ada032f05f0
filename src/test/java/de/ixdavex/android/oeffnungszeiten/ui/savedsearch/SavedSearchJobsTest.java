/*
 * Runs the saved-search screens under Robolectric. It covers saving from the search screen,
 * refusing to save an empty list, and listing, opening, refreshing and deleting saved searches.
 * After saving or deleting, the tests read the rows back through the ContentResolver on
 * FavoritesContract.SavedSearches.CONTENT_URI, so they check what was stored as well as what is
 * shown. The device position, the server and the location lookup come from AppTestSupport and its
 * KnownPlacesGeocoder shadow. Snackbar tracking is reset before each test.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LAT;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.KOELN_LON;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.deviceAt;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixdavex.android.oeffnungszeiten.AppTestSupport;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.FilialeViewHolder;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details.SavedSearchDetails;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.list.SavedSearchActivity;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saving a search, and the "my searches" screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.KnownPlacesGeocoder.class)
public class SavedSearchJobsTest {

    /**
     * Taken from the Robolectric application, so every query here reaches the app's own provider;
     * savedCount and the tests share it.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Runs before each test; the later shows checks look for snackbar text, and the reset keeps an
     * earlier test's message from satisfying them.
     */
    @org.junit.Before
    public void setUp() {
        AppTestSupport.forgetSnackbars();
    }

    /**
     * Counts every saved-search row, since the query has no selection; try-with-resources closes
     * the cursor even if getCount throws.
     */
    private int savedCount() {
        try (Cursor c = resolver.query(FavoritesContract.SavedSearches.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Needs a loaded result list, so server failures are cleared and the device is placed in Köln.
     * The wait also needs a bound first row, because distances are later read from view holders.
     */
    @Test
    public void savingAskesForANameAndStoresTheShopsWithTheirDistances() {
        server().failures.set(0);
        deviceAt(KOELN_LAT, KOELN_LON);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);

        // Idling the main looper lets the dialog fragment's transaction commit, so
        // findFragmentByTag can find it.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveSearchDialogFragment");
        EditText name = dialog.getDialog().findViewById(R.id.list_name);
        // Done with an empty name must only set an error on the field and leave the dialog open.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(name.getError());
        assertTrue(dialog.getDialog().isShowing());

        // With a name, Done saves; the wait ends when the search_saved message appears.
        name.setText("Rund um den Dom");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> AppTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.search_saved)));

        // Collects the ids in adapter order and, per id, the distance text shown. Rows whose view
        // holder is not bound return null and add no distance, so only visible rows are compared.
        List<String> ids = new ArrayList<>();
        Map<Long, String> distances = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            long id = list.getAdapter().getItemId(i);
            ids.add(Long.toString(id));
            FilialeViewHolder row = (FilialeViewHolder) list.findViewHolderForAdapterPosition(i);
            if (row != null) distances.put(id, row.distanceView.getText().toString());
        }
        // DATA_IDS must hold the ids joined by "|" in list order; ids 7 and 8, for example, give
        // "7|8".
        try (Cursor c = resolver.query(FavoritesContract.SavedSearches.CONTENT_URI, null, "name = ?", new String[]{"Rund um den Dom"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(String.join("|", ids), c.getString(c.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_DATA_IDS)));
            // DATA holds the whole list as JSON; the TypeToken gives Gson the generic
            // List<FilialeDAO> type.
            List<FilialeDAO> stored = new Gson().fromJson(c.getString(c.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_DATA)), new TypeToken<List<FilialeDAO>>(){}.getType());
            assertEquals(ids.size(), stored.size());
            for (FilialeDAO shop : stored) {
                // The stored entfernung plus " km" must equal the shown text: a stored "1.5" is
                // shown as "1.5 km".
                if (distances.containsKey(shop.id)) assertEquals(distances.get(shop.id), shop.entfernung + " km");
            }
        }
    }

    /**
     * Saves right after setup without waiting for any result, so the list is empty. No dialog
     * fragment may be added, and cannot_save_empty_list is shown at once.
     */
    @Test
    public void savingWithoutResultsSaysItCannot() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SaveSearchDialogFragment"));
        assertTrue(AppTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.cannot_save_empty_list)));
    }

    /**
     * A shop in Bonn whose first opening slot runs from 00:00 to 24:00 on every weekday, so it
     * reads as open whenever the test runs. The distance is kept as the given text.
     */
    private FilialeDAO shop(long id, String name, String distance) {
        FilialeDAO shop = new FilialeDAO();
        shop.id = id;
        shop.sname = name;
        shop.strasse = "Markt";
        shop.nr = "1";
        shop.ort = "Bonn";
        shop.entfernung = distance;
        shop.monauf1 = shop.diauf1 = shop.miauf1 = shop.doauf1 = shop.frauf1 = shop.saauf1 = shop.soauf1 = "00:00";
        shop.monzu1 = shop.dizu1 = shop.mizu1 = shop.dozu1 = shop.frzu1 = shop.sazu1 = shop.sozu1 = "24:00";
        return shop;
    }

    /**
     * Three saved searches: "Bonn" with coordinates and one shop, "Ohne Ort" with coordinates
     * "0"/"0" and one shop, and "Leer" with no shops and an empty id list. The test expects the
     * list in name order: 0 is Bonn, 1 is Leer, 2 is Ohne Ort.
     */
    @Test
    public void mySearchesListOpenShowAndDelete() throws Exception {
        DBHelper.addSavedSearch(resolver, "Bonn", "", "50.73", "7.09", new ArrayList<>(List.of(shop(7, "Kiosk", "1.5"))), "7");
        DBHelper.addSavedSearch(resolver, "Ohne Ort", "", "0", "0", new ArrayList<>(List.of(shop(8, "Laden", "3.0"))), "8");
        DBHelper.addSavedSearch(resolver, "Leer", "", "50.73", "7.09", new ArrayList<>(), "");
        SavedSearchActivity activity = Robolectric.buildActivity(SavedSearchActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Bonn", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // A tap starts SavedSearchDetails with the name as an extra. The captured intent then
        // builds that details activity.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedSearchDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("Bonn", open.getStringExtra(SavedSearchDetails.EXTRA_SAVED_SEARCH_NAME));
        SavedSearchDetails details = Robolectric.buildActivity(SavedSearchDetails.class, open).setup().get();
        ViewAnimator animator = details.findViewById(R.id.resultAnimator);
        RecyclerView shops = details.findViewById(R.id.recyclerView);
        // Child 0 of the result animator is the list; the wait also needs the first row bound
        // before reading it.
        await(() -> animator.getDisplayedChild() == 0 && shops.findViewHolderForAdapterPosition(0) != null);
        FilialeViewHolder kiosk = (FilialeViewHolder) shops.findViewHolderForAdapterPosition(0);
        // Kiosk is open all day, so it shows "geöffnet", and its stored "1.5" shows as "1.5 km".
        assertEquals("geöffnet", kiosk.openStateView.getText().toString());
        assertEquals("1.5 km", kiosk.distanceView.getText().toString());
        assertEquals(View.VISIBLE, kiosk.distanceView.getVisibility());
        // After a pull to refresh, the list must come back with its first row bound before the tap
        // below.
        AppTestSupport.pull(details.findViewById(R.id.swipreRefreshLayout));
        await(() -> animator.getDisplayedChild() == 0 && shops.findViewHolderForAdapterPosition(0) != null);
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent shopDetails = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), shopDetails.getComponent().getClassName());
        // DetailsActivity gets the shop as JSON in the "filiale" extra; decoding it must give back
        // the name.
        assertEquals("Kiosk", new Gson().fromJson(shopDetails.getStringExtra("filiale"), FilialeDAO.class).sname);

        // Position 2 is "Ohne Ort", saved with coordinates "0" and "0"; its rows must hide the
        // distance.
        SavedSearchDetails noPlace = Robolectric.buildActivity(SavedSearchDetails.class, savedSearchIntent(activity, rows, 2)).setup().get();
        RecyclerView noPlaceShops = noPlace.findViewById(R.id.recyclerView);
        await(() -> noPlaceShops.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, ((FilialeViewHolder) noPlaceShops.findViewHolderForAdapterPosition(0)).distanceView.getVisibility());

        // Position 1 is "Leer", saved with no shops; it shows message child 1 with no_results.
        SavedSearchDetails empty = Robolectric.buildActivity(SavedSearchDetails.class, savedSearchIntent(activity, rows, 1)).setup().get();
        ViewAnimator emptyAnimator = empty.findViewById(R.id.resultAnimator);
        await(() -> emptyAnimator.getDisplayedChild() == 1);
        assertEquals(empty.getString(R.string.no_results), ((TextView) empty.findViewById(R.id.messageView)).getText().toString());

        // A long click asks for confirmation, and the dialog's positive button deletes the search.
        // Both the adapter and the provider must then hold 2 rows.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, savedCount());
    }

    /**
     * Clicks the row at the position and returns the intent it started, without launching it. The
     * view holder at that position must already be bound, or this throws a NullPointerException.
     */
    private static Intent savedSearchIntent(SavedSearchActivity activity, RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}

/*
 * Covers the favourite lists screen and a single list's screen, both driven through the app's
 * content resolver and the test server from AppTestSupport. Lists and favourites are written
 * through the resolver, and the tests then wait until the RecyclerView and the result animator
 * reflect them, since loading is asynchronous. The first test walks a list through sorting,
 * creation by dialog, deletion by long click and opening. The second loads a list's shops from the
 * server and covers sorting, pull-to-refresh with a forced failure and retry, opening details and
 * the empty case.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.AppTestSupport;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.FilialeViewHolder;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.list.FavoritesList;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.lists.FavoriteLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The favourite lists: the drawer's screen and one list's shops from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListsJobsTest {

    /**
     * One resolver from the test application, shared by the helpers and by DBHelper calls.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a favourites list and returns its new row id, taken as the last path segment of the
     * URI that insert returns.
     */
    private String list(String name) {
        ContentValues values = new ContentValues();
        values.put(FavoritesContract.FavoritesList.COLUMN_NAME_NAME, name);
        return resolver.insert(FavoritesContract.FavoritesList.CONTENT_URI, values).getLastPathSegment();
    }

    /**
     * Reads the title of the bound row; it throws if that position has no view holder yet, which
     * is why the waits also check for bound holders.
     */
    private static String title(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsSortedCreatedAndDeletedWithAnEmptyState() {
        FavoriteLists activity = Robolectric.buildActivity(FavoriteLists.class).setup().get();
        ViewAnimator animator = activity.findViewById(R.id.resultAnimator);
        // With no lists in the database the animator settles on child 3.
        await(() -> animator.getDisplayedChild() == 3);

        String weekend = list("wochenende");
        list("Alltag");
        // Shop 4 is placed in "wochenende" so that deleting that list can be checked to remove the
        // favourite as well.
        DBHelper.addFavoriteByFilId(resolver, "4", weekend);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Waits until the content child shows, both rows exist and the second one is bound.
        await(() -> animator.getDisplayedChild() == 0 && rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        // "Alltag" comes first even though it was inserted after "wochenende", so the rows are
        // sorted by name.
        assertEquals("Alltag", title(rows, 0));
        assertEquals("wochenende", title(rows, 1));

        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewListFragment")).getDialog().findViewById(R.id.list_name);
        name.setText("Markt");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The new list "Markt" sorts between the two others and appears at position 1.
        await(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(1) != null && title(rows, 1).equals("Markt"));

        // Position 2 is now "wochenende"; a long click asks for confirmation and the positive
        // button deletes the list, leaving two rows and shop 4 no longer a favourite.
        rows.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_favorites_list), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertFalse(DBHelper.isFavorite(resolver, "4"));

        // A click opens FavoritesList with the list's name under "list_name".
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoritesList.class.getName(), open.getComponent().getClassName());
        assertEquals("Alltag", open.getStringExtra("list_name"));
    }

    @Test
    public void aListShowsItsShopsByNameWithRefreshRetryAndDetails() throws Exception {
        // Starts with no pending server failures so the first load succeeds.
        server().failures.set(0);
        String id = list("Einkauf");
        // Shops are added in the order 9, 2, 30, which the check below must not depend on.
        for (String filId : new String[]{"9", "2", "30"}) DBHelper.addFavoriteByFilId(resolver, filId, id);
        // The list screen needs both the shown name and the row id, the id as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesList.class)
                .putExtra("list_name", "Einkauf").putExtra("list_id", Long.parseLong(id));
        FavoritesList activity = Robolectric.buildActivity(FavoritesList.class, intent).setup().get();
        ViewAnimator animator = activity.findViewById(R.id.resultAnimator);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> animator.getDisplayedChild() == 0 && rows.findViewHolderForAdapterPosition(2) != null);
        String a = ((FilialeViewHolder) rows.findViewHolderForAdapterPosition(0)).titleView.getText().toString();
        String b = ((FilialeViewHolder) rows.findViewHolderForAdapterPosition(1)).titleView.getText().toString();
        String c = ((FilialeViewHolder) rows.findViewHolderForAdapterPosition(2)).titleView.getText().toString();
        // Titles must be in non-decreasing order, whatever order the shops were added in.
        assertTrue(a.compareTo(b) <= 0 && b.compareTo(c) <= 0);
        // The distance view is hidden in this list.
        assertEquals(View.GONE, ((FilialeViewHolder) rows.findViewHolderForAdapterPosition(0)).distanceView.getVisibility());

        // One failure on "typ=list" makes the pulled refresh fail, so the animator shows child 1
        // with the retry button.
        server().failOn = "typ=list";
        server().failures.set(1);
        AppTestSupport.pull(activity.findViewById(R.id.swipreRefreshLayout));
        await(() -> animator.getDisplayedChild() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryButton).getVisibility());
        // The single failure is used up, so the retry loads the rows again.
        activity.findViewById(R.id.retryButton).performClick();
        await(() -> animator.getDisplayedChild() == 0 && rows.findViewHolderForAdapterPosition(0) != null);

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());

        // Copies the intent and replaces only the list id with a new list that holds no shops.
        Intent empty = new Intent(intent).putExtra("list_id", Long.parseLong(list("Leer")));
        FavoritesList emptyList = Robolectric.buildActivity(FavoritesList.class, empty).setup().get();
        ViewAnimator emptyAnimator = emptyList.findViewById(R.id.resultAnimator);
        // An empty list also shows child 1, with the no-favourites message instead of a retry.
        await(() -> emptyAnimator.getDisplayedChild() == 1);
        assertEquals(activity.getString(R.string.no_favorites_in_this_list), ((TextView) emptyList.findViewById(R.id.messageView)).getText().toString());
    }
}

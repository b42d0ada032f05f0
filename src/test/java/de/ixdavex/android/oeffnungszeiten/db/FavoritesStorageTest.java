/*
 * Checks OZProvider through the app's ContentResolver. Favourites, lists and saved searches are
 * inserted either directly or through DBHelper, then read back with query counts. The checks
 * cover: repeated shop ids in a list, deleting a single favourite, deleting a whole list together
 * with its favourites, reading a saved search by its id, and refusing a URI the provider does not
 * match.
 */
package de.ixdavex.android.oeffnungszeiten.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Favourites and saved searches stored through the ContentResolver and OZProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesStorageTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The cursor is closed by try-with-resources; the method expects the query to return a cursor,
     * because a null one would throw here.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsAndFavorites() {
        ContentValues list = new ContentValues();
        list.put(FavoritesContract.FavoritesList.COLUMN_NAME_NAME, "Wochenende");
        // The last segment of the returned item URI is the new list's row id, and it is used as
        // the foreign key below.
        String listId = resolver.insert(FavoritesContract.FavoritesList.CONTENT_URI, list).getLastPathSegment();
        ContentValues favorite = new ContentValues();
        favorite.put(FavoritesContract.Favorites.COLUMN_NAME_FIL_ID, "42");
        favorite.put(FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID, listId);
        // Querying the item URI returned by the insert must give exactly one row.
        assertEquals(1, count(resolver.insert(FavoritesContract.Favorites.CONTENT_URI, favorite)));

        DBHelper.addFavoriteByFilId(resolver, "42", listId);
        DBHelper.addFavoriteByFilId(resolver, "42", listId);
        DBHelper.addFavoriteByFilId(resolver, "7", listId);
        // The direct insert plus two helper calls add "42" three times, and "7" is added once, yet
        // the list holds 2 rows, so a shop id already in the list is not added again.
        assertEquals(2, count(FavoritesContract.Favorites.CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build()));
        assertTrue(DBHelper.isFavorite(resolver, "42"));

        // Deleting by shop id removes only that shop; "7" stays a favourite.
        DBHelper.deleteFavoriteByFilId(resolver, "42");
        assertFalse(DBHelper.isFavorite(resolver, "42"));
        assertTrue(DBHelper.isFavorite(resolver, "7"));

        // Deleting the list removes the list row and also its favourites, which is why "7" no
        // longer counts as a favourite.
        DBHelper.deleteFavoritesList(resolver, listId);
        assertEquals(0, count(FavoritesContract.FavoritesList.CONTENT_URI));
        assertFalse(DBHelper.isFavorite(resolver, "7"));
    }

    @Test
    public void savedSearchIsReadBackById() {
        FilialeDAO shop = new FilialeDAO();
        shop.id = 3;
        shop.sname = "Bäckerei Korn";
        // The coordinates are passed as strings; the longitude "13.4" is read back below as a
        // double with zero tolerance.
        DBHelper.addSavedSearch(resolver, "Brot", "Bäcker", "52.5", "13.4", new ArrayList<>(List.of(shop)), "3");
        try (Cursor all = resolver.query(FavoritesContract.SavedSearches.CONTENT_URI, null, null, null, null)) {
            assertTrue(all.moveToFirst());
            // The id is taken from the first row of the full table and then used to build the
            // single-item URI.
            String id = all.getString(all.getColumnIndex(FavoritesContract.SavedSearches._ID));
            try (Cursor one = resolver.query(FavoritesContract.SavedSearches.CONTENT_URI.buildUpon().appendPath(id).build(), null, null, null, null)) {
                assertTrue(one.moveToFirst());
                assertEquals("Brot", one.getString(one.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_NAME)));
                assertEquals(13.4, one.getDouble(one.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_LONGITUDE)), 0);
                // The data column holds the shop list as text, so the shop's name must appear in
                // it.
                assertTrue(one.getString(one.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_DATA)).contains("Bäckerei Korn"));
            }
        }
    }

    @Test
    public void unknownUriIsRefused() {
        // fail() is reached only if the query returns instead of throwing
        // UnsupportedOperationException for the unmatched path.
        try {
            resolver.query(Uri.parse("content://" + FavoritesContract.CONTENT_AUTHORITY + "/unknown"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}

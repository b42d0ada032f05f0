/*
 * Static helpers that reach favorites and saved searches only through a ContentResolver, using the
 * content URIs and column names from FavoritesContract. Favorites are keyed by the pair of fil_id
 * and favorites list id. List deletes and saved-search deletes use item URIs whose last path
 * segment is the row id. Each method that runs a query closes its cursor before it returns.
 */
package de.ixdavex.android.oeffnungszeiten.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.List;

public class DBHelper {

	/**
	 * Both coordinates are parsed before anything is inserted, so a malformed or null latitude or
	 * longitude throws and the table stays unchanged. For example "52.52" is stored as the REAL
	 * 52.52. The result list is serialized with Gson into a JSON string for the data column. State
	 * and is_syncing start at 0, the value of SyncColumns.STATE_NONE.
	 */
	public static void addSavedSearch(final ContentResolver mContentResolver,
			final String name, final String query, String latitude,
			String longitude, List<FilialeDAO> data, String dataIds)
			throws NumberFormatException {
		ContentValues values = new ContentValues();
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_NAME, name);
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_QUERY, query);
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_LATITUDE,
				Double.parseDouble(latitude));
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_LONGITUDE,
				Double.parseDouble(longitude));
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_DATA,
				new Gson().toJson(data));
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_DATA_IDS,
				dataIds);
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_STATE, 0);
		values.put(FavoritesContract.SavedSearches.COLUMN_NAME_IS_SYNCING, 0);

		mContentResolver.insert(FavoritesContract.SavedSearches.CONTENT_URI,
				values);
	}

	/**
	 * Looks for a row with the same fil_id in the same list and inserts one only when none exists,
	 * so repeated calls leave one row per pair. The method returns true both after inserting and
	 * when the pair was already there.
	 */
	public static boolean addFavoriteByFilId(
			final ContentResolver mContentResolver, String filId, String listId) {
		Uri favoritesurl = FavoritesContract.Favorites.CONTENT_URI;
		Cursor favoritesCursor = mContentResolver.query(favoritesurl, null,
				FavoritesContract.Favorites.COLUMN_NAME_FIL_ID + " = ? AND "
						+ FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID
						+ " = ? ",
				new String[] { filId, listId }, null);
		boolean inserted = false;
		if (!favoritesCursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put(FavoritesContract.Favorites.COLUMN_NAME_FIL_ID, filId);
			values.put(FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID,
					listId);
			mContentResolver.insert(favoritesurl, values);
			inserted = true;
		} else {
			inserted = true;
		}

		favoritesCursor.close();
		return inserted;
	}

	/**
	 * The selection does not limit the list id, so the fil_id is removed from every list at once.
	 */
	public static void deleteFavoriteByFilId(
			final ContentResolver mContentResolver, String filId) {
		Uri favoritesurl = FavoritesContract.Favorites.CONTENT_URI;
		String where = FavoritesContract.Favorites.COLUMN_NAME_FIL_ID + " = ?";
		String[] whereArgs = new String[] { filId };
		mContentResolver.delete(favoritesurl, where, whereArgs);
	}

	/**
	 * The list's favorites are deleted by favorites_list_id first. The list row itself is then
	 * deleted through favoritesLists/{listId}, which the provider turns into a delete by _id.
	 */
	public static void deleteFavoritesList(
			final ContentResolver mContentResolver, String listId) {
		Uri favoritesurl = FavoritesContract.Favorites.CONTENT_URI;
		String where = FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID
				+ " = ? ";
		String[] whereArgs = new String[] { listId };
		mContentResolver.delete(favoritesurl, where, whereArgs);

		Uri listurl = FavoritesContract.FavoritesList.CONTENT_URI.buildUpon()
				.appendPath(listId).build();
		mContentResolver.delete(listurl, null, null);
	}

	/**
	 * True when the fil_id is in at least one list, because the count covers all lists.
	 */
	public static boolean isFavorite(final ContentResolver mContentResolver,
			String filId) {
		Uri favoritesurl = FavoritesContract.Favorites.CONTENT_URI;

		Cursor favoritesCursor = mContentResolver.query(favoritesurl, null,
				FavoritesContract.Favorites.COLUMN_NAME_FIL_ID + " = ?",
				new String[] { filId }, null);
		boolean found = false;
		int count = favoritesCursor.getCount();
		if (count > 0) {
			found = true;
		}
		favoritesCursor.close();
		return found;
	}

	/**
	 * The id becomes the last path segment. For example savedSearches/7 is deleted by the provider
	 * as _id = 7.
	 */
	public static void deleteSavedSearch(
			final ContentResolver mContentResolver, String id) {
		Uri deleteSavedSearchUri = FavoritesContract.SavedSearches.CONTENT_URI
				.buildUpon().appendPath(id).build();
		mContentResolver.delete(deleteSavedSearchUri, null, null);
	}

}

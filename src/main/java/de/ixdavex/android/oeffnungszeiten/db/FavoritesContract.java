/*
 * Holds the provider authority, the content URIs built from it, the MIME types, and the table and
 * column names. OZProvider, its schema strings and DBHelper all rely on these values. Each nested
 * class describes one table. It gets _ID from BaseColumns and the server id, syncing flag and
 * state columns from SyncColumns, so all three tables carry the same sync columns.
 */
package de.ixdavex.android.oeffnungszeiten.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class FavoritesContract {
	public static final String CONTENT_AUTHORITY = "de.ixdavex.android.oeffnungszeiten.db.provider";
	public static final Uri BASE_CONTENT_URI = Uri
			.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * These segments must stay equal to the literal patterns registered in OZProvider's
	 * UriMatcher, or URIs built here match no route.
	 */
	private static final String PATH_FAVORITES = "favorites";
	private static final String PATH_FAVORITES_LISTS = "favoritesLists";
	private static final String PATH_FAVORITES_WITH_LIST = "favoriteswithlist";
	private static final String PATH_SAVED_SEARCHES = "savedSearches";

	/**
	 * Private, so the contract is used only through its static members.
	 */
	private FavoritesContract() {
	}

	/**
	 * Columns shared by every table for synchronization. STATE_NONE is the 0 that DBHelper writes
	 * into state for new saved searches.
	 */
	public interface SyncColumns {
		public static final int STATE_NONE = 0;
		public static final String COLUMN_NAME_SERVER_ID = "server_id";
		public static final String COLUMN_NAME_IS_SYNCING = "is_syncing";
		public static final String COLUMN_NAME_STATE = "state";
	}

	public static class FavoritesList implements BaseColumns, SyncColumns {
		public static final String TABLE_NAME = "favorites_lists";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_FAVORITES_LISTS).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.ozsyncadapter.favoriteslists";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.ozsyncadapter.favoriteslist";
		public static final String COLUMN_NAME_NAME = "name";
	}

	public static class Favorites implements BaseColumns, SyncColumns {
		public static final String TABLE_NAME = "favorites";
		/**
		 * The LEFT JOIN keeps favorites whose favorites_list_id matches no list row; their list
		 * columns come back null. Both tables have an _id column, so queries on this join must
		 * qualify it.
		 */
		public static final String TABLE_NAME_JOIN_LISTS = TABLE_NAME
				+ " LEFT JOIN " + FavoritesList.TABLE_NAME
				+ " ON ( favorites.favorites_list_id = favorites_lists._id )";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_FAVORITES).build();
		/**
		 * A separate top-level path rather than a child of favorites, so the provider can route it
		 * to the joined table.
		 */
		public static final Uri CONTENT_URI_WITH_LIST = BASE_CONTENT_URI
				.buildUpon().appendPath(PATH_FAVORITES_WITH_LIST).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.ozsyncadapter." + PATH_FAVORITES;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.ozsyncadapter.favorite";
		public static final String COLUMN_NAME_FAVORITES_LIST_ID = "favorites_list_id";
		public static final String COLUMN_NAME_FIL_ID = "fil_id";

	}

	public static class SavedSearches implements BaseColumns, SyncColumns {
		public static final String TABLE_NAME = "saved_searches";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_SAVED_SEARCHES).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.ozsyncadapter.savedsearches";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.ozsyncadapter.savedsearch";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_LATITUDE = "latitude";
		public static final String COLUMN_NAME_LONGITUDE = "longitude";
		public static final String COLUMN_NAME_QUERY = "query";
		public static final String COLUMN_NAME_DATA = "data";
		public static final String COLUMN_NAME_DATA_IDS = "data_ids";

	}
}

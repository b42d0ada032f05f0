/*
 * Content provider for three SQLite tables (favorites lists, favorites and saved searches),
 * reached by content URIs under the contract's authority. Each operation first matches the URI to
 * a route code. It then builds a SelectionBuilder for that route's table, adds an _id or list id
 * condition from the last path segment, adds the caller's selection, and runs the result on the
 * database from the nested OZDatabase helper. Writes notify observers of the request URI. Queries
 * register that URI on the returned cursor so they see those notifications. The helper is created
 * in onCreate, which the framework calls before the other methods.
 */
package de.ixdavex.android.oeffnungszeiten.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.ixdavex.android.oeffnungszeiten.util.SelectionBuilder;

public class OZProvider extends ContentProvider {

	/**
	 * Set in onCreate; SQLiteOpenHelper opens or creates the database file only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private OZDatabase mDatabaseHelper;
	private static final String AUTHORITY = FavoritesContract.CONTENT_AUTHORITY;

	/**
	 * URI ID for route: /favoritesLists
	 */
	public static final int ROUTE_FAVORITES_LISTS = 1;

	/**
	 * URI ID for route: /favoritesLists/{ID}
	 */
	public static final int ROUTE_FAVORITES_LIST_ID = 2;

	/**
	 * Route /favorites: every favorite across all lists.
	 */
	public static final int ROUTE_FAVORITES = 3;

	/**
	 * Route /favorites/list/{listId}: favorites filtered by favorites_list_id. Only query handles
	 * it: insert rejects it explicitly, and delete and update throw through their default case.
	 */
	public static final int ROUTE_FAVORITES_BY_LIST_ID = 4;

	/**
	 * Route /favorites/{id}: one favorite by _id.
	 */
	public static final int ROUTE_FAVORITES_ID = 5;

	/**
	 * Route /favoriteswithlist: favorites left-joined with their lists. Only query accepts it; the
	 * other operations throw through default.
	 */
	public static final int ROUTE_FAVORITES_WITH_LIST = 6;

	/**
	 * Route /savedSearches: all saved searches.
	 */
	public static final int ROUTE_SAVED_SEARCHES = 7;

	/**
	 * Route /savedSearches/{id}: one saved search by _id.
	 */
	public static final int ROUTE_SAVED_SEARCHES_ID = 8;

	/**
	 * UriMatcher, used to decode incoming URIs.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Each * matches exactly one path segment. So favoritesLists/3 reaches the item route,
		// while favoritesLists alone reaches the collection route.
		sUriMatcher.addURI(AUTHORITY, "favoritesLists", ROUTE_FAVORITES_LISTS);
		sUriMatcher.addURI(AUTHORITY, "favoritesLists/*",
				ROUTE_FAVORITES_LIST_ID);

		sUriMatcher.addURI(AUTHORITY, "favorites", ROUTE_FAVORITES);
		sUriMatcher.addURI(AUTHORITY, "favorites/list/*",
				ROUTE_FAVORITES_BY_LIST_ID);
		sUriMatcher.addURI(AUTHORITY, "favorites/*", ROUTE_FAVORITES_ID);

		sUriMatcher.addURI(AUTHORITY, "favoriteswithlist",
				ROUTE_FAVORITES_WITH_LIST);

		sUriMatcher.addURI(AUTHORITY, "savedSearches", ROUTE_SAVED_SEARCHES);
		sUriMatcher.addURI(AUTHORITY, "savedSearches/*",
				ROUTE_SAVED_SEARCHES_ID);
	}

	/**
	 * Only constructs the helper, and no database is opened here. Returning true reports that the
	 * provider loaded.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new OZDatabase(getContext());
		return true;
	}

	/**
	 * Determine the mime type for entries returned by a given URI.
	 */
	@Override
	public String getType(Uri uri) {
		// Collection routes, including the by-list and joined favorites, report the dir type;
		// single-row routes report the item type. For example favorites/5 gives the favorite item
		// type. An unmatched URI throws instead of returning null.
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case ROUTE_FAVORITES:
		case ROUTE_FAVORITES_BY_LIST_ID:
		case ROUTE_FAVORITES_WITH_LIST:
			return FavoritesContract.Favorites.CONTENT_TYPE;
		case ROUTE_FAVORITES_ID:
			return FavoritesContract.Favorites.CONTENT_ITEM_TYPE;
		case ROUTE_FAVORITES_LISTS:
			return FavoritesContract.FavoritesList.CONTENT_TYPE;
		case ROUTE_FAVORITES_LIST_ID:
			return FavoritesContract.FavoritesList.CONTENT_ITEM_TYPE;
		case ROUTE_SAVED_SEARCHES:
			return FavoritesContract.SavedSearches.CONTENT_TYPE;
		case ROUTE_SAVED_SEARCHES_ID:
			return FavoritesContract.SavedSearches.CONTENT_ITEM_TYPE;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Perform a database query by URI.
	 * 
	 * <p>
	 * Supports favorites lists and saved searches (all or by ID), favorites
	 * (all, by ID or by list ID) and favorites joined with their lists.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		SelectionBuilder builder = new SelectionBuilder();
		int match = sUriMatcher.match(uri);
		switch (match) {
		case ROUTE_FAVORITES_LISTS:
			builder.table(FavoritesContract.FavoritesList.TABLE_NAME);
			break;
		case ROUTE_FAVORITES_LIST_ID:
			// The segment is bound to the ? placeholder as an argument and compared with _id as a
			// value.
			String listid = uri.getLastPathSegment();
			builder.table(FavoritesContract.FavoritesList.TABLE_NAME).where(
					FavoritesContract.FavoritesList._ID + "=?", listid);
			break;
		case ROUTE_SAVED_SEARCHES:
			builder.table(FavoritesContract.SavedSearches.TABLE_NAME);
			break;
		case ROUTE_SAVED_SEARCHES_ID:
			String id = uri.getLastPathSegment();
			builder.table(FavoritesContract.SavedSearches.TABLE_NAME).where(
					FavoritesContract.SavedSearches._ID + "=?", id);
			break;
		case ROUTE_FAVORITES_ID:
			String favoriteId = uri.getLastPathSegment();
			builder.table(FavoritesContract.Favorites.TABLE_NAME).where(
					FavoritesContract.Favorites._ID + "=?", favoriteId);
			break;
		case ROUTE_FAVORITES_BY_LIST_ID:
			// No break here: after the list id condition is added, control falls through to
			// ROUTE_FAVORITES to set the table. So favorites/list/4 queries favorites where
			// favorites_list_id = 4.
			String listId = uri.getLastPathSegment();
			builder.where(FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID + "=?", listId);
		case ROUTE_FAVORITES:
			builder.table(FavoritesContract.Favorites.TABLE_NAME);
			break;
		case ROUTE_FAVORITES_WITH_LIST:
			// Both joined tables define _id, so _id is passed to mapToTable together with the
			// favorites table.
			builder.table(FavoritesContract.Favorites.TABLE_NAME_JOIN_LISTS).mapToTable(
					FavoritesContract.Favorites._ID,
					FavoritesContract.Favorites.TABLE_NAME);
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// The caller's selection and arguments are given to the same builder after any route
		// condition. The query then runs with the caller's projection and sort order.
		Cursor c = builder.where(selection, selectionArgs).query(db, projection,
				sortOrder);
		// Ties the cursor to the request URI, so notifyChange calls from the write methods for
		// this URI can reach the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Insert a new item into the database.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws a SQLException when the insert fails instead of returning -1, so a
		// failed insert sends no notification and returns no URI.
		final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		long id;
		switch (match) {
		case ROUTE_FAVORITES_LISTS:
			id = db.insertOrThrow(FavoritesContract.FavoritesList.TABLE_NAME,
					null, values);
			getContext().getContentResolver().notifyChange(uri, null, false);
			// The returned URI appends the new row id. For example id 12 gives favoritesLists/12,
			// which matches ROUTE_FAVORITES_LIST_ID for later reads, updates and deletes.
			return Uri.parse(FavoritesContract.FavoritesList.CONTENT_URI + "/"
					+ id);
		case ROUTE_FAVORITES:
			id = db.insertOrThrow(FavoritesContract.Favorites.TABLE_NAME, null,
					values);
			getContext().getContentResolver().notifyChange(uri, null, false);
			return Uri.parse(FavoritesContract.Favorites.CONTENT_URI + "/" + id);
		// Inserts are accepted only on the three collection routes. These item and filtered routes
		// throw here, and the joined route falls to default.
		case ROUTE_FAVORITES_BY_LIST_ID:
		case ROUTE_FAVORITES_LIST_ID:
		case ROUTE_SAVED_SEARCHES_ID:
			throw new UnsupportedOperationException(
					"Insert not supported on URI: " + uri);
		case ROUTE_SAVED_SEARCHES:
			id = db.insertOrThrow(FavoritesContract.SavedSearches.TABLE_NAME,
					null, values);
			getContext().getContentResolver().notifyChange(uri, null, false);
			return Uri.parse(FavoritesContract.SavedSearches.CONTENT_URI + "/"
					+ id);
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Delete an item by database by URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SelectionBuilder builder = new SelectionBuilder();
		final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int count;
		switch (match) {
		case ROUTE_FAVORITES_LISTS:
			// On collection routes only the caller's selection decides which rows go; a null
			// selection is passed on as it is.
			count = builder.table(FavoritesContract.FavoritesList.TABLE_NAME)
					.where(selection, selectionArgs).delete(db);
			break;
		case ROUTE_FAVORITES_LIST_ID:
			String id = uri.getLastPathSegment();
			// Both the _id from the path and the caller's selection are given to the builder
			// before the delete runs.
			count = builder
					.table(FavoritesContract.FavoritesList.TABLE_NAME)
					.where(FavoritesContract.FavoritesList._ID + "=?", id)
					.where(selection, selectionArgs).delete(db);
			break;
		case ROUTE_FAVORITES:
			count = builder.table(FavoritesContract.Favorites.TABLE_NAME)
					.where(selection, selectionArgs).delete(db);
			break;
		case ROUTE_FAVORITES_ID:
			// Reuses the id variable declared in the ROUTE_FAVORITES_LIST_ID case; a variable
			// declared in a switch is in scope for all later cases, even when that case is not
			// taken. It is assigned again here before use.
			id = uri.getLastPathSegment();
			count = builder
					.table(FavoritesContract.Favorites.TABLE_NAME)
					.where(FavoritesContract.Favorites._ID + "=?", id)
					.where(selection, selectionArgs).delete(db);
			break;
		case ROUTE_SAVED_SEARCHES:
			count = builder
					.table(FavoritesContract.SavedSearches.TABLE_NAME).where(
							selection, selectionArgs).delete(db);
			break;
		case ROUTE_SAVED_SEARCHES_ID:
			id = uri.getLastPathSegment();
			count = builder
					.table(FavoritesContract.SavedSearches.TABLE_NAME).where(
							FavoritesContract.SavedSearches._ID + "=?", id)
					.where(selection, selectionArgs).delete(db);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Observers are notified even when count is 0. The false argument asks for no network
		// sync.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	/**
	 * Update an etry in the database by URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SelectionBuilder builder = new SelectionBuilder();
		final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int count;
		switch (match) {
		case ROUTE_FAVORITES_LISTS:
			// Update mirrors delete route for route. The values are applied to every row the
			// builder selects, and the number of changed rows is returned.
			count = builder.table(FavoritesContract.FavoritesList.TABLE_NAME)
					.where(selection, selectionArgs).update(db, values);
			break;
		case ROUTE_FAVORITES_LIST_ID:
			// Same _id plus caller selection pattern as the item delete. For example
			// favoritesLists/2 with a null selection updates the row with _id 2.
			String id = uri.getLastPathSegment();
			count = builder
					.table(FavoritesContract.FavoritesList.TABLE_NAME)
					.where(FavoritesContract.FavoritesList._ID + "=?", id)
					.where(selection, selectionArgs).update(db, values);
			break;
		case ROUTE_FAVORITES:
			count = builder.table(FavoritesContract.Favorites.TABLE_NAME)
					.where(selection, selectionArgs).update(db, values);
			break;
		case ROUTE_FAVORITES_ID:
			id = uri.getLastPathSegment();
			count = builder
					.table(FavoritesContract.Favorites.TABLE_NAME)
					.where(FavoritesContract.Favorites._ID + "=?", id)
					.where(selection, selectionArgs).update(db, values);
			break;
		case ROUTE_SAVED_SEARCHES:
			count = builder
					.table(FavoritesContract.SavedSearches.TABLE_NAME).where(
							selection, selectionArgs).update(db, values);
			break;
		case ROUTE_SAVED_SEARCHES_ID:
			id = uri.getLastPathSegment();
			count = builder
					.table(FavoritesContract.SavedSearches.TABLE_NAME).where(
							FavoritesContract.SavedSearches._ID + "=?", id)
					.where(selection, selectionArgs).update(db, values);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Notification goes to the request URI, the same as for delete, whether or not any row
		// changed.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	/**
	 * Database helper which assists the {@link OZProvider} in creating and
	 * updating the database tables backing content this provider. Fulfills
	 * requests made to the provider by those via the database helper.
	 */
	static class OZDatabase extends SQLiteOpenHelper {
		/**
		 * Schema version.
		 */
		public static final int DATABASE_VERSION = 1;
		/**
		 * Filename for SQLite file.
		 */
		public static final String DATABASE_NAME = "oz.db";

		/**
		 * Opens or creates oz.db at DATABASE_VERSION. A higher version number makes
		 * SQLiteOpenHelper call onUpgrade, which drops all stored data.
		 */
		public OZDatabase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Instance fields built from the static type constants declared further down. Those are
		 * compile-time constant strings, so they are already filled in when these initializers
		 * run.
		 */
		private String SQL_CREATE_FAVORITES_LISTS = "CREATE TABLE "
				+ FavoritesContract.FavoritesList.TABLE_NAME + " ("
				+ FavoritesContract.FavoritesList._ID + TYPE_INTEGER
				+ " PRIMARY KEY" + COMMA_SEP
				+ FavoritesContract.FavoritesList.COLUMN_NAME_SERVER_ID
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.FavoritesList.COLUMN_NAME_NAME + TYPE_TEXT
				+ COMMA_SEP
				+ FavoritesContract.FavoritesList.COLUMN_NAME_IS_SYNCING
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.FavoritesList.COLUMN_NAME_STATE
				+ TYPE_INTEGER + ")";

		/**
		 * No UNIQUE or foreign key constraint is declared. The table itself therefore accepts
		 * repeated fil_id and list id pairs, and list ids that match no list row.
		 */
		private String SQL_CREATE_FAVORITES = "CREATE TABLE "
				+ FavoritesContract.Favorites.TABLE_NAME + " ("
				+ FavoritesContract.Favorites._ID + TYPE_INTEGER
				+ " PRIMARY KEY" + COMMA_SEP
				+ FavoritesContract.Favorites.COLUMN_NAME_SERVER_ID
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.Favorites.COLUMN_NAME_FAVORITES_LIST_ID
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.Favorites.COLUMN_NAME_FIL_ID + TYPE_INTEGER
				+ COMMA_SEP + FavoritesContract.Favorites.COLUMN_NAME_IS_SYNCING
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.Favorites.COLUMN_NAME_STATE + TYPE_INTEGER
				+ ")";

		/**
		 * data and data_ids are declared BLOB but receive strings from DBHelper, with JSON in
		 * data. SQLite keeps the stored value's own type for such columns, so they read back as
		 * text.
		 */
		private String SQL_CREATE_SAVED_SEARCHES = "CREATE TABLE "
				+ FavoritesContract.SavedSearches.TABLE_NAME + " ("
				+ FavoritesContract.SavedSearches._ID + TYPE_INTEGER
				+ " PRIMARY KEY" + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_SERVER_ID
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_NAME + TYPE_TEXT
				+ COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_QUERY + TYPE_TEXT
				+ COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_LATITUDE
				+ TYPE_REAL + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_LONGITUDE
				+ TYPE_REAL + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_DATA + TYPE_BLOB
				+ COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_DATA_IDS
				+ TYPE_BLOB + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_IS_SYNCING
				+ TYPE_INTEGER + COMMA_SEP
				+ FavoritesContract.SavedSearches.COLUMN_NAME_STATE
				+ TYPE_INTEGER + ")";

		/**
		 * IF EXISTS lets onUpgrade run even when one of the tables is absent.
		 */
		private static final String SQL_DELETE_FAVORITES_LISTS = "DROP TABLE IF EXISTS "
				+ FavoritesContract.FavoritesList.TABLE_NAME;
		private static final String SQL_DELETE_FAVORITES = "DROP TABLE IF EXISTS "
				+ FavoritesContract.Favorites.TABLE_NAME;
		private static final String SQL_DELETE_SAVED_SEARCHES = "DROP TABLE IF EXISTS "
				+ FavoritesContract.SavedSearches.TABLE_NAME;

		private static final String TYPE_TEXT = " TEXT";
		private static final String TYPE_INTEGER = " INTEGER";
		private static final String TYPE_REAL = " REAL";
		private static final String TYPE_BLOB = " BLOB";
		private static final String COMMA_SEP = ",";

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all three tables on the first open of a new database file; later opens at
			// the same version skip this.
			db.execSQL(SQL_CREATE_FAVORITES_LISTS);
			db.execSQL(SQL_CREATE_FAVORITES);
			db.execSQL(SQL_CREATE_SAVED_SEARCHES);
		}

		/**
		 * oldVersion and newVersion are not consulted, so every version change takes the same
		 * path.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Discards all data and recreates the tables
			db.execSQL(SQL_DELETE_FAVORITES_LISTS);
			db.execSQL(SQL_DELETE_FAVORITES);
			db.execSQL(SQL_DELETE_SAVED_SEARCHES);
			onCreate(db);
		}
	}
}

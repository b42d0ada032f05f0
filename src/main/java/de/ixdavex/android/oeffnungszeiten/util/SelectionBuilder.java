package de.ixdavex.android.oeffnungszeiten.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table and WHERE clause of a query, update or delete. Each where() is joined with
 * AND; values always travel as selection arguments.
 */
public class SelectionBuilder {
    private String mTable = null;
    private final Map<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a selection, joined to the earlier ones with AND. An empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR from binding across the AND: where("a OR b") then where("c")
        // gives (a OR b) AND (c).
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in call order, so they line up with the ? placeholders of the
            // joined selection.
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Qualifies a column with its table, for a join in which both tables have it.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        // mapToTable("_id", "t") turns _id in a projection into t._id AS _id.
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        if (columns != null) {
            // Cloned so the caller's array keeps the unmapped names.
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String mapped = mProjectionMap.get(columns[i]);
                if (mapped != null) {
                    columns[i] = mapped;
                }
            }
        }
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    /**
     * With no where() the clause is empty, and every row of the table is deleted; update()
     * likewise touches every row.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        return mSelection.toString();
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[0]);
    }
}

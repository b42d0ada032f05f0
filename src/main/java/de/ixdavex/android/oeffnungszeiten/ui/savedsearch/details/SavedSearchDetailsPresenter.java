/*
 * Loads one saved search row from the favorites content provider through a SqlBrite query, decodes
 * its stored JSON list of filialen and pushes the result to a SavedSearchDetailsView. The first
 * init wraps the ContentResolver and starts the subscription, which delivers again when the row
 * changes until onDestroyed unsubscribes. The latest list is cached in mData, so a view attached
 * later, or a refresh, gets it at once. mView is checked before each use.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.SavedSearch;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;

import java.util.ArrayList;
import java.util.List;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SavedSearchDetailsPresenter implements Presenter<SavedSearchDetailsView> {
    /**
     * Application context taken in init and used for strings in the callbacks.
     */
    private Context mContext;
    private SavedSearchDetailsView mView;

    private boolean mIsInitialized = false;

    private long mId;

    /**
     * Last delivered list; it starts empty, so onViewAttached always has a list to pass.
     */
    private List<FilialeDAO> mData = new ArrayList<>();

    private BriteContentResolver mBriteContentResolver;

    private Subscription mSubscription;

    @Override
    public void onViewAttached(SavedSearchDetailsView view) {
        this.mView = view;
        // Pushes the cached list without resetting the scroll position.
        mView.setData(mData, false);
    }

    private void subscribeToSavedSearchDetails() {
        // The row URI is CONTENT_URI with the id appended, e.g. id 42 gives .../42. The final true
        // passed to createQuery also notifies for descendant URIs.
        Uri uri = FavoritesContract.SavedSearches.CONTENT_URI.buildUpon().appendPath(Long.toString(mId)).build();
        mSubscription = mBriteContentResolver.createQuery(uri, null, null, null, null, true)
                .mapToOne(new Func1<Cursor, SavedSearch>() {
                    @Override
                    public SavedSearch call(Cursor cursor) {
                        SavedSearch search = new SavedSearch(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("query")),
                                cursor.getDouble(cursor.getColumnIndex("latitude")),
                                cursor.getDouble(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("data")),
                                cursor.getString(cursor.getColumnIndex("data_ids"))
                        );

                        return search;
                    }
                })
                .map(new Func1<SavedSearch, Pair>() {
                    @Override
                    public Pair call(SavedSearch savedSearch) {
                        // A search without stored data becomes an EmptyResultException, which the
                        // error callback shows as no results.
                        if(savedSearch.data == null || savedSearch.data.isEmpty())
                            throw new EmptyResultException();

                        List<FilialeDAO> data = new Gson().fromJson(savedSearch.data, new TypeToken<List<FilialeDAO>>(){}.getType());

                        for(FilialeDAO item : data) {
                            // Each item gets its open state computed and an adresse built from
                            // street, number and city. For example, strasse "Hauptweg", nr "3" and
                            // ort "Bonn" give "Hauptweg 3, Bonn"; with nr null or empty the result
                            // is "Hauptweg, Bonn".
                            item.setIsOpen();
                            item.adresse = (item.nr != null && !item.nr.isEmpty()) ? String.format("%s %s, %s", item.strasse, item.nr, item.ort) : String.format("%s, %s", item.strasse, item.ort);
                        }

                        return new Pair(savedSearch, data);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Pair>() {
                            @Override
                            public void call(Pair pair) {
                                // The raw Pair holds the SavedSearch first and the parsed list
                                // second.
                                mData = (List<FilialeDAO>)(pair.second);

                                // An empty list shows the same no-results message as missing data,
                                // without a retry button.
                                if(mData.isEmpty()) {
                                    if(mView != null)
                                        mView.showMessage(mContext.getString(R.string.no_results), false);
                                } else {
                                    if(mView != null) {
                                        // Distances are shown only when latitude or longitude is
                                        // not 0.
                                        mView.setShowDistances(((SavedSearch)(pair.first)).latitude != 0 || ((SavedSearch)(pair.first)).longitude != 0);
                                        mView.setData(mData, true);
                                        mView.showList();
                                    }
                                }

                                if(mView != null)
                                    mView.setRefreshing(false);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors other than EmptyResultException only stop the refresh
                                // spinner and leave the current display as it is.
                                if(mView != null) {
                                    if (throwable instanceof EmptyResultException) {
                                        mView.showMessage(mContext.getString(R.string.no_results), false);
                                    }

                                    mView.setRefreshing(false);
                                }
                            }
                        }
                );
    }

    /**
     * mContext and mId update on every call, but the query is built only once, so a later call
     * with another id does not change what is observed.
     */
    public void init(Context context, long id) {
        mContext = context.getApplicationContext();
        mId = id;

        if(!mIsInitialized) {
            ContentResolver contentResolver = mContext.getContentResolver();
            mBriteContentResolver = SqlBrite.create().wrapContentProvider(contentResolver, Schedulers.io());
            subscribeToSavedSearchDetails();
        }

        mIsInitialized = true;
    }

    @Override
    public void onDestroyed() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    /**
     * Does not query again; it re-sends the cached list scrolled to the top and shows it.
     */
    public void onRefresh() {
        if(mView != null) {
            mView.setData(mData, true);
            mView.showList();
        }
    }

    @Override
    public void onViewDetached() {
        mView = null;
    }

    /**
     * Marker for a saved search that has no stored data.
     */
    private class EmptyResultException extends RuntimeException {

    }
}

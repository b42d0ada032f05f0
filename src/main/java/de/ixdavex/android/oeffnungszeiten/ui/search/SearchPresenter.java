package de.ixdavex.android.oeffnungszeiten.ui.search;

import android.content.Context;
import android.util.Log;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the search state across view attach and detach, so results and in-flight requests survive
 * the view being recreated; all view calls are guarded because mView is null while detached.
 */
public class SearchPresenter implements Presenter<SearchPresenterView> {

    private final static String TAG = "SearchPresenter";

    /**
     * Page size for both the first request and every loadMore; the offset of page n is n * 50, so
     * page 2 starts at item 100.
     */
    private final static int sItemsPerPage = 50;

    private SearchPresenterView mView;

    private ArrayList<FilialeDAO> mData = new ArrayList<>();

    /**
     * The *Old fields keep the previous value so a change handler can tell whether a new request
     * is needed.
     */
    private String mQuery = "";
    private String mQueryOld = "";

    /**
     * Coordinates are kept as strings; an empty string means no usable location, and every request
     * method returns early in that case.
     */
    private String mLatitude = "";
    private String mLatitudeOld = "";
    private String mLongitude = "";
    private String mLongitudeOld = "";

    private boolean mIsCurrentLocation = false;
    private String mWhereQuery = "";

    private boolean mOnlyOpenOld = false;
    private boolean mOnlyOpen = false;

    private int mRadiusOld = 5;
    private int mRadius = 5;

    private int mCurrentPage = 0;

    private boolean mIsInitialized = false;

    private Subscription mRequestSubscription;
    private Subscription mLoadMoreRequestSubscription;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void onViewAttached(SearchPresenterView view) {
        // Restores the whole screen from presenter state, because the view may be newly created
        // after a configuration change.
        mView = view;
        mView.setWhereHint(mIsCurrentLocation ? R.string.current_location : R.string.hint_where);
        mView.setAppending(false);
        mView.setData(mData, false);
        // A non-null request subscription means the first page is still loading, so progress is
        // shown instead of stale data.
        if(mRequestSubscription != null) {
            mView.showProgress();
        } else {
            if(mData.isEmpty()) {
                mView.showInfoMessage();
            } else {
                mView.showList();
            }
        }
    }

    @Override
    public void onViewDetached() {
        mView = null;
    }

    @Override
    public void onDestroyed() {
        // Unsubscribing here drops any pending callbacks so they cannot touch a destroyed
        // presenter.
        cancelRequests();
        if(mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            // Set to null so a later save can recreate it, since an unsubscribed
            // CompositeSubscription unsubscribes anything added afterwards.
            mSubscriptions = null;
        }
    }

    /**
     * Loads and populates the list in the UI. Query is constructed out of the current data within the
     * presenter.
     * @param forceReload {@code true} if the data must be reloaded from the API, {@code false} if the presenter may simply
     * set the data it already has to the adapter, if present
     */
    void loadData(boolean forceReload) {
        loadData(forceReload, false);
    }

    /**
     * Loads and populates the list in the UI. Query is constructed out of the current data within the
     * presenter.
     * @param forceReload {@code true} if the data must be reloaded from the API, {@code false} if the presenter may simply
     * set the data it already has to the adapter, if present
     * @param suppressProgress {@code true} if there should be no progress while the search is executed, {@code false} otherwise
     */
    void loadData(boolean forceReload, boolean suppressProgress) {
        if(mLatitude == null || mLongitude == null || mLatitude.equals("") || mLongitude.equals("")) {
            if(mView != null)
                mView.showMessage(mView.getContext().getString(R.string.location_could_not_be_retrieved));
            return;
        }
        // Reuses the cached list unless it is empty or a reload is forced, which avoids a network
        // call when the view reattaches.
        if(mData.isEmpty() || forceReload) {
            mCurrentPage = 0;
            mData.clear();
            // Cancels older requests so their late results cannot overwrite or extend the results
            // of the newer query.
            cancelRequests();
            if(mView != null && !suppressProgress)
                mView.showProgress();
            // Offset 0 requests the first page; "true" turns the open-now filter on and an empty
            // string leaves it off.
            mRequestSubscription = OZApp.getApiService().getFilialen("gps", mRadius, 0, mLatitude, mLongitude,
                    sItemsPerPage, mQuery, 1, mOnlyOpen ? "true" : "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<FilialeDAO>>() {
                        @Override
                        public void call(List<FilialeDAO> filialeDAOs) {
                            // Cleared again because loadMore may have appended items after the
                            // reset above.
                            mData.clear();
                            mData.addAll(filialeDAOs);
                            if(mView != null) {
                                if(mData.isEmpty()) {
                                    mView.clearData().showMessage(mView.getContext().getString(R.string.no_results));
                                } else {
                                    mView.setData(mData, true).showList();
                                }
                            }
                            // Marks the request as finished, which onViewAttached uses to choose
                            // between progress and the list.
                            mRequestSubscription = null;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "getFilialen", throwable);
                            if(mView != null)
                                mView.showMessage(mView.getContext().getString(R.string.error_with_server_communcation), true);
                            mRequestSubscription = null;
                        }
                    });
        } else {
            if(mView != null)
                mView.setData(mData, false).showList();
        }
    }

    private void cancelRequests() {
        if(mRequestSubscription != null) {
            mRequestSubscription.unsubscribe();
            mRequestSubscription = null;
        }
        if(mLoadMoreRequestSubscription != null) {
            mLoadMoreRequestSubscription.unsubscribe();
            mLoadMoreRequestSubscription = null;
        }
    }

    /**
     * Returns the string which was entered as what-part of the query
     * @return the what-part
     */
    public String getWhatQuery() {
        return mQuery;
    }

    /**
     * Returns the string which was entered as where-part of the query
     * @return the where-part
     */
    public String getWhereQuery() {
        return mWhereQuery;
    }

    /**
     * Returns whether the presenter has data
     * @return true if the presenter has data, false otherwise
     */
    public boolean hasData() {
        return mData != null && !mData.isEmpty();
    }

    /**
     * Initializes the presenter with the given parameters
     * @param radius The radius
     * @param onlyOpen true if only items which are currently open shall be shown, false otherwise
     */
    void init(int radius, boolean onlyOpen) {
        mRadiusOld = radius;
        mRadius = radius;
        mOnlyOpenOld = onlyOpen;
        mOnlyOpen = onlyOpen;
        mIsInitialized = true;
    }

    /**
     * Loads some more items from the API and adds it to the list
     */
    void loadMore() {
        if(mLatitude == null || mLongitude == null || mLatitude.equals("") || mLongitude.equals("")) {
            if(mView != null)
                mView.showSnackMessage(mView.getContext().getString(R.string.location_could_not_be_retrieved));
            return;
        }
        // Advanced before the request so the offset points at the next unloaded page; the error
        // handler steps it back so a retry asks for the same page.
        mCurrentPage++;
        // Cancelled by loadData, so a page of an earlier query is never appended to a new search.
        mLoadMoreRequestSubscription = OZApp.getApiService().getFilialen("gps", mRadius, mCurrentPage * sItemsPerPage,
                mLatitude, mLongitude, sItemsPerPage, mQuery, 1, mOnlyOpen ? "true" : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FilialeDAO>>() {
                    @Override
                    public void call(List<FilialeDAO> filialeDAOs) {
                        if(mData == null) mData = new ArrayList<>();
                        mData.addAll(filialeDAOs);
                        if(mView != null && !mData.isEmpty()) {
                            // Only the new page is passed to the view, since mData already holds
                            // the earlier pages.
                            mView.addData(filialeDAOs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "getFilialen", throwable);
                        --mCurrentPage;
                        if(mView != null) {
                            mView.showSnackMessage(mView.getContext().getString(R.string.error_with_server_communcation));
                            // Lets the view accept another load-more trigger after a failure; on
                            // success the appended data is expected to end loading.
                            mView.clearIsLoading();
                        }
                    }
                });
    }

    /**
     * Is called when the location has changed. Starts a new search if the coordinates differ
     * @param locationName the name of the location, returned as where-part of the query
     * @param lat latitude
     * @param lng longitude
     * @param isCurrentLocation true if the location is the current location, false otherwise
     */
    void onLocationChanged(String locationName, double lat, double lng, boolean isCurrentLocation) {
        mWhereQuery = locationName;
        mLatitudeOld = mLatitude;
        mLongitudeOld = mLongitude;
        mLatitude = String.valueOf(lat);
        mLongitude = String.valueOf(lng);
        mIsCurrentLocation = isCurrentLocation;
        if(mView != null) {
            mView.setWhereHint(isCurrentLocation ? R.string.current_location : R.string.hint_where);
        }
        // Compared as strings, so the same coordinates reported again do not start a new search.
        if (!mLatitude.equals(mLatitudeOld) || !mLongitude.equals(mLongitudeOld)) {
            loadData(true);
        }
    }

    /**
     * Is called when the where-input was cleared
     */
    public void onLocationCleared() {
        mWhereQuery = "";
        mLatitudeOld = mLatitude;
        mLongitudeOld = mLongitude;
        mLatitude = "";
        mLongitude = "";
        mIsCurrentLocation = false;
        if(mView != null) {
            mView.setWhereHint(R.string.hint_where);
        }
        // Results and running requests are dropped because they belong to a location that no
        // longer exists; no request is made since there are no coordinates.
        cancelRequests();
        mData.clear();
        if(mView != null)
            mView.clearData().showInfoMessage();
    }

    /**
     * Is called when the location could not be found
     */
    public void onLocationNotFound() {
        mLatitudeOld = mLatitude;
        mLongitudeOld = mLongitude;
        mLatitude = "";
        mLongitude = "";
        mIsCurrentLocation = false;
        if(mView != null) {
            mView.setWhereHint(R.string.hint_where);
        }
        cancelRequests();
        mData.clear();
        if(mView != null)
            mView.clearData().showMessage(mView.getContext().getString(R.string.location_could_not_be_retrieved));
    }

    /**
     * Is called when the query for the What-Value has changed. Starts a new search if the query has changed
     * @param query the new query
     * @param onlyOpen true if only items which are currently open shall be shown, false otherwise
     * @param radius the radius
     */
    void onQueryChanged(String query, boolean onlyOpen, int radius) {
        mQueryOld = mQuery;
        mQuery = query;
        mOnlyOpenOld = mOnlyOpen;
        mOnlyOpen = onlyOpen;
        mRadiusOld = mRadius;
        mRadius = radius;
        // A new search starts only if one of the query, the open-now filter or the radius really
        // changed.
        if (!mQuery.equals(mQueryOld) || mOnlyOpen != mOnlyOpenOld || mRadius != mRadiusOld) {
            loadData(true);
        }
    }

    /**
     * Is called when the query text field is cleared
     */
    void onQueryCleared() {
        mQueryOld = mQuery;
        mQuery = "";
        // Nothing is reloaded when the query was already empty.
        if(!"".equals(mQueryOld)) {
            loadData(true);
        }
    }

    /**
     * Starts the chain of events to save a search
     *
     * <ol>
     *     <li>The ids of the current data are joined into one string</li>
     *     <li>The items with these ids are fetched from the server</li>
     *     <li>The distances of the current data of the presenter are copied to the fetched items</li>
     *     <li>The search and the fetched items are stored to the db</li>
     * </ol>
     *
     * @param context the context
     * @param name the name which was provided for the search
     */
    void onSaveSearch(final Context context, final String name) {
        // Saving needs a name, at least one result and a valid location; otherwise the user only
        // gets a failure message.
        if(name == null || name.isEmpty() || mData == null || mData.size() == 0 || mLatitude == null ||
                mLongitude == null || mLatitude.equals("") || mLongitude.equals("")) {
            if(mView != null)
                mView.showSnackMessage(mView.getContext().getString(R.string.search_could_not_be_saved));
            return;
        }
        if(mView != null)
            mView.showSnackMessage("Suche wird gespeichert. Bitte warten...");

        // Joins ids with a pipe, for example ids 3, 7 and 9 give "3|7|9"; the trailing separator
        // is cut off below.
        String ids = "";

        for (FilialeDAO reference : mData) {
            ids += Long.toString(reference.id);
            ids += "|";
        }
        if(ids.length() > 0)
            ids = ids.substring(0, ids.length() - 1);

        final String idsFinal = ids;
        // The io thread works on copies, as the main thread may change the search meanwhile.
        final List<FilialeDAO> data = new ArrayList<>(mData);
        final String query = mQuery, latitude = mLatitude, longitude = mLongitude;

        addSubscriptionToCompositeSubscriptions(OZApp.getApiService().getFilialenWithIds(ids)
                .map(new Func1<List<FilialeDAO>, List<FilialeDAO>>() {
                    @Override
                    public List<FilialeDAO> call(List<FilialeDAO> filialeDAOs) {
                        // Copies each distance from the current results, matched by id, so the
                        // saved items keep the distance the search calculated.
                        for (FilialeDAO item : data) {
                            for(FilialeDAO newItem : filialeDAOs) {
                                if(item.id == newItem.id) {
                                    newItem.entfernung = item.entfernung;
                                }
                            }
                        }
                        return filialeDAOs;
                    }
                })
                .flatMap(new Func1<List<FilialeDAO>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<FilialeDAO> filialeDAOs) {
                        // A NumberFormatException from storing is turned into an error signal so
                        // that the failure message is shown.
                        try {
                            DBHelper.addSavedSearch(context.getContentResolver(), name, query, latitude,
                                    longitude, filialeDAOs, idsFinal);
                        } catch(NumberFormatException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if(mView != null)
                            mView.showSnackMessage(mView.getContext().getString(R.string.search_saved));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mView != null)
                            mView.showSnackMessage(mView.getContext().getString(R.string.search_could_not_be_saved));
                    }
                }));
    }

    /**
     * Creates the composite lazily because onDestroyed sets it to null.
     */
    private void addSubscriptionToCompositeSubscriptions(Subscription subscription) {
        if(mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }
}

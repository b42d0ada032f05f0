/*
 * Fetches a list of dated, located entries from a server once, then shows those on a chosen date
 * within a chosen radius of a chosen point, nearest first. loadVksFromServer fetches on the io
 * scheduler and builds the sorted list of dates from today onward for the spinner. It stores the
 * entries in mData and then calls loadData, which filters on a single-thread scheduler and
 * delivers to the main thread. mView is null while detached, so every view call is guarded, and
 * the held data is shown again on the next attach. onSearchParamsChange and onLocationChanged
 * update the stored parameters and each reruns the filter.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import android.location.Location;
import android.util.Log;
import android.util.Pair;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.EntryDAO;
import de.ixdavex.android.oeffnungszeiten.api.data.ResultDAO;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchVksPresenter implements Presenter<SearchVksPresenterView> {

    private static final String TAG = "SearchVksPresenter";

    /**
     * Filter runs write the distance onto the shared entries, so they run one after another.
     */
    private static final Scheduler sFilterScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    private SearchVksPresenterView mView;
    private Subscription mSubscription;

    /**
     * The full feed, including entries for past dates. Empty means nothing is loaded yet, so
     * loadVksFromServer fetches again; filter results hold the same EntryDAO objects.
     */
    private final ArrayList<EntryDAO> mData = new ArrayList<>();

    private boolean mIsInitialized = false;
    /**
     * True from the start of a fetch until either of its callbacks runs; while true, loadData and
     * loadVksFromServer only show progress and return.
     */
    private boolean mIsLoading = false;

    /**
     * The presenter's own copy, changed field by field and never replaced.
     */
    private final SearchVksActivity.SearchParams mSearchParams = new SearchVksActivity.SearchParams();
    /**
     * Replaced by a new list on each successful filter run rather than changed in place.
     */
    private ArrayList<EntryDAO> mFilteredData = new ArrayList<>();
    /**
     * Upcoming dates as dd.MM.yy strings in ascending order; the fetch refills this same list
     * object, which is also the one handed to setSpinnerData.
     */
    private final ArrayList<String> mDates = new ArrayList<>();

    @Override
    public void onViewAttached(SearchVksPresenterView view) {
        mView = view;

        mView.setWhereHint(mSearchParams.isCurrentLocation ? R.string.current_location : R.string.hint_where);
        mView.setSpinnerData(mDates);
        // Restores the last dates and filter result, which outlive the view, before asking for a
        // fetch.
        mView.setData(mFilteredData, false);

        // If entries are already held, this only shows the list; if a fetch is running, it only
        // shows progress.
        loadVksFromServer();
    }

    void init() {
        mIsInitialized = true;

    }

    public void loadData() {

        // A filter request during a fetch is not lost: the parameters are already stored, and the
        // fetch's success callback calls loadData.
        if (mIsLoading) {
            if (mView != null) mView.showProgress();
            return;
        }

        // With no date chosen, it returns without changing what the view shows.
        if (mSearchParams.date == null || mSearchParams.date.isEmpty()) {
            return;
        }

        // Without a location nothing is filtered, whether or not a view is attached.
        if (!mSearchParams.hasLocation) {
            if (mView != null) {
                mView.showMessage(mView.getContext().getString(R.string.please_enter_location));
            }
            return;
        }

        if (mView != null) mView.showProgress();

        // The function reads mSearchParams when it runs on sFilterScheduler, so it uses the values
        // set at that moment, not those at call time.
        Observable.just(mData)
                .flatMap(new Func1<ArrayList<EntryDAO>, Observable<ArrayList<EntryDAO>>>() {
                    @Override
                    public Observable<ArrayList<EntryDAO>> call(ArrayList<EntryDAO> entryDAOs) {

                        ArrayList<EntryDAO> filteredData = new ArrayList<>();

                        if (mSearchParams.date != null && !mSearchParams.date.isEmpty()) {

                            Location startPoint = new Location("current");
                            startPoint.setLatitude(mSearchParams.latitude);
                            startPoint.setLongitude(mSearchParams.longitude);

                            // keep entries of the selected date within the radius (in km)
                            for (EntryDAO entry : entryDAOs) {
                                if (mSearchParams.date.equals(entry.datum)) {
                                    Location endPoint = new Location("target");
                                    endPoint.setLatitude(Double.parseDouble(entry.lat));
                                    endPoint.setLongitude(Double.parseDouble(entry.lon));
                                    // distanceTo gives metres, so dividing by 1000 gives km. The
                                    // radius test uses the unrounded value: 5.4 km with radius 5
                                    // is dropped, although it would round to 5.
                                    double distance = startPoint.distanceTo(endPoint) / 1000d;
                                    if (distance <= mSearchParams.radius) {
                                        // Stored rounded, for example 2.4 km becomes 2, and the
                                        // sort uses this rounded value.
                                        entry.distance = Math.round(distance);
                                        filteredData.add(entry);
                                    }
                                }
                            }

                            if (filteredData.size() == 0) {
                                return Observable.error(new EmptyResultException());
                            }

                            // Collections.sort is stable, so entries with the same rounded
                            // distance, such as 1.6 and 2.4 km (both 2), keep their feed order.
                            Collections.sort(filteredData, new EntryComparator());

                            return Observable.just(filteredData);
                        }

                        // Reached only if the date was cleared after loadData checked it.
                        return Observable.error(new EmptyResultException());
                    }
                })
                .subscribeOn(sFilterScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<EntryDAO>>() {
                    @Override
                    public void call(ArrayList<EntryDAO> entries) {

                        mFilteredData = entries;
                        if (mView != null) {
                            mView.setData(mFilteredData, true);
                            mView.showList();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        Log.e(TAG, "loadData", e);
                        // The empty case gets its message; any other failure, such as bad data in
                        // the feed, shows the server error.
                        if (e instanceof EmptyResultException) {
                            if (mView != null) {
                                mView.showMessage(mView.getContext().getString(R.string.no_results_vks));
                            }
                        } else if (mView != null) {
                            mView.showServerError();
                        }
                    }
                });

    }

    /**
     * Used only as a marker inside the chain, so the error callback can tell "nothing matched"
     * from real failures.
     */
    private class EmptyResultException extends Throwable {
    }

    public class EntryComparator implements Comparator<EntryDAO> {
        @Override
        public int compare(EntryDAO left, EntryDAO right) {
            // Throws if either distance is null; only entries kept by the radius filter reach here.
            return left.distance.compareTo(right.distance);
        }
    }

    /**
     * A failed fetch leaves mData empty, so the next call tries again. A feed with no entries also
     * leaves it empty and is refetched each time.
     */
    public void loadVksFromServer() {

        if (mIsLoading) {
            if (mView != null) mView.showProgress();
            return;
        }

        if (!mData.isEmpty()) {
            if (mView != null) mView.showList();
            return;
        }

        mIsLoading = true;
        if (mView != null) mView.showProgress();

        // Kept so that onDestroyed can cancel a fetch still in flight.
        mSubscription = OZApp.getApiServiceVks().getVKS()
                .flatMap(new Func1<ResultDAO, Observable<Pair<List<EntryDAO>, List<String>>>>() {
                    @Override
                    public Observable<Pair<List<EntryDAO>, List<String>>> call(ResultDAO vkss) {

                        Calendar today = Calendar.getInstance();

                        ArrayList<String> dateStrings = new ArrayList<>();
                        // Collects each distinct date string once, in feed order, by a linear
                        // scan; that order is replaced by the sort below.
                        for (EntryDAO entry : vkss.entries) {
                            boolean isInList = false;
                            for (String dateString : dateStrings) {
                                if (dateString.equals(entry.datum)) {
                                    isInList = true;
                                }
                            }

                            if (!isInList) {
                                dateStrings.add(entry.datum);
                            }
                        }

                        // When parsing "yy", SimpleDateFormat picks the year within 80 years
                        // before and 20 years after the present.
                        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
                        Date dateToday;
                        try {
                            // Formatting and parsing again drops the time of day. For example,
                            // 15:30 today becomes 00:00, so an entry dated today compares equal
                            // and is kept.
                            dateToday = dateFormat.parse(dateFormat.format(today.getTime()));
                        } catch (ParseException e) {
                            Log.e(TAG, "date today", e);
                            return Observable.error(e);
                        }

                        // keep only dates from today onward
                        ArrayList<Date> dates = new ArrayList<>();
                        for (String dateString : dateStrings) {
                            try {
                                Date date = dateFormat.parse(dateString);
                                int result = date.compareTo(dateToday);
                                if (result >= 0) {
                                    dates.add(date);
                                }
                            } catch (ParseException e) {
                                Log.e(TAG, "dates", e);
                                // One unparsable date fails the whole fetch, which then shows the
                                // server error and leaves mData empty.
                                return Observable.error(e);
                            }
                        }

                        // Sorted as Date values, because sorting the text would compare the day
                        // before the month.
                        Collections.sort(dates);

                        ArrayList<String> dateStringFiltered = new ArrayList<>();
                        for (Date date : dates) {
                            // Formatting back with the same pattern gives the strings that
                            // loadData compares with entry.datum using equals.
                            dateStringFiltered.add(dateFormat.format(date));
                        }

                        // All entries are passed on, including past ones; only dates from today
                        // onward reach the spinner.
                        return Observable.just(new Pair<List<EntryDAO>, List<String>>(vkss.entries, dateStringFiltered));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<List<EntryDAO>, List<String>>>() {
                    @Override
                    public void call(Pair<List<EntryDAO>, List<String>> data) {

                        mDates.clear();
                        mDates.addAll(data.second);
                        if (mView != null) {
                            mView.setSpinnerData(mDates);
                        }

                        mData.clear();
                        mData.addAll(data.first);

                        // This is cleared before loadData runs; otherwise loadData would see a
                        // fetch in progress and only show progress.
                        mIsLoading = false;

                        // Runs the filter with the stored parameters, or returns quietly if no
                        // date has been chosen yet.
                        loadData();

                        mSubscription = null;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        if (mView != null) mView.showServerError();
                        mIsLoading = false;
                        mSubscription = null;
                        Log.e(TAG, "getVKS", throwable);
                    }
                });

    }

    @Override
    public void onDestroyed() {

        // Unsubscribing stops both fetch callbacks. Filter runs are not tracked here.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

    }

    /**
     * The device location replaces any typed place. Clearing searchQuery means that a later
     * onSearchParamsChange with a non-empty query counts as a change and drops these coordinates.
     */
    void onLocationChanged(double lat, double lon) {

        mSearchParams.hasLocation = true;
        mSearchParams.latitude = lat;
        mSearchParams.longitude = lon;
        mSearchParams.isCurrentLocation = true;
        mSearchParams.searchQuery = "";

        if (mView != null) {
            mView.setWhereHint(R.string.current_location);
        }

        loadData();
    }

    public void onSearchParamsChange(SearchVksActivity.SearchParams params) {

        // Given coordinates are taken as a typed place. Without them, a changed query drops the
        // stored location, so loadData asks for one. The same query keeps the current location:
        // after onLocationChanged the query is "", so params with query "" keep the device
        // coordinates.
        if (params.hasLocation) {
            mSearchParams.hasLocation = true;
            mSearchParams.latitude = params.latitude;
            mSearchParams.longitude = params.longitude;
            mSearchParams.isCurrentLocation = false;
        } else {
            if (!mSearchParams.searchQuery.equals(params.searchQuery)) {
                mSearchParams.searchQuery = params.searchQuery;
                mSearchParams.hasLocation = false;
                mSearchParams.latitude = 0.0;
                mSearchParams.longitude = 0.0;
                mSearchParams.isCurrentLocation = false;
            }
        }

        // Radius and date are copied in every case, even when the location is unchanged.
        mSearchParams.radius = params.radius;
        mSearchParams.date = params.date;

        if (mView != null)
            mView.setWhereHint(mSearchParams.isCurrentLocation ? R.string.current_location : R.string.hint_where);

        loadData();

    }

    @Override
    public void onViewDetached() {
        // Filter and fetch results that arrive later are still stored, and onViewAttached hands
        // them to the next view.
        mView = null;
    }
}

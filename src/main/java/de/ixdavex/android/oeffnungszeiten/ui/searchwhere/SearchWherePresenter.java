/*
 * Fetches city suggestions for a typed place and delivers them to the attached SearchWhereView.
 * Each search call cancels the previous request, so only the latest query's result reaches the
 * view. Clearing the view on detach drops late results, and onDestroyed cancels any pending
 * request.
 */
package de.ixdavex.android.oeffnungszeiten.ui.searchwhere;

import android.util.Log;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchWherePresenter implements Presenter<SearchWhereView> {

    private static final String TAG = SearchWherePresenter.class.getSimpleName();

    private SearchWhereView mView;
    private Subscription mSearchSubscription;

    @Override
    public void onViewAttached(SearchWhereView view) {
        mView = view;
    }

    @Override
    public void onViewDetached() {
        mView = null;
    }

    @Override
    public void onDestroyed() {
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
            mSearchSubscription = null;
        }
    }

    public void search(String query) {
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
            mSearchSubscription = null;
        }

        // The query is HTML-escaped before the request, so "Köln" becomes "K&ouml;ln", and city
        // names are unescaped on the way back. The request runs on the io scheduler, and results
        // are delivered on the main thread.
        mSearchSubscription = OZApp.getApiService().getAutocompleteLocations(StringEscapeUtils.escapeHtml4(query))
                .flatMapIterable(new Func1<List<LocationDAO>, Iterable<LocationDAO>>() {
                    @Override
                    public Iterable<LocationDAO> call(List<LocationDAO> locationDAOs) {
                        return locationDAOs;
                    }
                })
                .filter(new Func1<LocationDAO, Boolean>() {
                    @Override
                    public Boolean call(LocationDAO locationDAO) {
                        // Drops entries without a city, including those whose city is the literal
                        // text "null".
                        return locationDAO.city != null && !locationDAO.city.equals("null");
                    }
                }).map(new Func1<LocationDAO, LocationDAO>() {
                    @Override
                    public LocationDAO call(LocationDAO locationDAO) {
                        // Mutates the received object in place.
                        locationDAO.city = StringEscapeUtils.unescapeHtml4(locationDAO.city);
                        return locationDAO;
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocationDAO>>() {
            @Override
            public void call(List<LocationDAO> locationDAOs) {
                // The list is regathered by toList after filtering, so it may be empty; when mView
                // is null after detach, the result is dropped.
                if (mView != null) {
                    mView.setData(locationDAOs);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Failures are only logged, and the view keeps its previous suggestions.
                Log.e(TAG, "searchAutocomplete", e);
            }
        });
    }
}

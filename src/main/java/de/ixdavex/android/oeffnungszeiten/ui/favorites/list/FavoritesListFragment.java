/*
 * Shows the branches saved in one favorite list by chaining a local content query to a remote
 * lookup. On each resume, refresh or retry, subscribeToFavorites watches the list's favorites URI
 * and joins the stored branch ids with "|". It then switches the screen to the progress view,
 * fetches those branches from the API service, fills in each display address and sorts them by
 * name. A ViewAnimator switches between the list (child 0), a message (child 1) and a progress bar
 * (child 2). Views are bound in onCreateView and the adapter and BriteContentResolver are built in
 * onActivityCreated, both before onResume starts the first query; onPause ends it.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites.list;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapter;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapterListener;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavoritesListFragment extends Fragment implements FilialenAdapterListener {

    /**
     * Argument keys; NewInstance writes both, but only the id is read back, in
     * subscribeToFavorites.
     */
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_ID = "id";

    private static final String TAG = FavoritesListFragment.class.getSimpleName();

    RecyclerView mRecyclerView;
    TextView mMessageView;
    ProgressBar mProgressView;
    ViewAnimator mResultAnimator;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button mRetryButton;

    /**
     * Wraps the content resolver so queries become observables; it is created in
     * onActivityCreated.
     */
    private BriteContentResolver mBriteContentResolver;
    private FilialenAdapter mAdapter;
    /**
     * Only one pipeline runs at a time: subscribeToFavorites cancels the previous one before it
     * starts another.
     */
    private Subscription mSubscription;
    private Comparator<FilialeDAO> currentComparator = FilialeDAO.sComparatorName;

    public FavoritesListFragment() {
        super();
    }

    private void subscribeToFavorites() {
        // Cancelling first keeps a refresh or retry from leaving two pipelines running.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        final long listId = getArguments().getLong(EXTRA_ID);

        // For example, list id 4 gives the favorites URI with "/list/4" appended.
        final Uri favoritesUri = FavoritesContract.Favorites.CONTENT_URI.buildUpon()
                .appendPath("list")
                .appendPath(Long.toString(listId))
                .build();

        // With notifyForDescendents true, changes notified on child URIs also rerun the query.
        mSubscription = mBriteContentResolver.createQuery(favoritesUri, null, null, null, null, true)
                .mapToList(new Func1<Cursor, String>() {
                    @Override
                    public String call(Cursor cursor) {
                        return cursor.getString(cursor.getColumnIndex("fil_id"));
                    }
                }).map(new Func1<List<String>, String>() {
                    @Override
                    public String call(List<String> strings) {
                        // An empty list becomes EmptyResultException, which skips the API call and
                        // ends in the error handler's no-favorites message. Like any error, it
                        // ends the subscription, so favorites added later appear after a refresh
                        // or a resume.
                        if (strings.isEmpty()) {
                            throw new EmptyResultException();
                        }

                        // For example, the ids "12" and "7" build "12|7|", and cutting the
                        // trailing separator gives "12|7".
                        String favIds = "";
                        for (String name : strings) {
                            favIds += name;
                            favIds += "|";
                        }

                        if (favIds.length() > 0) {
                            favIds = favIds.substring(0, favIds.length() - 1);
                        }

                        return favIds;
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String favoritesIds) {
                        // The chain moves to the main thread only to show the progress view, then
                        // passes the ids on unchanged.
                        return Observable.just(favoritesIds)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        showProgress();
                                    }
                                });
                    }
                }).flatMap(new Func1<String, Observable<List<FilialeDAO>>>() {
                    @Override
                    public Observable<List<FilialeDAO>> call(String favoritesIds) {
                        // The network call is moved onto the io scheduler, away from the main
                        // thread where the previous step left the chain.
                        return OZApp.getApiService().getFilialenWithIds(favoritesIds)
                                .subscribeOn(Schedulers.io());
                    }
                }).map(new Func1<List<FilialeDAO>, List<FilialeDAO>>() {
                    @Override
                    public List<FilialeDAO> call(List<FilialeDAO> filialeDAOs) {
                        // Builds adresse from street, number and city. "Hauptstr", "5" and "Bonn"
                        // give "Hauptstr 5, Bonn"; a null or empty number gives "Hauptstr, Bonn".
                        for (FilialeDAO filialeDAO : filialeDAOs) {
                            if (filialeDAO.nr == null || filialeDAO.nr.isEmpty()) {
                                filialeDAO.adresse = String.format("%s, %s", filialeDAO.strasse, filialeDAO.ort);
                            } else {
                                filialeDAO.adresse = String.format("%s %s, %s", filialeDAO.strasse, filialeDAO.nr, filialeDAO.ort);
                            }
                        }
                        return filialeDAOs;
                    }
                }).map(new Func1<List<FilialeDAO>, List<FilialeDAO>>() {
                    @Override
                    public List<FilialeDAO> call(List<FilialeDAO> filialeDAOs) {
                        // Sorts the results by name before they are shown.
                        Collections.sort(filialeDAOs, FilialeDAO.sComparatorName);
                        return filialeDAOs;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FilialeDAO>>() {
                    @Override
                    public void call(List<FilialeDAO> filialeDAOs) {
                        // An empty API result shows the same message as an empty list, without the
                        // retry button.
                        if (filialeDAOs.isEmpty()) {
                            showMessage(getString(R.string.no_favorites_in_this_list), false);
                        } else {
                            FavoritesListFragment.this.setData(filialeDAOs, true);
                            showList();
                        }

                        // The swipe spinner stops whichever branch ran.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "favorites", throwable);

                        // Only the empty-list case hides retry. Any other failure, such as a
                        // network error, shows the retry button, and clicking it reruns
                        // subscribeToFavorites.
                        if (throwable instanceof EmptyResultException) {
                            showMessage(getString(R.string.no_favorites_in_this_list), false);
                        } else {
                            showMessage(getString(R.string.error_with_server_communcation), true);
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FavoritesListFragment.
     */
    public static FavoritesListFragment NewInstance(String listName, long listId) {
        FavoritesListFragment fragment = new FavoritesListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, listName);
        args.putLong(EXTRA_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets this fragment as its listener, so row clicks reach onItemClicked.
        mAdapter = new FilialenAdapter(this, false);
        // Lays the rows out as a single-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subscribeToFavorites();
            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribeToFavorites();
            }
        });

        final ContentResolver contentResolver = getContext().getContentResolver();
        // Built here, before onResume, because subscribeToFavorites needs it.
        mBriteContentResolver = SqlBrite.create().wrapContentProvider(contentResolver, Schedulers.io());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_favorites_list, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mMessageView = (TextView) v.findViewById(R.id.messageView);
        mProgressView = (ProgressBar) v.findViewById(R.id.progressView);
        mResultAnimator = (ViewAnimator) v.findViewById(R.id.resultAnimator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipreRefreshLayout);
        mRetryButton = (Button) v.findViewById(R.id.retryButton);

        return v;
    }

    @Override
    public void onItemClicked(FilialeDAO dao) {
        Intent detailsIntent = new Intent(getContext(), DetailsActivity.class);
        // DetailsActivity receives the branch's id under the key "id".
        detailsIntent.putExtra("id", dao.id);
        startActivity(detailsIntent);
    }

    @Override
    public void onPause() {
        // Stops the query and any API call in flight when the fragment leaves the foreground.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh pipeline, so the list reloads after returning from the
        // details screen.
        subscribeToFavorites();
    }

    public void setData(List<FilialeDAO> data, boolean replace) {
        // A replace also scrolls back to the top, and the refresh spinner is stopped here as well.
        mAdapter.setData(data, replace);
        if (replace) {
            mRecyclerView.scrollToPosition(0);
        }

        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void showList() {
        mResultAnimator.setDisplayedChild(0);
    }

    /**
     * Shows a message without the retry button.
     */
    public void showMessage(String message) {
        showMessage(message, false);
    }

    public void showMessage(String message, boolean showRetry) {
        mMessageView.setText(message);
        if (showRetry) {
            mRetryButton.setVisibility(View.VISIBLE);
        } else {
            mRetryButton.setVisibility(View.GONE);
        }
        mResultAnimator.setDisplayedChild(1);
    }

    public void showProgress() {
        mResultAnimator.setDisplayedChild(2);
    }

    /**
     * Marker that lets the error handler tell a list with no favorites apart from real failures.
     */
    private class EmptyResultException extends RuntimeException {
    }
}

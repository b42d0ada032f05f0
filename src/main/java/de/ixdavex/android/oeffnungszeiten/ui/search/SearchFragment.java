/*
 * Shows search results as FilialeDAO items in a single-column RecyclerView and carries out the
 * SearchPresenterView calls made by its presenter. A ViewAnimator switches between child 0 (list),
 * 1 (message with optional retry), 2 (progress) and 3 (info). Scrolling to the end marks the
 * scroll listener as loading and asks the presenter for more. addData, setData and clearIsLoading
 * clear that flag, and an empty page marks the end as reached. The host activity pushes query and
 * location changes through the public methods. Saving opens a name dialog whose answer returns
 * through onSaveSearch(String). Views are bound in onCreateView, and the adapter and scroll
 * listener are created in onActivityCreated.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapter;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapterListener;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.savedialog.SaveSearchDialogFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;
import de.ixdavex.android.oeffnungszeiten.util.recyclerview.EndlessRecyclerViewScrollListener;


import java.util.List;

public class SearchFragment extends BasePresenterFragment<SearchPresenter, SearchPresenterView> implements SearchPresenterView, FilialenAdapterListener, SaveSearchDialogFragment.SaveSearchDialogFragmentListener {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Bundle key for the layout manager's scroll state, written in onSaveInstanceState and read in
     * onViewStateRestored.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";

    RecyclerView mRecyclerView;
    TextView mMessageView;
    ProgressBar mProgressView;
    ViewAnimator mResultAnimator;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Assigned in onPresenterPrepared; all forwarding methods below dereference it.
     */
    private SearchPresenter mPresenter;
    private FilialenAdapter mAdapter;
    /**
     * Created in onActivityCreated; onLocationChange, onQueryChanged and the data callbacks
     * dereference it.
     */
    private EndlessRecyclerViewScrollListener mScrollListener;
    Button mRetryButton;

    @Override
    protected void onPresenterPrepared(SearchPresenter presenter) {
        this.mPresenter = presenter;
        // get preferences
        SharedPreferences sharedPref = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);
        // Stored preferences from the "default" file seed the presenter: radius 5 and open-only
        // false when never saved.
        int radius = sharedPref.getInt("preference_radius", 5);
        boolean isOpen = sharedPref.getBoolean("preference_only_open", false);
        this.mPresenter.init(radius, isOpen);
    }

    public void onSaveSearch() {
        // Saving needs data: with an empty result the dialog is not shown, and a snackbar explains
        // instead.
        if (mPresenter.hasData()) {
            SaveSearchDialogFragment dialogFragment = SaveSearchDialogFragment.newInstance();
            // The dialog reaches onSaveSearch(String) by casting its target fragment, so this
            // target is what delivers the entered name.
            dialogFragment.setTargetFragment(this, 1001);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "SaveSearchDialogFragment");
        } else {
            showSnackMessage(getString(R.string.cannot_save_empty_list));
        }
    }

    @Override
    public SearchPresenterView showMessage(String message) {
        // Shorthand for a message with the retry button hidden.
        return showMessage(message, false);
    }

    @Override
    public void onSaveSearch(String name) {
        // Passes the application context, not the fragment's own context, along with the name
        // typed in the dialog.
        mPresenter.onSaveSearch(getContext().getApplicationContext(), name);
    }

    @Override
    public SearchPresenterView showMessage(String message, boolean showRetry) {
        mMessageView.setText(message);
        // The retry button shows only when showRetry is true; child 1 of the animator is the
        // message view.
        int visibility = View.GONE;
        if (showRetry) {
            visibility = View.VISIBLE;
        }
        mRetryButton.setVisibility(visibility);
        mResultAnimator.setDisplayedChild(1);
        return this;
    }

    @Override
    public SearchPresenterView addData(List<FilialeDAO> items) {
        // An empty page flags the end of results on the scroll listener; the loading flag is
        // cleared in both cases.
        if (items.isEmpty()) {
            mScrollListener.setEndReached(true);
        }
        mAdapter.addData(items);
        mScrollListener.setIsLoading(false);

        return this;
    }

    @Override
    public SearchPresenterView clearData() {
        mAdapter.clearData();
        return this;
    }

    @Override
    public SearchPresenterView clearIsLoading() {
        // Clears both the listener's loading flag and the adapter's appending state in one call.
        mScrollListener.setIsLoading(false);
        mAdapter.setIsAppending(false);

        return this;
    }

    @Override
    protected PresenterFactory<SearchPresenter> getPresenterFactory() {
        return new SearchPresenterFactory();
    }

    public String getWhatQuery() {
        return mPresenter.getWhatQuery();
    }

    public String getWhereQuery() {
        return mPresenter.getWhereQuery();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new FilialenAdapter(this);
        // A span count of 1 makes the grid a single column.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        // The page number given to onLoadMore is not passed on; loadMore is called without it.
        mScrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                mAdapter.setIsAppending(true);
                mScrollListener.setIsLoading(true);
                mPresenter.loadMore();
            }
        };

        mRecyclerView.addOnScrollListener(mScrollListener);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh calls loadData(true, true), while the retry button below calls the
        // one-argument loadData(true).
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadData(true, true);
            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.loadData(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, since the fragment framework adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mMessageView = (TextView) root.findViewById(R.id.messageView);
        mProgressView = (ProgressBar) root.findViewById(R.id.progressView);
        mResultAnimator = (ViewAnimator) root.findViewById(R.id.resultAnimator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipreRefreshLayout);
        mRetryButton = (Button) root.findViewById(R.id.retryButton);

        return root;
    }

    @Override
    public void onItemClicked(FilialeDAO filiale) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        // Opens details under the same "id" extra that SearchActivity uses for a deep link.
        intent.putExtra("id", filiale.id);
        startActivity(intent);
    }

    public void onLocationChange(String query, double lat, double lon, boolean isUserLocation) {
        // Clears the end-reached flag before the presenter reloads, so paging can run again for
        // the new results.
        mScrollListener.setEndReached(false);
        mPresenter.onLocationChanged(query, lat, lon, isUserLocation);
    }

    public void onLocationCleared() {
        mPresenter.onLocationCleared();
    }

    public void onLocationNotFound() {
        mPresenter.onLocationNotFound();
    }

    public void onQueryChanged(String query, boolean isOpen, int radius) {
        mScrollListener.setEndReached(false);
        mPresenter.onQueryChanged(query, isOpen, radius);
    }

    public void onQueryCleared() {
        mPresenter.onQueryCleared();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the layout manager's own state, such as scroll position, so onViewStateRestored
        // can return the list to where it was.
        super.onSaveInstanceState(outState);
        // save RecyclerView state
        outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, mRecyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is null on first creation, so there is nothing to restore then.
        if (savedInstanceState != null) {
            // restore RecyclerView state
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            mRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public SearchPresenterView setAppending(boolean isAppend) {
        mAdapter.setIsAppending(isAppend);
        return this;
    }

    @Override
    public SearchPresenterView setData(List<FilialeDAO> items, boolean doJumpToTop) {
        // Replaces the list, scrolls to position 0 when asked, then resets loading and end-reached
        // and stops the swipe-refresh spinner.
        mAdapter.setData(items, doJumpToTop);
        if (doJumpToTop) {
            mRecyclerView.scrollToPosition(0);
        }
        mScrollListener.setIsLoading(false);
        mScrollListener.setEndReached(false);
        mSwipeRefreshLayout.setRefreshing(false);
        return this;
    }

    /**
     * Sets the hint on the activity's queryWhere field, which SearchActivity checks against the
     * current-location string before clearing a location.
     */
    @Override
    public SearchPresenterView setWhereHint(int hintResId) {
        ((EditText) getActivity().findViewById(R.id.queryWhere)).setHint(hintResId);
        return this;
    }

    @Override
    public SearchPresenterView showInfoMessage() {
        // Child 3 is the info panel; the animator is only switched when another child is showing.
        if (mResultAnimator.getDisplayedChild() != 3) {
            mResultAnimator.setDisplayedChild(3);
        }
        return this;
    }

    @Override
    public SearchPresenterView showList() {
        // Child 0 is the RecyclerView list.
        mResultAnimator.setDisplayedChild(0);
        return this;
    }

    @Override
    public SearchPresenterView showProgress() {
        // Child 2 is the progress view.
        mResultAnimator.setDisplayedChild(2);
        return this;
    }

    @Override
    public SearchPresenterView showSnackMessage(String message) {
        // The snackbar is anchored on the result animator and shown for the long duration.
        Snackbar.make(mResultAnimator, message, Snackbar.LENGTH_LONG).show();
        return this;
    }

    @Override
    protected String tag() {
        return TAG;
    }
}

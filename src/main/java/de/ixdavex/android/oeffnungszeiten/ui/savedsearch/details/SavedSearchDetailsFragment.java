/*
 * Shows the filialen stored in a saved search as a single-column list with swipe-to-refresh,
 * acting as the view for SavedSearchDetailsPresenter. The saved search id travels in the fragment
 * arguments and reaches the presenter in onPresenterPrepared. onCreateView looks up the child
 * views, onActivityCreated then wires the adapter and listeners to them, and the presenter drives
 * the display through the SavedSearchDetailsView methods. A ViewAnimator switches between the list
 * (child 0) and a message panel with an optional retry button (child 1).
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapter;
import de.ixdavex.android.oeffnungszeiten.adapter.FilialenAdapterListener;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

import java.util.List;

public class SavedSearchDetailsFragment extends BasePresenterFragment<SavedSearchDetailsPresenter, SavedSearchDetailsView> implements FilialenAdapterListener, SavedSearchDetailsView {
    private static final String TAG = SavedSearchDetailsFragment.class.getSimpleName();

    /**
     * Argument key for the saved search id, set by NewInstance.
     */
    private static final String EXTRA_ID = "id";

    private SavedSearchDetailsPresenter mPresenter;

    private FilialenAdapter mAdapter;

    RecyclerView mRecyclerView;
    TextView mMessageView;
    ProgressBar mProgressView;
    ViewAnimator mResultAnimator;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button mRetryButton;

    /**
     * Called by BasePresenterFragment with the presenter. It reads the id from the arguments, so
     * the fragment has to be created through NewInstance.
     */
    @Override
    protected void onPresenterPrepared(SavedSearchDetailsPresenter presenter) {
        mPresenter = presenter;
        mPresenter.init(getContext(), getArguments().getLong(EXTRA_ID));
    }

    public static SavedSearchDetailsFragment NewInstance(long id) {
        SavedSearchDetailsFragment fragment = new SavedSearchDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected PresenterFactory<SavedSearchDetailsPresenter> getPresenterFactory() {
        return new SavedSearchDetailsPresenterFactory();
    }

    /**
     * Runs after onCreateView, so the bound views are non-null here. The refresh gesture and the
     * retry button both call the presenter's onRefresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new FilialenAdapter(this);
        // A span count of 1 lays the items out in one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.onRefresh();
            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onRefresh();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_search_details, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mMessageView = (TextView) rootView.findViewById(R.id.messageView);
        mProgressView = (ProgressBar) rootView.findViewById(R.id.progressView);
        mResultAnimator = (ViewAnimator) rootView.findViewById(R.id.resultAnimator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipreRefreshLayout);
        mRetryButton = (Button) rootView.findViewById(R.id.retryButton);
        return rootView;
    }

    /**
     * Drops the presenter reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        mPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClicked(FilialeDAO item) {
        Intent i = new Intent(getContext(), DetailsActivity.class);
        i.putExtra("filiale", new Gson().toJson(item));
        startActivity(i);
    }

    @Override
    public void setData(List<FilialeDAO> data, boolean resetPositionToTop) {
        mAdapter.setData(data, resetPositionToTop);
        if(resetPositionToTop) mRecyclerView.scrollToPosition(0);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setShowDistances(boolean showDistance) {
        mAdapter.setShowDistances(showDistance);
    }

    @Override
    public void showList() {
        mResultAnimator.setDisplayedChild(0);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Sets the text, shows the retry button only when asked, and switches to the message panel.
     */
    @Override
    public void showMessage(String message, boolean showRetryButton) {
        mMessageView.setText(message);
        mRetryButton.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
        mResultAnimator.setDisplayedChild(1);
    }
}

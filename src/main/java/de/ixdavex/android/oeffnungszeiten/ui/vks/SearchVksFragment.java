/*
 * Shows the vks search results and acts as the view of a SearchVksPresenter built by
 * SearchVksPresenterFactory. The hosting SearchVksActivity forwards device coordinates and each
 * new SearchParams to the presenter through onLocationChange and onSearchParamsChange. The
 * presenter answers through the SearchVksPresenterView methods, which switch a ViewAnimator
 * between list, message, progress and error panes and push dates back to the activity's spinner.
 * Tapping an entry opens navigation in Google Maps, and the list's scroll position survives
 * recreation through the saved state bundle.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.VksEntryAdapter;
import de.ixdavex.android.oeffnungszeiten.api.data.EntryDAO;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.AlertDialogFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchVksFragment extends
		BasePresenterFragment<SearchVksPresenter, SearchVksPresenterView>
		implements
		SearchVksPresenterView,
		VksEntryAdapter.VksEntryAdapterListener,
		AlertDialogFragment.AlertDialogFragmentListener {

	private static final String TAG = SearchVksFragment.class.getSimpleName();

	/**
	 * Filled in onCreateView and used from onActivityCreated on.
	 */
	RecyclerView mRecyclerView;
	TextView mMessageView;
	ProgressBar mProgressView;
	Button mRetryButton;
	ViewAnimator mResultAnimator;

	private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";
	/**
	 * Created in onActivityCreated, so setData needs that step to have run first.
	 */
	private VksEntryAdapter mAdapter;
	private ArrayAdapter<String> mSpinnerAdapter;

	/**
	 * Null until onPresenterPrepared; the retry button checks for that before loading.
	 */
	private SearchVksPresenter mPresenter;

	/**
	 * Stores the presenter and starts it with init; every call through mPresenter depends on this
	 * having run.
	 */
	@Override protected void onPresenterPrepared(SearchVksPresenter presenter) {
		mPresenter = presenter;
		mPresenter.init();
	}

	@Override protected PresenterFactory<SearchVksPresenter> getPresenterFactory() {
		return new SearchVksPresenterFactory();
	}

	@Override protected String tag() {
		return TAG;
	}

	//
	// lifecycle stuff
	//

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new VksEntryAdapter(this);

		// A grid with span count 1 lays the entries out as a single column.
		GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 1);

		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter);

		// Retry asks the presenter to load from the server again.
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mPresenter != null) {
					mPresenter.loadVksFromServer();
				}
			}
		});
	}

	/**
	 * The route dialog needs no follow-up after OK.
	 */
	@Override public void onClickOk() {}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search_vks, container, false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mMessageView = (TextView) view.findViewById(R.id.messageView);
		mProgressView = (ProgressBar) view.findViewById(R.id.progressView);
		mRetryButton = (Button) view.findViewById(R.id.retryButton);
		mResultAnimator = (ViewAnimator) view.findViewById(R.id.resultAnimator);

		return view;
	}

	/**
	 * Called by the activity when its search stream fails; shows the same pane as showServerError.
	 */
	public void onError() {
		if(mResultAnimator.getDisplayedChild() != VIEW_SERVER_ERROR) {
			mResultAnimator.setDisplayedChild(VIEW_SERVER_ERROR);
		}
	}

	@Override public void onItemClicked(EntryDAO entryItem) {
		try {
			// lat and lon arrive as strings; a value that doesn't parse is logged, and no route
			// opens.
			showRoute(
					Double.parseDouble(entryItem.lat),
					Double.parseDouble(entryItem.lon));
		} catch (NumberFormatException e) {
			Log.e(TAG, "lat lon parse", e);
		}
	}

	public void onLocationChange(double lat, double lon) {
		mPresenter.onLocationChanged(lat, lon);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the layout manager state, including the scroll position, for onViewStateRestored
		// to apply.
		outState.putParcelable(
				BUNDLE_RECYCLER_LAYOUT,
				mRecyclerView.getLayoutManager().onSaveInstanceState());
	}

	public void onSearchParamsChange(SearchVksActivity.SearchParams sp) {
		mPresenter.onSearchParamsChange(sp);
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
			mRecyclerView.getLayoutManager().onRestoreInstanceState(
					savedRecyclerLayoutState);
		}
	}

	//
	// view stuff
	//

	@Override
	public SearchVksPresenterView setData(List<EntryDAO> entries, boolean scrollTop) {
		// The adapter also receives the scrollTop flag, and then the list jumps to its first row.
		mAdapter.setData(entries, scrollTop);

		if (scrollTop) {
			mRecyclerView.scrollToPosition(0);
		}

		return this;
	}

	@Override
	public SearchVksPresenterView setSpinnerData(ArrayList<String> dates) {
		// The cast needs the fragment to be hosted by SearchVksActivity; the dates fill its
		// spinner, which also rebuilds its search stream.
		SearchVksActivity activity = ((SearchVksActivity) getActivity());
		activity.setSpinnerData(dates);
		return this;
	}

	/**
	 * The where field is part of the activity layout, so it is looked up through the activity.
	 */
	@Override public SearchVksPresenterView setWhereHint(int resId) {
		((EditText)getActivity().findViewById(R.id.queryWhere)).setHint(resId);
		return this;
	}

	/**
	 * Child positions inside mResultAnimator; they must match the order of its children in the
	 * layout.
	 */
	private final int VIEW_LIST = 0;
	private final int VIEW_PLAIN = 1;
	private final int VIEW_PROGRESS = 2;
	private final int VIEW_SERVER_ERROR = 3;

	@Override public SearchVksPresenterView showList() {
		// Switches only when a different child is shown.
		if(mResultAnimator.getDisplayedChild() != VIEW_LIST) {
			mResultAnimator.setDisplayedChild(VIEW_LIST);
		}
		return this;
	}

	@Override public SearchVksPresenterView showMessage(String message) {
		mMessageView.setText(message);
		if(mResultAnimator.getDisplayedChild() != VIEW_PLAIN) {
			mResultAnimator.setDisplayedChild(VIEW_PLAIN);
		}
		return this;
	}

	@Override public SearchVksPresenterView showProgress() {
		if(mResultAnimator.getDisplayedChild() != VIEW_PROGRESS) {
			mResultAnimator.setDisplayedChild(VIEW_PROGRESS);
		}
		return this;
	}

	public void showRoute(double latitude, double longitude) {
		// Locale.US forces a decimal point: 52.52, 13.405 becomes
		// "google.navigation:q=52.520000,13.405000", where a German locale would write commas
		// inside the coordinate pair.
		Uri gmmIntentUri = Uri.parse(String.format(Locale.US,
				"google.navigation:q=%f,%f",
				latitude, longitude));

		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// Restricting the intent to the Maps package makes resolveActivity return null when Maps
		// is missing, and then a dialog says Maps is needed.
		mapIntent.setPackage("com.google.android.apps.maps");
		if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(mapIntent);
		} else {
			AlertDialogFragment fragment
					= AlertDialogFragment.NewInstance(
					getString(R.string.google_maps_needed));
			// Code 7001 makes this fragment the dialog's target, so the dialog can reach its
			// listener methods.
			fragment.setTargetFragment(this, 7001);
			fragment.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
		}
	}

	@Override public SearchVksPresenterView showServerError() {
		if(mResultAnimator.getDisplayedChild() != VIEW_SERVER_ERROR) {
			mResultAnimator.setDisplayedChild(VIEW_SERVER_ERROR);
		}
		return this;
	}

	@Override public SearchVksPresenterView showSnackMessage(String message) {
		// The snackbar is anchored to the recycler view.
		Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG).show();
		return this;
	}
}

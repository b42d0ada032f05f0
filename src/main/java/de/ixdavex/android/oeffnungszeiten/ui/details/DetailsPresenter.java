/*
 * Shows one FilialeDAO entry on a DetailsView and keeps its favorite status current. The entry is
 * either handed in directly or fetched by id on an I/O thread, with the first element of the
 * result list taken and delivered on the main thread. Each time the entry changes or a view
 * attaches, a live content-provider query over favorite ids is restarted, and every emission tells
 * the view whether the current entry is among them. The entry outlives detaching, so a view
 * attached later is given the last entry, and every call to the view first checks that one is
 * attached.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.newfiliale.NewFilialeActivity;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;

import java.util.List;

import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DetailsPresenter implements Presenter<DetailsView>
{
	private static final String TAG = "DetailsPresenter";

	/**
	 * Null while no view is attached, which is why every view call is guarded.
	 */
	private DetailsView mView;
	/**
	 * May be null before anything is loaded or after the server returns an empty list; it is kept
	 * across detach.
	 */
	private FilialeDAO mFiliale;
	private Subscription mSubscription;
	private Subscription mPreferenceSubscription;
	private Subscription mFavoriteUpdateSubscription;

	@Override
	public void onViewAttached(DetailsView view)
	{
		mView = view;
		// May pass null if nothing has been loaded yet.
		mView.setData(mFiliale);
		// The favorite query needs the view's ContentResolver, so it can only start once a view is
		// present.
		subscribeToFavoriteUpdates();
	}

	public void loadData(long id)
	{
		if (mView != null)
		{
			mView.showLoading();
		}
		// Cancelling the earlier fetch stops a slower, older response from overwriting the entry
		// asked for last.
		if (mSubscription != null)
		{
			mSubscription.unsubscribe();
			mSubscription = null;
		}
		mSubscription = OZApp.getApiService().getFilialenDetails(id)
				.map(new Func1<List<FilialeDAO>, FilialeDAO>()
				{
					@Override
					public FilialeDAO call(final List<FilialeDAO> result)
					{
						// A null or empty list maps to null, so the view then receives
						// setData(null).
						if (result != null && result.size() > 0)
						{
							return result.get(0);
						}
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FilialeDAO>()
				{
							   @Override
							   public void call(final FilialeDAO filialeDAO)
							   {
								   mFiliale = filialeDAO;
								   // Restarts the query so the status is checked against the new
								   // entry's id.
								   subscribeToFavoriteUpdates();
								   if (mView != null)
								   {
									   mView.setData(mFiliale);
								   }
							   }
						   }, new Action1<Throwable>()
						   {
							   @Override
							   public void call(final Throwable throwable)
							   {
								   Log.e(TAG, "loadData", throwable);
								   if (mView != null)
								   {
									   mView.showMessage(mView.getContext().getString(R.string.error_with_server_communcation));
								   }
							   }
						   }
				);
	}

	public void loadData(final FilialeDAO filiale)
	{
		mFiliale = filiale;
		subscribeToFavoriteUpdates();
		if (mView != null)
		{
			mView.setData(mFiliale);
		}
	}

	private boolean isFavorite(final ContentResolver cr)
	{
		return DBHelper.isFavorite(cr, Long.toString(mFiliale.id));
	}

	/**
	 * Replaces any running query; without a view nothing is started, and updates resume on the
	 * next attach or load.
	 */
	private void subscribeToFavoriteUpdates()
	{
		if (mView != null)
		{
			unsubscribeFromFavoriteUpdates();

			// Watch the favorite ids so the favorite status stays current
			mFavoriteUpdateSubscription = SqlBrite.create()
					.wrapContentProvider(mView.getContentResolver(), Schedulers.io())
					.createQuery(
							FavoritesContract.Favorites.CONTENT_URI,
							new String[]{"fil_id"},
							null, null, null, true
					)
					.mapToList(new Func1<Cursor, Long>()
					{
						@Override
						public Long call(final Cursor c)
						{
							// Column 0 is fil_id, the only projected column.
							return c.getLong(0);
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<List<Long>>()
					{
						@Override
						public void call(final List<Long> fil_ids)
						{
							if (mView != null)
							{
								// For example, with ids [3, 7] and an entry with id 7 the status
								// is true; with no entry it is always false.
								mView.updateFavoriteStatus(mFiliale != null && fil_ids.contains(mFiliale.id));
							}
						}
					}, new Action1<Throwable>()
					{
						@Override
						public void call(final Throwable throwable)
						{
							Log.e(TAG, "favorites update", throwable);
						}
					});
		}
	}

	private void unsubscribeFromFavoriteUpdates()
	{
		if (mFavoriteUpdateSubscription != null)
		{
			mFavoriteUpdateSubscription.unsubscribe();
			mFavoriteUpdateSubscription = null;
		}
	}

	public void onAddContactClicked()
	{
		if (mView != null)
		{
			mView.showAddContact(mFiliale);
		}
	}

	@Override
	public void onDestroyed()
	{
		// Only the fetch is cancelled here; the favorite query is released in onViewDetached.
		if (mSubscription != null)
		{
			mSubscription.unsubscribe();
			mSubscription = null;
		}
	}

	public void onEdit(final Context context)
	{
		Intent intent = new Intent(context, NewFilialeActivity.class);
		// The editing screen receives the whole entry as JSON under the "filiale" extra.
		intent.putExtra("filiale", new Gson().toJson(mFiliale));
		context.startActivity(intent);
	}

	public void onFavoriteClicked(final ContentResolver cr)
	{
		if (mFiliale == null)
		{
			return;
		}

		// Removing a favorite triggers the live query, which then pushes the new status; adding
		// goes through the view's list chooser instead.
		if (isFavorite(cr))
		{
			DBHelper.deleteFavoriteByFilId(cr, Long.toString(mFiliale.id));
		}
		else
		{
			if (mView != null)
			{
				mView.showFavoritesListSelectFragment();
			}
		}
	}

	public void onNavigateClicked()
	{
		// Nothing to navigate to while no entry is loaded.
		if (mView != null && mFiliale != null)
		{
			mView.showRoute(mFiliale.latitude, mFiliale.longitude);
		}
	}

	@Override
	public void onViewDetached()
	{
		unsubscribeFromFavoriteUpdates();

		if (mPreferenceSubscription != null)
		{
			mPreferenceSubscription.unsubscribe();
			mPreferenceSubscription = null;
		}
		// The entry and any running fetch are kept, so a result that arrives while detached is
		// stored and shown on the next attach.
		mView = null;
	}
}

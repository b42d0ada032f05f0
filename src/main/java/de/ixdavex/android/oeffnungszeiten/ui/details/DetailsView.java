/*
 * Screen contract for the details presenter: it pushes entry data, favorite status, loading and
 * messages, and pulls a Context and a ContentResolver.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import android.content.ContentResolver;
import android.content.Context;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

public interface DetailsView
{
	Context getContext();

	void setData(FilialeDAO filiale);

	void updateFavoriteStatus(boolean isFavorite);

	void showLoading();

	void showMessage(String message);

	ContentResolver getContentResolver();

	void showFavoritesListSelectFragment();

	void showAddContact(FilialeDAO filiale);

	void showRoute(double latitude, double longitude);
}

/*
 * Operations the saved search presenter calls on its screen: delivering the list and the distance
 * flag, switching between list and message, and controlling the refresh spinner.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.List;

public interface SavedSearchDetailsView {
    void setData(List<FilialeDAO> data, boolean resetPositionToTop);
    void setShowDistances(boolean showDistance);
    void showList();
    void setRefreshing(boolean refreshing);
    void showMessage(String message, boolean showRetryButton);
}

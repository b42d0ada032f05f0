/*
 * Callback through which the presenter hands city suggestions to the search-where screen.
 */
package de.ixdavex.android.oeffnungszeiten.ui.searchwhere;

import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;

import java.util.List;

public interface SearchWhereView {

    void setData(List<LocationDAO> locationDAOs);
}

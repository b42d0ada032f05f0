/*
 * Each call to create gives a new SearchVksPresenter with no fetched data and default search
 * parameters.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class SearchVksPresenterFactory implements PresenterFactory<SearchVksPresenter> {
    @Override
    public SearchVksPresenter create() {
        return new SearchVksPresenter();
    }
}

/*
 * Builds a fresh SearchPresenter on each create call, for code that works through
 * PresenterFactory.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class SearchPresenterFactory implements PresenterFactory<SearchPresenter> {
    @Override
    public SearchPresenter create() {
        return new SearchPresenter();
    }
}

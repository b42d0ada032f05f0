/*
 * Builds a new SearchWherePresenter each time the presenter base activity calls create.
 */
package de.ixdavex.android.oeffnungszeiten.ui.searchwhere;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class SearchWherePresenterFactory implements PresenterFactory<SearchWherePresenter> {

    @Override
    public SearchWherePresenter create() {
        return new SearchWherePresenter();
    }
}

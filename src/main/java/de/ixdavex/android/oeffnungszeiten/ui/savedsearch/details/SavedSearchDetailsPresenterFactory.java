/*
 * Builds a new SavedSearchDetailsPresenter in its initial state whenever the presenter framework
 * requests one.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class SavedSearchDetailsPresenterFactory implements PresenterFactory<SavedSearchDetailsPresenter> {

    @Override
    public SavedSearchDetailsPresenter create() {
        return new SavedSearchDetailsPresenter();
    }
}

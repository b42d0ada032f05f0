/*
 * Creates a fresh NewFilialeActivityPresenter in its default state each time the presenter
 * framework asks for one.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class NewFilialeActivityPresenterFactory implements PresenterFactory<NewFilialeActivityPresenter> {

    @Override
    public NewFilialeActivityPresenter create() {
        return new NewFilialeActivityPresenter();
    }
}

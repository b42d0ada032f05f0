package de.ixdavex.android.oeffnungszeiten.util.mvp;

import androidx.lifecycle.ViewModel;

/**
 * Keeps a presenter across configuration changes and destroys it when its screen is gone for good.
 */
public class PresenterHolder extends ViewModel {
    Presenter<?> presenter;

    @Override
    protected void onCleared() {
        if (presenter != null) {
            presenter.onDestroyed();
        }
    }
}

package de.ixdavex.android.oeffnungszeiten.util.mvp;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Keeps a presenter across configuration changes and destroys it when its screen is gone for good.
 */
public class PresenterHolder extends ViewModel {
    private Presenter<?> presenter;

    /** The owner's presenter under the tag, created through the factory the first time. */
    @SuppressWarnings("unchecked")
    static <P extends Presenter<?>> P get(ViewModelStoreOwner owner, String tag, PresenterFactory<P> factory) {
        // The tag keys the holder within the owner's store, so one owner can keep several
        // presenters under different tags.
        PresenterHolder holder = new ViewModelProvider(owner).get(tag, PresenterHolder.class);
        if (holder.presenter == null) {
            holder.presenter = factory.create();
        }
        return (P) holder.presenter;
    }

    @Override
    protected void onCleared() {
        if (presenter != null) {
            // Runs when the owner is gone for good, not on a configuration change.
            presenter.onDestroyed();
        }
    }
}

package de.ixdavex.android.oeffnungszeiten.util.mvp;

import androidx.fragment.app.Fragment;

/**
 * Fragment that gets its presenter once from the factory; the presenter outlives configuration
 * changes and sees the fragment as its view while it is started.
 */
public abstract class BasePresenterFragment<P extends Presenter<V>, V> extends Fragment {
    private P mPresenter;

    protected abstract PresenterFactory<P> getPresenterFactory();

    protected abstract void onPresenterPrepared(P presenter);

    protected abstract String tag();

    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter == null) {
            // The fragment itself is the store owner, so the presenter lives as long as the
            // fragment, not as long as its activity.
            mPresenter = PresenterHolder.get(this, tag(), getPresenterFactory());
            onPresenterPrepared(mPresenter);
        }
        mPresenter.onViewAttached((V) this);
    }

    @Override
    public void onStop() {
        // Mirrors onStart: the presenter holds the view only between start and stop.
        mPresenter.onViewDetached();
        super.onStop();
    }
}

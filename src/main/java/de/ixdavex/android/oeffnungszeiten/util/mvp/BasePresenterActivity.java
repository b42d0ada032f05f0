package de.ixdavex.android.oeffnungszeiten.util.mvp;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that gets its presenter once from the factory; the presenter outlives configuration
 * changes and sees the activity as its view while it is started.
 */
public abstract class BasePresenterActivity<P extends Presenter<V>, V> extends AppCompatActivity {
    private P mPresenter;

    protected abstract PresenterFactory<P> getPresenterFactory();

    protected abstract void onPresenterPrepared(P presenter);

    protected abstract String tag();

    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onStart() {
        super.onStart();
        // Fetched once per activity instance. A recreated activity gets the same presenter back
        // from the holder and is prepared again.
        if (mPresenter == null) {
            mPresenter = PresenterHolder.get(this, tag(), getPresenterFactory());
            onPresenterPrepared(mPresenter);
        }
        // Attached on every start and detached on every stop, so the presenter holds the view only
        // while it is started.
        mPresenter.onViewAttached((V) this);
    }

    @Override
    protected void onStop() {
        mPresenter.onViewDetached();
        super.onStop();
    }
}

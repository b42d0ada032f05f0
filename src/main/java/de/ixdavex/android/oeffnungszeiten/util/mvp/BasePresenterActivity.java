package de.ixdavex.android.oeffnungszeiten.util.mvp;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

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
        if (mPresenter == null) {
            PresenterHolder holder = new ViewModelProvider(this).get(tag(), PresenterHolder.class);
            if (holder.presenter == null) {
                holder.presenter = getPresenterFactory().create();
            }
            mPresenter = (P) holder.presenter;
            onPresenterPrepared(mPresenter);
        }
        mPresenter.onViewAttached((V) this);
    }

    @Override
    protected void onStop() {
        mPresenter.onViewDetached();
        super.onStop();
    }
}

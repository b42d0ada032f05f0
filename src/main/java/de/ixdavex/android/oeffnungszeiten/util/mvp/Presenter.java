package de.ixdavex.android.oeffnungszeiten.util.mvp;

/**
 * Interface for all Presenters.
 *
 * All Presenters must implement a method to attach views to them as well
 * as a method for detaching views. Method {@link Presenter#onDestroyed()} can be used to stop
 * long running tasks or to unsubscribe RxJava Subscriptions.
 *
 */
public interface Presenter<V> {
    /**
     * Attaches the provided <T>View</T> to the current Presenter.
     *
     * @param view the <T>View</T> which should be attached to the current Presenter
     */
    void onViewAttached(V view);

    /**
     * Detach the current attached <T>View</T> from the Presenter.
     */
    void onViewDetached();

    /**
     * Notifies the current Presenter that it's View is destroyed.
     *
     * This can be used to stop long running task, unsubscribe Subscribers or as an indicator
     * that the view isn't active anymore.
     */
    void onDestroyed();
}

package de.ixdavex.android.oeffnungszeiten.util.mvp;

/**
 * Factory for {@link Presenter} creation.
 */
public interface PresenterFactory<T extends Presenter> {
    /**
     * Builds a new presenter of type T each time it is called.
     */
    public T create();
}

package de.ixdavex.android.oeffnungszeiten.customoverlay;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when the overlay item is touched.
 */
public interface OnSingleTapListener {

    /**
     * Called when an overlay item is touched.
     * @param e the touch event
     * @return true if you handled the small tap, false if not.
     */
    public boolean onSingleTap(final MotionEvent e);
}

/*
 * Package-private callbacks through which form pages report changes and read edit mode and the
 * shared model.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

interface PageCallbacks {

    void notifyDataChanged();
    boolean isEdit();
    NewFilialeModel getData();

}

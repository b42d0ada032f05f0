/*
 * Callback that FilialenAdapter uses to report a tapped branch row.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

public interface FilialenAdapterListener
    {
    void onItemClicked(FilialeDAO pItem);
    }

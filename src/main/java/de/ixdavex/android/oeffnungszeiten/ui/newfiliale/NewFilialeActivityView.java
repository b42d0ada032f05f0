/*
 * Callbacks the new-Filiale presenter uses to show messages and success and to obtain a Context.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import android.content.Context;

public interface NewFilialeActivityView {
    void showError(String message);
    void showSuccessDialog();
    Context getContext();
}

/*
 * Holds form data and an initialization flag, starting with an empty FilialeSubmitDAO.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

public class NewFilialeModel {

    public boolean isInitialized = false;
    public FilialeSubmitDAO data = new FilialeSubmitDAO();

}

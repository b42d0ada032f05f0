/*
 * The calls the presenter makes on its screen: list and spinner data, the location hint, and which
 * state to show. The setters return the view, so calls can be chained.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import android.content.Context;

import de.ixdavex.android.oeffnungszeiten.api.data.EntryDAO;

import java.util.ArrayList;
import java.util.List;

public interface SearchVksPresenterView {

    Context getContext();

    /**
     * The presenter passes false when restoring on attach and true after a new filter result.
     */
    SearchVksPresenterView setData(List<EntryDAO> data, boolean reload);

    SearchVksPresenterView setWhereHint(int resId);

    SearchVksPresenterView showProgress();

    SearchVksPresenterView showList();

    SearchVksPresenterView showServerError();

    SearchVksPresenterView showMessage(String message);

    SearchVksPresenterView showSnackMessage(String message);

    SearchVksPresenterView setSpinnerData(ArrayList<String> dates);

}

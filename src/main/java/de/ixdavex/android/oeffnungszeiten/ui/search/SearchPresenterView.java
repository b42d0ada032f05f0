/*
 * Declares what SearchPresenter can tell its screen: list data, progress, messages and the where
 * hint; every method but getContext returns the view so calls can chain.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import android.content.Context;

import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.List;

public interface SearchPresenterView {
    SearchPresenterView clearIsLoading();
    SearchPresenterView addData(List<FilialeDAO> data);
    SearchPresenterView clearData();
    /**
     * isNewQuery is true for the results of a fresh request, and false when the presenter re-shows
     * data it already holds.
     */
    SearchPresenterView setData(List<FilialeDAO> data, boolean isNewQuery);
    SearchPresenterView showMessage(String message);
    SearchPresenterView showMessage(String message, boolean isServer);
    SearchPresenterView showInfoMessage();
    SearchPresenterView showList();
    SearchPresenterView setAppending(boolean isAppending);
    SearchPresenterView showProgress();
    SearchPresenterView showSnackMessage(String message);
    SearchPresenterView setWhereHint(int whereHint);
    Context getContext();
}

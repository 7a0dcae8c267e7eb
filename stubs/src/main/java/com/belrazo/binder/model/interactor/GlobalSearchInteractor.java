/*
 * Stand-in for the maker's core SDK (global search interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface GlobalSearchInteractor extends Interactor {

    void searchBinders(String keyword, int offset, int count, long from, long to, int scope, Interactor.Callback callback);

    void searchBusinessContacts(String keyword, Interactor.Callback callback);

    void searchContacts(String keyword, Interactor.Callback callback);

    void searchTeams(String keyword, Interactor.Callback callback);
}

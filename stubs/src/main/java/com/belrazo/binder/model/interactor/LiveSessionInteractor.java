/*
 * Stand-in for the maker's core SDK (live meet session interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface LiveSessionInteractor extends Interactor {

    String getBinderId();

    boolean isUCMeet();

    void switchToMeet(Interactor.Callback<Void> callback);
}

package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The main screen, driven by HomePresenter.
 */
public interface HomeView extends MvpView {

    /** Opens the binder the presenter loaded, created or accepted; args say where inside it. */
    void openBinder(UserBinder binder, Bundle args);

    /** Asks the user to confirm signing out; a yes comes back as logoutConfirmed. */
    void showLogoutConfirm();

    /** The user is signed out; data is the intent to hand on to the sign-in screen. */
    void onLoggedOut(Intent data);

    /** The meet the presenter started is running: show it. */
    void onMeetStarted();

    /** The version the server reported for the given url. */
    void onServerVersion(String version, boolean isCustomerDomain);
}

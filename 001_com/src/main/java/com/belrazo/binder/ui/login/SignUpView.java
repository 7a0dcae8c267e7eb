/*
 * Callbacks that report sign-up outcomes: sign-up errors, moving to the main screen, password
 * rules, and success or error codes for email and code checks.
 */
package com.belrazo.binder.ui.login;

import java.util.List;

/**
 * View for signing up.
 */
public interface SignUpView extends LoginView {

    void showSignUpError(String msg);

    void navigateToMain(boolean verifyEmail);

    void setPasswordRules(List<Object> rules);

    void verifyEmailSuccess();

    void verifyEmailError(int errorCode);

    void verifyEmailCodeSuccess();

    void verifyEmailCodeError(int errCode);
}

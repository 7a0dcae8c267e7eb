/*
 * Adds sign-up actions to LoginPresenter: two signUp overloads, one of which takes an extra name,
 * plus fetching password rules and sending or checking an email code.
 */
package com.belrazo.binder.ui.login;

/**
 * Presenter for signing up.
 */
public interface SignUpPresenter extends LoginPresenter {

    void signUp(String firstName, String lastName,
                String email, String password, String code);

    void getPasswordRule();

    void verifyEmail(String email, boolean resend);

    void verifyEmailCode(String email, String code);

    void signUp(String firstName, String lastName,
                String email, String password, String name, String code);
}

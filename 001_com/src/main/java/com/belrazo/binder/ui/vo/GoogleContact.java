/*
 * Holds one contact's name, email and phone number as plain strings, any of which may be null.
 * GoogleContact$$Parcelable rebuilds it with the no-argument constructor and the three setters, so
 * those must stay public.
 */
package com.belrazo.binder.ui.vo;

/**
 * A person from the user's Google contacts, invited by email.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class GoogleContact {

    private String mName;
    private String mEmail;
    private String mPhoneNumber;

    public GoogleContact() {
    }

    public GoogleContact(String name, String email, String phoneNumber) {
        mName = name;
        mEmail = email;
        mPhoneNumber = phoneNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // The phone number is left out, and a null name or email prints as the word null.
        return "GoogleContact{" + mName + " <" + mEmail + ">}";
    }
}

/*
 * Stand-in for the maker's core SDK (contact search result); not the real SDK.
 */
package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserObject;

/** A contact found by number: which of its numbers matched the digits typed (an empty search: each number it has). */
public class UserContactSearchItem {

    private final UserObject mUser;
    private final String mQuery;

    public UserContactSearchItem(UserObject user, String query) {
        mUser = user;
        mQuery = query == null ? "" : query;
    }

    public UserObject getUser() {
        return mUser;
    }

    public String getPhoneNum() {
        return mUser.getPhoneNum();
    }

    public String getWorkPhoneNum() {
        return mUser.getWorkPhoneNum();
    }

    public String getExtPhoneNum() {
        return mUser.getExtPhoneNum();
    }

    private boolean matches(String number) {
        return number != null && !number.isEmpty() && number.replaceAll("[^0-9+]", "").contains(mQuery);
    }

    public boolean isPhoneNumMatched() {
        return matches(getPhoneNum());
    }

    public boolean isWorkPhoneNumMatched() {
        return matches(getWorkPhoneNum());
    }

    public boolean isExtPhoneNumMatched() {
        return matches(getExtPhoneNum());
    }
}

/*
 * Stand-in for the maker's core SDK (a user tag: a key and its value, kept on the server for the
 * user); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public class MxTag {

    private final String mKey;
    private final String mValue;

    public MxTag(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}

/*
 * Stand-in for the maker's core SDK (SDK entry point); not the real SDK.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

public final class SdkFactory {

    private SdkFactory() {
    }

    public static MxBinderSdk getBinderSdk() {
        return MxBinderSdk.getInstance();
    }
}

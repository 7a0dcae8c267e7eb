/*
 * Stand-in for the maker's core SDK (SDK database password hook); not the real SDK.
 */
package com.belrazo.isdk.core;

public interface MxBinderSDKDB {

    /** The stored database password under the key; "" when none. */
    String GetDBPassFromKeyChain(String keyName);

    boolean SetDBPassToKeyChain(String keyName, String keyValue);

    boolean RemoveDBPassFromKeyChain(String keyName);
}

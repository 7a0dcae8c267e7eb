/*
 * Holds two public static string settings that other code can reassign.
 */
package com.belrazo.binder;

public class SDKConstant {
    public static String BOARD_DOMAIN_URL = "";
    public static String BINDER_EMAIL_DOMAIN = "";
}

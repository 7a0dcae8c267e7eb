/*
 * Translates error codes from lower layers into the SDK's own small codes, and gives each SDK code
 * a fixed English message. Callers first convert a raw code with one of the convertToSDKErrorCode
 * overloads, then pass the result to convertToSDKErrorMessage. The callbacks in MethodWrapper,
 * MyProfileImpl and NotificationManagerImpl follow this order.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.SessionError;

public class ErrorCodeUtils {

    /**
     * Maps raw request error codes to SDK codes 1 to 9, with several raw values grouped under one
     * SDK code. For example 413 and 150 both give 4. Any code not listed gives 0.
     */
    public static int convertToSDKErrorCode(int errorCode) {
        switch (errorCode) {
            case 10201:
                return 1;
            case 3000:
                return 2;
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                return 4;
            case 408:
                return 5;
            case 401:
                return 6;
            case 404:
            case 406:
            case 409:
            case 60010:
            case 60020:
                return 7;
            case 412:
                return 8;
            case 400:
                return 9;
            case 403:
                return 3;
        }
        return 0;
    }

    /**
     * Takes an SDK code, not a raw one. 0 and any value outside 1 to 10 fall through to "Unknown
     * error". For example, raw 10201 converts to 1, which reads "No account is linked yet".
     */
    public static String convertToSDKErrorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 1:
                errorMessage = "No account is linked yet";
                break;
            case 2:
                errorMessage = "No network connection";
                break;
            case 3:
                errorMessage = "No permission for the request";
                break;
            case 4:
                errorMessage = "Exceed limit of the user’s plan";
                break;
            case 5:
                errorMessage = "Request timeout";
                break;
            case 6:
                errorMessage = "Invalid account info";
                break;
            case 7:
                errorMessage = "Some object related with the request is invalid";
                break;
            case 8:
                errorMessage = "The precondition of the request is not satisfied";
                break;
            case 9:
                errorMessage = "The request is not valid which typically means parameter error";
                break;
            case 10:
                errorMessage = "The request is not supported by the device or declined by the user";
                break;
            default:
                errorMessage = "Unknown error";
        }
        return errorMessage;
    }

    /**
     * Maps meeting session error codes. This is the only overload that produces 10, for example
     * from 1027 or 1283. A null err throws NullPointerException when its code is read, and codes
     * not listed give 0.
     */
    public static int convertToSDKErrorCode(SessionError err) {
        switch (err.getErrorCode()) {
            case 2:
                return 9;
            case 3:
            case 4:
                return 2;
            case 260:
            case 771:
            case 775:
                return 7;
            case 258:
            case 514:
            case 515:
                return 8;
            case 516:
            case 770:
                return 3;
            case 1027:
            case 1283:
                return 10;
        }
        return 0;
    }

}

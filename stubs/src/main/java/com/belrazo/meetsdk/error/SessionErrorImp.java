/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. An engine error with its code and message.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

public class SessionErrorImp implements SessionError {
    private final int code;
    private final String message;

    private SessionErrorImp(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static SessionError getError(int code) {
        return new SessionErrorImp(code, messageOf(code));
    }

    public static SessionError getError(int code, String message) {
        return new SessionErrorImp(code, message);
    }

    /** The engine's plain message for the codes it raises itself. */
    private static String messageOf(int code) {
        switch (code) {
            case 258:
                return "Another meet is in progress";
            case 259:
                return "Only the host can do this";
            case 274:
                return "No meet session";
            case 516:
                return "The meet is not in progress";
            case 1296:
                return "Not joined";
            default:
                return "Error " + code;
        }
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SessionError{" + code + ", " + message + "}";
    }
}

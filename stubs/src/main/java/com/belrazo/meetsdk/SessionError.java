/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Why an engine request failed.
 */
package com.belrazo.meetsdk;

public interface SessionError {
    int getErrorCode();

    String getErrorMessage();
}

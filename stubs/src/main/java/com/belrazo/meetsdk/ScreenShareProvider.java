/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The meet's screen share.
 */
package com.belrazo.meetsdk;

public interface ScreenShareProvider {
    interface OnScreenShareEventListener {
        void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError);

        void onScreenShareStopped(ScreenShareProvider screenShareProvider);
    }
}

/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A session's screen share.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;

public interface MxScreenShareProvider extends ScreenShareProvider {

    interface MxOnScreenShareEventListener {
        void onScreenSharePaused(ScreenShareProvider screenShareProvider);

        void onScreenShareResumed(ScreenShareProvider screenShareProvider);
    }

    void quitShare(ApiCallback<Void> callback);

    void forceEndShare(ApiCallback<Void> callback);

    void pauseShare(boolean pause, ApiCallback<Void> callback);

    void resumeShare(boolean resume, ApiCallback<Void> callback);

    /** Names (simple class names) of views left out of the shared screen. */
    void setIgnoreViews(List ignoredViews);

    void setScreenShareEventListener(MxOnScreenShareEventListener listener);

    IMxScreenShareAnnotator getAnnotator();

    Fragment createScreenShareFragment();

    ViewGroup createScreenShareView(Context context);
}

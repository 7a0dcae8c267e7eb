/*
 * Stand-in for the maker's video engine (mxvideo); not the real engine. Video layout settings.
 */
package com.belrazo.mxvideo;

import android.content.res.Resources;

public interface IMXAVConfig {
    /** The screen density, to size video frames in dp. */
    float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Which video the main view shows. */
    enum MXActiveSpeakerMode {
        ActiveSpeaker, Pin, SpotlightedVideo
    }
}

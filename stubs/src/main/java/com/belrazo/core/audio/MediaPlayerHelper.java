/*
 * Stand-in for the maker's core SDK audio player (core.audio); not the real SDK. Plays one
 * audio file at a time with Android's MediaPlayer and reports the play position while playing
 * and the end of play.
 */
package com.belrazo.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public final class MediaPlayerHelper {
    private static final String TAG = "MediaPlayerHelper";
    private static final long POSITION_INTERVAL_MS = 200;
    private static MediaPlayerHelper instance;

    public interface OnAudioPlayListener {
        void onPlayPositionChanged(float duration, float current);

        void onPlayCompleted();

        /** Playback of the listener's file was stopped before its end. */
        default void showNormal() {
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnAudioPlayListener listener;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onPlayPositionChanged(player.getDuration(), player.getCurrentPosition());
                }
                main.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    private MediaPlayerHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MediaPlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelper(context);
        }
        return instance;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener l) {
        listener = l;
    }

    /** Plays the file from its start, stopping what played before. */
    public void playAudio(String path) {
        reset();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    main.removeCallbacks(positionTicker);
                    if (listener != null) {
                        listener.onPlayPositionChanged(m.getDuration(), m.getDuration());
                        listener.onPlayCompleted();
                    }
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
            main.post(positionTicker);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + path, e);
            mp.release();
            if (listener != null) {
                listener.onPlayCompleted();
            }
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stop() {
        main.removeCallbacks(positionTicker);
        if (player != null && isPlaying()) {
            player.stop();
            if (listener != null) {
                listener.showNormal();
            }
        }
    }

    /** Stops and lets go of the current file. */
    public void reset() {
        main.removeCallbacks(positionTicker);
        if (player != null) {
            boolean wasPlaying = isPlaying();
            player.release();
            player = null;
            if (wasPlaying && listener != null) {
                listener.showNormal();
            }
        }
    }

    /** Stops, lets go of the file and forgets the listener. */
    public void cleanUp() {
        reset();
        listener = null;
    }

    /** Whether the screen is on. */
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}

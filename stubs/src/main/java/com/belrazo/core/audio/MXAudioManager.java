/*
 * Stand-in for the maker's core SDK audio routing (core.audio); not the real SDK. Routes a
 * call's audio to the speaker or the earpiece through Android's AudioManager, keeps the
 * speaker state and tells its listeners of changes, and feeds the proximity sensor to a
 * listener while started. It records and plays no call audio itself.
 */
package com.belrazo.core.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MXAudioManager {

    public interface SpeakerStateListener {
        void onSpeakerStateUpdated(boolean enabled);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final boolean communication;
    private final boolean hasTelephony;
    private final List<SpeakerStateListener> speakerListeners = new CopyOnWriteArrayList<>();
    private SensorEventListener sensorListener;
    private boolean started;
    private boolean speakerOn;
    private int savedMode = AudioManager.MODE_NORMAL;

    /**
     * @param communication whether the audio is a call (the device goes to communication mode)
     * @param hasTelephony  whether the device is a phone, so the earpiece is the default route
     */
    public MXAudioManager(Context context, boolean communication, boolean hasTelephony) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.communication = communication;
        this.hasTelephony = hasTelephony;
    }

    /** Takes over audio routing; with autoSpeaker (or on a device without earpiece) the speaker is on. */
    public void start(boolean autoSpeaker) {
        if (started) {
            return;
        }
        started = true;
        if (audioManager != null && communication) {
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        setSpeaker(autoSpeaker || !hasTelephony);
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sm != null) {
            Sensor proximity = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximity != null) {
                sm.registerListener(sensorListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /** Gives audio routing back. */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sm != null) {
            sm.unregisterListener(sensorListener);
        }
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            if (communication) {
                audioManager.setMode(savedMode);
            }
        }
    }

    public void forceSpeakerOn(boolean on) {
        setSpeaker(on);
    }

    private void setSpeaker(boolean on) {
        boolean changed = speakerOn != on;
        speakerOn = on;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
        if (changed) {
            for (SpeakerStateListener l : speakerListeners) {
                l.onSpeakerStateUpdated(on);
            }
        }
    }

    public boolean isSpeakerphoneOn() {
        return speakerOn;
    }

    /** The listener hears the proximity sensor while the manager is started. */
    public void setSensorEventListener(SensorEventListener listener) {
        this.sensorListener = listener;
    }

    public void addSpeakerStateListener(SpeakerStateListener listener) {
        if (listener != null && !speakerListeners.contains(listener)) {
            speakerListeners.add(listener);
        }
    }

    public void removeSpeakerStateListener(SpeakerStateListener listener) {
        speakerListeners.remove(listener);
    }
}

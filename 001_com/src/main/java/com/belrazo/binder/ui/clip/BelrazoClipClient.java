package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * Records a clip: what a view (or the screen) shows, with the microphone, into an MP4 file.
 */
public interface BelrazoClipClient {

    /**
     * Hears the recording's progress.
     */
    interface OnRecordListener {
        void onRecordStarted();

        /**
         * @param path      the recorded file, or null when nothing was recorded
         * @param startTime when the recording started, in milliseconds since the epoch
         */
        void onRecordStopped(String path, long startTime);

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /**
         * Lets the host lay a watermark over each frame; returns the frame to record.
         */
        Bitmap onCreateVideoWatermark(Bitmap videoBackground);
    }

    void setOnRecordListener(OnRecordListener listener);

    /**
     * The view whose content is recorded.
     */
    void setRecordedView(View view);

    /**
     * A camera preview to lay over the recorded content, or null.
     */
    void setCameraView(CameraView cameraView);

    void startRecording(String filePath);

    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    boolean isRecordingStarted();

    /**
     * The size of the file recorded so far, in bytes.
     */
    long getRecordingFileSize();
}

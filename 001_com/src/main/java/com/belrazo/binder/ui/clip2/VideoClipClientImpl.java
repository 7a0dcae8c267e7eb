/*
 * Records the full screen and the microphone into an MPEG-4 file. startRecording takes the
 * screen-capture grant from the RecordService set earlier, prepares a MediaRecorder and mirrors
 * the display into the recorder's input surface through a virtual display. pauseRecording and
 * resumeRecording act only while recording is started, and only when the paused flag allows the
 * change. stopRecording finishes the file, frees both objects through release and reports the
 * path. Results go to the listener, so setRecordService and setOnRecordListener belong before
 * startRecording.
 */
package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.IOException;

/**
 * Records the whole screen (full-screen clip) with the microphone: the screen-capture grant held
 * by the RecordService mirrors the display into MediaRecorder's input surface.
 */
public class VideoClipClientImpl implements BelrazoClipClient {
    private static final String TAG = "VideoClipClient";

    private final Context context;
    private final int densityDpi;
    private RecordService recordService;
    private OnRecordListener listener;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private String filePath;
    private long startTime;
    private boolean started;
    private boolean paused;

    public VideoClipClientImpl(Context context, int densityDpi) {
        // The application context is kept, so the client does not hold on to the caller's
        // activity; densityDpi is only passed on to the virtual display.
        this.context = context.getApplicationContext();
        this.densityDpi = densityDpi;
    }

    public void setRecordService(RecordService recordService) {
        this.recordService = recordService;
    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /**
     * The whole screen is recorded, so the view is not needed.
     */
    @Override
    public void setRecordedView(View view) {
    }

    /**
     * The camera preview is on the screen and so in the recording already.
     */
    @Override
    public void setCameraView(CameraView cameraView) {
    }

    @Override
    public void startRecording(String path) {
        filePath = path;
        // Without a RecordService or its grant there is nothing to mirror, so the listener hears
        // onRecordError and no recorder is made.
        MediaProjection projection = recordService != null ? recordService.getMediaProject() : null;
        if (projection == null) {
            Log.e(TAG, "startRecording: no screen capture grant");
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds each side down to an even number, since H.264 frames need even sizes: a width of
        // 1081 becomes 1080, while 2340 stays 2340.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        try {
            File parent = new File(path).getParentFile();
            // A folder that cannot be made is only logged; recording still goes ahead with the
            // path.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w(TAG, "startRecording: cannot create {}", parent);
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: sources first, then the output format, then the
            // file, encoders and sizes, and prepare last.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(path);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // 5 * 1024 * 1024 = 5,242,880 bits per second of video.
            recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            recorder.prepare();
            // The recorder's surface exists only after prepare, and the display must feed it
            // before start; AUTO_MIRROR makes the virtual display copy the screen's content.
            virtualDisplay = projection.createVirtualDisplay("clip", width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording", e);
            release();
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        // startTime is taken only after a successful start and goes back to the listener on stop.
        started = true;
        paused = false;
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    @Override
    public void pauseRecording() {
        if (!started || paused) {
            return;
        }
        // MediaRecorder.pause and resume exist from API 24; below that, only the flag and the
        // listener change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
        paused = true;
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        if (!started || !paused) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
        paused = false;
        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public void stopRecording() {
        // The listener gets null as the path when nothing was started or when stop throws, which
        // MediaRecorder does, for instance, when no data was recorded; release runs in every case.
        String path = filePath;
        if (started) {
            started = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecording", e);
                path = null;
            }
        } else {
            path = null;
        }
        release();
        if (listener != null) {
            listener.onRecordStopped(path, startTime);
        }
    }

    private void release() {
        // The virtual display is released first, so it no longer feeds the surface when the
        // recorder is reset and released; both fields are nulled, so a second call does nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return started;
    }

    @Override
    public long getRecordingFileSize() {
        // File.length gives 0 for a file that does not exist yet, so the size is also 0 before the
        // first frame is written.
        return filePath == null ? 0 : new File(filePath).length();
    }
}

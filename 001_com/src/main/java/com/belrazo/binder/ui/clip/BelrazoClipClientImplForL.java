/*
 * Records an MP4 with MediaRecorder, taking video from its input surface and sound from the
 * microphone. startRecording sizes the video from the recorded view, prepares and starts the
 * recorder, then posts frameTask on the main looper. Every 100 ms, frameTask draws the view and
 * any shown camera preview, lets the listener watermark the frame and copies it onto the surface.
 * The started and paused flags are the shared state: frameTask reads them, and they guard pause,
 * resume and stop. releaseRecorder drops the recorder and surface after a failed start or a stop.
 */
package com.belrazo.binder.ui.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.IOException;

/**
 * Records the recorded view into an MP4 with MediaRecorder: the view (and the camera preview laid
 * over it) is drawn onto the recorder's input surface several times a second, and the
 * microphone gives the sound.
 */
public class BelrazoClipClientImplForL implements BelrazoClipClient {
    private static final String TAG = "ClipClient";
    /**
     * This is both the encoder's frame rate and the frameTask period: 1000 / 10 = 100 ms between
     * frames.
     */
    private static final int FRAME_RATE = 10;
    /**
     * This caps the longer video edge in pixels; smaller views are never scaled up.
     */
    private static final int MAX_EDGE = 1280;

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected OnRecordListener listener;
    protected View recordedView;
    protected CameraView cameraView;
    protected MediaRecorder recorder;
    protected String filePath;
    protected long startTime;
    protected boolean started;
    protected boolean paused;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    /**
     * The task reposts itself until started turns false. While paused it keeps ticking without
     * drawing, so resume needs no new post.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (!paused) {
                drawFrame();
            }
            handler.postDelayed(this, 1000 / FRAME_RATE);
        }
    };

    public BelrazoClipClientImplForL(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    @Override
    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Sizes the video to the recorded view, even and at most MAX_EDGE on its longer edge.
     */
    private void computeVideoSize() {
        // A missing or unmeasured view falls back to 720 x 1280. A 1440 x 2560 view gives scale
        // 1280 / 2560 = 0.5 and a 720 x 1280 video. A 721 x 1001 view keeps scale 1, and & ~1
        // clears the low bit to give 720 x 1000, since H.264 with 4:2:0 chroma needs even sides.
        int w = recordedView != null && recordedView.getWidth() > 0 ? recordedView.getWidth() : 720;
        int h = recordedView != null && recordedView.getHeight() > 0 ? recordedView.getHeight() : 1280;
        float scale = Math.min(1f, (float) MAX_EDGE / Math.max(w, h));
        videoWidth = ((int) (w * scale)) & ~1;
        videoHeight = ((int) (h * scale)) & ~1;
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then file, encoders, size and
     * rate, then prepare. The bit rate is 2 * 1024 * 1024 = 2,097,152 bits per second.
     */
    protected void prepareRecorder(String path) throws IOException {
        computeVideoSize();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(path);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoFrameRate(FRAME_RATE);
        recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        recorder.prepare();
    }

    @Override
    public void startRecording(String path) {
        filePath = path;
        try {
            // A parent directory that cannot be made is only logged, and the start goes on.
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w(TAG, "startRecording: cannot create {}", parent);
            }
            prepareRecorder(path);
            // The input surface exists only after prepare, so it is fetched between prepare and
            // start.
            surface = recorder.getSurface();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording", e);
            releaseRecorder();
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        started = true;
        paused = false;
        startTime = System.currentTimeMillis();
        handler.post(frameTask);
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    private void drawFrame() {
        if (surface == null || !surface.isValid() || recordedView == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frame);
        frameCanvas.drawColor(Color.WHITE);
        // These factors scale view pixels to video pixels; a 1440 x 2560 view drawn into 720 x
        // 1280 gives 0.5 on both axes. max(1, ...) avoids dividing by zero for an unmeasured view.
        float sx = (float) videoWidth / Math.max(1, recordedView.getWidth());
        float sy = (float) videoHeight / Math.max(1, recordedView.getHeight());
        frameCanvas.save();
        frameCanvas.scale(sx, sy);
        recordedView.draw(frameCanvas);
        if (cameraView != null && cameraView.isShown()) {
            int[] viewLoc = new int[2];
            int[] camLoc = new int[2];
            recordedView.getLocationOnScreen(viewLoc);
            cameraView.getLocationOnScreen(camLoc);
            // The origin moves by the camera's on-screen offset from the recorded view, inside the
            // same scale, so the preview lands where it appears on screen.
            frameCanvas.translate(camLoc[0] - viewLoc[0], camLoc[1] - viewLoc[1]);
            cameraView.draw(frameCanvas);
        }
        frameCanvas.restore();
        if (listener != null) {
            Bitmap marked = listener.onCreateVideoWatermark(frame);
            // When the listener returns a different bitmap, it replaces the frame and the original
            // is recycled. The bitmap kept is recycled in finally, so the listener must not return
            // a bitmap it still uses.
            if (marked != null && marked != frame) {
                frame.recycle();
                frame = marked;
            }
        }
        Canvas canvas = null;
        try {
            // A failed lock only drops this frame; unlockCanvasAndPost runs only when a canvas was
            // locked.
            canvas = surface.lockCanvas(null);
            canvas.drawBitmap(frame, null, new Rect(0, 0, videoWidth, videoHeight), null);
        } catch (RuntimeException e) {
            Log.w(TAG, "drawFrame: {}", e.getMessage());
        } finally {
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);
            }
            frame.recycle();
        }
    }

    @Override
    public void pauseRecording() {
        if (!started || paused || recorder == null) {
            return;
        }
        // MediaRecorder.pause and resume exist from API 24. Below that, only the paused flag stops
        // frames from being drawn, while the recorder keeps running.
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
        if (!started || !paused || recorder == null) {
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
        // A stop without a running recording still tells the listener, with a null path.
        if (!started) {
            if (listener != null) {
                listener.onRecordStopped(null, startTime);
            }
            return;
        }
        started = false;
        handler.removeCallbacks(frameTask);
        String path = filePath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no frame was recorded; the file is then unusable.
            Log.e(TAG, "stopRecording", e);
            path = null;
        }
        releaseRecorder();
        if (listener != null) {
            listener.onRecordStopped(path, startTime);
        }
    }

    protected void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        surface = null;
    }

    @Override
    public boolean isRecordingStarted() {
        return started;
    }

    @Override
    public long getRecordingFileSize() {
        // filePath is kept after stop, so this reports the finished file's size; it is 0 before
        // any start.
        return filePath == null ? 0 : new File(filePath).length();
    }
}

/*
 * Records microphone audio to an AAC file in an MPEG-4 container through one process-wide
 * instance. prepareOutputFile chooses the folder, creates an empty timestamp-named .m4a file under
 * its chat subfolder and keeps the absolute path. start builds a MediaRecorder that writes to that
 * stored path. stop ends and releases the recorder and can delete the file. The folder, output
 * path and recorder fields are shared by these calls, so the path start uses is whatever the last
 * prepareOutputFile left.
 */
package app.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Single shared recorder holding at most one MediaRecorder. Call prepareOutputFile before start,
 * and stop to release the recorder.
 */
public class AudioRecorder {
    private static final String LOG_TAG = "a";
    private static volatile AudioRecorder instance = null;
    private String folder;
    private String outputPath;
    private MediaRecorder recorder;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    private AudioRecorder() {
    }

    public void setFolder(String folder2) {
        this.folder = folder2;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void prepareOutputFile() {
        String str = this.folder;
        // A folder that is null or empty falls back to the app temp folder, and the fallback is
        // stored for later calls.
        if (str == null || TextUtils.isEmpty(str)) {
            this.folder = ApplicationDelegate.getTempFolder();
        }
        // The file name uses the current millisecond time, for example folder F and time 123 give
        // F/chat/voice123.m4a.
        File dest = new File(this.folder, "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a");
        if (!dest.exists()) {
            // Creates the chat subfolder if needed. A failed file creation is only printed, and
            // the path is still stored.
            dest.getParentFile().mkdirs();
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.outputPath = dest.getAbsolutePath();
    }

    public boolean start() {
        boolean isError = false;
        // Each start makes a new recorder and overwrites the field.
        this.recorder = new MediaRecorder();
        // Source, format and encoder are set before setOutputFile and prepare, the order
        // MediaRecorder requires.
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            this.recorder.setOutputFile(this.outputPath);
            this.recorder.prepare();
            this.recorder.start();
        } catch (IllegalStateException e) {
            isError = true;
            Log.e(LOG_TAG, "start recording error", e);
        } catch (IOException e2) {
            isError = true;
            Log.e(LOG_TAG, "start recording error", e2);
        } catch (RuntimeException e3) {
            isError = true;
            Log.e(LOG_TAG, "start recording error", e3);
        } finally {
            // Only a recorder that failed to start is released here
            if (isError) {
                this.recorder.release();
                this.recorder = null;
            }
        }
        // Negates isError, so this returns true only when recording actually began.
        return isError ^ true;
    }

    public void stop(boolean deleteRecord) {
        if (this.recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid audio was captured. That is logged, and
                // the finally block still releases the recorder.
                this.recorder.stop();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "AudioRecorder", "stop()", e);
            } finally {
                this.recorder.release();
                this.recorder = null;
            }
            // Deletion happens only when a recorder existed, so calling stop twice never deletes
            // the file.
            if (deleteRecord && !TextUtils.isEmpty(this.outputPath)) {
                File file = new File(this.outputPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}

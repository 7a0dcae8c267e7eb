/*
 * Provides the shared editing behaviour for a speech-bubble annotation: text styling, voice
 * recording and playback, and switching panels when the layout resizes. Subclasses assign
 * bubbleData, textEditor, recorderPanel and styleSelectView, then call applyTextStyle to push the
 * stored style into both the editor and the style picker. Each style-picker callback writes the
 * change into bubbleData and then restyles the editor, so bubbleData tracks what the user sees.
 * Recording callbacks keep audioPath pointing at the current recording file, which play, delete
 * and the duration lookup all read. Resize events go through UiHandler to the abstract show and
 * hide panel methods.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.chat.AudioRecorder;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;

public abstract class AbstractBubbleEditFragment extends MXFragment implements
        AudioRecorderPanel.OnAudioRecordEventListener, MediaPlayer.OnCompletionListener,
        ResizeLinearLayout.OnResizeListener, TextStyleSelectView.TextStyleListener, SimpleBarConfigurationFactory,
        SensorEventListener {

    private static final String TAG = AbstractBubbleEditFragment.class.getSimpleName();
    /**
     * OnResize posts its messages here, so the panel switch runs as a queued message rather than
     * directly inside the resize callback.
     */
    private UiHandler handler = new UiHandler();
    /**
     * Obtained in onResume and used again in onPause to unregister, so onPause relies on onResume
     * having run first.
     */
    private SensorManager sm;


    /**
     * Only message code 1 is acted on: an arg1 of 1 shows the text-style panel, and any other arg1
     * hides it.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    showTextPanel();
                } else {
                    hideTextPanel();
                }
            }
            super.handleMessage(msg);
        }
    }

    protected abstract void showTextPanel();

    protected abstract void hideTextPanel();

    protected BubbleTagData bubbleData;
    protected OutlinedEditText textEditor;
    protected AudioRecorderPanel recorderPanel;
    protected TextStyleSelectView styleSelectView;

    protected String audioPath;

    /**
     * Maps the stored align string, compared without regard to case, to editor gravity. A null or
     * unrecognised value matches no branch and leaves the current gravity unchanged.
     */
    private void setAlign(String align) {
        if ("center".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if ("end".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * Reads the recording's length from the file's metadata and shows it on the recorder panel in
     * the done state. The metadata value is milliseconds as text, so 2500 becomes 2 seconds after
     * integer division, dropping the fraction. Any failure, such as a missing file or an
     * unparsable value, is logged and the panel keeps its previous time.
     */
    public void loadAudioDuration() {
        if (audioPath == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(audioPath);
            retriever.setDataSource(fis.getFD());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long duration_n = Long.parseLong(duration) / 1000L;
                recorderPanel.setTime(AudioRecorderPanel.RecordState.REC_DONE, (int) duration_n);
            }

        } catch (Throwable t) {
            Log.e(TAG, "initAudioStatus", t);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                // Android Q and later close the retriever with close; older versions only have
                // release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.close();
                } else {
                    retriever.release();
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Stops any recording in progress and cleans up the shared media player before the screen is
     * left.
     */
    protected void cleanUpAudio() {
        AudioRecorder.getInstance().stop(false);
        MediaPlayerHelper.getInstance(getActivity()).cleanUp();
    }

    @Override
    public boolean onStartRecord(View view) {
        // The output file is prepared in the temporary folder before its path is read. The path is
        // stored before recording starts, so later play, delete and duration calls see it. Returns
        // false without starting when no path is produced.
        AudioRecorder.getInstance().setFolder(ApplicationDelegate.getTempFolder());
        AudioRecorder.getInstance().prepareOutputFile();

        audioPath = AudioRecorder.getInstance().getOutputPath();
        if (audioPath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return AudioRecorder.getInstance().start();
    }

    @Override
    public void onStopRecord(View view) {
        AudioRecorder.getInstance().stop(false);

    }

    @Override
    public void onPlayRecord(View view) {
        if (audioPath == null) {
            return;
        }
        MediaPlayerHelper.getInstance(getActivity()).playAudio(audioPath);
    }

    @Override
    public void onPauseRecord(View view) {
    }

    @Override
    public void onResumeRecord(View view) {
    }

    /**
     * Deletes the recording file and clears audioPath, so later play and duration calls return
     * early and a confirm records no voice.
     */
    @Override
    public void onDeleteRecord(View view) {
        if (audioPath == null) {
            return;
        }
        File f = new File(audioPath);
        if (f.exists()) {
            f.delete();
        }
        audioPath = null;
    }

    /**
     * When the helper returns true, a request is made with code 104, which
     * onRequestPermissionsResult matches before starting the recording; otherwise recording starts
     * at once.
     */
    @Override
    public void checkPermission(View v) {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // If we don't have permission yet, request it so
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
        } else {
            recorderPanel.startRecord(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 104:
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, we can record audio now
                    recorderPanel.startRecord(null);
                } else {
                    Log.w(TAG, "Permission RECORD_AUDIO was not granted.");
                }
                break;
        }
    }

    /**
     * Called by the media player when playback ends; it resets the panel's play control.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        recorderPanel.setPlayDone(null);
    }


    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A height drop, such as from 1200 to 700, sends arg1 1 to show the style panel. A height
        // gain or an unchanged height sends 0 and hides it.
        boolean visible = oldh > h;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = visible ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * Each style callback writes bubbleData first and then updates the editor, so a later confirm
     * copies the same style the user sees.
     */
    @Override
    public void onFont(String newFontName) {
        bubbleData.mFontName = newFontName;
        textEditor.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onFontBold(boolean newIsFontBold) {
        bubbleData.mIsFontBold = newIsFontBold;
        textEditor.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onFontItalic(boolean newIsFontItalic) {
        bubbleData.mIsFontItalic = newIsFontItalic;
        textEditor.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onFontColor(int newFontColor) {
        bubbleData.mFontColor = newFontColor;
        textEditor.setFontColor(newFontColor);
    }

    @Override
    public void onOutlineColor(int newOutlineColor) {
        bubbleData.mOutlineColor = newOutlineColor;
        textEditor.setOutlineColor(newOutlineColor);
    }

    @Override
    public void onAlign(String newAlign) {
        bubbleData.mAlign = newAlign;
        setAlign(newAlign);
    }

    /**
     * Only hides the soft keyboard; the text itself is read from the editor when editing is
     * confirmed.
     */
    @Override
    public void onTextEditDone() {
        InputMethodManager imm = ((InputMethodManager) textEditor.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    @Override
    public void onFontSizeSmaller() {
        // Each step changes the stored size by one unit and reapplies it through updateFontSize.
        bubbleData.mFontSize -= 1;
        updateFontSize();
    }

    @Override
    public void onFontSizeBigger() {
        bubbleData.mFontSize += 1;
        updateFontSize();
    }

    /**
     * The stored size is divided by the scaled density before it reaches setTextSize, which takes
     * scaled pixels by default. A stored size of 36 with a scaled density of 2 gives the editor
     * 18.
     */
    private void updateFontSize() {
        float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        textEditor.setTextSize(bubbleData.mFontSize / scale);
    }

    /**
     * Requires bubbleData, textEditor and styleSelectView to be set first. The two colors are
     * objects that may be null; in that case the editor keeps its current font or outline color.
     */
    protected void applyTextStyle() {
        updateFontSize();

        if (bubbleData.mFontColor != null) {
            textEditor.setFontColor(bubbleData.mFontColor);
        }

        if (bubbleData.mOutlineColor != null) {
            textEditor.setOutlineColor(bubbleData.mOutlineColor);
        }

        textEditor.setTypeface(bubbleData.getTypeface());
        textEditor.setStrokeWidth(bubbleData.mStrokeWidth);
        setAlign(bubbleData.mAlign);

        // The style picker is synced to the same values, so its controls match the editor when the
        // screen opens.
        styleSelectView.setBold(bubbleData.mIsFontBold);
        styleSelectView.setItalic(bubbleData.mIsFontItalic);
        styleSelectView.setAlign(bubbleData.mAlign);
        styleSelectView.setFontColor(bubbleData.mFontColor);

        if (bubbleData.mOutlineColor != null) {
            styleSelectView.setOutlineColor(bubbleData.mOutlineColor);
        }

        styleSelectView.setFontName(bubbleData.mFontName);
    }

    /**
     * Returns a configuration that defers to configureActionBar, so subclasses supply the title
     * through getTitleRes or override the bar setup.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                configureActionBar(actionBar);
            }
        };
    }

    protected abstract int getTitleRes();

    protected void configureActionBar(ActionBarView actionBar) {
        actionBar.setTitle(getTitleRes());
        actionBar.showLeftText(R.string.Cancel);
        actionBar.showRightTextRegular(R.string.Done);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for proximity updates at UI rate; onPause unregisters the same listener so
        // updates stop while the fragment is paused.
        sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sm.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}

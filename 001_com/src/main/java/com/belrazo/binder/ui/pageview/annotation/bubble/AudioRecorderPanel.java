/*
 * Drives a recording widget with three faces: a start button, a recording layout with a running
 * time, and a stopped layout with play, delete and a replay time. Clicks go through onClick to
 * private actions that switch visibility, set recordState and notify the
 * OnAudioRecordEventListener, which does the actual audio work. A Handler posts a tick every
 * second that counts the recording time up or the playback time down. The seconds are kept as
 * Integer tags on the two time labels.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;

/**
 * Audio recorder panel to show recorder elements.
 */
public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {

    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;
    private ImageButton startRecordButton;
    private ImageButton pauseRecordButton;
    private ImageButton stopRecordButton;
    private ImageButton playRecordButton;
    private ImageButton deleteRecordButton;
    private TextView recordTimeText;
    private TextView replayTimeText;

    public enum RecordState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING
    }

    public interface OnAudioRecordEventListener {
        boolean onStartRecord(View view);

        void onStopRecord(View view);

        void onPlayRecord(View view);

        void onDeleteRecord(View view);

        void onPauseRecord(View view);

        void onResumeRecord(View view);

        void checkPermission(View view);
    }

    private OnAudioRecordEventListener eventListener;
    /**
     * Starts as null rather than REC_NONE; the panel's own checks treat null as neither recording
     * nor playing.
     */
    private RecordState recordState;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the panel.
     */
    private RecordTimerHandler timerHandler = new RecordTimerHandler();

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(OnAudioRecordEventListener listener) {
        this.eventListener = listener;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    /**
     * Shows the stopped layout and copies the current recording time into the replay label. Both
     * labels must have been found in onFinishInflate.
     */
    private void showDoneState() {
        recordState = RecordState.REC_DONE;
        replayTimeText.setText(recordTimeText.getText());
        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }

        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }

        startRecordButton.setVisibility(View.GONE);
    }

    /**
     * Resets the panel after playback: a null argument restores the replay label to the recorded
     * length, otherwise the given text is shown. Setting REC_DONE also ends the countdown, because
     * the handler reschedules only while in REC_PLAYING.
     */
    public void setPlayDone(String data) {
        recordState = RecordState.REC_DONE;
        if (data == null) {
            replayTimeText.setText(recordTimeText.getText());
        } else {
            replayTimeText.setText(data);
        }
    }

    public void setTime(RecordState state, int seconds) {
        // For example, 125 seconds gives 125 / 60 = 2 minutes and 125 - 120 = 5 seconds, shown as
        // 02:05.
        String sec = String.format("%1$02d:%2$02d", seconds / 60, seconds - (seconds / 60) * 60);
        // Only REC_DONE has any effect here. It restores a finished recording of the given length
        // and puts the seconds in both tags, so playback can count down from them.
        if (state == RecordState.REC_DONE) {
            showDoneState();
            recordTimeText.setText(sec);
            recordTimeText.setTag(seconds);
            replayTimeText.setText(sec);
            replayTimeText.setTag(seconds);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Unlike the two layouts, the start button is looked up without a null check, so the
        // inflated layout must contain btn_start_rec.
        startRecordButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startRecordButton.setOnClickListener(this);

        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);

            pauseRecordButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseRecordButton.setOnClickListener(this);
            pauseRecordButton.setEnabled(false); // pausing is not supported
            stopRecordButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopRecordButton.setOnClickListener(this);

            recordTimeText = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }

        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);

            playRecordButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playRecordButton.setOnClickListener(this);
            deleteRecordButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteRecordButton.setOnClickListener(this);

            replayTimeText = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    public void startRecord(View view) {
        if (eventListener != null) {
            // A false return means the microphone could not be used; a long toast is shown and the
            // panel keeps its previous state.
            boolean ok = eventListener.onStartRecord(view);
            if (!ok) {
                Toast.makeText(getContext(), R.string.Unable_to_access_microphone,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        startRecordButton.setVisibility(View.GONE);

        // The tag holds the elapsed seconds as an Integer, and the handler reads and increments it
        // on each tick.
        recordTimeText.setTag(0);
        recordTimeText.setText("00:00");
        // The first tick arrives after one second, moving the display from 00:00 to 00:01.
        // recordState is set on the next line, before that message can be delivered on this
        // looper.
        timerHandler.startTimer(1000);
        recordState = RecordState.REC_IN_PROGRESS;
    }

    private void pauseRecord(View view) {
    }

    private void stopRecord(View view) {
        // The state becomes REC_DONE before the listener hears about the stop, and that change
        // ends the counting, since the handler reschedules only while in REC_IN_PROGRESS.
        showDoneState();
        if (eventListener != null) {
            eventListener.onStopRecord(view);
        }
    }

    private boolean isPlaying() {
        return recordState == RecordState.REC_PLAYING;
    }

    private void playRecord(View view) {
        // A second press during playback is ignored, so two countdowns never run at once.
        if (isPlaying())
            return;

        recordState = RecordState.REC_PLAYING;
        // The length comes from the recording label's tag; if there is no tag, playback counts
        // from zero.
        Integer time = (Integer) recordTimeText.getTag();
        if (time == null) {
            time = 0;
        }

        // A negative tag marks the remaining playback time.
        time = Integer.valueOf(-time.intValue());
        replayTimeText.setTag(time);
        // A delay of 0 shows the full length at once; a 7-second recording first shows -00:07 and
        // then stores -6 in the tag.
        timerHandler.startTimer(0);

        if (eventListener != null) {
            eventListener.onPlayRecord(view);
        }
    }

    private void deleteRecord(View view) {
        // Deleting is refused while playing; otherwise the panel returns to showing only the start
        // button.
        if (isPlaying()) {
            return;
        }

        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);
        }

        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }

        startRecordButton.setVisibility(View.VISIBLE);

        if (eventListener != null) {
            eventListener.onDeleteRecord(view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The start button only asks the listener for a permission check. Recording begins only
        // when outside code calls the public startRecord method.
        if (id == R.id.btn_start_rec) {
            if (eventListener != null) {
                eventListener.checkPermission(view);
            }
        } else if (id == R.id.btn_pause_rec) {
            pauseRecord(view);
        } else if (id == R.id.btn_stop_rec) {
            stopRecord(view);
        } else if (id == R.id.btn_play_rec) {
            playRecord(view);
        } else if (id == R.id.btn_delete_rec) {
            deleteRecord(view);
        }
    }

    /**
     * Each tick is handled as message 0, and the handler reschedules itself only while recording
     * or playing, so any other state ends the chain after the current tick.
     */
    private class RecordTimerHandler extends Handler {

        private RecordTimerHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            if (recordState == RecordState.REC_IN_PROGRESS){
                // Counts up: after tag 59, the next tick stores 60 and shows 01:00.
                Integer seconds = (Integer) recordTimeText.getTag();
                if(seconds == null) seconds=0;
                seconds++;
                int min = seconds/60;
                int sec = seconds - min*60;
                recordTimeText.setText(String.format("%1$02d:%2$02d", min, sec));
                recordTimeText.setTag(seconds);
                sendMessageDelayed(obtainMessage(0), 1000); // next
            } else if (recordState == RecordState.REC_PLAYING) {
                // Counts down from the negated tag: a tag of -3 shows -00:03 and stores -2. At
                // zero the value is clamped, and -00:00 is shown every second until the state
                // leaves REC_PLAYING, for example through setPlayDone.
                Integer seconds = (Integer) replayTimeText.getTag();
                seconds = -seconds;
                int min = seconds/60;
                int sec = seconds - min*60;
                replayTimeText.setText(String.format("-%1$02d:%2$02d", min, sec));
                seconds--;
                if (seconds <= 0) seconds = 0;
                replayTimeText.setTag(-seconds);
                sendMessageDelayed(obtainMessage(0), 1000); // next
            }
        }

        /**
         * The delay is in milliseconds. A tick still queued from an earlier chain is dropped, so
         * only the new chain runs.
         */
        public void startTimer(int delay) {
            removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }
    }
}

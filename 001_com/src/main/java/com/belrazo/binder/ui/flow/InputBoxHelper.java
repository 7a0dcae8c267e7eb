/*
 * Drives a chat input bar that sends typed text or recorded voice clips to an OnInputBoxListener.
 * attach binds the views and wires the handlers; after that, user actions set shared flags
 * (isRecording, isHoldRecording, isLocked, mSlideCancel, isClicked). The flags decide whether the
 * voice button records while held, records in locked mode, or returns to text mode. Recording runs
 * through the AudioRecorder singleton, and a Handler tick updates the timer and ends a clip before
 * one minute. A finished clip is measured and either passed to onSendVoice or discarded. attach
 * must run before any other setter, and release before the screen is torn down.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import app.chat.AudioRecorder;
import members.ParticipantListAdapter;

import java.io.FileInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * A helper class relative to InputBox(Including button send text/voice and AddButton)
 */
public class InputBoxHelper {
    private static final String TAG = "InputBoxHelper";
    /**
     * Set only by attach and used for the window, resources, screen size and keyboard calls, so
     * bindViews and every UI helper need attach to have run first.
     */
    private Activity activity;

    private EmojiconAutoMentionedTextView mInputET;
    private BrandingImageButton mSendBtn;
    private BrandingImageButton mAddButton;
    private LinearLayout mSendText;

    private ImageButton mTextOrVoiceButton;

    private ParticipantListAdapter mMentionAdapter;

    private TextView mTimerText;
    private ImageView mRecordIndicator;
    private RelativeLayout mVoiceRecorderLayout;
    private TextView mHoldInfoText;
    private AlphaAnimation mBlinkAnimation;

    private ImageView mRecordIcon;
    /**
     * Reused buffer that getLocationInWindow fills with the voice button's window x and y, so no
     * array is allocated on each drag event.
     */
    private int[] mLocation = new int[2];

    /**
     * Zero means the first timer tick has not run yet; that tick stores the current time, so
     * elapsed time counts from the first MSG_TYPE_STOP message, not from the start() call.
     */
    private long mRecordStartTime = 0;

    /**
     * True between startRecording and stopRecording or discardRecording; the timer tick keeps
     * rescheduling itself only while it is set.
     */
    private boolean isRecording;
    /**
     * Set by a long press, so the recording lasts while the finger stays down; stopIfActive starts
     * a new clip when this or isLocked is still set after a stop.
     */
    private boolean isHoldRecording;
    /**
     * Set by a double tap for hands-free recording; it makes a long press and the delayed finish
     * message do nothing until a tap or double tap clears it.
     */
    private boolean isLocked = false;
    /**
     * Guards single taps: the first confirmed tap sets it, and further taps are ignored until a
     * long press, a double tap, a lock stop or the 3 second dim message clears it.
     */
    private boolean mSlideCancel = false;
    /**
     * Mirrors the last setVoiceMode argument, so long press and double tap only switch to voice
     * mode when it is not already shown.
     */
    private boolean isClicked = false;

    /**
     * Resting x positions of the voice button and recorder layout, captured on the first touch
     * while still zero; resetVoiceButton slides both back to these values.
     */
    private float mTextOrVoiceButtonX = 0;
    private float mSendTextLayoutX = 0;

    /**
     * Requested visibility of the add and voice buttons; text changes can hide these buttons but
     * can only show them when these flags allow it.
     */
    private boolean enableAddButton = false;
    private boolean enableVoiceButton = false;

    private boolean initialized = true;
    private OnInputBoxListener listener;

    /**
     * Callbacks for every outcome of the input bar; the helper works with no listener, except that
     * checkRecordPermission then returns false, so recording never starts.
     */
    public interface OnInputBoxListener {
        /**
         * The callback method when user click send text button
         * @param text text message entered by user
         */
        void onSendText(String text);

        /**
         * The callback method when user record a voice feed
         * @param filePath voice feed's file path
         * @param length voice feed's length
         */
        void onSendVoice(String filePath, long length);

        void onDiscardRecording();

        /**
         * On Start record audio
         */
        void onStartRecording();

        /**
         * On stop record audio
         */
        void onStopRecording();

        /**
         * Called when user recording a audio feed
         * @param filePath recording audio feed's file path
         */
        void onCreateAudioFeed(String filePath);

        /**
         * When user click add button
         * @param anchorView add button view which v got clicked
         */
        void onAddButtonClicked(View anchorView);

        /**
         * Called when record button clicked and
         * before recording to check audio record permission.
         * Returns true if permission is granted.
         */
        boolean onCheckAudioRecordPermission();
    }

    /**
     * Creates a helper with no views bound yet; attach must follow before any setter that touches
     * a view.
     */
    public static InputBoxHelper newInstance() {
        return new InputBoxHelper();
    }

    /**
     * Looks up every view under rootView and installs the click, text, focus and touch handlers
     * that drive the state machine. It also adds a floating record icon to the activity's decor
     * view. Calls setVoiceMode(false) so the bar starts in text mode.
     */
    private void bindViews(View rootView) {
        mAddButton = (BrandingImageButton) rootView.findViewById(R.id.iv_addbutton);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddButtonClicked(view);
                }
            }
        });
        mSendText = (LinearLayout) rootView.findViewById(R.id.layout_send_text);
        mHoldInfoText = (TextView) rootView.findViewById(R.id.tv_voice_record_hold_info);
        mTimerText = (TextView) rootView.findViewById(R.id.tv_record_timer);
        mVoiceRecorderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_voice_record);
        mRecordIndicator = (ImageView) rootView.findViewById(R.id.iv_record_indicator);
        mTextOrVoiceButton = (ImageButton) rootView.findViewById(R.id.iv_voice);
        mSendBtn = (BrandingImageButton) rootView.findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness test uses the trimmed text, but the untrimmed text is what gets
                // sent: "  hi " is sent as "  hi ", while "   " sends nothing and leaves the field
                // unchanged.
                String sendText = mInputET.getText().toString();
                if (TextUtils.isEmpty(sendText.trim())) {
                    // nothing to send
                    return;
                } else {
                    // clear the input edit text
                    mInputET.setText("");
                }

                // The field is cleared before the callback so the listener sees an empty input
                // box; sendText is a local copy and survives the clear.
                if (!TextUtils.isEmpty(sendText) && (listener != null)) {
                    listener.onSendText(sendText);
                }
            }
        });

        mInputET = (EmojiconAutoMentionedTextView) rootView.findViewById(R.id.et_input);
        mInputET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With voice enabled, an empty field shows the voice button and hides send; once
                // text exists, send replaces voice. With voice disabled, send stays visible. The
                // add button shows only when empty and enabled.
                boolean hasText = !TextUtils.isEmpty(s);
                // Hide send button only if voice button is enabled and there is no text
                setSendButtonVisible(enableVoiceButton ? hasText : true);

                if (mTextOrVoiceButton != null) {
                    if(enableVoiceButton) {
                        mTextOrVoiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                    } else {
                        mTextOrVoiceButton.setVisibility(View.GONE);
                    }
                }

                if (mAddButton != null) {
                    updateAddButtonVisibility(!hasText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mInputET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Resize mode while typing lets the layout shrink above the keyboard; pan mode
                // otherwise. Without an attached activity nothing changes.
                if (activity != null) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }

        });

        mInputET.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling still runs after the keyboard is shown.
                UIDevice.showSoftKeyboard(mInputET.getContext(), mInputET);
                return false;
            }
        });

        TextView mSlideHintText = (TextView) rootView.findViewById(R.id.tv_slide_to_cancel);
        // Starts in text mode, with the send layout visible and the record icon styled for
        // STATE_TEXT, before any touch handler exists.
        setVoiceMode(false);

        if (mSlideHintText != null) {
            // In locked mode the slide hint acts as a drag handle: dragging moves the recorder
            // layout, and pulling it far enough left discards the clip.
            mSlideHintText.setOnTouchListener(new View.OnTouchListener() {
                float x = 0;
                float mLastX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        x = event.getRawX();
                        // mLastX keeps the first down position of the gesture and x the latest
                        // position, so each move slides by the step since the last event while the
                        // cancel test uses the total distance.
                        if (mLastX == 0) {
                            mLastX = x;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (isRecording && isLocked) {
                            float distanceX = x - event.getRawX();
                            slideVoiceLayout(distanceX);
                            x = event.getRawX();
                            // Cancel threshold is one third of the screen width to the left: on a
                            // 1080 px screen, starting at 900 and moving to 530 gives -370 < -360,
                            // so the clip is discarded and the layout reset.
                            if (event.getRawX() - mLastX
                                    < -(UIDevice.getScreenSize(activity).width / 3)) {
                                discardRecording();
                                if (mLastX != 0) {
                                    mLastX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Release without cancelling only snaps the layout back; the locked
                        // recording keeps running.
                        if (mLastX != 0) {
                            mLastX = 0;
                            resetVoiceButton();
                        }
                    }
                    return true;
                }
            });
        }

        if (mTextOrVoiceButton != null) {

            // The detector turns touches on the voice button into long press, single tap and
            // double tap, which map to hold recording, mode toggle and locked recording.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press during locked recording is ignored, so it cannot start a second
                    // recording over the locked one.
                    if (isLocked) {
                        return;
                    }
                    // The listener must grant audio permission; without a listener the check fails
                    // and nothing happens.
                    if (!checkRecordPermission()) return;
                    // Cancels any pending return to text mode, so the 3 second timer from an
                    // earlier tap cannot end this recording's voice mode.
                    mHandler.removeMessages(MSG_SHOW_DIM_LAYER);
                    isHoldRecording = true;
                    isLocked = false;
                    mSlideCancel = false;

                    if (!isClicked) {
                        setVoiceMode(true);
                    }
                    // Order matters: the button gets its circled cancel look, recording starts,
                    // and only then is the floating icon centred over the button and shown under
                    // the finger.
                    updateVoiceButtonState(STATE_CANCEL);
                    beginRecording();
                    updateRecordIconPosition();
                    mRecordIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The first confirmed tap sets the guard; repeated taps return false and do
                    // nothing until something clears mSlideCancel.
                    if (mSlideCancel) {
                        return false;
                    } else {
                        mSlideCancel = true;
                    }

                    // A tap during locked recording ends and sends the clip, then returns to text
                    // mode. Otherwise the tap shows voice mode, and since mSlideCancel is now
                    // true, setVoiceMode schedules the 3 second return to text.
                    if (isLocked) {
                        isHoldRecording = false;
                        isLocked = false;
                        mSlideCancel = false;
                        if (isRecording) {
                            stopRecording();
                        }
                        setVoiceMode(false);
                    } else {
                        setVoiceMode(true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap while recording stops and sends the clip; otherwise it starts
                    // locked recording with the stop icon. The permission check comes first in
                    // both cases.
                    if (!checkRecordPermission()) return false;

                    if (isRecording) {
                        isHoldRecording = false;
                        isLocked = false;
                        mSlideCancel = false;
                        stopRecording();
                        setVoiceMode(false);
                        return true;
                    }

                    mHandler.removeMessages(MSG_SHOW_DIM_LAYER);
                    isHoldRecording = false;
                    isLocked = true;
                    mSlideCancel = false;
                    if (!isClicked) {
                        setVoiceMode(true);
                    }
                    updateVoiceButtonState(STATE_LOCK);
                    beginRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Handles dragging for hold recording before passing each event to the gesture
            // detector. Returns true so the button receives the whole gesture.
            mTextOrVoiceButton.setOnTouchListener(new View.OnTouchListener() {

                float mLastX = 0;
                float x = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Zero is used as "not captured", so the origins are read from the laid-out
                    // views on the first touch and kept afterwards.
                    if (mTextOrVoiceButtonX == 0) {
                        mTextOrVoiceButtonX = mTextOrVoiceButton.getX();
                    }
                    if (mSendTextLayoutX == 0) {
                        mSendTextLayoutX = mVoiceRecorderLayout.getX();
                    }

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (!isRecording) {
                            x = event.getRawX();
                            if (mLastX == 0) {
                                mLastX = x;
                            }
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Only a held recording follows the finger; the button and layout slide by
                        // the step since the last event, and a total pull left past a third of the
                        // screen width discards the clip.
                        if (isRecording && isHoldRecording) {
                            float distanceX = x - event.getRawX();
                            slideVoiceButton(distanceX);
                            x = event.getRawX();
                            if (event.getRawX() - mLastX
                                    < -(UIDevice.getScreenSize(activity).width / 3)) {
                                discardRecording();
                                if (mLastX != 0) {
                                    mLastX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Lifting the finger does not stop at once: MSG_RECORDING_FINISH runs 300
                        // ms later, which lets a double tap that locked the recording win, because
                        // that handler returns when isLocked is set.
                        if (isHoldRecording) {
                            mHandler.sendEmptyMessageDelayed(MSG_RECORDING_FINISH, 300);
                            if (mLastX != 0) {
                                mLastX = 0;
                                resetVoiceButton();
                            }
                        }
                        // The floating icon is hidden on every release, whether or not a hold was
                        // active.
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    // The detector sees every event after the drag handling, so long press and
                    // taps are still detected while the drag logic runs.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // init record icon view
        mRecordIcon = new ImageView(activity);
        mRecordIcon.setImageResource(R.drawable.chat_action_record);
        mRecordIcon.setScaleType(ImageView.ScaleType.CENTER);
        // The icon copies the STATE_CANCEL look of the voice button, branded circle background
        // plus foreground tint, so it looks like the button lifted under the finger.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        mRecordIcon.setBackgroundDrawable(drawable);
        mRecordIcon.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mRecordIcon, UIDevice
                .dip2px(activity, 88), UIDevice.dip2px(activity, 88));
        // Added to the decor view at 88 dp square and kept hidden; long press and slideVoiceButton
        // show it, and release or resetVoiceButton hide it again.
        mRecordIcon.setVisibility(View.GONE);
    }

    /**
     * Switches between the text layout and voice mode. Nothing changes when there is no voice
     * button, not even isClicked. Entering voice mode hides the keyboard.
     */
    private void setVoiceMode(boolean toVoiceMode) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + toVoiceMode);
        if (mTextOrVoiceButton != null) {
            isClicked = toVoiceMode;
            if (!toVoiceMode) {
                mHandler.removeMessages(MSG_SHOW_DIM_LAYER);
                mSendText.setVisibility(View.VISIBLE);
                updateVoiceButtonState(STATE_TEXT);
            } else {
                UIDevice.hideSoftKeyboard(activity, mInputET);
                mSendText.setVisibility(View.GONE);
                updateVoiceButtonState(STATE_VOICE);
                // Only a single tap sets mSlideCancel before calling here, so only tap-entered
                // voice mode falls back to text after 3 seconds with no recording started.
                if (mSlideCancel) {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIM_LAYER, 3 * 1000);
                }
            }
        }
    }

    /**
     * A zero-duration animator moves the recorder layout left by distance (right when negative),
     * so each locked-mode drag event updates its x at once.
     */
    private void slideVoiceLayout(float distance) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mVoiceRecorderLayout, "x",
                mVoiceRecorderLayout.getX(), mVoiceRecorderLayout.getX() - distance);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator);
        set.setDuration(0);
        set.start();
    }

    /**
     * Ends a clip that should be kept: notify the listener, stop the recorder, release rotation
     * lock, then measure and send or discard it. Finally stopIfActive may start a new clip.
     */
    private void stopRecording() {
        if (null != listener) {
            listener.onStopRecording();
        }

        AudioRecorder.getInstance().stop(false);

        // Rotation lock is skipped on API 26 in both the start and stop paths, so the two calls
        // stay paired.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        // Cleared before uploadRecording so the timer tick stops rescheduling. Also, a short clip
        // that uploadRecording discards sees recording already ended.
        isRecording = false;

        uploadRecording();

        setRecordingVisible(false);
        mBlinkAnimation.cancel();

        // Runs after the flags are read: a hold or lock still active means the timer hit its
        // limit, so a new clip starts at once.
        stopIfActive();
    }

    /**
     * Drops the current clip: the recorder stops with true where stopRecording passes false, every
     * recording flag is cleared, and the bar returns to text mode before onDiscardRecording is
     * sent.
     */
    private void discardRecording() {
        AudioRecorder.getInstance().stop(true);

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        isRecording = false;
        isHoldRecording = false;
        isLocked = false;
        // Clearing isHoldRecording and isLocked first means a later stopIfActive will not start a
        // new clip after a discard.
        setVoiceMode(false);

        setRecordingVisible(false);
        mBlinkAnimation.cancel();

        // The listener is told last, after the UI is already back in text mode.
        if (null != listener) {
            listener.onDiscardRecording();
        }
    }

    /**
     * Centres the floating icon on the voice button in window coordinates: a button at (900,1800)
     * sized 120x120 has centre (960,1860), so a 264 px icon is translated to (828,1728).
     */
    private void updateRecordIconPosition() {
        mTextOrVoiceButton.getLocationInWindow(mLocation);
        int startX = mLocation[0] + mTextOrVoiceButton.getWidth() / 2;
        int startY = mLocation[1] + mTextOrVoiceButton.getHeight() / 2;

        float newX = startX - mRecordIcon.getWidth() / 2f;
        float newY = startY - mRecordIcon.getHeight() / 2f;

        mRecordIcon.setTranslationX(newX);
        mRecordIcon.setTranslationY(newY);
    }

    /**
     * Slides the button and layout back by their current offset from the captured origins. The
     * scale animators run from 1 to 1, so size stays unchanged. The floating icon is then hidden.
     */
    private void resetVoiceButton() {
        slideVoiceButtonAndLayout(mTextOrVoiceButton.getX() - mTextOrVoiceButtonX,
                mVoiceRecorderLayout.getX() - mSendTextLayoutX);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTextOrVoiceButton, "scaleX", 1, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTextOrVoiceButton, "scaleY", 1, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator);
        set.setDuration(500);
        set.start();

        updateRecordIconPosition();
        mRecordIcon.setVisibility(View.GONE);
    }

    /**
     * Moves the button and layout by the same step and keeps the floating icon over the button's
     * new position.
     */
    private void slideVoiceButton(float distance) {
        slideVoiceButtonAndLayout(distance, distance);

        updateRecordIconPosition();
        mRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The button's new x is clamped to the screen: with width 1080 and a 120 px button it stays
     * within 0..960, while the layout x is not clamped. Zero duration applies both moves
     * immediately.
     */
    private void slideVoiceButtonAndLayout(float distance1, float distance2) {
        float slideButtonX = mTextOrVoiceButton.getX() - distance1;
        if (slideButtonX < 0) {
            slideButtonX = 0;
        } else if ((slideButtonX > UIDevice.getScreenSize(activity).width - mTextOrVoiceButton.getWidth())) {
            slideButtonX = UIDevice.getScreenSize(activity).width - mTextOrVoiceButton.getWidth();
        }
        float slideLayoutX = mVoiceRecorderLayout.getX() - distance2;

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mVoiceRecorderLayout, "x",
                mVoiceRecorderLayout.getX(), slideLayoutX);

        ObjectAnimator x = ObjectAnimator.ofFloat(mTextOrVoiceButton, "x", mTextOrVoiceButton.getX(), slideButtonX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, scaleXAnimator);
        set.setDuration(0);
        set.start();
    }

    /**
     * True shows the recorder panel with its timer and hides the hold hint; false does the
     * reverse.
     */
    private void setRecordingVisible(boolean start) {
        if (start) {
            mHoldInfoText.setVisibility(View.GONE);
            mVoiceRecorderLayout.setVisibility(View.VISIBLE);
        } else {
            mHoldInfoText.setVisibility(View.VISIBLE);
            mVoiceRecorderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The four looks of the voice button: text and voice share the plain branded icon, cancel adds
     * the branded circle background, and lock shows the stop icon untinted.
     */
    private static final int STATE_TEXT = 101;
    private static final int STATE_VOICE = 102;
    private static final int STATE_CANCEL = 103;
    private static final int STATE_LOCK = 104;

    /**
     * Does nothing when the layout has no voice button, so callers need no null check; an unknown
     * state changes nothing.
     */
    private void updateVoiceButtonState(int state) {
        if (mTextOrVoiceButton == null) {
            return;
        }
        switch (state) {
            case STATE_TEXT:
            case STATE_VOICE:
                mTextOrVoiceButton.setBackgroundDrawable(null);
                mTextOrVoiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                mTextOrVoiceButton.setImageResource(R.drawable.chat_action_record);
                break;

            case STATE_CANCEL:
                mTextOrVoiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                mTextOrVoiceButton.setBackgroundDrawable(drawable);
                mTextOrVoiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;

            case STATE_LOCK:
                mTextOrVoiceButton.setImageResource(R.drawable.chat_record_stop);
                mTextOrVoiceButton.setBackgroundDrawable(null);
                mTextOrVoiceButton.setColorFilter(null);
                break;
        }
    }

    /**
     * Reads the clip's duration from the file and sends it only if longer than 800 ms. No output
     * path, no activity, or a read error ends without sending or discarding.
     */
    private void uploadRecording() {
        final String filePath = AudioRecorder.getInstance().getOutputPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (null == activity) {
            return;
        }

        // The duration comes from the file's metadata in milliseconds; missing metadata counts as
        // 0, which leads to a discard below.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        long duration = 0;
        try {
            inputStream = new FileInputStream(filePath);
            mmr.setDataSource(inputStream.getFD());
            String metaData = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (StringUtils.isEmpty(metaData)) {
                duration = 0;
            } else {
                duration = Long.parseLong(metaData);
            }
        } catch (Throwable e) {
            // Any failure, including a non-numeric duration, is logged and returns; the finally
            // block still closes the stream and retriever.
            Log.e(TAG, "uploadRecording()", e);
            return;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // MediaMetadataRetriever.close exists from API 29, so older versions use release
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mmr.close();
                } else {
                    mmr.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 800 ms becomes 0.8 and is discarded, while 850 ms becomes 0.85 and is sent with duration
        // 850.
        if (duration / 1000.0 > 0.8) {
            if (listener != null) {
                listener.onSendVoice(filePath, duration);
            }
        } else {
            // discard the recording
            discardRecording();
        }
    }

    /**
     * Message codes for the one handler: MSG_TYPE_STOP is the recording timer tick,
     * MSG_SHOW_DIM_LAYER the delayed return to text mode, MSG_RECORDING_FINISH the delayed end of
     * a held recording.
     */
    private static final int MSG_TYPE_STOP = 0;
    private static final int MSG_SHOW_DIM_LAYER = 3;
    private static final int MSG_RECORDING_FINISH = 4;
    /**
     * Runs on the looper of the thread that creates the helper, so all state changes from timers
     * happen on the same thread as the touch handlers.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_TYPE_STOP: {

                    long currTime = System.currentTimeMillis();
                    // The first tick after startRecording sees 0 and anchors the start time, so
                    // the timer shows 0:00 on the first update.
                    if (mRecordStartTime == 0) {
                        mRecordStartTime = currTime;
                    }
                    long diff = currTime - mRecordStartTime;

                    // Stop just before one minute of recording
                    if (diff >= 59800L) {
                        // At 59,800 ms the clip is stopped and kept; if the user still holds or
                        // has locked, stopIfActive starts a fresh clip with a reset timer.
                        stopRecording();
                    } else {
                        // The tick reschedules itself every 200 ms while recording and shows the
                        // elapsed time as minutes and seconds, so 7,400 ms shows "0:07"; once
                        // isRecording is false the chain ends.
                        if (isRecording) {
                            if (mTimerText != null) {
                                mTimerText.setText(DateFormatUtils.formatUTC(diff, "m:ss"));
                            }
                            sendMessageDelayed(obtainMessage(MSG_TYPE_STOP), 200);
                        }
                    }
                }
                break;

                case MSG_SHOW_DIM_LAYER: {
                    mHandler.removeMessages(MSG_SHOW_DIM_LAYER);
                    isHoldRecording = false;
                    isLocked = false;
                    mSlideCancel = false;
                    // The flags were just cleared, so this branch always runs: the timed-out voice
                    // mode returns to text mode.
                    if (!isHoldRecording && !isLocked) {
                        setVoiceMode(false);
                    }
                }
                break;

                case MSG_RECORDING_FINISH: {
                    mHandler.removeMessages(MSG_RECORDING_FINISH);
                    // A double tap after release locks recording, so the delayed finish must leave
                    // the locked clip running.
                    if (isLocked) {
                        return;
                    }
                    isHoldRecording = false;
                    isLocked = false;
                    mSlideCancel = false;
                    if (isRecording) {
                        stopRecording();
                    }
                    setVoiceMode(false);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Prepare the recorder, create the audio feed and start recording
     */
    private void beginRecording() {
        // A fresh output file is prepared before its path is read; a null path is only logged, and
        // recording starts anyway.
        AudioRecorder.getInstance().prepareOutputFile();
        String filePath = AudioRecorder.getInstance().getOutputPath();
        if (filePath == null) {
            Log.e(TAG, "getOutputPath() returns null");
        }
        setRecordingVisible(true);
        if (listener != null) {
            listener.onCreateAudioFeed(filePath);
        }
        startRecording();
    }

    /**
     * Start record audio
     */
    public void startRecording() {
        // Set before the first tick is sent so the timer keeps rescheduling. The listener hears of
        // the start before the recorder begins.
        isRecording = true;
        if (null != listener) {
            listener.onStartRecording();
        }

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(true, activity);
        }

        AudioRecorder.getInstance().start();
        // Resetting to 0 makes the first tick anchor the start time; restarts from stopIfActive
        // get a fresh timer.
        mRecordStartTime = 0;
        mHandler.sendEmptyMessage(MSG_TYPE_STOP);
        startBlinkAnimation();
    }

    /**
     * A new blink animation is created on every start, and stopRecording and discardRecording
     * cancel it through the field, so only the latest one is tracked.
     */
    private void startBlinkAnimation() {
        mBlinkAnimation = new AlphaAnimation(1, 0);
        mBlinkAnimation.setDuration(700);
        mBlinkAnimation.setRepeatCount(Animation.INFINITE);
        mBlinkAnimation.setRepeatMode(Animation.REVERSE);
        mRecordIndicator.startAnimation(mBlinkAnimation);
    }

    /**
     * Delegates the decision to the listener; with no listener, recording is never allowed.
     */
    private boolean checkRecordPermission() {
        if (null != listener) {
            return listener.onCheckAudioRecordPermission();
        }
        return false;
    }

    /**
     * Shows the add button only when the caller asks and enableAddButton allows it; text changes
     * call this with "field is empty".
     */
    private void updateAddButtonVisibility(boolean visible) {
        if (visible && enableAddButton) {
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            mAddButton.setVisibility(View.GONE);
        }
    }

    private void updateVoiceButtonVisibility(boolean visible) {
        if (visible && enableVoiceButton) {
            mTextOrVoiceButton.setVisibility(View.VISIBLE);
        } else {
            mTextOrVoiceButton.setVisibility(View.GONE);
        }

        // Hide send button only if voice button is enabled and there is no text
        final boolean hasText = !TextUtils.isEmpty(mInputET.getText());
        // Re-applies the send button rule after the voice flag changes, so a field that already
        // has text keeps the send button visible.
        setSendButtonVisible(enableVoiceButton ? hasText : true);
    }

    /**
     * This must be called before setHint, setMentionAdapter or the visibility setters, because
     * they use the bound views and the activity.
     */
    public InputBoxHelper attach(final Activity activity, final View activityRootView) {
        // Stores the activity before bindViews, which needs it for the gesture detector, the
        // floating icon and resources.
        this.activity = activity;
        bindViews(activityRootView);
        return this;
    }

    public InputBoxHelper setHint(int hintId) {
        mInputET.setHint(hintId);
        return this;
    }

    /**
     * May be called before or after attach, since every callback checks for a null listener at the
     * time it fires.
     */
    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set mention adapter.
     */
    public InputBoxHelper setMentionAdapter(ParticipantListAdapter adapter) {
        // The adapter is kept in a field so the mention filter callback reads whichever adapter
        // was set last.
        mMentionAdapter = adapter;

        if (mInputET != null) {
            mInputET.setAdapter(adapter);
            mInputET.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence filterText) {
                    // The adapter must also be a FilterableArrayAdapter, otherwise the cast throws
                    // when filtering starts.
                    if (mMentionAdapter != null) {
                        ((FilterableArrayAdapter) mMentionAdapter).setFilterString(filterText.toString());
                    }
                }
            });
        }

        return this;
    }

    /**
     * Should call this method explicitly before activity's  finish(), onDestroyView(), onDestroy()
     */
    public void release() {
        // An active clip is discarded rather than sent, and pending timer ticks are removed so
        // none fire after teardown; the keyboard is hidden either way.
        if (isRecording) {
            discardRecording();
            if (mHandler != null) {
                mHandler.removeMessages(MSG_TYPE_STOP);
            }
        }
        setInputFocus(false);
    }

    /**
     * Begin a new recording if the user is still holding or has locked recording.
     */
    public void stopIfActive() {
        // Start a new recording if user is still recording
        if (isHoldRecording || isLocked) {
            // Called at the end of stopRecording: if the user is still holding or has locked,
            // recording continues straight into a new clip.
            beginRecording();
        }
    }

    /**
     * Set add button visible
     */
    public InputBoxHelper setAddButtonVisible(boolean visible) {
        // The flag is set first because updateAddButtonVisibility checks it; passing true still
        // only shows the button through this path.
        enableAddButton = visible;
        updateAddButtonVisibility(enableAddButton);
        return this;
    }

    /**
     * Set voice button visible
     */
    public InputBoxHelper setVoiceButtonVisible(boolean visible) {
        // Setting the flag also re-evaluates the send button, which is hidden only when voice is
        // enabled and the field is empty.
        enableVoiceButton = visible;
        updateVoiceButtonVisibility(enableVoiceButton);
        return this;
    }

    /**
     * Set selected for add button, change to selected state drawable.
     */
    public void setAddButtonSelected(boolean selected) {
        // Only changes the selected state when it differs, so the drawable state is not refreshed
        // for no reason.
        if (mAddButton != null && mAddButton.isSelected() != selected) {
            mAddButton.setSelected(selected);
        }
    }

    /**
     * Set send button visible
     */
    public void setSendButtonVisible(boolean visible) {
        if (mSendBtn != null) {
            mSendBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Adjust margin to avoid display send button half
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSendText.getLayoutParams();
            // When the send button is hidden, the text layout gets a 44 dp right margin so the
            // voice button that shows instead does not overlap it.
            if (visible) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, UIDevice.dip2px(activity, 44f), 0);
            }
            mSendText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Focus true requests focus and shows the keyboard; anything else, including a null input
     * field, hides the keyboard.
     */
    protected void setInputFocus(boolean focus) {
        if (focus && mInputET != null) {
            mInputET.requestFocus();
            AndroidUtils.showSoftKeyboard(this.activity, mInputET);
        } else {
            AndroidUtils.hideSoftKeyboard(this.activity, mInputET);
        }
    }
}

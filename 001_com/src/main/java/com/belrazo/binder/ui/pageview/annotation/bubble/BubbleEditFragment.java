/*
 * Implements the speech-bubble editor screen. onCreate loads the bubble from the fragment
 * arguments, onCreateView binds the editor, recorder and style panel and applies the stored style,
 * and onResume focuses the text and opens the keyboard. Cancel finishes the host activity with no
 * result. Done builds a fresh BubbleTagData from the edited text, the recording and the style, and
 * returns it to the activity as an OK result under the class's simple name.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;

public class BubbleEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener {
    private View rootView;
    private ResizeLinearLayout rootLayout;
    private FrameLayout voiceTextLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;

    // Bubble backgrounds: [0] without audio, [1] with audio
    public static final int[][] BUBBLE_RESOURCES;

    static {
        BUBBLE_RESOURCES = new int[2][];
        // Both rows list six backgrounds in the same order, so one resIndex selects the matching
        // style with or without audio.
        BUBBLE_RESOURCES[0] = new int[]{
                R.drawable.speech_bubble_1_noaudio,
                R.drawable.speech_bubble_2_noaudio,
                R.drawable.speech_bubble_3_noaudio,
                R.drawable.speech_bubble_4_noaudio,
                R.drawable.speech_bubble_5_noaudio,
                R.drawable.speech_bubble_6_noaudio};
        BUBBLE_RESOURCES[1] = new int[]{
                R.drawable.speech_bubble_1,
                R.drawable.speech_bubble_2,
                R.drawable.speech_bubble_3,
                R.drawable.speech_bubble_4,
                R.drawable.speech_bubble_5,
                R.drawable.speech_bubble_6};
    }


    /**
     * Column index into BUBBLE_RESOURCES, taken from the incoming bubble; valid values run from 0
     * to 5.
     */
    private int resIndex = 0;
    private String textString = "";

    private void cancelEditing() {
        cleanUpAudio();
        dismiss();
    }

    /**
     * Audio is stopped first, so no recording or playback is still running when the result is
     * returned. With audio present and resIndex 2 the background is BUBBLE_RESOURCES[1][2],
     * speech_bubble_3; without audio it is speech_bubble_3_noaudio.
     */
    private void confirmEditing() {
        cleanUpAudio();
        BubbleTagData newData = new BubbleTagData(true);
        newData.mVoicePath = audioPath;
        newData.mIsVoice = (audioPath != null);
        newData.mTextString = textEditor.getText().toString();
        newData.mResId = BUBBLE_RESOURCES[newData.mIsVoice ? 1 : 0][resIndex];

        newData.mIsFontBold = bubbleData.mIsFontBold;
        newData.mIsFontItalic = bubbleData.mIsFontItalic;
        newData.mFontSize = bubbleData.mFontSize;
        newData.mFontColor = bubbleData.mFontColor;
        newData.mOutlineColor = bubbleData.mOutlineColor;
        newData.mFontName = bubbleData.mFontName;
        newData.mAlign = bubbleData.mAlign;
        newData.mResIndex = bubbleData.mResIndex;
        newData.checkDataChangedWithOldData(bubbleData);

        Intent intent = new Intent();
        // Uses the same key that onCreate reads from the arguments, so the caller reads the result
        // back under that name.
        intent.putExtra(BubbleTagData.class.getSimpleName(), newData);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    @Override
    protected int getTitleRes() {
        return R.string.Speech_Bubble;
    }

    @Override
    protected void showTextPanel() {
        styleSelectView.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideTextPanel() {
        styleSelectView.setVisibility(View.GONE);
        if (voiceTextLayout != null) {

            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bubbleData is only set when arguments exist, yet onCreateView dereferences it, so the
        // fragment must be created with a BubbleTagData argument.
        if (getArguments() != null) {
            bubbleData = getArguments().getParcelable(BubbleTagData.class.getSimpleName());

            resIndex = bubbleData.mResIndex;
            textString = bubbleData.mTextString;
            audioPath = bubbleData.mVoicePath;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);

        rootLayout = rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        voiceTextLayout = rootView.findViewById(R.id.fl_voice_text);
        textEditor = rootView.findViewById(R.id.edt_bubble_text);
        recorderPanel = rootView.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            recorderPanel.setVisibility(View.VISIBLE);
        }

        textEditor.setText(bubbleData.mTextString);

        if (audioPath != null) {
            loadAudioDuration();
        }

        // The style panel is bound before applyTextStyle because that method updates both the
        // panel and the editor.
        styleSelectView = rootView.findViewById(R.id.textPanel);
        styleSelectView.setListener(this);

        applyTextStyle();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }

        rightButton = view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        if (audioPath != null) {
            loadAudioDuration();
        }

        if (!TextUtils.isEmpty(bubbleData.mTextString)) {
            textEditor.setText(bubbleData.mTextString);
        }

        // The initial background always comes from the no-audio row; the row that matches the
        // recording is chosen only when editing is confirmed.
        textEditor.setBackgroundResource(BUBBLE_RESOURCES[0][bubbleData.mResIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (textEditor != null) {
            textEditor.requestFocus();
            // The keyboard is shown 500 ms later, and only if the fragment still has an activity
            // by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(textEditor, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel leaves the activity result untouched, while Done sets an OK result before
        // finishing.
        int viewID = v.getId();
        if (viewID == R.id.btn_left_text) {
            cancelEditing();
        } else if (viewID == R.id.btn_right_text) {
            confirmEditing();
        }
    }

    /**
     * Both exits finish the host activity rather than removing only the fragment.
     */
    protected void dismiss() {
        getActivity().finish();
    }
}

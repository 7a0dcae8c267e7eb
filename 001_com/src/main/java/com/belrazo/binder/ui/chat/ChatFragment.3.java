package com.belrazo.binder.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.view.GestureDetectorCompat;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import members.ParticipantListAdapter;
import java.util.HashMap;
import java.util.Map;

/**
 * This fragment runs the chat input: text with mentions and emoji, an add-file panel, and voice
 * messages recorded by holding the voice button or by double tapping it.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "chat_fragment";
    private static final int MSG_VOICE_BUTTON_HOLD = 3;
    private static final int MSG_VOICE_BUTTON_RELEASE = 4;

    private ImageButton emojiButton2; // Voice record button
    private RelativeLayout holdVoiceRecordLayout;

    private ImageView imageView;
    private ImageView recordIndicator;

    /**
     * inputMode decides what sendMessage creates, and it is reset to MODE_TEXT_MESSAGE after every
     * send.
     */
    private int inputMode = MODE_TEXT_MESSAGE;
    private static final int MODE_TO_DO = 0;
    private static final int MODE_OPEN_ISSUE = 1;
    private static final int MODE_TEXT_MESSAGE = 2;

    private LinearLayout inputBar;
    private Button actionButton;  //Shown in voice-input mode
    BrandingImageButton attachButton;  //The button to trigger Add Panel
    private BrandingImageButton sendButton;
    private CheckableImageButton emojiButton;
    private LinearLayout emojiPanel;
    private LinearLayout addFilePanel;
    private View extraView;

    EmojiconAutoMentionedTextView messageInput;

    private ParticipantListAdapter memberSource;

    private FileImportFragment fileImportFragment;

    private boolean isKeyboardMode = false;

    private long lastClickTime = 0;
    boolean hasPendingUpdates;
    boolean isHoldTalking;
    boolean flagA = false;
    boolean flagB = false;
    private boolean hasPendingState = false;

    private Map cache = new HashMap();

    private View loadingView;
    private BinderFile selectedFile = null;
    private FlexibleRichTextView richTextView2;

    private float scrollOffsetX = 0;
    private float inputLayoutStartX = 0;

    ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private BinderFeed editingFeed = null;
    URLPreviewUtil.URLPreviewData urlPreview;
    Handler uiHandler = new ChatMessageHandler(this);
    /**
     * This buffer is reused for getLocationInWindow, so drag events do not allocate a new array.
     */
    private int[] screenLocation = new int[2];

    /**
     * recordIndicator sits in the window's decor view, so window coordinates from
     * getLocationInWindow become its translation directly. For example, a 120 px button at (100,
     * 1700) has its centre at (160, 1760), and a 264 px indicator gets translation (28, 1628).
     */
    private void centerRecordIndicator() {
        emojiButton2.getLocationInWindow(screenLocation);
        int x = screenLocation[0] + emojiButton2.getWidth() / 2;
        int y = screenLocation[1] + emojiButton2.getHeight() / 2;
        recordIndicator.setTranslationX(x - recordIndicator.getWidth() / 2f);
        recordIndicator.setTranslationY(y - recordIndicator.getHeight() / 2f);
    }

    private void resetVoiceButtonPosition() {
        // Moving each view by its distance from its rest position puts it back exactly. A button
        // at x 300 with rest 420 gets delta -120, and 300 - (-120) = 420.
        moveVoiceButton(emojiButton2.getX() - scrollOffsetX, holdVoiceRecordLayout.getX() - inputLayoutStartX);
        Animator animator_x = ObjectAnimator.ofFloat(emojiButton2, "scaleX", 1.0f, 1.0f);
        Animator animator_y = ObjectAnimator.ofFloat(emojiButton2, "scaleY", 1.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator_x, animator_y);
        animatorSet.setDuration(500);
        animatorSet.start();

        centerRecordIndicator();
        recordIndicator.setVisibility(View.GONE);
    }

    private void onVoiceDragged(float deltaX) {
        moveVoiceButton(deltaX, deltaX);
        centerRecordIndicator();
        recordIndicator.setVisibility(View.VISIBLE);
    }

    private void moveInputLayout(float deltaX) {
        float x = holdVoiceRecordLayout.getX() - deltaX;

        Animator animator = ObjectAnimator.ofFloat(holdVoiceRecordLayout, "x", holdVoiceRecordLayout.getX(), x);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Positive deltas move views left because each is subtracted from the current x. Only the
     * button is clamped: with a 1080 px screen and a 120 px button, newX stays between 0 and 960,
     * while the layout may move past the screen edge.
     */
    private void moveVoiceButton(float deltaX, float deltaY) {
        float newX = emojiButton2.getX() - deltaX;
        if (newX < 0) {
            newX = 0;
        } else if (newX > UIDevice.getScreenSize(getActivity()).width - emojiButton2.getWidth()) {
            newX = UIDevice.getScreenSize(getActivity()).width - emojiButton2.getWidth();
        }
        float newlayoutX = holdVoiceRecordLayout.getX() - deltaY;
        Animator animatorstart = ObjectAnimator.ofFloat(holdVoiceRecordLayout, "x", holdVoiceRecordLayout.getX(), newlayoutX);
        Animator animator = ObjectAnimator.ofFloat(emojiButton2, "x", emojiButton2.getX(), newX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animatorstart);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * In any layout other than the default, the button only toggles between text and voice input.
     * The method returns before the gesture handling and recordIndicator below are set up.
     */
    private void setupVoiceButton(View view, boolean isClicked) {
        emojiButton2 = view.findViewById(R.id.iv_voice);
        if (!isVoiceMessageAllowed()) {
            emojiButton2.setVisibility(View.GONE);
        }
        if (!isDefaultInputLayout()) {
            emojiButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVoiceInputState(ChatFragment.this, !isKeyboardMode);
                }
            });
            return;
        }

        TextView slideToCancel = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
        switchTextOrVoiceInput(false);

        if (slideToCancel != null)
            slideToCancel.setOnTouchListener(new View.OnTouchListener() {
                // interval holds the last raw x, used for per-event deltas. beginX holds the x of
                // the first press, and 0 marks it as unset after a discard or release.
                float interval = 0;
                float beginX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isDiscard = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            interval = event.getRawX();
                            if (beginX == 0) {
                                beginX = interval;
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:

                            // The layout follows the finger only while a recording is under way
                            // that was started by a double tap (flagA).
                            if (hasPendingUpdates && flagA) {
                                float delta = interval - event.getRawX();
                                moveInputLayout(delta);
                                interval = event.getRawX();
                                // Sliding left more than a third of the screen width discards the
                                // recording. On a 1080 px screen that is 360 px from where the
                                // first press began.
                                if (event.getRawX() - beginX < -(UIDevice.getScreenSize(getActivity()).width / 3)) {
                                    isDiscard = true;
                                }

                                // The classic layout discards on a slide to the right instead
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDiscard = event.getRawX() - beginX > (UIDevice.getScreenSize(getActivity()).width / 3);
                                }

                                if (isDiscard) {
                                    discardRecording();
                                    // The reset runs only while beginX is set, so a gesture moves
                                    // the views back at most once after a discard.
                                    if (beginX != 0) {
                                        beginX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            if (beginX != 0) {
                                beginX = 0;
                                resetVoiceButtonPosition();
                            }
                            break;
                    }

                    // Consuming every event keeps the whole slide coming to this listener.
                    return true;
                }
            });

        if (emojiButton2 != null) {
            final GestureDetectorCompat detectorCompat = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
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
                    if (flagA) {
                        return;
                    }
                    if (!checkRecordPermission()) {
                        return;
                    }

                    // This cancels any queued MSG_VOICE_BUTTON_HOLD, such as the one
                    // switchTextOrVoiceInput posts 3000 ms after a single tap enters voice input.
                    uiHandler.removeMessages(MSG_VOICE_BUTTON_HOLD);
                    isHoldTalking = true;
                    flagA = false;
                    flagB = false;
                    if (!isKeyboardMode) {
                        setVoiceInputState(ChatFragment.this, true);
                    }
                    updateRecordButton(103);

                    preStartRecording();
                    centerRecordIndicator();
                    recordIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            detectorCompat.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // flagB blocks repeated single taps. The else branch leaves it set, so later
                    // single taps do nothing until a long press or double tap clears it.
                    if (flagB) {
                        return false;
                    }
                    flagB = true;
                    if (flagA) {
                        if (hasPendingUpdates) {
                            stopRecording();
                        }
                        isHoldTalking = false;
                        flagA = false;
                        flagB = false;
                        setVoiceInputState(ChatFragment.this, false);
                    } else {
                        setVoiceInputState(ChatFragment.this, true);

                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!checkRecordPermission()) {
                        return false;
                    }
                    if (hasPendingUpdates) {
                        stopRecording();
                        isHoldTalking = false;
                        flagA = false;
                        flagB = false;
                        setVoiceInputState(ChatFragment.this, false);
                        return true;
                    }
                    uiHandler.removeMessages(MSG_VOICE_BUTTON_HOLD);
                    isHoldTalking = false;
                    flagA = true;
                    flagB = false;

                    if (!isKeyboardMode) {
                        setVoiceInputState(ChatFragment.this, true);
                    }
                    updateRecordButton(104);
                    preStartRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            emojiButton2.setOnTouchListener(new View.OnTouchListener() {

                float interval = 0;
                float beginX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isDiscard = false;

                    // The rest positions are captured on the first touch, with 0 meaning not yet
                    // captured. resetVoiceButtonPosition returns the button and input layout to
                    // these values. A view whose real rest x is 0 is captured again on every
                    // touch.
                    if (scrollOffsetX == 0) {
                        scrollOffsetX = emojiButton2.getX();
                    }
                    if (inputLayoutStartX == 0) {
                        inputLayoutStartX = holdVoiceRecordLayout.getX();
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press during an active recording is not treated as a new gesture,
                            // so the starting x and the presenter's hold state are left as they
                            // are.
                            if (!hasPendingUpdates) {
                                interval = event.getRawX();
                                if (beginX == 0) {
                                    beginX = interval;
                                }
                                if (mPresenter != null) {
                                    mPresenter.setVoiceButtonHold(true);
                                }
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // Only a hold-to-talk recording makes the button follow the finger; a
                            // double-tap recording keeps it in place.
                            if (hasPendingUpdates && isHoldTalking) {
                                float delta = interval - event.getRawX();
                                onVoiceDragged(delta);
                                interval = event.getRawX();

                                if (event.getRawX() - beginX < -(UIDevice.getScreenSize(getActivity()).width / 3)) {
                                    isDiscard = true;
                                }

                                // The classic layout discards on a slide to the right instead
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDiscard = event.getRawX() - beginX > (UIDevice.getScreenSize(getActivity()).width / 3);
                                }
                            }
                            if (isDiscard) {
                                discardRecording();
                                if (beginX != 0) {
                                    beginX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Releasing or cancelling a hold sends MSG_VOICE_BUTTON_RELEASE
                            // through uiHandler 300 ms later and returns the views to their rest
                            // positions.
                            if (isHoldTalking) {

                                uiHandler.sendEmptyMessageDelayed(MSG_VOICE_BUTTON_RELEASE, 300);
                                if (beginX != 0) {
                                    beginX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }
                            if (!hasPendingUpdates) {
                                if (mPresenter != null) {
                                    mPresenter.setVoiceButtonHold(false);
                                }
                            }

                            recordIndicator.setVisibility(View.GONE);

                            break;
                    }

                    // The detector sees each event after this listener has updated the state
                    // above. Returning true keeps the button's own click handling from running.
                    detectorCompat.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        recordIndicator = new ImageView(getContext());
        recordIndicator.setImageResource(R.drawable.chat_action_record);
        recordIndicator.setScaleType(ImageView.ScaleType.CENTER);

        Drawable btn_drawable = (Drawable) getResources().getDrawable(R.drawable.blue_circle_bg);
        btn_drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordIndicator.setBackgroundDrawable(btn_drawable);
        recordIndicator.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

        ((ViewGroup) ((Activity) this.getActivity()).getWindow().getDecorView())
                .addView(recordIndicator, UIDevice.dip2px(getActivity(),88), UIDevice.dip2px(getActivity(),88));
        recordIndicator.setVisibility(View.GONE);
    }

    /**
     * Without a chatConfig, adding files defaults to enabled, but a presenter reporting hasAddFile
     * is always required.
     */
    private boolean isAddFileAvailable() {
        boolean enableAddFile = true;
        if (chatConfig != null) {
            enableAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && enableAddFile;
    }

    /**
     * Without a chatConfig, voice messages are allowed.
     */
    private boolean isVoiceMessageAllowed() {
        if (chatConfig != null) {
            return chatConfig.isVoiceMessageEnabled();
        }
        return true;
    }

    private void setupAddButton(View view, boolean isClicked) {
        attachButton = (BrandingImageButton) view.findViewById(R.id.iv_addbutton);
        // The button starts disabled. Its selected state mirrors isClicked, and toggleAddFilePanel
        // reads that state.
        attachButton.setEnabled(false);
        attachButton.setSelected(isClicked);
        attachButton.setVisibility(isAddFileAvailable() ? View.VISIBLE : View.GONE);

        // The sharing tip appears only while the stored "sharing_content_tips" flag is true.
        // Dismissing the bubble stores false, so the tip shows once.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && isAddFileAvailable() && (Boolean)SPUtils.get(
                ApplicationDelegate.getContext(), "sharing_content_tips", true)) {

            // The bubble is posted 100 ms later so the anchor button has been laid out when the
            // arrow is placed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareContentTips(attachButton);
                }
            }, 100);
        }

        View.OnClickListener listener;
        // When the presenter handles the click, it goes to the host's add-files action listener,
        // if one is set. Otherwise the local listener is used, and the panel is synced to the
        // button's selected state at once.
        if (mPresenter.handleAddButtonClick()) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
        } else {
            listener = new AddFileClickListener(this);
            toggleAddFilePanel();
        }

        attachButton.setOnClickListener(listener);
    }

    /**
     * isClicked true selects voice input: the keyboard is hidden and the text bar becomes
     * invisible, which unlike GONE keeps its space in the layout. isKeyboardMode stores this same
     * value.
     */
    private void switchTextOrVoiceInput(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if(emojiButton2 == null)
            return;
        isKeyboardMode = isClicked;
        if (!isClicked) {
            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(MSG_VOICE_BUTTON_HOLD);
                updateRecordButton(101);
            } else {
                extraView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                ((ImageView)emojiButton2).setImageResource(R.drawable.chat_action_record);
            }
        } else {
            UIDevice.hideSoftKeyboard(getActivity(), messageInput);
            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                // After a single tap has entered voice input (flagB), MSG_VOICE_BUTTON_HOLD is
                // queued for 3000 ms later.
                if (flagB) {
                    uiHandler.sendEmptyMessageDelayed(MSG_VOICE_BUTTON_HOLD, 3000);
                }
            } else {
                extraView.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                ((ImageView)emojiButton2).setImageResource(R.drawable.keyboard_emoji);
            }

            // An open emoji panel is closed through performClick, so the button's own click
            // handling runs instead of the panel only being hidden.
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
            }
        }
    }

    /**
     * A seconds value of -1 turns the age check off, and every feed then counts as recent.
     */
    private boolean isFeedRecent(BinderFeed feed, int seconds) {
        if (seconds == -1) {
            return true;
        }

        long now = System.currentTimeMillis();
        long createdTime = feed.getCreatedTime(); // millisecond
        return now - createdTime <= seconds;
    }

    /**
     * The add-file panel follows the button's selected state. The keyboard is hidden first in both
     * cases, and the emoji panel closes when this one opens, so at most one of the two panels
     * shows.
     */
    final void toggleAddFilePanel() {
        if (addFilePanel == null || attachButton == null)
            return;
        UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
        if (attachButton.isSelected()) {
            messageInput.requestFocus();
            addFilePanel.setVisibility(View.VISIBLE);
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else {
            addFilePanel.setVisibility(View.GONE);
            if (fileImportFragment != null) {
                // Scrolling back on close makes the next open start at the top of the import list.
                fileImportFragment.scrollToTop();
            }
        }
    }

    /**
     * Any failure to inflate or show the bubble is caught and printed, so the tip never stops
     * button setup.
     */
    private void showShareContentTips(View v) {
        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubble = view.findViewById(R.id.bubble_layout);
            BubblePopupWindow popupWindow = new BubblePopupWindow(view, bubble);
            popupWindow.setCancelOnTouch(true);
            popupWindow.setCancelOnTouchOutside(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SPUtils.put(ApplicationDelegate.getContext(), "sharing_content_tips", false);
                }
            });

            RelativePos pos = new RelativePos(2, 1);
            popupWindow.showArrowTo(v, pos, -UIDevice.dip2px(ApplicationDelegate.getContext(), 15), -UIDevice.dip2px(ApplicationDelegate.getContext(), 30));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This mirrors toggleAddFilePanel for the emoji panel, except that unchecking the button
     * brings the keyboard back.
     */
    private void toggleEmojiPanel() {
        if (emojiPanel == null || emojiButton == null)
            return;
        if (emojiButton.isChecked()) {
            UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
            messageInput.requestFocus();
            emojiPanel.setVisibility(View.VISIBLE);
            if (addFilePanel != null && attachButton != null && attachButton.isSelected()) {
                attachButton.setSelected(false);
                addFilePanel.setVisibility(View.GONE);
            }
        } else {
            UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
            emojiPanel.setVisibility(View.GONE);
        }
    }

    private void sendMessage(boolean isQuickSend) {
        if (messageInput == null)
            return;

        String message = messageInput.getText().toString();
        // Whitespace-only input is dropped. The check runs on the unfiltered text, so the filter
        // can still turn it into an empty message.
        if (TextUtils.isEmpty(message.trim())) {
            return;
        }

        String url;

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            message = chatController.getChatMessageFilter().filter(message);
        }

        // Quick send edits editingFeed, which must be set. The feed type decides which update call
        // is made. Mention ids are always taken from the filtered message.
        if (mPresenter != null) {
            if (isQuickSend) {
                int feedType = editingFeed.getType();
                switch (feedType) {
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        mPresenter.updateFlowComment(editingFeed, message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()));
                        break;
                    case 260:
                        mPresenter.updatePageComment(editingFeed, message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()));
                        break;
                    case 605:
                        mPresenter.updateTodoComment(editingFeed, message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()));
                        break;
                    default:
                        url = buildUrlPreview(message, editingFeed.getBinderComment());
                        mPresenter.updateCommentOffline(editingFeed, message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()), true, url);
                        // urlPreview is cleared once buildUrlPreview has used it, so the next
                        // message starts without a preview.
                        urlPreview = null;
                        break;
                }

            } else {
                switch (inputMode) {
                    case MODE_TO_DO: {

                        mPresenter.createBinderTodoWithMessage(message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()));
                        break;
                    }
                    // An open issue is posted the same way as a plain text message.
                    case MODE_OPEN_ISSUE:
                    case MODE_TEXT_MESSAGE: {
                        url = buildUrlPreview(message, null);
                        mPresenter.createCommentOffline(message, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()), url);
                        urlPreview = null;
                        break;
                    }
                }
                setSendNotificationOff2(false);
            }
        }
        // The input is cleared and the mode returns to plain text even when no presenter is
        // attached.
        if (messageInput != null) {
            messageInput.setText("");
        }
        inputMode = MODE_TEXT_MESSAGE;
        updateInputHint();
        lastClickTime = 0;
    }

}

package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ChatInputWidget;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import app.profile.DefaultProfileFragment;
import app.signing.SignDocListFragment;
import app.chat.MemberRequestsFragment;
import members.ParticipantListAdapter;
import app.binder.share.ChatItem;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * current input mode
     */
    private int inputMode = 2;
    /**
     * flag indicates whether notifications are turned off for sent messages.
     */
    private boolean hasPendingState = false;
    boolean flagA = false;
    boolean flagB = false;
    ChatFeedAdapter chatAdapter;
    ListView chatListView;
    LinearLayout unreadBadgeLayout;
    private TextView newMessagesLabel;
    private FileImportFragment fileImportFragment;
    private EmojiconsFragment emojiconsFragment;
    EmojiconAutoMentionedTextView messageInput;
    private View chatControlLayout;
    private ImageButton emojiButton2;
    private TextView titleView;
    BrandingImageButton attachButton;
    private BrandingImageButton sendButton;
    ChatInputWidget chatInputWidget;
    private Button actionButton;
    private LinearLayout audioLayout;
    private ImageView micIcon;
    private TextView hintText;

    boolean hasPendingUpdates;
    private long lastClickTime = 0L;
    private ConversationModelDelegate conversationDelegate;
    private BinderPage selectedPage = null;
    private boolean isFront;
    long lastUpdateTime = 0L;
    public boolean listLoaded = false;
    private BinderFeed editingFeed = null;

    private View inputView;
    private View emptyView;
    private View overlayView;
    private View extraView;

    private ImageView imageView;
    private ProgressBar loadingProgress;
    private View emptyStateView;
    private View bottomDividerView;
    private View loadingView;

    private FlexibleRichTextView richTextView2;
    private AlertDialogFragment alertDialog;
    private LinearLayout inputBar;

    private boolean mentionListLoaded = false;
    private ParticipantListAdapter memberSource;
    private RelativeLayout toolbarLayout;
    private ChatConfig chatConfig;
    boolean isHoldTalking;
    private ChatItem recordingItem;
    private VoiceFeedHelper voiceFeedHelper;
    private boolean isKeyboardMode = false;
    SwipeRefreshLayout swipeRefreshLayout;
    EntityBase selectedEntity = null;
    Handler uiHandler = new UiHandler(this);

    private void initVoiceFeedHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    private void updateUnreadIndicator2() {
        if (chatListView == null || unreadBadgeLayout == null || chatAdapter == null) {
            Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
            return;
        }

        int index = chatAdapter.indexOfMarker();
        if (chatListView != null && index >= chatListView.getFirstVisiblePosition()
                && index <= chatListView.getLastVisiblePosition()) {
            unreadBadgeLayout.setVisibility(View.GONE);
        } else {
            int newCount = chatAdapter.countAfterMarker();
            if (newCount < 0) {
                newCount = 0;
            }
            if (newCount > 0) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                newMessagesLabel.setText(getString(R.string._New_Messages, newCount));
                newMessagesLabel.setTag(newCount);
            } else {
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showTransactionList(){
        Bundle arguments = new Bundle();
        String binderId2 = getBinderId3();
        arguments.putString("binderId", binderId2);
        com.belrazo.binder.ui.util.UIDevice.showAdaptiveUI(getContext(), Navigator
                .getActivity(8), TransListFragment.class, arguments);
    }

    private void showFileImportScreen() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class, super
                .getArguments());
    }

    private void showSettingsScreen() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignDocListFragment.class, super
                .getArguments());
    }

    private void hideFirstPanel() {
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(View.GONE);
        }
    }

    private void hideThirdPanel() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideSecondPanel() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private void hideSoftKeyboard() {
        messageInput.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }

    /**
     * update hint text for input text box according to the current input mode
     */
    private void updateInputHint() {
        switch (inputMode) {
            case 2:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_message);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    messageInput.setCompoundDrawablePadding(0);
                }
                break;
            case 1:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_a_silent_message_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
                }
                break;
            case 0:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Add_a_To_Do_item_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    messageInput.setCompoundDrawablePadding(UIDevice.dip2px(getActivity(), 4));
                }
                break;
        }
    }

    private void setSendNotificationOff2(boolean isSendNotificationOFF) {
        this.hasPendingState = isSendNotificationOFF;
        if (mPresenter != null) mPresenter.setSendNotificationOff(isSendNotificationOFF);
    }

    private void openUserProfile(ChatItem item) {
        if (item == null) return;
        BinderMember member = item.getData().getActor();
        if (member == null) return;

        if (mPresenter != null && mPresenter.handleUserProfile(member))
            return;

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page))
            return;

        Bundle args = new Bundle();
        EntityVO target = new EntityVO();
        target.setObjectId(member.getObjectId());
        target.setItemId(member.getId());
        args.putParcelable("vo", Parcels.wrap(target));

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                DefaultProfileFragment.class.getName(), args);
    }

    private void updateFileImportFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            }
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), getBinderId3(), false);
            Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
        } else {
            if (fileImportFragment == null) {
                fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), getBinderId3(), false);
                Bundle args = fileImportFragment.getArguments();
                args.putString("REQUEST_FROM", "CHAT");
                FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
            } else {
                fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
                if (fileImportFragment != null) {
                    fileImportFragment.setEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
                }
            }
        }
    }

    private void setupEmojiconsFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance(false);
            FragmentUtil.addFragmentById(
                    getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(
                    getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    private void initInputView(View view, Bundle savedInstanceState) {
        audioLayout = (LinearLayout) view.findViewById(R.id.layour_et_input);
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        messageInput.setAdapter(memberSource);
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence key) {
                if (memberSource != null) {
                    memberSource.setFilterString(key.toString());
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * updates the visibility of the send, voice and attach buttons and the input bar margins,
             * sends the typing indication and loads the mention list when "@" is typed.
             **/
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasInputText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    boolean showSendBtn = (hasInputText && editingFeed == null)
                            || (!isVoiceMessageAllowed() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!isVoiceMessageAllowed() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileAvailable());
                    sendButton.setVisibility(showSendBtn ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                    if (hasInputText || editingFeed != null || !isVoiceMessageAllowed()) {
                        llp.setMargins(0, 0, 0, 0);
                    } else {
                        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            llp.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
                        } else {
                            llp.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
                        }
                    }
                    inputBar.setLayoutParams(llp);
                }

                if (!hasInputText) {
                    // Reset the mentions list if the text is empty
                    mentionListLoaded = false;
                }

                if (emojiButton2 != null &&
                        (isVoiceMessageAllowed())) {
                    emojiButton2.setVisibility(hasInputText ? View.GONE : View.VISIBLE);
                }

                if (attachButton != null &&
                        (isAddFileAvailable())) {
                    attachButton.setVisibility(editingFeed == null && !hasInputText
                            ? View.VISIBLE : View.GONE);
                }

                long now = System.currentTimeMillis();
                if (now - 4000L > lastClickTime) {
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }

                // If the input text contains "@", fetch the mention list
                if (!mentionListLoaded && s.toString().contains("@") && mPresenter != null) {
                    mentionListLoaded = true;
                    mPresenter.reloadMentionList();
                }
                if (hintText != null) {
                    boolean hasText = !TextUtils.isEmpty(s.toString().trim());
                    hintText.setEnabled(hasText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (chatConfig != null && chatConfig.isUrlPreviewEnabled()) {
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessageDelayed(5, 1000L);
                } else {
                    if (uiHandler.hasMessages(5)) {
                        uiHandler.removeMessages(5);
                    }
                }
            }
        });

        messageInput.setOnFocusChangeListener(this);
        messageInput.setOnClickListener(this);
        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                if (inputMode == 0 &&
                        TextUtils.isEmpty(messageInput.getText().toString())) {
                    showFullView();
                }
            }
        });
        if (savedInstanceState != null) {
            boolean hasInput = savedInstanceState.getBoolean("ToolbarState");
            setupAddButton(view, hasInput);
        } else {
            setupAddButton(view, false);
        }
    }

}

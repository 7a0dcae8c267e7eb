package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.BinderFileDetailFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import app.chat.AudioRecorder;
import call.CallSession;
import app.meet.floating.FloatingMeetManager;
import app.binder.share.ChatItem;
import app.meet.flow.MeetFlowEditFragment;
import members.ParticipantListAdapter;

import ezvcard.VCard;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

/**
 * Fragment to display Chat view.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ImageView imageView;
    /**
     * Starts at 2, the same value showFullView sets. showFeedsOnly sets 0.
     */
    private int inputMode = 2;
    private View contentView;
    BrandingImageButton attachButton;
    private ImageButton imageButton;
    private LinearLayout addFilePanel;
    EmojiconAutoMentionedTextView messageInput;
    private FileImportFragment fileImportFragment;
    ListView chatListView;
    private TextView statusView;
    private Map cache = new HashMap<>();
    private Handler handler;

    private ChatItem selectedItem = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;

    private String editingText = null;

    private View dividerView;
    private View bottomDividerView;
    private FlexibleRichTextView richTextView;
    private FlexibleRichTextView richTextView2;

    private AlertDialogFragment alertDialog;

    ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    private LinearLayout emojiPanel;
    private CheckableImageButton emojiButton;
    private ChatItem recordingItem;

    /**
     * Set when recording starts.
     */
    boolean hasPendingUpdates;
    boolean recordRequested = false;

    ChatFeedAdapter chatAdapter;
    private View chatControlLayout;
    boolean isHoldTalking;
    private ParticipantListAdapter memberSource;

    private ConversationModelDelegate conversationDelegate;
    /**
     * Target that setListItems scrolls to when the list is replaced.
     */
    EntityBase currentEntity = null;
    private VoiceFeedHelper voiceFeedHelper;

    long lastUpdateTime = 0L;

    public boolean listLoaded = false;

    Handler uiHandler = new ChatMessageHandler(this);

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    @Override
    public void setListItems(boolean clearOld, List<BinderFeed> feeds) {
        if (chatAdapter != null) {
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                // The last accessed time is passed only while unread feeds exist. Otherwise 0 is
                // passed.
                long lastAccessedTime = userBinder.getUnreadFeedCount() > 0 ? userBinder.getLastAccessedTime() : 0;
                chatAdapter.setFeeds(feeds, lastAccessedTime);
            }
            ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }

        // The unread indicator is refreshed one second later rather than at once.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        // Scrolling to currentEntity happens only when the old list was replaced.
        if (clearOld) {
            scrollToFeed(currentEntity);
        }
        handleOpenInBinder();
        listLoaded = true;
        // The event is posted only after listLoaded is set, so receivers see the list as loaded.
        ActionEvent event = new ActionEvent(199);
        BusProvider.getInstance().post(event);

    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        // A null or empty list changes nothing.
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (BinderFeed feed : feeds) {
            // Feeds are matched by reference, not by id, so only the exact feed object created for
            // the pending recording triggers recording.
            boolean sameFeed = recordingItem != null && recordingItem.getFeed() == feed;
            if (sameFeed) {
                // when the recording feed has been created, start recording
                if (uiHandler != null) {
                    // This is posted rather than run inline, so isHoldTalking and recordRequested
                    // are read only when it runs. If the user let go or cancelled before then,
                    // recording does not start.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isHoldTalking || recordRequested) {
                                preStartRecording();
                            }
                        }
                    });
                }
                // Cleared at once so a later batch of added feeds cannot start the same recording
                // twice.
                recordingItem = null;
            }
        }

        chatAdapter.addFeeds(feeds);
        ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
        List<BinderMember> actorList = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            actorList.add(feed.getActor());
        }
        if (!actorList.isEmpty()) {
            // Message what=1 with arg1=1 carries the actors of added feeds. There is one entry per
            // feed, so the same member can appear more than once.
            Message msg = handler.obtainMessage(1, 1, 0, actorList);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        boolean updateList = false;
        for (BinderFeed feed : feeds) {
            // An open alert dialog tied to a feed is dismissed once the server copy of that object
            // and item arrives. Setting it to null stops later feeds in the batch from checking it
            // again.
            if (alertDialog != null && alertDialog.isAdded()) {
                Bundle bundle = alertDialog.getArguments();
                String objId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                if (feed.isServerFeed()
                        && feed.getObjectId().equals(objId)
                        && feed.getId().equals(itemId)) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
            // Local feeds with convert status 10 only update their row's progress bar in place.
            // Unless another feed in the batch needs it, they cause no full list refresh.
            if (!feed.isServerFeed() && feed.getConvertStatus() == 10) {
                updateList = updateList == true;
                updateUploadProgress(feed);
                continue;
            }
            updateList = true;
        }

        if (updateList) {
            ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Updates the progress bar of one uploading feed only when its row is on screen. Rows that are
     * off screen pick up progress when they are bound again.
     */
    public void updateUploadProgress(BinderFeed feed) {
        ProgressBar progressBar = null;

        if (chatListView == null) {
            return;
        }

        if (chatAdapter != null) {
            int position = chatAdapter.indexOfFeedId(feed.getId());
            if (position >= chatListView.getFirstVisiblePosition()
                    && position <= chatListView.getLastVisiblePosition()) {
                // Child views exist only for visible rows and are indexed from the first visible
                // one. For example, position 12 with first visible 10 gives child 2.
                View view = chatListView.getChildAt(position - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.sendProgress;
                }
            }
        }
        // ListView recycles rows, so the progress bar is checked against its tagged item. This
        // keeps another feed's progress from being drawn on a reused row.
        if (progressBar != null && ((ChatItem) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getTotalProgress());
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (BinderFeed feed : feeds) {
            // All feeds are removed first, and the list is then refreshed once.
            chatAdapter.removeFeed(feed);
        }
        ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    public void showFeedsOnly() {
        inputMode = 0;
        updateInputHint();
    }

    public void showFullView() {
        inputMode = 2;
        updateInputHint();
    }

    @Override
    public void updateTypingIndicator(BinderMember member, long chatTime) {
        // Typing by the current user is never shown.
        if (member == null || member.isMyself()) {
            return;
        }
        List<BinderMember> list = new ArrayList<>();
        list.add(member);
        // Same message code as for added feeds, but arg1=2 and the chat time travels in the
        // bundle.
        Message msg = handler.obtainMessage(1, 2, 0, list);
        Bundle bundle = new Bundle();
        bundle.putLong("chat_feed_timestamp", chatTime);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    public void toggleAttachButton() {
        if (attachButton != null) {
            attachButton.setSelected(!attachButton.isSelected());
        }
    }

    @Override
    public void refreshSendChatUI(boolean hasUnFinishedTask) {
        boolean b;
        if (chatConfig != null) {
            // The send controls are shown only when there is an unfinished task and, if a config
            // exists, writing is enabled.
            b = hasUnFinishedTask && chatConfig.isWriteableEnabled();
        } else {
            b = hasUnFinishedTask;
        }
        boolean hasExtTxt = false;
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        if (addFilePanel != null) {
            hasExtTxt = addFilePanel.getVisibility() == View.VISIBLE;
            // The add-file panel is only ever hidden here, never shown. The attach button's
            // selected state mirrors whether the panel was open before this call.
            if (hasExtTxt) {
                addFilePanel.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }
        if (attachButton != null) {
            attachButton.setEnabled(true);
            attachButton.setSelected(hasExtTxt);
        }
        // A selected feed is cleared whenever the send controls are hidden.
        if (!b) {
            clearSelectedFeed();
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(memberSource, members);
    }

    @Override
    public void reloadBots(List<BinderMember> members) {
        MentionedPeopleUtil.addBots(memberSource, members);
    }

    @Override
    public void startRecording(BinderFeed recordingFeed) {
        Log.d("chat_fragment", "startRecording");
        if (recordingFeed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }
        recordingItem = ChatItem.from(recordingFeed);
        if (recordingItem == null) {
            return;
        }

        hasPendingUpdates = true;

        // Any voice feed playback is stopped before recording begins.
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stopPlayback();
        }

        // Rotation is locked because a configuration change would recreate the activity during
        // recording.
        AndroidUtils.lockScreenRotation(true, getActivity());
        AudioRecorder.getInstance().start();
        // Reset before message 0 is sent to uiHandler.
        lastUpdateTime = 0L;
        uiHandler.sendEmptyMessage(0);

        if (isDefaultInputLayout()) {
            startBlinkAnimation();
        }
    }


    public boolean handleBackPressed() {
        // Back closes the attach panel first, then the emoji panel. Using performClick keeps the
        // panel and button state in step through the buttons' own listeners. It returns true only
        // when something was closed.
        if (addFilePanel != null && addFilePanel.getVisibility() == View.VISIBLE
                && attachButton != null && attachButton.isSelected()) {
            attachButton.performClick();
            return true;
        }
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE
                && emojiButton != null && emojiButton.isChecked()) {
            emojiButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 1 items get custom handling. The superclass is still called for every item,
        // and its result is returned.
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the flow editor only when the feed's flow has a UserBinder as its base object.
     * Otherwise it does nothing.
     */
    public void openFlowBinder(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObj = flow.getBaseObject();
        if (baseObj == null || !(baseObj instanceof UserBinder)) {
            return;
        }

        UserBinderVO binderVo = new UserBinderVO();
        binderVo.copyFrom((UserBinder) baseObj);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVo));
        // getUserBinder() is used without a null check here.
        bundle.putString("key_binder_id", getUserBinder().getObjectId());
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, MeetFlowEditFragment.class.getName(),
                bundle, MeetFlowEditFragment.TAG);
    }

    @Override
    public void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean bUploading) {
    }

    /**
     * Dispatches list item actions. Every branch that ends with break hides the soft keyboard
     * afterwards.
     */
    @Override
    public void onItemClick(ChatListViewAdapter.ItemAction action, ChatItem feed, View origin, Object param) {
        switch(action) {
            case AUDIO:
                playVoiceFeed(feed);
                break;
            case AVATAR:
                openUserProfile(feed);
                break;
            case AVATAR_LONG:
                onMemberAvatarLongClicked(feed, origin);
                break;
            case VIDEO:
                playFeedMedia(feed.getFeed());
                break;
            case PAGE:
                openPageFeed(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openPageFeed(feed.getFeed(), PageMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                openEmailAttachment(feed.getFeed(), (Integer) param);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailAttachment(feed.getFeed(), (Integer) param);
                break;
            case TODO:
                openTodo(param);
                break;
            case TODO_ACTIVITIES:
                openTodoActivities(param);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openNote(feed.getFeed());
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                showItemContextMenu(feed, origin);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // The binder comes from the "UserBinderVO" argument of this fragment.
                    UserBinderVO vo  = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                    conversationDelegate.addTeamMembers(vo.toUserBinder().getInnerBinder());
                }
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                showDescriptionEditor((String) param);
                break;
            case PLAY_MEET_RECORDING:
                String uri = feed.getFeed().getMeetRecordUrl();
                if (uri != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                } else {
                    Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            case JOIN_MEET:
                if (feed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, feed is null");
                    break;
                }
                BinderFeed originalFeed = feed.getFeed();
                if (originalFeed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, originalFeed is null");
                    break;
                }

                UserBinder meetData = originalFeed.getMeet();
                if (chatController != null
                        && chatController.getJoinMeetActionListener() != null) {
                    // Returning here instead of breaking skips the keyboard hiding at the end of
                    // this method. When the controller supplies a join-meet listener, that
                    // listener alone handles the click.
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meetData));
                    return;
                }

                // When running with the SDK user agent and no join listener is set, joining a meet
                // does nothing.
                String app = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
                if ("Belrazo SDK".equals(app)) {
                    return;
                }

                if (meetData != null) {
                    final String meetSessionKey = meetData.getSessionKey();
                    // A meet that is already running is brought to full screen instead of being
                    // joined again.
                    if (LiveMeetManager.isMeetRunning(meetSessionKey)) {
                        FloatingMeetManager.getInstance().switchToFullScreen();
                    } else {
                        // UC meets are joined as audio calls. Joining is refused during a system
                        // phone call or while another meet is in progress.
                        if (meetData.isUCMeet()) {
                            if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
                                Log.w("chat_fragment", "startOrJoinCall: in system phone call, cannot start/join call");
                                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), null);
                                return;
                            } else if (LiveMeetManager.isMeetInProgress()) {
                                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), null);
                                return;
                            } else {
                                showProgress();
                                final MeetImpl meetImpl = new MeetImpl(meetData);
                                LiveMeetManager.getInst().joinAudioCall(meetImpl, new ApiCallback() {

                                    public void onCallJoined(CallSession session) {
                                        Log.i("chat_fragment", "joinAudioCall: completed");
                                        hideProgress();
                                        MXAudioCallManager.getInstance().setCallSession(session);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("call_peer_user", new UserImpl(meetData.getOwner()));
                                        Navigator.navigateToAudioCall(getContext(),
                                                (Meet) meetImpl, bundle);
                                    }

                                    @Override
                                    public void onError(int reason, String message) {
                                        Log.e("chat_fragment", "joinAudioCall: errorCode={}, errorMsg={}", reason, message);
                                        hideProgress();
                                    }

                                    @Override
                                    public void onCompleted(Object o) {
                                        // The completed result is cast to CallSession and handed
                                        // to onCallJoined, which then opens the audio call screen.
                                        onCallJoined((CallSession) o);
                                    }
                                });
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            // Opens the join screen with meet type 2, the meet id prefilled from
                            // the session key and id editing turned off.
                            bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                            bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                            bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meetData.getSessionKey());
                            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                                    MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
                        }
                    }
                }
                break;
            case CANCEL_UPLOADING:
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getFeed());
                break;
            case MXBUTTON:
                if (feed == null) {
                    break;
                }
                Log.e("chat_fragment", "MxButton:" + origin.getTag(R.id.tag_key_1)+" -- "+origin.getTag(R.id.tag_key_2));
                // Button data is read from view tags 1 to 4: type, name, value and data.
                String type = (String) origin.getTag(R.id.tag_key_1);
                String name = (String) origin.getTag(R.id.tag_key_2);
                String value = (String) origin.getTag(R.id.tag_key_3);
                String data = (String) origin.getTag(R.id.tag_key_4);

                // The button type selects the presenter call. The "callback" type does nothing.
                if ("bot_account_link".equals(type)) {
                    if (mPresenter != null) {
                        mPresenter.createWebAppToken(feed.getFeed());
                    }
                } else if ("bot_postback".equals(type)) {
                    if (mPresenter != null) {
                        mPresenter.botPostBack(feed.getFeed(), value, name, data, ApplicationDelegate.getInstance().getDomainUrl());
                    }
                } else if ("callback".equals(type)) {

                }
                break;

            case SIGN:
                SignatureFile originalSignatureFile = feed.getFeed().getOriginalSignatureFile();
                // A deleted signature file returns early, so the keyboard is not hidden.
                if (originalSignatureFile.isDeleted()) {
                    return;
                }
                BinderObject binderObject = feed.getFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, originalSignatureFile, false);
                break;
            case FLOW:
                openFlowDetail(feed, false);
                break;
            case FLOW_ATTACHMENT:
                openFlowAttachment(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoAttachment(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFlowBaseObjectPage(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;

            case SHOW_CONTACT_DETAILS:
                BinderFile contactFile = feed.getFeed().getFile();
                if (contactFile != null) {
                    Bundle args = new Bundle();
                    BinderFileVO fileVo = new BinderFileVO();
                    fileVo.copyFrom(contactFile);
                    args.putParcelable("BinderFileVO", Parcels.wrap(fileVo));
                    UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, BinderFileDetailFragment.class.getName(), args);
                }
                break;
            case SAVE_CONTACT:
                // The contact card is read from the clicked view's second tag.
                VCard vCard = (VCard) origin.getTag(R.id.tag_key_2);
                ContactFileUtil.saveContact(getActivity(), vCard);
                break;
            case INITIATE_AUDIO_CALL:
                // The missed-call partner is the owner of the feed's meet. A controller listener
                // takes precedence over the dial dialog.
                BinderMember partner = feed.getFeed().getMeet().getOwner();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(origin, new UserImpl(partner));
                } else {
                    String _app = ApplicationDelegate.getInstance()
                            .getBizServerFactory()
                            .getProvider()
                            .getUserAgent();
                    // Unlike JOIN_MEET, this uses break, so the keyboard is still hidden for SDK
                    // clients.
                    if ("Belrazo SDK".equals(_app)) {
                        break;
                    }
                    showDialMissedCallDialog(partner);
                }
                break;
            default:
                break;
        }
        // hide keyboard on any item click
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }

}

package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.emoji.emoji.Emojicon;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import app.chat.BinderChatPresenter;
import app.chat.EditDescriptionDialog;
import app.flow.checklist.AudioPlayerView;
import app.share.ShareManager;
import app.binder.share.ChatItem;
import members.ParticipantListAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView,
        View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "chat_fragment";

    // Constants

    private static final String KEY_OUT_TOOLBAR_STATE = "ToolbarState";
    private static final String KEY_OUT_CHAT_CONTROL_MODE = "chat_option";
    private static final String KEY_IN_CHAT_VO = "UserBinderVO";
    private static final String KEY_IN_FLOW_VO = "BinderFlowVO";
    private static final String KEY_IN_FEED_VO = "BinderFeedVO";
    private static final String KEY_IN_TODO_VO = "BinderTodoVO";
    private static int PAGE_SIZE = 20;

    EmojiconAutoMentionedTextView messageInput;

    ListView chatListView;
    private ImageView imageView;
    private BrandingImageButton sendButton;
    BrandingImageButton attachButton;
    private TextView titleView;

    private ImageButton emojiButton2;

    private LinearLayout addFilePanel;

    ChatControllerImpl chatController;
    ChatFeedAdapter chatAdapter;
    private ParticipantListAdapter memberSource;

    private ConversationModelDelegate conversationDelegate;

    boolean hasPendingUpdates;

    Handler uiHandler = new ChatMessageHandler(this);

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    /**
     * 2 is the default input mode. onCreate uses the same value when no state was saved.
     */
    private int inputMode = 2;
    private View emptyView;
    private View inputView;
    private boolean isFront;


    /**
     * Opens the resource behind a feed's flow. A null feed, flow or resource does nothing. Deleted
     * pages and deleted signature files are ignored.
     */
    private void openFeedResource(BinderFeed feed, PageMode mode) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase resource = flow.getBaseObject();
        if (resource == null) {
            return;
        }

        if (resource instanceof BinderPage) {
            BinderPage page = (BinderPage) resource;
            if (!page.isDeleted()) {
                openPage(feed, mode, page);
            }
        } else if (resource instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) resource;
            if (file.isDeleted()) {
                return;
            }
            BinderObject binderObject = feed.getBinderObject();
            Navigator.navigateToViewSignAtFile(getContext(), binderObject, file, false);
        } else if (resource instanceof BinderFile) {
            openFile(feed, mode, (BinderFile) resource);
        }
    }

    /**
     * Opens only the first openable file of the flow reference. Deleted pages are skipped, and the
     * first BinderFile ends the search.
     */
    private void openFlowResource(BinderFeed feed, PageMode mode) {
        if (feed == null) {
            return;
        }

        FlowReference reference = feed.getFlowReference();
        if (reference == null) {
            return;
        }
        if (reference.isDeleted()) {
            return;
        }

        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }

        for (EntityBase entity : files) {
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                if (page != null && !page.isDeleted()) {
                    openPage(feed, mode, page);
                    break;
                }
            } else if (entity instanceof BinderFile) {
                openFile(feed, mode, (BinderFile) entity);
                break;
            }
        }
    }

    private void openTodoResource(BinderFeed feed, PageMode mode) {
        if (feed == null) {
            return;
        }
        BinderReference reference = feed.getTodoReference();
        if (reference == null) {
            return;
        }
        if (reference.isDeleted()) {
            return;
        }

        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }

        for (EntityBase entity : files) {
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                if (page != null && !page.isDeleted()) {
                    openPage(feed, mode, page);
                    break;
                }
            } else if (entity instanceof BinderFile) {
                openFile(feed, mode, (BinderFile) entity);
                break;
            }
        }
    }

    /**
     * The feed is copied into a BinderFeedVO and placed in the dialog extras, so the Delete
     * callback on this fragment can tell which feed to remove.
     */
    private void showDeleteCommentDialog2(BinderFeed f) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle data = new Bundle();
        BinderFeedVO feed = new BinderFeedVO();
        feed.copyFrom(f);
        data.putParcelable("BinderFeedVO", Parcels.wrap(feed));
        builder.setExtras(data);
        super.showDialog(builder.create(), "tag_delete_position_comment");
    }


    /**
     * Returns the input layout of the chat config, or the default one when there is no config.
     */
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout style = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            style = chatConfig.getInputLayout();
        }
        return style;
    }

    /**
     * Whether default input style.
     */
    final boolean isDefaultInputLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    private void showAddToDoDialog(final BinderFeed b) {
        if (b == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText input = customLayout.findViewById(R.id.editText);
        builder.setView(customLayout);

        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), input);
                String m = input.getText().toString();
                if (!TextUtils.isEmpty(m) && mPresenter != null) {
                    mPresenter.addToDoWithFeedResource(b, m, MentionedPeopleUtil.getMentionedUserIds(m, memberSource.getOriginalValues()));
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), input);
            }
        });
        Dialog dialog = builder.create();
        // The soft keyboard is requested as soon as the dialog shows. Both buttons hide it again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private float downX, downY;
    private boolean contextMenuDisabled;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The flag is cleared on both ACTION_DOWN and ACTION_UP, so a drag only suppresses the
        // context menu for the gesture it happened in.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            downX = motionEvent.getX();
            downY = motionEvent.getY();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!contextMenuDisabled) {
                // Moving past the threshold turns the touch into a drag
                float offsetX = Math.abs(motionEvent.getX() - downX);
                float offsetY = Math.abs(motionEvent.getY() - downY);
                // Movement beyond PAGE_SIZE (20) pixels on either axis counts as a drag. For
                // example, a finger that goes down at x=100 and moves to x=121 disables the
                // context menu, while one that stops at x=120 does not.
                if (offsetX > PAGE_SIZE || offsetY > PAGE_SIZE) {
                    contextMenuDisabled = true;
                }
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
        // The event is always passed on to the view, so this listener never consumes touches by
        // itself.
        return view.onTouchEvent(motionEvent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (messageInput != null) {
            EmojiconsFragment.input(messageInput, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (messageInput != null) {
            EmojiconsFragment.backspace(messageInput);
        }
    }

    public void setConversationDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        conversationDelegate = delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (attachButton != null) {
            // The toolbar state is only saved when the attach button exists, that is, after the
            // view has been created.
            outState.putBoolean(KEY_OUT_TOOLBAR_STATE, attachButton.isSelected());
        }
        outState.putInt(KEY_OUT_CHAT_CONTROL_MODE, inputMode);
        super.onSaveInstanceState(outState);
    }

    private ChatConfig chatConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        // The arguments must contain KEY_IN_CHAT_VO, because the unwrapped value is used without a
        // null check.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable(KEY_IN_CHAT_VO));
        mPresenter = new BinderChatPresenter();
        mPresenter.initialize(vo.toUserBinder());

        BusProvider.getInstance().register(this);
        isFront = false;

        if (savedInstanceState != null) {
            // This restores the mode saved in onSaveInstanceState. It falls back to 2, the same
            // default as the field.
            inputMode = savedInstanceState.getInt(KEY_OUT_CHAT_CONTROL_MODE, 2);
        } else {
            inputMode = 2;
        }

        memberSource = new ParticipantListAdapter(getActivity(), new ArrayList<>());
        // The chat controller is looked up by binder id and may be absent. In that case chatConfig
        // stays null and getInputLayout returns the default style.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId3(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        if (getArguments().containsKey(KEY_IN_FEED_VO)) {
            BinderFeedVO feedVO = Parcels.unwrap(getArguments().getParcelable(KEY_IN_FEED_VO));
            currentEntity = feedVO.toBinderFeed();
        } else if (getArguments().containsKey(KEY_IN_FLOW_VO)) {
            BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable(KEY_IN_FLOW_VO));
            currentEntity = flowVO.toBinderFlow();
        } else if (getArguments().containsKey(KEY_IN_TODO_VO)) {
            BinderTodoVO todoVO = Parcels.unwrap(getArguments().getParcelable(KEY_IN_TODO_VO));
            currentEntity = todoVO.toBinderTodo();
        }

        Log.d(TAG, "onCreate() done");
    }

    private VoiceFeedHelper voiceFeedHelper;

    EntityBase currentEntity = null;


    @Override
    public void onPlayStateChanged(final ChatItem item) {
        AudioPlayerView ap = null;
        if (chatListView != null && chatAdapter != null) {
            final int index = chatAdapter.indexOfFeedId(item.getFeed().getId());
            if (index >= chatListView.getFirstVisiblePosition() && index <= chatListView.getLastVisiblePosition()) {
                // List positions are turned into child indexes by subtracting the first visible
                // position. For example, with first visible 10 and feed index 12, the child is at
                // 2. Items outside the visible range are never looked up.
                View v = chatListView.getChildAt(index - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) v.getTag(R.id.tag_key_2);
                ap = vh.ownerHolder;
            }
        }

        if (ap != null) {
            // Rows are recycled, so the player is only updated when its row still holds this exact
            // item.
            if (ap.itemView.getTag() == item) {
                ap.updateState(item);
            }
        }
    }

    @Override
    public void onPlayCompleted(final ChatItem feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        onVoiceFeedEnded(feed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate creates a fresh presenter each time. A description editor restored by the
        // fragment manager has to be given the new one.
        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (fragment instanceof EditDescriptionDialog) {
            ((EditDescriptionDialog) fragment).setPresenter(mPresenter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPresenter != null) {
            mPresenter.setFront(false);
        }

        if (voiceFeedHelper != null) {
            // The voice session is only ended on pause while the screen is on.
            if (voiceFeedHelper.isScreenOn()) {
                endVoiceSession();
            }
        }

        // Pending updates mean a recording is in progress. It is discarded, and queued messages
        // with what=0 are removed so they cannot run after the pause.
        if (hasPendingUpdates) {
            discardRecording();
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleAddFilePanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        // The fragment unregisters from the bus first, so it gets no events while the rest is torn
        // down.
        BusProvider.getInstance().unregister(this);

        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.clearNotificationListener();
            chatAdapter.release();
            chatAdapter = null;
        }

        currentEntity = null;
        ShareManager.getInstance().cancel();

        if (voiceFeedHelper != null) {
            voiceFeedHelper.release();
            voiceFeedHelper = null;
        }

        // This cleanup is guarded by the fragment's own lock. Passing null removes every callback
        // and message on the handler.
        synchronized (this) {
            // Handler
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Cache
            if (cache != null) {
                cache.clear();
            }
        }

        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Unread messages are cleared before the view is destroyed. The draft is saved after
            // the messages with what=2 are removed.
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.removeMessages(2);
        }
        saveDraft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);


        // set load more
        emptyView = inflater.inflate(R.layout.mx_chat_load_more, null);
        inputView = emptyView.findViewById(R.id.progress_load_more);

        return mRootView;
    }

    private Map cache = new HashMap<String, Object>();
    private Handler handler;
    private ChatItem selectedItem = null;
    private FlexibleRichTextView richTextView;
    private AlertDialogFragment alertDialog;

}

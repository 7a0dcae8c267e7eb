package com.belrazo.binder.ui.chat;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import app.binder.share.ChatItem;

/**
 * Chat screen: hosts the message list, the text and voice input bar, the emoji and attach panels,
 * the typing indicator and three notification banners. Views are bound in onViewCreated, and the
 * presenter is told last so every view exists before it calls back.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    ChatMessageHandler uiHandler = new ChatMessageHandler(this);

    SwipeRefreshLayout refreshLayout;
    EmojiconAutoMentionedTextView messageInput;
    ListView chatListView;
    ChatFeedAdapter chatAdapter;
    BrandingImageButton attachButton;
    LinearLayout unreadBadgeLayout;
    private TextView statusView;
    private TextView dateText;
    private LinearLayout headerLayout;
    private View emptyView;
    private View inputView;
    private RelativeLayout holdVoiceRecordLayout;
    private Handler handler;
    private TextView newMessagesLabel;
    private BrandingImageButton sendButton;
    private CheckableImageButton emojiButton;
    private LinearLayout emojiPanel;
    private View emptyStateView;
    boolean hasPendingUpdates;
    private LinearLayout addFilePanel;
    private View chatControlLayout;

    private FlexibleRichTextView commentTextView;
    private FlexibleRichTextView richTextView;
    private FlexibleRichTextView richTextView2;

    private TextView hintText;
    private ImageView micIcon;
    private ProgressBar loadingProgress;

    boolean isHoldTalking;
    private View bottomDividerView;
    private View loadingView;
    private LinearLayout chatFragmentLayout;
    private ImageView closeInviteNotificationButton;
    private ImageView closeDocNotificationButton;
    private ImageView closeImage;
    private View extraView;
    private RelativeLayout toolbarLayout;
    private LinearLayout inputBar;
    private View overlayView;
    private Button actionButton;
    TextView recordTimer;
    private ImageView imageView;
    private ChatConfig chatConfig;
    private TextView titleView;
    private ChatItem recordingItem;
    private int inputMode = 2;
    private boolean isToggled = false;
    // typing members mapped to the time their typing was reported
    private Map cache = new HashMap<>();
    private long timestamp = 0L;
    private BinderPage binderPage = null;
    private BinderFeed editingFeed = null;
    private String editingText = null;
    com.belrazo.binder.ui.widget.ChatInputWidget chatInputWidget;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A color of 0 in the config is treated as unset and keeps the layout's background.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        ViewStub inputViewStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        // The classic layout inflates the classic input bar. Every other layout uses the default
        // bar. The chosen layout must contain every id looked up below.
        int viewResId = ChatConfig.InputLayout.STYLE_CLASSIC == this.getInputLayout() ?
                R.layout.layout_chat_input_style_classic : R.layout.layout_chat_input_default_style;
        inputViewStub.setLayoutResource(viewResId);
        View inputView = inputViewStub.inflate();
        toolbarLayout = (RelativeLayout) inputView.findViewById(R.id.layout_voice_record);
        inputBar = (LinearLayout) inputView.findViewById(R.id.layout_send_text);
        chatControlLayout = inputView.findViewById(R.id.layout_chat_control);
        chatControlLayout.setVisibility(View.GONE);
        overlayView = inputView.findViewById(R.id.layout_edit_chat);
        overlayView.setVisibility(View.GONE);
        View cancelView = inputView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        hintText = (TextView) inputView.findViewById(R.id.tv_save);
        hintText.setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        chatListView.setOnTouchListener(this);

        // Glide is cleared for recycled rows, so an image from an earlier row is not shown on
        // reuse and can load again when the row returns.
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag();
                // Clear the recycling view so that the imageview can be reloaded when it is
                // shown again
                if (holder != null && holder.meetImage != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.meetImage);
                }
            }
        });
        chatListView.setHeaderDividersEnabled(false);
        chatListView.addFooterView(ChatFragment.this.emptyView);
        ChatFragment.this.inputView.setVisibility(View.GONE);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A finger drag closes the keyboard, the attach panel and the emoji panel. Panels
                // are closed through performClick so their own toggle logic runs.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftKeyboard();
                    if ((attachButton != null) && (attachButton.isSelected())) {
                        attachButton.performClick();
                    }

                    dateText.setVisibility(View.VISIBLE);

                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When the list settles, the unread badge is hidden once the unread marker's
                    // position is within the visible range. The badge stays if the marker is off
                    // screen.
                    if (chatAdapter != null) {
                        int posMarker = chatAdapter.indexOfMarker();
                        boolean isMarkerVisible = false;
                        if (chatListView != null && posMarker >= chatListView.getFirstVisiblePosition() && posMarker <= chatListView.getLastVisiblePosition()) {
                            isMarkerVisible = true;
                        }

                        if (unreadBadgeLayout != null && isMarkerVisible) {
                            unreadBadgeLayout.setVisibility(View.GONE);
                        }
                    }

                    // dismiss the date separator
                    dateText.setVisibility(View.GONE);
                }

                // Runs on every scroll-state change, so the floating date always shows the
                // creation date of the feed at the first visible position.
                int pos = chatListView.getFirstVisiblePosition();
                ChatItem chatItem = (ChatItem) chatAdapter.getItem(pos);
                BinderFeed feed = chatItem.getFeed();
                long createdTime = feed.getCreatedTime();
                String s = DateFormatUtil.formatDate(createdTime);
                dateText.setText(s);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        chatListView.setDivider(null);

        chatAdapter = new ChatFeedAdapter(ApplicationDelegate.getInstance().getApplication(), mPresenter);
        chatAdapter.setNotificationListener(this);
        chatListView.setAdapter(chatAdapter);
        ChatFragment.this.chatListView.setOnCreateContextMenuListener(contextMenuListener);
        this.addFilePanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        this.emojiPanel = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        this.emojiButton = (CheckableImageButton) inputView.findViewById(R.id.iv_emoji);
        // A non-null chat config always overrides the feature flag for emoji.
        boolean isEmojiEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            isEmojiEnabled = chatConfig.isEmojiEnabled();
        }
        if (isEmojiEnabled) {
            ChatFragment.this.emojiButton.setVisibility(View.VISIBLE);
        }
        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });
        updateFileImportFragment(savedInstanceState);
        setupEmojiconsFragment(savedInstanceState);
        initInputView(inputView, savedInstanceState);
        hasPendingUpdates = false;
        recordingItem = null;
        if (AndroidUtils.isPhone(getActivity())) {
            this.loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }

        final CheckBox showHideChatView = (CheckBox) view.findViewById(R.id.show_chat);
        final CheckBox boxRef = showHideChatView;
        showHideChatView.setVisibility(View.GONE);
        showHideChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boxRef.isChecked()) {
                    setChatMode();
                } else {
                    setNoneMode();
                }
            }
        });

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The pull-to-refresh gesture is handed off to uiHandler as message 2.
                uiHandler.sendEmptyMessage(2);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        this.sendButton = (BrandingImageButton) inputView.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage(false);
            }
        });
        if (!isVoiceMessageAllowed()) {
            // False only for the classic layout when adding files is available. Whenever the voice
            // button is not allowed, the bar's margins are zeroed.
            boolean allowAddFile = getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileAvailable());
            if (allowAddFile) {
                this.sendButton.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
        setupVoiceButton(inputView, true);
        this.updateInputHint();
        // The draft is restored only when there is no saved state.
        if (savedInstanceState == null) {
            restoreDraft();
        }
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        unreadBadgeLayout = layout;
        // The badge background must be a GradientDrawable in the layout, or this cast throws. It
        // is tinted with the org branding color only when bubble branding is enabled.
        GradientDrawable shape = (GradientDrawable) layout.getBackground();
        int color;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)) {
            color = OrgBranding.getInstance().getBrandingColor();
        } else {
            color = ApplicationDelegate.getColor(R.color.def_primary_color);
        }
        shape.setColor(color);

        newMessagesLabel = (TextView) view.findViewById(R.id.unread_badge);
        layout.setOnClickListener(new ScrollToUnreadClickListener(this));

        // Padding the bottom line to avoid the chat list item is blocked by the
        // watermark icon
        chatListView.setPadding(0, 0, 0, 48);
        // Show the watermark for the SDK user agent unless the logo is hidden
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent()) && !Branding.getInstance().shouldHideBelrazoLogo()) {
            // The watermark resource must be a bitmap for this cast. Padding becomes bitmap height
            // plus item margin, e.g. a 60 px icon with a 16 px margin gives 76 px.
            BitmapDrawable chatBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int watermarkIconHeight = chatBackground.getBitmap().getHeight();
            int fmargin = getResources().getDimensionPixelSize(R.dimen.list_item_margin);
            micIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            micIcon.setVisibility(View.VISIBLE);
            chatListView.setPadding(0, 0, 0, watermarkIconHeight + fmargin);
        }
        chatListView.addOnLayoutChangeListener(new ChatLayoutChangeListener(this));
        headerLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        statusView = (TextView) view.findViewById(R.id.typing_indicator_text);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        @SuppressWarnings("unchecked")
                        List<BinderMember> users = (ArrayList<BinderMember>) msg.obj;
                        Bundle data = msg.getData();
                        long chatFeedTimestamp = System.currentTimeMillis();
                        if (data != null && data.containsKey("chat_feed_timestamp")) {
                            chatFeedTimestamp = data.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        boolean showTypingIndicator = false;
                        // Only arg1 == 2 counts as a typing report. Any other value still removes
                        // the member's record below and does not re-add it, so that member drops
                        // out of the indicator.
                        if (msg.arg1 == 2) {
                            showTypingIndicator = true;
                        }
                        for (BinderMember member : users) {
                            if (member != null && !member.isTeam()) {
                                BinderMember user = member;
                                boolean isShowTypingIndicator = showTypingIndicator;
                                // The typing map is also cleared by message 2. Every read and
                                // write on it happens under this lock.
                                synchronized (ChatFragment.this)// assure mutually exclusive from other cache write/read operations
                                {
                                    // A fresh report cancels the pending auto-hide. A new one is
                                    // posted further down once the text is updated.
                                    if (isShowTypingIndicator) {
                                        // remove the reset msg if any
                                        handler.removeMessages(2);
                                    }

                                    // Removing from the map while iterating its key set would
                                    // throw ConcurrentModificationException on the next step, so
                                    // the loop stops after the first removal. Each member
                                    // processed purges at most one entry, either its own old
                                    // record or a single expired one.
                                    for (BinderMember key : (Set<BinderMember>) cache.keySet()) {
                                        // drop this user's old record, or one other record older than 7 seconds
                                        if (user.equals(key) || System.currentTimeMillis() - (Long) cache.get(key) > 7000L) {
                                            cache.remove(key); // remove records with expired timestamp
                                            break;
                                        }
                                    }
                                    // A member is re-added only on a typing report, so the map
                                    // holds one entry per member currently shown as typing.
                                    if (isShowTypingIndicator) {
                                        // update the timestamp by the feed timestamp
                                        cache.put(user, chatFeedTimestamp);
                                    }
                                }
                            }
                        }
                        // At most two names are joined. The map's iteration order is unspecified,
                        // so which two members are named is not fixed. With three typers the text
                        // gets two names and uses the "and others" string chosen below.
                        int showMeTypers = 0;
                        int iCount = 0;
                        String displayNames = "";
                        if (cache.keySet().size() == 1) {
                            showMeTypers = 1;
                        } else if (cache.keySet().size() >= 2) {
                            showMeTypers = 2;
                        }
                        Object[] usersToShow = cache.keySet().toArray();

                        String name = "";
                        switch (showMeTypers) {

                            case 2:
                                for (Object obj : usersToShow) {
                                    BinderMember user = (BinderMember) obj;
                                    if (iCount != 2) {
                                        if (iCount != 0) {
                                            displayNames += ", ";
                                        }

                                        name = UserNameUtil.getActorFullName(user);
                                        if (!TextUtils.isEmpty(name)) {
                                            displayNames += name;
                                        }
                                        iCount++;
                                    } else {
                                        break;
                                    }

                                }
                                break;

                            case 1:

                                name = UserNameUtil.getActorFullName((BinderMember) usersToShow[0]);
                                if (!TextUtils.isEmpty(name)) {
                                    displayNames += name;
                                }
                                break;
                        }

                        // Nothing left to show, including when every name came back empty. Any
                        // queued hide is dropped and one is posted at once, so exactly one hide
                        // runs.
                        if ((cache.keySet().size() == 0) || TextUtils.isEmpty(displayNames)) {
                            // nobody to show: hide the typing indicator
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                            return;
                        } else {
                            String mpPeopleString;
                            // The wording follows the number of typers, not the number of names
                            // printed: 1 uses is_typing, 2 uses are_typing, 3 or more uses
                            // and_others_are_typing.
                            switch (cache.keySet().size()) {

                                case 1:
                                    mpPeopleString = ApplicationDelegate.getString(R.string.is_typing, displayNames);
                                    break;

                                case 2:
                                    mpPeopleString = ApplicationDelegate.getString(R.string.are_typing, displayNames);
                                    break;

                                default:
                                    mpPeopleString = ApplicationDelegate.getString(R.string.and_others_are_typing, displayNames);
                                    break;

                            }
                            if (statusView != null) {
                                statusView.setText(mpPeopleString);
                            }

                            if (headerLayout != null) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                            // Auto-hide after the same 7 seconds used for expiry, so the indicator
                            // does not outlive silent typers. Later reports push this back.
                            if (showTypingIndicator) {
                                handler.sendEmptyMessageDelayed(2, 7000L);
                            }
                        }
                        break;
                    // Hiding clears the whole map, so the next report starts from an empty set of
                    // typers.
                    case 2:
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.GONE);
                        }

                        if (cache != null) {
                            synchronized (ChatFragment.this) {//assure mutually exclusive from other cache read/write operations
                                cache.clear();
                            }
                        }
                        break;

                }
                super.handleMessage(msg);

            }
        };

        this.bottomDividerView = view.findViewById(R.id.pending_invites_holder);
        bottomDividerView.setOnClickListener(this);
        this.emptyStateView = view.findViewById(R.id.pending_documents_holder);
        emptyStateView.setOnClickListener(this);
        loadingView = view.findViewById(R.id.transaction_holder);
        loadingView.setOnClickListener(this);

        this.commentTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        commentTextView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onRootViewClick(View v) {
                showFileImportScreen();
            }

            @Override
            public void onImgClick(ImageView v) {
            }


            @Override
            public void onQuoteButtonClick(View v, boolean isShown) {
            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onMxButtonClick(View v) {
            }

            @Override
            public boolean onRootViewLongClick(View v) {
                return false;
            }
        });

        this.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        richTextView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onRootViewClick(View v) {
                showSettingsScreen();
            }

            @Override
            public void onImgClick(ImageView v) {
            }

            @Override
            public void onQuoteButtonClick(View v, boolean isShown) {

            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onMxButtonClick(View v) {
            }

            @Override
            public boolean onRootViewLongClick(View v) {
                return false;
            }

        });

        this.richTextView2 = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        richTextView2.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onRootViewClick(View v) {
                showTransactionList();
            }

            @Override
            public void onImgClick(ImageView v) {
            }

            @Override
            public void onQuoteButtonClick(View v, boolean isShown) {

            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onMxButtonClick(View v) {
            }

            @Override
            public boolean onRootViewLongClick(View v) {
                return false;
            }

        });

        this.closeInviteNotificationButton = (ImageView) view.findViewById(R.id.btn_close_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            this.closeInviteNotificationButton.setVisibility(View.VISIBLE);
            this.closeInviteNotificationButton.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE, so the banner keeps the close button's space when it is
            // disabled.
            this.closeInviteNotificationButton.setVisibility(View.INVISIBLE);
        }
        this.closeDocNotificationButton = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            this.closeDocNotificationButton.setVisibility(View.VISIBLE);
            this.closeDocNotificationButton.setOnClickListener(this);
        } else {
            this.closeDocNotificationButton.setVisibility(View.INVISIBLE);
        }
        this.closeImage = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            this.closeImage.setVisibility(View.VISIBLE);
            this.closeImage.setOnClickListener(this);
        } else {
            this.closeImage.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) inputView.findViewById(R.id.tv_voice_record_hold_info);
        recordTimer = (TextView) inputView.findViewById(R.id.tv_record_timer);
        holdVoiceRecordLayout = (RelativeLayout) inputView.findViewById(R.id.layout_voice_record);
        imageView = (ImageView) inputView.findViewById(R.id.iv_record_indicator);
        this.dateText = (TextView) view.findViewById(R.id.tv_date);
        this.dateText.setVisibility(View.GONE);
        extraView = inputView.findViewById(R.id.input_text_layout);
        actionButton = (Button) inputView.findViewById(R.id.btn_hold_talk);
        chatInputWidget = com.belrazo.binder.ui.widget.ChatInputWidget.create(getActivity());
        if (actionButton != null) {
            actionButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A new recording starts only while hasPendingUpdates is false. If the record
                    // permission check fails, nothing about the button changes.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !hasPendingUpdates) {
                        if (!checkRecordPermission()) {
                            return false;
                        }
                        chatInputWidget.show();
                        actionButton.setText(R.string.Slide_up_to_cancel);
                        actionButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        actionButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        isHoldTalking = true;
                        preStartRecording();

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        chatInputWidget.dismiss();
                        actionButton.setText(R.string.Hold_to_Talk);
                        actionButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        actionButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        // The button look is reset on every release or cancel. Stopping or
                        // discarding happens only when hasPendingUpdates is set. Returning false
                        // leaves the button's own touch handling in place.
                        if (!hasPendingUpdates) {
                            return false;
                        }
                        isHoldTalking = false;
                        // released above the button: cancel
                        if (event.getY() < 0) {
                            discardRecording();
                        } else {
                            // released on the button: finish
                            stopRecording();
                        }
                    }
                    return false;
                }

            });
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            clearSelectedFeed();
        } else if (id == R.id.tv_save) {
            // Saving an edit with only whitespace does nothing. Saving unchanged text just leaves
            // edit mode.
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                return;
            }
            if (messageInput != null && StringUtils.equals(messageInput.getText().toString(), editingText)) {
                clearSelectedFeed();
                return;
            }
            sendMessage(true);
            setRecordingMode(false);
            if (chatAdapter != null) {
                // Scrolls to the edited feed before editingFeed is cleared, which is what the
                // scroll needs.
                chatAdapter.scrollToFeed(editingFeed);
            }
            editingFeed = null;
            editingText = null;
        } else if (id == R.id.btn_close_notification) {
            hideFirstPanel();
        } else if (id == R.id.pending_invites_holder) {
            showFileImportScreen();
        } else if (id == R.id.btn_close_doc_notification) {
            hideSecondPanel();
        } else if (id == R.id.pending_documents_holder) {
            showSettingsScreen();
        } else if (id == R.id.et_input) {
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }
            if (attachButton.isSelected()) {
                attachButton.setSelected(false);
                addFilePanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideThirdPanel();

        } else if (id == R.id.transaction_holder) {
            showTransactionList();
        }
    }
}

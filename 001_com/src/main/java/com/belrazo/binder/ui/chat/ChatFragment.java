/*
 * Runs one binder's chat screen as the view half of an MVP pair. The presenter created in onCreate
 * pushes feeds, members, privileges and banner counts through the ChatView callbacks, and
 * ChatFeedAdapter renders them in chatListView. User gestures go back to the presenter as create,
 * edit, delete, share, copy and download requests. Long-press menus are built per item type in
 * contextMenuListener and answered by numeric id in handleContextMenuItem; destructive choices
 * pass through AlertDialogFragment dialogs whose tag and objectId/itemId extras onClickPositive
 * reads back. Voice messages move through preStartRecording, startRecording, then stopRecording or
 * discardRecording, sharing the hasPendingUpdates, isHoldTalking, flagA and flagB flags.
 */
package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import app.binder.share.ChatItem;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ChatInputWidget;
import app.profile.DefaultProfileFragment;
import app.signing.SignDocListFragment;
import app.chat.MemberRequestsFragment;
import members.ParticipantListAdapter;
import org.parceler.Parcels;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.core.view.GestureDetectorCompat;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.widget.FteBubble;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import com.google.gson.Gson;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import java.io.FileInputStream;
import app.chat.AudioRecorder;
import app.binder.share.AudioState;
import org.apache.commons.lang3.StringUtils;
import android.text.Selection;
import android.view.MenuItem;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import app.chooser.ForwardBinderFragment;
import app.share.ShareHelper;
import java.util.ArrayList;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.animation.Animation;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.common.impl.UserImpl;
import app.chooser.SelectBinderFragment;
import app.folderchooser.SelectFolderFragment;
import java.io.File;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.belrazo.binder.ui.emoji.emoji.Emojicon;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import app.chat.BinderChatPresenter;
import app.chat.EditDescriptionDialog;
import app.flow.checklist.AudioPlayerView;
import app.share.ShareManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.DateFormatUtil;
import java.util.Set;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.BinderFileDetailFragment;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import call.CallSession;
import app.meet.floating.FloatingMeetManager;
import app.meet.flow.MeetFlowEditFragment;
import ezvcard.VCard;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import androidx.fragment.app.FragmentTransaction;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.impl.ChatImpl;
import app.chat.BinderEmailFragment;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.squareup.otto.Subscribe;
import java.net.MalformedURLException;
import java.net.URL;


/**
 * Chat screen fragment. It receives list, focus, touch, voice-comment and emoji callbacks itself,
 * and builds per-item context menus through contextMenuListener.
 *
 * This fragment runs the chat input: text with mentions and emoji, an add-file panel, and voice
 * messages recorded by holding the voice button or by double tapping it.
 *
 * Chat screen: hosts the message list, the text and voice input bar, the emoji and attach panels,
 * the typing indicator and three notification banners. Views are bound in onViewCreated, and the
 * presenter is told last so every view exists before it calls back.
 *
 * Fragment to display Chat view.
 *
 * Chat screen fragment that also answers many list, dialog, emoji and voice callbacks. mPresenter
 * is cast to both ChatPresenter and PageElementsDataProvider, so the presenter must implement both
 * or those casts throw ClassCastException.
 *
 * Chat screen fragment. It shows the pending-item banners, applies member privileges to the input
 * controls and passes member updates on to the chat controller's listener.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Read only by onTouch, as the distance in pixels a finger may move from its down point before
     * the list's context menu is suppressed for that touch. It is static and not final, so a
     * change made at run time applies to every instance of the fragment.
     */
    private static int PAGE_SIZE = 20;

    private TextView titleView;
    TextView subtitleView;
    private ImageView imageView;
    private RelativeLayout holdVoiceRecordLayout;
    BrandingImageButton attachButton;
    /**
     * Current input mode: 2 (MODE_TEXT_MESSAGE) posts a normal comment, 1 (MODE_OPEN_ISSUE) shows
     * the silent-message hint, 0 (MODE_TO_DO) turns the text into a to-do. updateInputHint reads
     * it, sendMessage resets it to 2 after every send, and onSaveInstanceState stores it under
     * chat_option so onCreate can restore it.
     */
    private int inputMode = 2;
    private View loadingView;
    private View emptyStateView;
    BrandingImageButton sendButton;
    private CheckableImageButton emojiButton;
    private LinearLayout inputLayout;
    EmojiconAutoMentionedTextView messageInput;
    private FileImportFragment fileImportFragment;
    ListView chatListView;
    /**
     * Mirror of the last value passed to setSendNotificationOff, which also forwards it to the
     * presenter; sendMessage sets it back to false after each new message.
     */
    private boolean hasPendingState = false;
    private LinearLayout bottomLayout;
    private TextView statusView;
    /**
     * Typing members mapped to the Long time of their last typing event. The typing Handler built
     * in onViewCreated fills it and reads it, message 2 and onDestroy clear it, and every write
     * happens inside a block synchronized on this fragment.
     */
    private Map cache = new HashMap<>();
    /**
     * Time the last typing indication was sent. onTextChanged sends another only when more than
     * 4000 ms have passed, and sendMessage resets it to 0 so the first keystroke of the next
     * message sends one at once.
     */
    private long lastClickTime = 0L;
    /**
     * Main-thread Handler created in onViewCreated. Message 1 updates the typing cache and
     * indicator text; message 2 hides the indicator and clears the cache. onDestroy removes all of
     * its pending callbacks.
     */
    private Handler handler;

    /**
     * Download target. The download cases of handleContextMenuItem set one of these three;
     * downloadPendingItem uses the first non-null in the order item, file, page and clears that
     * one when DownloadUtils calls back. They stay set while WRITE_EXTERNAL_STORAGE is being
     * requested, so the permission result can call downloadPendingItem again.
     */
    private ChatItem selectedItem = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    /**
     * Feed whose text is being edited. While non-null, onTextChanged keeps the send and attach
     * buttons hidden, saveDraft skips saving, and the Save button (tv_save) passes it to
     * sendMessage(true). startReply sets it and clearSelectedFeed resets it.
     */
    private BinderFeed editingFeed = null;
    /**
     * Text the edited message had when editing began; the Save handler compares the input with it
     * and, if nothing changed, leaves edit mode without sending an update.
     */
    private String editingText = null;

    /**
     * The layout_edit_chat bar that setRecordingMode(true) shows while a message is being edited;
     * its tv_cancel and tv_save children are handled in onClick.
     */
    private View overlayView;
    private View bottomDividerView;
    /**
     * Load-more footer inflated in onCreateView and added to chatListView in onViewCreated.
     */
    private View emptyView;
    /**
     * The progress_load_more view inside that footer, toggled by addLoadingFootView and
     * removeLoadingFootView. onViewCreated declares a local named inputView for the input stub, so
     * inside that method this field is written as ChatFragment.this.inputView.
     */
    private View inputView;
    /**
     * Text of the pending-invites banner (tv_pending_invites), filled by showPendingInvites;
     * tapping it opens showFileImportScreen.
     */
    private FlexibleRichTextView commentTextView;
    /**
     * Text of the documents-to-sign banner (tv_pending_documents), filled by showPendingDocuments;
     * tapping it runs showSettingsScreen.
     */
    private FlexibleRichTextView richTextView;
    /**
     * Text of the active-transactions banner (tv_transaction), filled by showPendingTransactions;
     * tapping it opens the transaction list.
     */
    private FlexibleRichTextView transactionRichTextView;
    /**
     * Holds only the cancel-upload dialog. notifyItemsUpdated dismisses it when the feed named in
     * its extras comes back as a server feed, and onDestroy drops the reference.
     */
    private AlertDialogFragment alertDialog;

    /**
     * Set once the mention list has been requested for the current text, so typing more "@" signs
     * does not refetch it; cleared when the input becomes empty.
     */
    private boolean mentionListLoaded = false;
    private float downX;
    private float downY;
    /**
     * Set by onTouch once the finger has moved past the drag threshold and cleared on the next
     * down or up; while set, contextMenuListener adds nothing, so scrolling the list opens no
     * menu.
     */
    private boolean contextMenuDisabled;
    /**
     * Blinking fade on the record indicator image, started by startRecording in the default layout
     * and cancelled by stopRecording and discardRecording.
     */
    private AlphaAnimation blinkAnimation;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    /**
     * 88 dp branded circle that setupVoiceButton adds straight to the activity's decor view.
     * centerRecordIndicator places it over the voice button with translations taken from window
     * coordinates, so it can sit above the input bar while the button is dragged.
     */
    private ImageView recordIndicator;
    private int[] location = new int[2];
    private TextView tipsView;

    int unreadCount = 0;
    /**
     * SDK controller registered under "ChatController" for this binder id in
     * ActionListenerManager, looked up in onCreate. It may be null. When present, its listeners
     * take over add-file clicks, avatar long clicks, meet joins, missed calls, copy results and
     * member updates from the fragment's built-in handling.
     */
    ChatControllerImpl chatController;
    /**
     * Taken from chatController in onCreate. When null, every config check below falls back to its
     * default, which is a Flaggr flag or plain true depending on the check.
     */
    private ChatConfig chatConfig;
    private LinearLayout headerLayout;
    private LinearLayout emojiLayout;
    private LinearLayout pinnedLayout;
    private EmojiconsFragment emojiconsFragment;
    private CheckableImageButton recordButton;
    private TextView dateText;
    private ImageView closeInviteNotificationButton;
    private ImageView closeDocNotificationButton;
    private ImageView closeFlowNotificationButton;
    URLPreviewUtil.URLPreviewData urlPreviewData;

    /**
     * Builds the long-press menu for the list row at contextInfo.position. Every entry uses group
     * 1, which onContextItemSelected requires before passing the item to handleContextMenuItem, so
     * a new id added here needs a matching case there. Entries depend on the ChatItem type, the
     * feed type, member privileges, Flaggr flags and chatConfig, which replaces some flag defaults
     * and narrows others.
     */
    private View.OnCreateContextMenuListener contextMenuListener =
            new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view,
                        ContextMenu.ContextMenuInfo info) {
                    // Set by onTouch when the touch turned into a drag; returning here leaves the
                    // menu empty, so nothing is shown.
                    if (contextMenuDisabled) {
                        return;
                    }
                    BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
                    ChatFragment.super.onCreateContextMenu(menu, view, info);
                    // The listener is attached to chatListView, so info describes a list row. The
                    // load-more footer was added with no data object, so a long press on it yields
                    // a null item and no menu.
                    AdapterView.AdapterContextMenuInfo contextInfo =
                            (AdapterView.AdapterContextMenuInfo) info;
                    ChatItem item = (ChatItem) chatListView.getItemAtPosition(contextInfo.position);
                    if (item == null)
                        return;

                    // chatConfig, when present, replaces the flag outright for favorites; for
                    // copy-to and share further down it is ANDed with the flag or presenter check
                    // instead.
                    boolean isFavoriteEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
                    if (chatConfig != null) {
                        isFavoriteEnabled = chatConfig.isFavoriteEnabled();
                    }

                    // type picks the branch below; feedType further splits the type 24 and type 11
                    // branches. flow may be null, and then reply and bookmark entries are left
                    // out.
                    int type = item.getItemType();
                    BinderFeed feed = item.getFeed();
                    BinderFlow flow = feed.getFlow();
                    int feedType = feed.getType();

                    boolean isBookmarked = false;
                    if (flow != null) {
                        isBookmarked = flow.isBookmarked();
                    }

                    // expire times in milliseconds, -1 means never
                    int modifyExpireTime = 1800000;
                    if (chatConfig != null) {
                        modifyExpireTime = chatConfig.getModifyExpireTime();
                    }

                    int deleteExpireTime = 1800000;
                    if (chatConfig != null) {
                        deleteExpireTime = chatConfig.getDeleteExpireTime();
                    }

                    // Defaults to -1, which isFeedRecent treats as no limit, so file feeds can be
                    // deleted at any age unless a config sets a limit.
                    int fileDeleteExpireTime = -1;
                    if (chatConfig != null) {
                        fileDeleteExpireTime = chatConfig.getFileDeleteExpireTime();
                    }
                    // Share needs the presenter's share option and, with a config, its file-share
                    // switch too; some branches further require canShareContent.
                    boolean shareEnabled = mPresenter != null && mPresenter.hasShareOption();
                    if (chatConfig != null) {
                        shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
                    }

                    boolean isTodoEnabled = true;
                    if (chatConfig != null) {
                        isTodoEnabled = chatConfig.isTodoEnabled();
                    }

                    boolean isCopyToEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_copy_to);
                    if (chatConfig != null) {
                        isCopyToEnabled = isCopyToEnabled && chatConfig.isCopyToEnabled();
                    }

                    // Bookmarking has no config override; only the Flaggr flag decides it.
                    boolean isBookmarkEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);

                    // When this is false, rows of type 1 and type 0 get no menu at all, since both
                    // branches return before adding entries.
                    boolean showMenuForTextAudioMsg = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
                    if(chatConfig != null){
                        showMenuForTextAudioMsg = chatConfig.isMessageFeedMenuEnabled();
                    }

                    // With no config, reply is allowed; branches still require canCommentFile and,
                    // for most types, a non-null flow.
                    boolean isReplyEnabled = chatConfig == null || chatConfig.isReplyEnabled();

                    // Type 1 rows carry a BinderComment: Copy, Edit (id 111), To-Do (104) and
                    // link-preview removal (144) all read it in handleContextMenuItem.
                    if (type == 1) {
                        if(!showMenuForTextAudioMsg){
                            return;
                        }
                        if (flow != null) {
                            // Reply needs a thread (flow), reply enabled, the comment privilege
                            // and the work-flow flag; id 102 opens the flow detail with its
                            // comment box.
                            if (isReplyEnabled && privileges != null && privileges.canCommentFile() && Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }

                            // Shows Remove bookmark (116) or Bookmark (112) depending on the
                            // flow's current state, never both.
                            if (isBookmarkEnabled) {
                                if (isBookmarked)
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                else
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }

                        if (isFavoriteEnabled) {
                            // The message's favourite (110), apart from its thread's bookmark (112/116).
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                        }

                        if (isCopyToEnabled && privileges != null && privileges.canCopyToOtherBinder()) {
                            menu.add(1, 103, 0, getString(R.string.Copy_to));
                        }
                        menu.add(1, 100, 0, getString(R.string.Copy));
                        // Edit needs an own message, write access and the edit window. With the
                        // default 1,800,000 ms, a message 29 minutes old passes (1,740,000 ≤
                        // 1,800,000) and one 31 minutes old does not.
                        if (item.isSentByMe() && canWriteBinder() && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime)) {
                            menu.add(1, 111, 0, getString(R.string.Edit));
                        }

                        // Add a To-Do needs the presenter's to-do feature, write access and, with
                        // a config, its to-do switch.
                        if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder() && isTodoEnabled) {
                            menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                        }

                        // Own messages need write access; others' messages need
                        // canDeleteOthersMsg. Both also need the delete window and the
                        // content-delete flag. The label reads Recall when enable_recall is on,
                        // but id 101 is handled the same way either way.
                        if ((item.isSentByMe() && canWriteBinder() || !item.isSentByMe() && privileges != null && privileges.canDeleteOthersMsg()) && (deleteExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= deleteExpireTime)
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 101, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                        }

                        // Offered only when the comment actually carries link-preview data.
                        URLPreviewUtil.URLPreviewData previewData = URLPreviewUtil.getURLPreviewData(feed.getBinderComment());
                        if (previewData != null) {
                            menu.add(1, 144, 0, getString(R.string.Remove_Link_Preview));
                        }
                    } else if (type == 0) {
                        // Type 0 rows get neither Copy nor Edit; their delete uses id 105, which
                        // handleContextMenuItem follows by stopping playback when this row is the
                        // one playing.
                        if(!showMenuForTextAudioMsg){
                            return;
                        }
                        if (flow != null) {
                            if (isReplyEnabled && privileges != null && privileges.canCommentFile() && Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }
                            if (isBookmarkEnabled) {
                                if (isBookmarked)
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                else
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                        if (isFavoriteEnabled) {
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                        }

                        if ((item.isSentByMe() && canWriteBinder() || !item.isSentByMe() && privileges != null && privileges.canDeleteOthersMsg())
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                                && (deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)) {
                            menu.add(1, 105, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                        }
                    } else if (type == 24) {
                        if (feedType != 630 && feedType != 632 && feedType != 635 && feedType != 636
                                && feedType != 637 && feedType != 102) {
                            if (feedType == 640 || feedType == 641 || feedType == 642
                                    || feedType == 645 || feedType == 646 || feedType == 647) {
                                // For these feed types getFlowReference must be non-null, since it
                                // is dereferenced without a check.
                                FlowReference flowReference = feed.getFlowReference();
                                // A deleted reference gets no menu at all, not even Favorite.
                                if (flowReference.isDeleted()) {
                                    return;
                                }
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }
                                if (isCopyToEnabled) {
                                    menu.add(1, 129, 0, getString(R.string.Copy_to));
                                }

                                // Download is offered only if every referenced page or file can be
                                // saved to the album; the loop stops at the first that cannot. An
                                // empty list, or entities that are neither pages nor files, leave
                                // it true.
                                boolean isallFileSaveable = true;
                                List<EntityBase> fileList = flowReference.getFiles();
                                for (EntityBase entity : fileList) {
                                    if (entity instanceof BinderPage) {
                                        isallFileSaveable = BinderPageUtil.canSaveToAlbum((BinderPage) entity);
                                    } else if (entity instanceof BinderFile) {
                                        isallFileSaveable = BinderPageUtil.canSaveToAlbum(((BinderFile) entity).getPages());
                                    }
                                    if (!isallFileSaveable) {
                                        break;
                                    }
                                }
                                if (shareEnabled && privileges != null && privileges.canShareContent()) {
                                    menu.add(1, 131, 0, getString(R.string.Share));
                                }
                                // Download needs every file saveable, the SDK download feature,
                                // the config download switch, the content-delete flag and the
                                // download privilege.
                                if (isallFileSaveable && MXUIFeatureConfig.hasDownload() && (chatConfig == null || chatConfig.isDownloadEnabled())
                                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                                        && privileges != null && privileges.canDownload()) {
                                    menu.add(1, 133, 0, getString(R.string.Download));
                                }
                                // Own items need write access; others' need canDelOthersFile.
                                // fileDeleteExpireTime applies here, not the message delete
                                // window.
                                if ((item.isSentByMe() && canWriteBinder() || !item.isSentByMe() && privileges != null && privileges.canDelOthersFile())
                                        && isFeedRecent(feed, fileDeleteExpireTime)) {
                                    menu.add(1, 120, 0, getString(R.string.Delete));
                                }
                                // Returns so none of the feed-type 260 or reply entries below are
                                // added to attachment feeds.
                                return;
                            }
                            // A recalled page comment gets no entries from this branch.
                            if (feedType == 260 && !item.isRecalled()) {
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }

                                // Copy and Edit are withheld when the comment is an audio comment.
                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                    menu.add(1, 100, 0, getString(R.string.Copy));
                                // Edit and delete appear only on the user's own comments, each
                                // still bound by its own time window.
                                if (item.isSentByMe() && canWriteBinder()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)) && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime))
                                        menu.add(1, 123, 0, getString(R.string.Edit));
                                    if ((deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        menu.add(1, 124, 0, getString(R.string.Delete));
                                    }
                                }
                            }
                        } else {
                            // Reached for feed types 630, 632, 635, 636, 637 and 102; editing uses
                            // id 121 and deleting uses id 119.
                            if (isFavoriteEnabled) {
                                menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                            }

                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                menu.add(1, 100, 0, getString(R.string.Copy));
                            if (item.isSentByMe() && canWriteBinder() && !BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
                                    && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime)) {
                                menu.add(1, 121, 0, getString(R.string.Edit));
                            }
                            // Deleting someone else's comment needs canDelOthersFileComment, plus
                            // the delete window and the content-delete flag.
                            if ((item.isSentByMe() && canWriteBinder() || !item.isSentByMe() && privileges != null && privileges.canDelOthersFileComment())
                                    && (deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                    && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 119, 0, getString(R.string.Delete));
                            }
                        }
                    } else if (type == 11) {
                        if (!item.isRecalled()) {
                            BinderTodo todo = feed.getTodo();
                            if (todo != null) {
                                // Reply here is id 107, which opens the to-do itself rather than a
                                // flow.
                                if (isReplyEnabled && privileges != null && privileges.canCommentFile())
                                    menu.add(1, 107, 0, getString(R.string.Reply));
                                // Favorites are offered only for feed types 600 and 601 in this
                                // branch.
                                if ((feedType == 600 || feedType == 601) && isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }
                                if (!todo.isCompleted()) {
                                    if (isCopyToEnabled && privileges != null && privileges.canCopyToOtherBinder()) {
                                        menu.add(1, 138, 0, getString(R.string.Copy_to));
                                    }
                                    if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content))
                                        menu.add(1, 108, 0, getString(R.string.Delete));
                                }
                            }
                        }
                    } else if (type != 8 && type != 5 && type != 10 && type != 7 && type != 12 && type != 28) {
                        // Type 9 rows hold a meet (getMeet). The whole menu depends on the
                        // meet-detail flag and returns empty for a deleted meet.
                        if (type == 9) {
                            if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail))
                                return;
                            if (feed.isMeetDeleted())
                                return;
                            if (isReplyEnabled && privileges != null && privileges.canCommentFile() && flow != null)
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            // Meet rows use shareEnabled alone, without canShareContent; id 113
                            // shares the meet URL or, for feed type 804, asks for the recording
                            // URL.
                            if (shareEnabled)
                                menu.add(1, 113, 0, getString(R.string.Share));
                            // Edit (118) opens MeetFlowEditFragment through openFlowBinder, which
                            // needs the flow's base object to be a UserBinder.
                            if (canWriteBinder() && BinderUtil.canEditMeet(feed.getMeet()))
                                menu.add(1, 118, 0, getString(R.string.Edit));
                        } else if (type == 22) {
                            // Type 22 rows hold a signature file; without one there is no menu.
                            SignatureFile file = feed.getSignatureFile();
                            if (file == null)
                                return;
                            int status = file.getSignStatus();
                            // Entries appear only for sign status 0 or 20, or 30 when the feed is
                            // self-signed; any other status leaves the menu empty.
                            if (status == 0 || status == 20 || (status == 30 && feed.isSelfSigned())) {
                                if (flow != null) {
                                    if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) && isReplyEnabled && privileges != null && privileges.canCommentFile())
                                        menu.add(1, 102, 0, getString(R.string.Reply));
                                    if (isBookmarkEnabled) {
                                        if (isBookmarked)
                                            menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                        else
                                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                                    }
                                }

                                // Within the allowed statuses, favorites also need a non-zero
                                // status.
                                if (isFavoriteEnabled && status != 0) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }

                                // The delete check reads the original signature file, not the
                                // current one: its status must not be 30, the current user must be
                                // its creator, and fileDeleteExpireTime applies.
                                SignatureFile original_file = feed.getOriginalSignatureFile();
                                // Only display the delete for the file creator
                                if (original_file.getSignStatus() != 30 && original_file.getCreator().isMyself() && canWriteBinder()
                                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isFeedRecent(feed, fileDeleteExpireTime)) {
                                    menu.add(1, 135, 0, getString(R.string.Delete));
                                }
                            }
                        } else if (type == 15) {
                            if (isReplyEnabled && privileges != null && privileges.canCommentFile())
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            if (isFavoriteEnabled) {
                                menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                            }
                            if (item.isSentByMe() && canWriteBinder()) {
                                // flow.getBaseObject() is cast to BinderComment, so for this type
                                // the flow's base object must be a comment.
                                if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject())
                                        && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime))
                                    menu.add(1, 122, 0, getString(R.string.Edit));
                                if ((deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                    menu.add(1, 134, 0, getString(R.string.Delete));
                                }
                            }
                        } else if (type == 2) {
                            if (!item.isRecalled()) {
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }

                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                    menu.add(1, 100, 0, getString(R.string.Copy));
                                if (item.isSentByMe() && canWriteBinder()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)) && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime))
                                        menu.add(1, 123, 0, getString(R.string.Edit));
                                    if ((deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        menu.add(1, 124, 0, getString(R.string.Delete));
                                    }
                                }
                            }
                        } else if (type == 25) {
                            if (!item.isRecalled()) {
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                }
                                if (feed.getType() != 605) {
                                    BinderReference reference = feed.getTodoReference();
                                    // getTodoReference must be non-null here; a deleted reference
                                    // leaves only the Favorite entry added above.
                                    if (reference.isDeleted()) {
                                        return;
                                    }

                                    if (isCopyToEnabled) {
                                        menu.add(1, 128, 0, getString(R.string.Copy_to));
                                    }

                                    // Same all-saveable scan as for flow references: one page or
                                    // file that cannot be saved hides Download.
                                    boolean isallFileSaveable = true;
                                    List<EntityBase> fileList = reference.getFiles();
                                    for (EntityBase entity : fileList) {
                                        if (entity instanceof BinderPage) {
                                            isallFileSaveable = BinderPageUtil.canSaveToAlbum((BinderPage) entity);
                                        } else if (entity instanceof BinderFile) {
                                            isallFileSaveable = BinderPageUtil.canSaveToAlbum(((BinderFile) entity).getPages());
                                        }
                                        if (!isallFileSaveable) {
                                            break;
                                        }
                                    }
                                    if (shareEnabled) {
                                        menu.add(1, 130, 0, getString(R.string.Share));
                                    }
                                    if (isallFileSaveable && MXUIFeatureConfig.hasDownload() && (chatConfig == null || chatConfig.isDownloadEnabled())) {
                                        menu.add(1, 132, 0, getString(R.string.Download));
                                    }
                                    // When the binder owner has a delegate, only the delegate or
                                    // owner may delete; otherwise write access is enough.
                                    if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                                            if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                                menu.add(1, 127, 0, getString(R.string.Delete));
                                            }
                                        } else {
                                            menu.add(1, 127, 0, getString(R.string.Delete));
                                        }
                                    }
                                    return;
                                }
                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                    menu.add(1, 100, 0, getString(R.string.Copy));
                                if (item.isSentByMe() && canWriteBinder()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)) && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime))
                                        menu.add(1, 125, 0, getString(R.string.Edit));
                                    if ((deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        menu.add(1, 126, 0, getString(R.string.Delete));
                                    }
                                }
                            }
                        } else if (type == 27) {
                            if (!item.isRecalled()) {
                                int realtype = item.getFeed().getType();
                                if (flow != null) {
                                    if ((realtype == 740 || realtype == 627)
                                            && isReplyEnabled && privileges != null && privileges.canCommentFile()) {
                                        menu.add(1, 102, 0, getString(R.string.Reply));
                                    }
                                    if (isFavoriteEnabled) {
                                        menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                                    }
                                    if (realtype == 740) {
                                        if (isBookmarkEnabled) {
                                            if (isBookmarked)
                                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                            else
                                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                                        }

                                        // A completed flow cannot be deleted from the menu.
                                        if (!flow.isCompleted() && canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                            menu.add(1, 137, 0, getString(R.string.Delete));
                                        }
                                    }
                                }
                            }
                        } else if ((type == 29 || type == 31) && isReplyEnabled && privileges != null
                                && privileges.canCommentFile()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                    } else {
                        // file, image, video and other file-based feeds
                        if (!feed.isServerFeed()) {
                            return;
                        }

                        if (!item.isDeleted() && flow != null) {
                            // A feed with no first page counts as non-preview; it gets Reply only
                            // when the non-preview comment flag is on.
                            boolean isNonPreviewFeed = false;
                            BinderPage preview = feed.getFirstPage();
                            if (preview == null) {
                                isNonPreviewFeed = true;
                            }
                            Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                                    type, isNonPreviewFeed);

                            if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFeed)
                                    && isReplyEnabled && privileges != null && privileges.canCommentFile()) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }
                            if (isBookmarkEnabled) {
                                if (isBookmarked)
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                else
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }

                        if (isFavoriteEnabled) {
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                        }

                        // Only the first page is checked for a geolocation address; a non-empty
                        // address adds Copy address (115) and hides Download.
                        BinderPage page = null;
                        if (feed.getPages().size() > 0)
                            page = feed.getPages().get(0);
                        String address = BinderPageUtil.getGeoLocationAddress(page);
                        if (!TextUtils.isEmpty(address)) {
                            menu.add(1, 115, 0, getString(R.string.copy_address));
                        }
                        // Type 7 gets Copy, which handleContextMenuItem answers by copying the web
                        // page URL instead of comment text.
                        if (type == 7) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }
                        if (isCopyToEnabled && privileges != null && privileges.canCopyToOtherBinder()) {
                            menu.add(1, 117, 0, getString(R.string.Copy_to));
                        }
                        if (shareEnabled && privileges != null && privileges.canShareContent()) {
                            menu.add(1, 113, 0, getString(R.string.Share));
                        }

                        if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder() && isTodoEnabled) {
                            menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
                        }

                        // Download here also needs an empty address, so location pages never offer
                        // it.
                        if (MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address) && (chatConfig == null || chatConfig.isDownloadEnabled()) && privileges != null && privileges.canDownload()) {
                            menu.add(1, 114, 0, getString(R.string.Download));
                        }
                        // Same delegate rule as the to-do attachment delete above, plus the file
                        // delete window.
                        if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isFeedRecent(feed, fileDeleteExpireTime)) {
                            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                    menu.add(1, 136, 0, getString(R.string.Delete));
                                }
                            } else {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }
            };
    /**
     * Set by a double tap on the voice button, which starts a recording that a later tap stops.
     * While it is set, onLongPress ignores presses, and the slide-to-cancel label moves the record
     * layout when dragged.
     */
    boolean flagA = false;
    /**
     * Set when onSingleTapConfirmed runs, so a repeated confirmation does nothing until something
     * clears it. While it is set, switching to voice mode in the default layout posts
     * MSG_VOICE_BUTTON_HOLD after 3000 ms.
     */
    boolean flagB = false;
    /**
     * Created in onViewCreated with mPresenter cast to BinderChatProvider and set to null in
     * onDestroy, which is why most callbacks test it first.
     */
    ChatFeedAdapter chatAdapter;
    /**
     * The new-messages badge; updateUnreadIndicator shows or hides it, and tapping it runs
     * ScrollToUnreadClickListener.
     */
    LinearLayout unreadBadgeLayout;
    private TextView newMessagesLabel;
    private View chatControlLayout;
    private ImageButton voiceInputButton;
    ChatInputWidget chatInputWidget;
    private Button actionButton;
    private LinearLayout audioLayout;
    private ImageView micIcon;
    private TextView hintText;

    /**
     * True from startRecording until stopRecording or discardRecording. Touch handlers use it to
     * tell a fresh press from one made during a recording, and onPause discards a recording that
     * is still running.
     */
    boolean hasPendingUpdates;
    private ConversationModelDelegate conversationDelegate;
    private boolean isFront;
    long lastUpdateTime = 0L;
    /**
     * Set to true once setListItems has filled the list at least once.
     */
    public boolean listLoaded = false;
    private View extraView;
    private ProgressBar loadingProgress;
    private LinearLayout inputBar;
    private ParticipantListAdapter memberSource;
    private RelativeLayout toolbarLayout;
    /**
     * True while a recording is driven by holding a button: a long press on the voice button or a
     * press on hold-to-talk. On release of the voice button, MSG_VOICE_BUTTON_RELEASE is posted,
     * and notifyItemsAdded restarts recording for the placeholder feed only while this or
     * recordRequested is set.
     */
    boolean isHoldTalking;
    /**
     * ChatItem for the placeholder voice feed, built in startRecording. uploadRecording sends its
     * feed, and notifyItemsAdded clears it when that same feed object arrives in the list.
     */
    private ChatItem recordingItem;
    private VoiceFeedHelper voiceFeedHelper;
    /**
     * True after switchTextOrVoiceInput(true), which hides the text bar in the default layout or
     * shows hold-to-talk in the others; false restores text entry. The voice button's own taps
     * flip it.
     */
    private boolean isKeyboardMode = false;
    SwipeRefreshLayout swipeRefreshLayout;
    EntityBase selectedEntity = null;
    /**
     * Messages posted here: 5 one second after the text stops changing when URL previews are on, 2
     * on pull-to-refresh, 0 when a recording starts, and 3 and 4 from the voice button;
     * ChatMessageHandler handles them.
     */
    ChatMessageHandler uiHandler = new ChatMessageHandler(this);

    /**
     * Creates the helper at most once, with this fragment as its listener, so onPlayStateChanged
     * and onPlayCompleted receive its callbacks.
     */
    private void initVoiceFeedHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    /**
     * Hides the badge when the unread marker row is on screen; otherwise shows it with the number
     * of items after the marker, clamped at 0, and stores that number in the label's tag. Example:
     * marker at row 12, rows 30 to 40 visible, 5 items after it gives a badge showing 5. The
     * scroll-idle path in onViewCreated only ever hides it.
     */
    private void updateUnreadIndicator() {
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

    /**
     * Opens TransListFragment in the stack activity with this chat's binder id; both the
     * transaction banner and its holder call it.
     */
    private void showTransactionList(){
        Bundle arguments = new Bundle();
        String binderId2 = getBinderId();
        arguments.putString("binderId", binderId2);
        com.belrazo.binder.ui.util.UIDevice.showAdaptiveUI(getContext(), Navigator
                .getActivity(Navigator.STACK_ACTIVITY), TransListFragment.class, arguments);
    }

    /**
     * Opens MemberRequestsFragment, passing this fragment's own arguments so it gets the same
     * UserBinderVO; the pending-invites text and its holder call it.
     */
    private void showFileImportScreen() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MemberRequestsFragment.class, super
                .getArguments());
    }

    /**
     * Opens SignDocListFragment with this fragment's arguments; the documents-to-sign banner and
     * its holder call it.
     */
    private void showSettingsScreen() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SignDocListFragment.class, super
                .getArguments());
    }

    /**
     * bottomDividerView is the pending_invites_holder, so this hides the invites banner until
     * showPendingInvites shows it again.
     */
    private void hideFirstPanel() {
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * loadingView is the transaction_holder, so this hides the transactions banner.
     */
    private void hideThirdPanel() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * emptyStateView is the pending_documents_holder, so this hides the documents-to-sign banner.
     */
    private void hideSecondPanel() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private void hideSoftKeyboard() {
        // Focus is cleared before hiding the keyboard, so a later tap on the input brings it back.
        messageInput.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), messageInput);
    }

    /**
     * update hint text for input text box according to the current input mode
     */
    private void updateInputHint() {
        switch (inputMode) {
            case 2:
                // Mode 2 clears the icon left by modes 1 and 0; it also resets the padding, which
                // only mode 0 sets.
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

    /**
     * Keeps the local flag and the presenter in step; sendMessage calls it with false after every
     * new comment or to-do.
     */
    private void setSendNotificationOff(boolean isSendNotificationOFF) {
        this.hasPendingState = isSendNotificationOFF;
        if (mPresenter != null) mPresenter.setSendNotificationOff(isSendNotificationOFF);
    }

    /**
     * A presenter that handles the profile itself wins; otherwise the profile screen opens only
     * when its flag is on, addressed by the actor's object and item ids wrapped in an EntityVO.
     */
    private void openUserProfile(ChatItem item) {
        if (item == null) return;
        BinderMember member = item.getFeed().getActor();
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

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                DefaultProfileFragment.class.getName(), args);
    }

    /**
     * On recreation, any restored import fragment in layout_chat_buttons is removed and a fresh
     * one added, so its entry listener is the current parent fragment. On first creation one is
     * added; on later calls with one already held, the child is looked up again and re-pointed at
     * the parent. getParentFragment must implement OnFileImportEntryListener, or the casts throw.
     */
    private void updateFileImportFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            }
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), getBinderId(), false);
            Bundle args = fileImportFragment.getArguments();
            // REQUEST_FROM=CHAT is written into the arguments that newInstance created before the
            // fragment is added.
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
        } else {
            if (fileImportFragment == null) {
                fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), getBinderId(), false);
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

    /**
     * Creates the emoji picker only on first creation; after recreation, or when one already
     * exists, it looks up the child fragment in layout_emojicon instead.
     */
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

    /**
     * Sets up the message box: mention suggestions come from memberSource, text changes drive the
     * button layout and typing indications, and the attach button is set up last with its saved
     * selected state.
     */
    private void initInputView(View view, Bundle savedInstanceState) {
        audioLayout = (LinearLayout) view.findViewById(R.id.layour_et_input);
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        messageInput.setAdapter(memberSource);
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence key) {
                if (memberSource != null) {
                    // Filters the member adapter by the text after the "@" that the mention view
                    // reports.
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
                    // Send shows when there is text and no edit in progress, or whenever voice
                    // messages are off; in the classic layout with voice off it shows only when
                    // there is no attach button.
                    boolean showSendBtn = (hasInputText && editingFeed == null)
                            || (!isVoiceMessageAllowed() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!isVoiceMessageAllowed() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileAvailable());
                    sendButton.setVisibility(showSendBtn ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                    // With text, an edit in progress or voice off, the bar takes the full width;
                    // otherwise it keeps a 44 dp margin, on the left in the classic layout and on
                    // the right in the others.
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

                if (voiceInputButton != null &&
                        (isVoiceMessageAllowed())) {
                    voiceInputButton.setVisibility(hasInputText ? View.GONE : View.VISIBLE);
                }

                if (attachButton != null &&
                        (isAddFileAvailable())) {
                    attachButton.setVisibility(editingFeed == null && !hasInputText
                            ? View.VISIBLE : View.GONE);
                }

                // Throttles typing indications to one per 4 seconds. Example: keystrokes at 0 s, 1
                // s and 4.5 s send indications at 0 s and 4.5 s only.
                long now = System.currentTimeMillis();
                if (now - 4000L > lastClickTime) {
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }

                // If the input text contains "@", fetch the mention list
                if (!mentionListLoaded && s.toString().contains("@") && mPresenter != null) {
                    // The flag is set before the request, so further keystrokes with "@" do not
                    // ask again until the input has been emptied.
                    mentionListLoaded = true;
                    mPresenter.reloadMentionList();
                }
                // hintText is the tv_save button of the edit bar; it is enabled only while the
                // trimmed text is non-empty.
                if (hintText != null) {
                    boolean hasText = !TextUtils.isEmpty(s.toString().trim());
                    hintText.setEnabled(hasText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (chatConfig != null && chatConfig.isUrlPreviewEnabled()) {
                    // Each change removes the pending message 5 and posts a new one, so it fires
                    // only once the text has stayed unchanged for a second.
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessageDelayed(5, 1000L);
                } else {
                    // With previews off, a message still queued from earlier is dropped.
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
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling still runs after the keyboard is shown.
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                // In to-do mode, pressing delete on an empty box switches back to normal message
                // mode.
                if (inputMode == 0 &&
                        TextUtils.isEmpty(messageInput.getText().toString())) {
                    showFullView();
                }
            }
        });
        // ToolbarState holds whether the attach button was selected when state was saved, so the
        // add-file panel comes back as it was.
        if (savedInstanceState != null) {
            boolean hasInput = savedInstanceState.getBoolean("ToolbarState");
            setupAddButton(view, hasInput);
        } else {
            setupAddButton(view, false);
        }
    }

    private static final String TAG = "chat_fragment";
    /**
     * what codes posted to uiHandler by the voice button touch handling; ChatMessageHandler acts
     * on them.
     */
    static final int MSG_VOICE_BUTTON_HOLD = 3;
    static final int MSG_VOICE_BUTTON_RELEASE = 4;
    private static final int MODE_TO_DO = 0;
    private static final int MODE_OPEN_ISSUE = 1;
    private static final int MODE_TEXT_MESSAGE = 2;
    private LinearLayout emojiPanel;
    private LinearLayout addFilePanel;

    /**
     * Resting x of the voice button and of the hold-record layout, captured on the first touch of
     * the button; resetVoiceButtonPosition moves both back to these. 0 means not yet captured.
     */
    private float scrollOffsetX = 0;
    private float inputLayoutStartX = 0;
    URLPreviewUtil.URLPreviewData urlPreview;
    /**
     * Reused buffer for getLocationInWindow, filled by centerRecordIndicator.
     */
    private int[] screenLocation = new int[2];

    /**
     * Centers the floating indicator over the voice button in window coordinates. Example: button
     * at (300, 1800), 100 px square, indicator 264 px wide and high gives translation (218, 1718).
     */
    private void centerRecordIndicator() {
        voiceInputButton.getLocationInWindow(screenLocation);
        int x = screenLocation[0] + voiceInputButton.getWidth() / 2;
        int y = screenLocation[1] + voiceInputButton.getHeight() / 2;
        recordIndicator.setTranslationX(x - recordIndicator.getWidth() / 2f);
        recordIndicator.setTranslationY(y - recordIndicator.getHeight() / 2f);
    }

    /**
     * Passes each view's offset from its captured start as the delta, and moveVoiceButton
     * subtracts it, so both land back on their start. Example: button at 250 with start 300 gives
     * delta -50 and newX 300. The indicator is re-centered and then hidden.
     */
    private void resetVoiceButtonPosition() {
        moveVoiceButton(voiceInputButton.getX() - scrollOffsetX, holdVoiceRecordLayout.getX() - inputLayoutStartX);
        Animator animator_x = ObjectAnimator.ofFloat(voiceInputButton, "scaleX", 1.0f, 1.0f);
        Animator animator_y = ObjectAnimator.ofFloat(voiceInputButton, "scaleY", 1.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator_x, animator_y);
        animatorSet.setDuration(500);
        animatorSet.start();

        centerRecordIndicator();
        recordIndicator.setVisibility(View.GONE);
    }

    /**
     * Moves the button and the record layout by the same delta and keeps the indicator over the
     * button while it is dragged.
     */
    private void onVoiceDragged(float deltaX) {
        moveVoiceButton(deltaX, deltaX);
        centerRecordIndicator();
        recordIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * A positive delta moves the layout left. The zero-length animator sets x at once, so the
     * layout tracks the finger without lag.
     */
    private void moveInputLayout(float deltaX) {
        float x = holdVoiceRecordLayout.getX() - deltaX;

        Animator animator = ObjectAnimator.ofFloat(holdVoiceRecordLayout, "x", holdVoiceRecordLayout.getX(), x);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * The button is clamped to the screen: with a 1080 px screen and a 120 px button, newX stays
     * within 0 to 960. The record layout is moved by deltaY without any clamping.
     */
    private void moveVoiceButton(float deltaX, float deltaY) {
        float newX = voiceInputButton.getX() - deltaX;
        if (newX < 0) {
            newX = 0;
        } else if (newX > UIDevice.getScreenSize(getActivity()).width - voiceInputButton.getWidth()) {
            newX = UIDevice.getScreenSize(getActivity()).width - voiceInputButton.getWidth();
        }
        float newlayoutX = holdVoiceRecordLayout.getX() - deltaY;
        Animator animatorstart = ObjectAnimator.ofFloat(holdVoiceRecordLayout, "x", holdVoiceRecordLayout.getX(), newlayoutX);
        Animator animator = ObjectAnimator.ofFloat(voiceInputButton, "x", voiceInputButton.getX(), newX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animatorstart);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Wires the voice button. In any layout but the default, it only toggles text and hold-to-talk
     * input. In the default layout one button carries three gestures: a long press records until
     * release, a double tap records until the next tap, and a single tap toggles the input mode.
     * Dragging a third of the screen width discards. recordIndicator is created only on the
     * default path, after the early return.
     */
    private void setupVoiceButton(View view, boolean isClicked) {
        voiceInputButton = view.findViewById(R.id.iv_voice);
        if (!isVoiceMessageAllowed()) {
            voiceInputButton.setVisibility(View.GONE);
        }
        if (!isDefaultInputLayout()) {
            voiceInputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTextOrVoiceInput(!isKeyboardMode);
                }
            });
            return;
        }

        TextView slideToCancel = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
        // The default layout starts in text mode with the plain record icon.
        switchTextOrVoiceInput(false);

        if (slideToCancel != null)
            slideToCancel.setOnTouchListener(new View.OnTouchListener() {
                // interval is the last raw x, used for per-move deltas; beginX is where the
                // gesture began, with 0 meaning none.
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

                            // Only a recording started by double tap (flagA) is dragged through
                            // this label.
                            if (hasPendingUpdates && flagA) {
                                float delta = interval - event.getRawX();
                                moveInputLayout(delta);
                                interval = event.getRawX();
                                // Discards when the finger is more than a third of the screen
                                // width left of its start; with a 1080 px screen that is 360 px.
                                if (event.getRawX() - beginX < -(UIDevice.getScreenSize(getActivity()).width / 3)) {
                                    isDiscard = true;
                                }

                                // The classic layout discards on a slide to the right instead
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDiscard = event.getRawX() - beginX > (UIDevice.getScreenSize(getActivity()).width / 3);
                                }

                                if (isDiscard) {
                                    discardRecording();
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

                    return true;
                }
            });

        if (voiceInputButton != null) {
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
                    // A press during a tap-started recording is ignored, so the user stops it with
                    // a tap rather than restarting it.
                    if (flagA) {
                        return;
                    }
                    if (!checkRecordPermission()) {
                        return;
                    }

                    // A pending hold message is dropped before hold mode starts, so it cannot fire
                    // during the new recording.
                    uiHandler.removeMessages(MSG_VOICE_BUTTON_HOLD);
                    isHoldTalking = true;
                    flagA = false;
                    flagB = false;
                    if (!isKeyboardMode) {
                        switchTextOrVoiceInput(true);
                    }
                    // 103 shows the record icon on a filled branded circle while the button is
                    // held.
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
                    // Prevents a second confirmation from acting before the flags are reset.
                    if (flagB) {
                        return false;
                    }
                    flagB = true;
                    // A single tap during a tap-started recording stops it (if still running) and
                    // returns to text mode; otherwise the tap switches to voice mode.
                    if (flagA) {
                        if (hasPendingUpdates) {
                            stopRecording();
                        }
                        isHoldTalking = false;
                        flagA = false;
                        flagB = false;
                        switchTextOrVoiceInput(false);
                    } else {
                        switchTextOrVoiceInput(true);

                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!checkRecordPermission()) {
                        return false;
                    }
                    // A double tap while recording stops it, whichever gesture started it.
                    if (hasPendingUpdates) {
                        stopRecording();
                        isHoldTalking = false;
                        flagA = false;
                        flagB = false;
                        switchTextOrVoiceInput(false);
                        return true;
                    }
                    uiHandler.removeMessages(MSG_VOICE_BUTTON_HOLD);
                    isHoldTalking = false;
                    // flagA marks a tap-driven recording, so the next tap stops it instead of
                    // toggling modes.
                    flagA = true;
                    flagB = false;

                    if (!isKeyboardMode) {
                        switchTextOrVoiceInput(true);
                    }
                    // 104 shows the stop icon without a background.
                    updateRecordButton(104);
                    preStartRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            voiceInputButton.setOnTouchListener(new View.OnTouchListener() {

                float interval = 0;
                float beginX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isDiscard = false;

                    // Rest positions are taken on the first touch, once layout has placed the
                    // views.
                    if (scrollOffsetX == 0) {
                        scrollOffsetX = voiceInputButton.getX();
                    }
                    if (inputLayoutStartX == 0) {
                        inputLayoutStartX = holdVoiceRecordLayout.getX();
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press during a recording records nothing new; otherwise the
                            // presenter is told the button is held.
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

                            // Dragging moves the button only during a hold recording; the classic
                            // check below replaces the leftward test.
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
                            // Releasing a held recording posts MSG_VOICE_BUTTON_RELEASE 300 ms
                            // later for ChatMessageHandler and snaps the button back.
                            if (isHoldTalking) {

                                uiHandler.sendEmptyMessageDelayed(MSG_VOICE_BUTTON_RELEASE, 300);
                                if (beginX != 0) {
                                    beginX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }
                            // With nothing recording, the presenter's held state is cleared.
                            if (!hasPendingUpdates) {
                                if (mPresenter != null) {
                                    mPresenter.setVoiceButtonHold(false);
                                }
                            }

                            recordIndicator.setVisibility(View.GONE);

                            break;
                    }

                    // Every event is passed to the gesture detector after the manual handling, so
                    // long press and taps are still recognised; returning true keeps the gesture
                    // coming to this listener.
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

        // The circle and icon take the organisation's branding colours, matching
        // updateRecordButton state 103.
        Drawable btn_drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
        btn_drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordIndicator.setBackgroundDrawable(btn_drawable);
        recordIndicator.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

        ((ViewGroup) ((Activity) this.getActivity()).getWindow().getDecorView())
                .addView(recordIndicator, UIDevice.dip2px(getActivity(),88), UIDevice.dip2px(getActivity(),88));
        recordIndicator.setVisibility(View.GONE);
    }

    /**
     * Add file needs a presenter that offers it and, with a config, its add-file switch; without a
     * presenter it is false.
     */
    private boolean isAddFileAvailable() {
        boolean enableAddFile = true;
        if (chatConfig != null) {
            enableAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && enableAddFile;
    }

    /**
     * Voice messages are allowed unless a config turns them off.
     */
    private boolean isVoiceMessageAllowed() {
        if (chatConfig != null) {
            return chatConfig.isVoiceMessageEnabled();
        }
        return true;
    }

    /**
     * The button starts disabled until refreshSendChatUI enables it, and isClicked restores its
     * selected state. mPresenter is used without a null check, which relies on onCreate having
     * created it. A presenter that handles the click hands it to the SDK add-files listener;
     * otherwise AddFileClickListener is used and the panel is synced to the restored state at
     * once.
     */
    private void setupAddButton(View view, boolean isClicked) {
        attachButton = (BrandingImageButton) view.findViewById(R.id.iv_addbutton);
        attachButton.setEnabled(false);
        attachButton.setSelected(isClicked);
        attachButton.setVisibility(isAddFileAvailable() ? View.VISIBLE : View.GONE);

        // The share tip bubble is shown while the sharing_content_tips preference is still true;
        // it is shown 100 ms after setup.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && isAddFileAvailable() && (Boolean)SPUtils.get(
                ApplicationDelegate.getContext(), "sharing_content_tips", true)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareContentTips(attachButton);
                }
            }, 100);
        }

        View.OnClickListener listener;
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
     * isClicked true switches to voice input, false to text. The default layout hides or shows the
     * whole text bar and sets the record icon state. Other layouts swap the text area with the
     * hold-to-talk button and change the button's icon between record and keyboard.
     */
    void switchTextOrVoiceInput(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if(voiceInputButton == null)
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
                ((ImageView)voiceInputButton).setImageResource(R.drawable.chat_action_record);
            }
        } else {
            UIDevice.hideSoftKeyboard(getActivity(), messageInput);
            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                if (flagB) {
                    uiHandler.sendEmptyMessageDelayed(MSG_VOICE_BUTTON_HOLD, 3000);
                }
            } else {
                extraView.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                ((ImageView)voiceInputButton).setImageResource(R.drawable.keyboard_emoji);
            }

            // Entering voice mode closes the emoji panel by simulating a click on the emoji
            // button, which runs toggleEmojiPanel.
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
            }
        }
    }

    /**
     * -1 means no limit. Otherwise the limit is compared directly with the milliseconds since
     * creation; callers pass the millisecond expire times. Example: limit 600,000 and a feed
     * 300,000 ms old gives true.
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
     * The panel follows attachButton's selected state: selected shows it, focuses the input and
     * closes the emoji panel; not selected hides it and scrolls the import list to the top. The
     * keyboard is hidden in both cases.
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
                fileImportFragment.scrollToTop();
            }
        }
    }

    /**
     * The bubble points at the attach button; dismissing it stores false under
     * sharing_content_tips so setupAddButton does not show it again. Failures are printed and
     * ignored.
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
     * Follows the emoji button's checked state: checked swaps the keyboard for the emoji panel and
     * closes the attach panel; unchecked brings back the keyboard.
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

    /**
     * Blank or whitespace-only input does nothing and leaves the text in place. The SDK message
     * filter, if set, runs before sending. After a send the input is cleared, the mode goes back
     * to text, and the typing throttle is reset. A to-do mode therefore lasts for one message.
     */
    private void sendMessage(boolean isQuickSend) {
        if (messageInput == null)
            return;

        String message = messageInput.getText().toString();
        if (TextUtils.isEmpty(message.trim())) {
            return;
        }

        String url;

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            message = chatController.getChatMessageFilter().filter(message);
        }

        if (mPresenter != null) {
            if (isQuickSend) {
                // isQuickSend is passed true only from the Save handler, which runs only in edit
                // mode, so editingFeed is non-null here. The feed type picks the update call.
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
                        // Plain comments re-check their existing link preview through
                        // buildUrlPreview, and the cached urlPreview is dropped after use.
                        url = buildUrlPreview(message, editingFeed.getBinderComment());
                        mPresenter.updateCommentOffline(editingFeed, message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()), true, url);
                        urlPreview = null;
                        break;
                }

            } else {
                // Modes 1 and 2 both post a comment here; mode 0 creates a to-do from the text and
                // its mentions.
                switch (inputMode) {
                    case MODE_TO_DO: {

                        mPresenter.createBinderTodoWithMessage(message, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()));
                        break;
                    }
                    case MODE_OPEN_ISSUE:
                    case MODE_TEXT_MESSAGE: {
                        url = buildUrlPreview(message, null);
                        mPresenter.createCommentOffline(message, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(message, memberSource.getOriginalValues()), url);
                        urlPreview = null;
                        break;
                    }
                }
                // Only new messages reset the send-notification flag; edits leave it as it was.
                setSendNotificationOff(false);
            }
        }
        if (messageInput != null) {
            messageInput.setText("");
        }
        inputMode = MODE_TEXT_MESSAGE;
        updateInputHint();
        lastClickTime = 0;
    }
	boolean recordingStateFlag = false;
	boolean recordingGestureFlag = false;


	/**
	 * Returns "" when previews are off or the text has no URL. Otherwise it keeps the edited
	 * comment's stored preview if that preview's url equals the https form of the URL found. Next
	 * it uses the cached urlPreview if it matches. Failing both, it writes a small JSON object
	 * with the URL and the current time in milliseconds.
	 */
	private String buildUrlPreview(String text, BinderComment feed) {
		String preview = "";

		if (chatConfig == null || !chatConfig.isUrlPreviewEnabled()) {
			return preview;
		}

		String url = URLPreviewUtil.getUrl(text);
		if (!TextUtils.isEmpty(url)) {
			// validate the url preview
			if (feed != null && !TextUtils.isEmpty(feed.getURLPreview())) {
				// A stored preview that cannot be parsed is logged and ignored, so a new preview
				// is built below.
				try {
					Gson gson = new Gson();
					URLPreviewUtil.URLPreviewData data = gson.fromJson(feed.getURLPreview(), URLPreviewUtil.URLPreviewData.class);
					String https_url = URLPreviewUtil.getUrlForHttps(url);
					if (TextUtils.equals(data.getUrl(), https_url)) {
						preview = feed.getURLPreview();
					}
				} catch (Exception e) {
					Log.e("chat_fragment", "to json error");
				}

			}
			if (TextUtils.isEmpty(preview)) {
				if (urlPreview != null && TextUtils.equals(URLPreviewUtil.getUrlForHttps(url), urlPreview.getUrl())) {
					preview = new Gson().toJson(urlPreview);
				} else {
					preview = "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis() + "}";
				}
			}
		}
		return preview;
	}

	/**
	 * stop(false) ends recording, unlike discardRecording's stop(true). Rotation is unlocked
	 * unless a voice message is playing. hasPendingUpdates is cleared before uploadRecording,
	 * which may itself discard a recording that is too short.
	 */
	final void stopRecording() {
		Log.d("chat_fragment", "stopRecording");
		AudioRecorder.getInstance().stop(false);
		if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		hasPendingUpdates = false;
		uploadRecording();
		setRecordingVisible(false);
		if (blinkAnimation != null) {
			blinkAnimation.cancel();
		}
	}

	/**
	 * Resets every recording flag, drops the placeholder item and returns to text input, so the
	 * next gesture starts clean.
	 */
	private void discardRecording() {
		Log.d("chat_fragment", "discardRecording");
		AudioRecorder.getInstance().stop(true);
		if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		hasPendingUpdates = false;
		recordingItem = null;
		isHoldTalking = false;
		recordingStateFlag = false;
		recordingGestureFlag = false;
		switchTextOrVoiceInput(false);
		setRecordingVisible(false);
		if (blinkAnimation != null) {
			blinkAnimation.cancel();
		}
	}

	/**
	 * Stores the state on the item's audio info and redraws the list; items without audio info are
	 * left alone.
	 */
	private void applyVoiceState(ChatItem item, AudioState state) {
		if (item == null || item.getAudioInfo() == null) {
			return;
		}
		item.getAudioInfo().setState(state);
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops any playing voice message and always unlocks rotation; called before leaving the chat
	 * for pages or media.
	 */
	private void endVoiceSession() {
		if (voiceFeedHelper != null) {
			voiceFeedHelper.stopPlayback();
		}
		AndroidUtils.lockScreenRotation(false, getActivity());
	}

	/**
	 * Does nothing if no output path exists or no placeholder item is held. The duration is read
	 * from the file's descriptor; on any error, including a non-numeric duration, it logs and
	 * returns without sending or discarding. Example: 800 ms is not over 0.8 s and is discarded,
	 * while 801 ms is sent.
	 */
	private void uploadRecording() {
		String recordingFile = AudioRecorder.getInstance().getOutputPath();
		if (TextUtils.isEmpty(recordingFile)) {
			return;
		}
		if (this.recordingItem != null && getActivity() != null) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			//通过本地路径或者uri来获取音频时长
			FileInputStream inputStream = null;
			long time_length = 0;
			try {
				inputStream = new FileInputStream(recordingFile);
				mediaMetadataRetriever.setDataSource(inputStream.getFD());
				//返回音频的时长，单位毫秒
				String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (!StringUtils.isEmpty(duration)) {
					time_length = Long.parseLong(duration);
				}
			} catch (Throwable e) {
				Log.e("chat_fragment", "uploadRecording()", e);
				return;
			} finally {
				//释放获取器资源
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					// MediaMetadataRetriever.close exists from Android 10 (API 29); older versions
					// use release.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						mediaMetadataRetriever.close();
					} else {
						mediaMetadataRetriever.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// recordings of 0.8 seconds or shorter are discarded
			if (time_length / 1000.0 > 0.8) {
				if (super.mPresenter != null) {
					mPresenter.sendVoiceMessage(recordingItem.getFeed(), recordingFile, time_length,
							getActivity().getString(R.string.Audio));
				}
				applyVoiceState(recordingItem, AudioState.NORMAL);
			} else {
				discardRecording();
			}
		}
	}

	/**
	 * The draft is stored under "C_" plus the binder id, and only when not editing and the input
	 * is non-empty. An empty input leaves any older draft in place; restoreDraft deletes it when
	 * read.
	 */
	private void saveDraft() {
		// save message draft
		final String binderId = getBinderId();
		if (!TextUtils.isEmpty(binderId) && messageInput != null && !TextUtils.isEmpty(messageInput.getText())) {
			if (editingFeed == null) {
				GlobalSettings.write(String.format("C_%s", binderId), messageInput.getText().toString());
			}
		}

	}

	/**
	 * Reads the UserBinderVO argument each time; returns null without arguments or without that
	 * entry.
	 */
	private String getBinderId() {
		if (getArguments() == null) {
			return null;
		}
		UserBinderVO getUserBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
		if (getUserBinderVO != null) {
			return getUserBinderVO.toUserBinder().getBinderId();
		}
		return null;
	}

	private UserBinder getUserBinder() {
		if (getArguments() == null) {
			return null;
		}
		UserBinderVO getUserBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
		if (getUserBinderVO != null) {
			return getUserBinderVO.toUserBinder();
		}
		return null;
	}

	/**
	 * Runs only on first creation. Setting the text fires onTextChanged, so buttons, typing
	 * indication and mention loading react to the draft as if typed. The key is deleted after
	 * reading, so a draft is restored once.
	 */
	private void restoreDraft() {
		// restore message draft
		final String binderId = getBinderId();
		if (!TextUtils.isEmpty(binderId)) {
			String key = String.format("C_%s", binderId);
			String draft = GlobalSettings.read(key, (String) null);
			if (messageInput != null && !TextUtils.isEmpty(draft)) {
				messageInput.setText(draft);
			}
			GlobalSettings.delete(key); // delete immediate
		}
	}

	/**
	 * Filter modes driven by the show_chat checkbox, which onViewCreated hides.
	 */
	private void setChatMode() {
		if (chatAdapter != null) {
			chatAdapter.setFilterMode(ChatListViewAdapter.ChatListChange.CHAT);
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void setNoneMode() {
		if (chatAdapter != null) {
			chatAdapter.setFilterMode(ChatListViewAdapter.ChatListChange.NONE);
			chatAdapter.notifyDataSetChanged();
		}
	}
    /**
     * These tags have the same string values as the *_DIALOG constants that onClickPositive
     * compares against, so a dialog shown with either name is routed there.
     */
    private static final String DELETE_PURE_TODO_DLG = "delete_pure_todo_dlg";
    private static final String DELETE_TODO_DLG = "delete_todo_dlg";
    private static final String DELETE_FLOW_ATTACHMENT_DLG = "delete_flow_attachment_dlg";
    private static final String DELETE_PAGES_DLG = "delete_pages_dlg";
    private static final String DELETE_TODO_ATTACHMENT_DLG = "delete_todo_attachment_dlg";
    private static final String DELETE_TODO_REPLY_DLG = "delete_todo_reply_dlg";
    private static final String DELETE_PAGE_REPLY_DLG = "delete_page_reply_dlg";
    private static final String DELETE_CHAT_REPLY_DLG = "delete_chat_reply_dlg";
    private static final String DELETE_CHAT_MESSAGE_DLG = "delete_chat_message_dlg";
    private BrandingImageButton voiceButton;

    /**
     * Looks up the row again by position, drops positions outside the adapter, and acts on the
     * menu id. Ids must match those contextMenuListener adds.
     */
    private void handleContextMenuItem(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (!(info.position >= 0 && info.position < chatAdapter.getCount())) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }

        // This local shadows the selectedItem field; the download case writes the field explicitly
        // through this.
        ChatItem selectedItem = (ChatItem) chatListView.getItemAtPosition(info.position);
        if (selectedItem == null) {
            return;
        }

        BinderFeed selectedFeed = selectedItem.getFeed();
        switch (item.getItemId()) {
            case 100: { // copy text, or the web page URL for web page items
                if (selectedItem.getItemType() == 7) {
                    String url = BinderFeedUtil.getWebPageURLWithFeedObject(selectedFeed);
                    ClipboardUtil.copyToClipboard(getActivity(), url);
                    break;
                }
                // Copies the plain comment text produced by getNormalComment.
                String text = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(selectedFeed));
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }

            case 101: // delete message
                // With the flag on, a confirmation dialog is shown. Otherwise a message with
                // replies gets a different dialog, and one without replies is deleted at once.
                // Both dialogs use DELETE_CHAT_MESSAGE_DLG, so confirming calls deleteFeed.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(selectedFeed);
                } else if (BinderFeedUtil.getRepliesCommentCount(selectedFeed) > 0) {
                    showDeleteCommentDialog(selectedFeed);
                } else if (mPresenter != null) {
                    mPresenter.deleteFeed(selectedFeed, false);
                }
                break;

            case 102:
                openFlowDetail(selectedItem, true);
                break;

            case 103: { // forward the comment to another binder
                BinderComment binderComment = selectedFeed.getBinderComment();
                if (binderComment == null) {
                    break;
                }
                String text;
                // Rich text is forwarded when present, otherwise the plain text.
                if (!TextUtils.isEmpty(binderComment.getRichText())) {
                    text = binderComment.getRichText();
                } else {
                    text = binderComment.getText();
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle.putBoolean("show_current_binder", false);
                bundle.putString("data", text);
                // The stored link preview travels with the text only while previews are enabled.
                if (chatConfig != null && chatConfig.isUrlPreviewEnabled()) {
                    bundle.putString("url_preview", binderComment.getURLPreview());
                }
                bundle.putInt("action_id", ActionEvent.ACTION_COPY_CHAT_TO);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
                break;
            }

            case 104: { // create a to-do from the comment text
                BinderComment binderComment = selectedFeed.getBinderComment();
                if (binderComment == null) {
                    break;
                }
                String text = binderComment.getText();
                if (TextUtils.isEmpty(text) || mPresenter == null) {
                    break;
                }
                // Mentioned user ids come from the comment text matched against the member list.
                mPresenter.createTodo(text, null, MentionedPeopleUtil.getMentionedUserIds(text, memberSource.getOriginalValues()));
                break;
            }

            case 105: // delete voice message
                if (selectedFeed != null && mPresenter != null) {
                    mPresenter.deleteFeed(selectedFeed, false);
                }
                // If this row is the one playing, playback stops and rotation is unlocked.
                if (voiceFeedHelper != null && voiceFeedHelper.isCurrentItem(selectedItem)) {
                    endVoiceSession();
                }
                break;

            case 106: { // copy to-do name
                if (selectedFeed == null) {
                    break;
                }
                BinderTodo binderTodo = selectedFeed.getTodo();
                if (binderTodo == null) {
                    break;
                }
                String text = binderTodo.getName();
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }

            case 107: { // open to-do
                if (selectedFeed == null) {
                    break;
                }
                BinderTodo todo = selectedFeed.getTodo();
                if (todo == null) {
                    break;
                }
                openTodo(todo);
                break;
            }

            case 108:
                showDeleteTodoDialog(selectedFeed, DELETE_TODO_DLG);
                break;

            case 110:
                if (selectedFeed == null) {
                    break;
                }
                toggleFavorite(selectedFeed);
                break;

            case 111:
                // Enters edit mode for a plain message with its BinderComment.
                startReply(selectedItem, selectedFeed.getBinderComment());
                break;

            case 112: // pin
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(selectedFeed.getFlow(), true);
                }
                break;

            case 113: { // share
                if (selectedItem.getItemType() == 9) {
                    UserBinder meet = selectedFeed.getMeet();
                    // Feed type 804 asks the presenter for the recording URL with the record
                    // sequence; other meet rows share the meet URL as text when it is non-empty.
                    if (selectedItem.getFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(selectedItem.getFeed(), meet,
                                selectedFeed.getMeetRecordSequence());
                        break;
                    }
                    if (meet != null) {
                        String meetUrl = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(meetUrl)) {
                            ShareHelper.shareText(meetUrl);
                        }
                    }
                    break;
                }
                // Rows with a resource share that resource; the remaining cases share a file,
                // pages or both.
                if (selectedItem.hasResource()) {
                    fetchShareUrl(selectedFeed, selectedFeed.getResource());
                    break;
                }
                // Without a file the feed's pages are shared; with a file whose first page is type
                // 60, the file's pages; otherwise the file alone with null pages.
                List<BinderPage> pages = null;
                BinderFile binderFile = selectedFeed.getFile();
                if (binderFile == null) {
                    pages = selectedFeed.getPages();
                } else if (binderFile.getFirstPage() != null && binderFile.getFirstPage().getType() == 60) {
                    pages = binderFile.getPages();
                }

                shareFileUrl(binderFile, pages);
                break;
            }

            case 114: // download
                // The field is set through this because a local of the same name shadows it;
                // clearing the file and page makes downloadPendingItem use the item.
                this.selectedItem = selectedItem;
                selectedFile = null;
                selectedPage = null;
                downloadPendingItem();
                break;

            case 115:
                BinderPageUtil.onCopyAddress(selectedFeed.getFirstPage());
                break;

            case 116: // unpin
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(selectedFeed.getFlow(), false);
                }
                break;

            case 117: { // add to my files
                List<BinderFile> binderFiles = new ArrayList<>();
                BinderFile binderFile = selectedFeed.getFile();
                binderFiles.add(binderFile);
                List<BinderPage> binderPages = selectedFeed.getPages();
                // Passes the feed's file and its pages; copyToBinder chooses between copying files
                // and copying pages.
                copyToBinder(selectedFeed, binderFiles, binderPages);
                break;
            }

            case 118:
                openFlowBinder(selectedFeed);
                break;

            case 119: // delete chat reply
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(selectedFeed, DELETE_CHAT_REPLY_DLG);
                } else if (selectedFeed != null && mPresenter != null) {
                    mPresenter.deleteFlowComment(selectedFeed);
                }
                break;

            case 120:
                showDeleteFileDialog(selectedFeed, DELETE_FLOW_ATTACHMENT_DLG);
                break;

            case 121:
                startReply(selectedItem, BinderFeedUtil.getComment(selectedFeed));
                break;

            case 122:
                startReply(selectedItem, selectedFeed.getPositionComment());
                break;

            case 123:
                startReply(selectedItem, selectedFeed.getPageComment());
                break;

            case 124: // delete page reply
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(selectedFeed, DELETE_PAGE_REPLY_DLG);
                } else if (selectedFeed != null && mPresenter != null) {
                    mPresenter.deletePageComment(selectedFeed);
                }
                break;

            case 125:
                startReply(selectedItem, selectedFeed.getTodoComment());
                break;

            case 126: // delete to-do reply
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(selectedFeed, DELETE_TODO_REPLY_DLG);
                } else if (selectedFeed != null && mPresenter != null) {
                    mPresenter.deleteTodoComment(selectedFeed);
                }
                break;

            case 127:
                showDeleteFileDialog(selectedFeed, DELETE_TODO_ATTACHMENT_DLG);
                break;

            case 128: { // copy to-do attachments to a binder
                List<BinderFile> binderFiles1 = new ArrayList<>();
                List<BinderPage> binderPages1 = new ArrayList<>();
                // Splits the to-do reference's entities into files and pages; other entity types
                // are skipped.
                List<? extends EntityBase> references = selectedFeed.getTodoReference().getFiles();
                for (EntityBase entityBase : references) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles1.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages1.add((BinderPage) entityBase);
                    }
                }
                copyToBinder(selectedFeed, binderFiles1, binderPages1);
                break;
            }

            case 129: { // copy flow attachments to a binder
                List<BinderFile> binderFiles1 = new ArrayList<>();
                List<BinderPage> binderPages1 = new ArrayList<>();
                List<? extends EntityBase> references = selectedFeed.getFlowReference().getFiles();
                for (EntityBase entityBase : references) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles1.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages1.add((BinderPage) entityBase);
                    }
                }
                copyToBinder(selectedFeed, binderFiles1, binderPages1);
                break;
            }

            case 130: { // share to-do attachment
                List<BinderFile> binderFiles2 = new ArrayList<>();
                List<BinderPage> binderPages2 = new ArrayList<>();
                List<? extends EntityBase> references1 = selectedFeed.getTodoReference().getFiles();
                for (EntityBase entityBase : references1) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles2.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages2.add((BinderPage) entityBase);
                    }
                }
                // Shares the first file, or only the pages when there is no file.
                shareFileUrl(binderFiles2.isEmpty() ? null : binderFiles2.get(0), binderPages2);
                break;
            }

            case 131: { // share flow attachment
                List<BinderFile> binderFiles2 = new ArrayList<>();
                List<BinderPage> binderPages2 = new ArrayList<>();
                List<? extends EntityBase> references1 = selectedFeed.getFlowReference().getFiles();
                for (EntityBase entityBase : references1) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles2.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages2.add((BinderPage) entityBase);
                    }
                }
                shareFileUrl(binderFiles2.isEmpty() ? null : binderFiles2.get(0), binderPages2);
                break;
            }

            case 132: { // download to-do attachment
                List<BinderFile> binderFiles3 = new ArrayList<>();
                List<BinderPage> binderPages3 = new ArrayList<>();
                List<? extends EntityBase> references2 = selectedFeed.getTodoReference().getFiles();
                for (EntityBase entityBase : references2) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles3.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages3.add((BinderPage) entityBase);
                    }
                }

                // The first file wins, otherwise the first page. this.selectedItem is cleared so
                // downloadPendingItem takes the file or page.
                if (!binderFiles3.isEmpty()) {
                    selectedFile = binderFiles3.get(0);
                } else if (!binderPages3.isEmpty()) {
                    selectedPage = binderPages3.get(0);
                }
                this.selectedItem = null;
                downloadPendingItem();
                break;
            }

            case 133: { // download flow attachment
                List<BinderFile> binderFiles3 = new ArrayList<>();
                List<BinderPage> binderPages3 = new ArrayList<>();
                List<? extends EntityBase> references2 = selectedFeed.getFlowReference().getFiles();
                for (EntityBase entityBase : references2) {
                    if (entityBase instanceof BinderFile) {
                        binderFiles3.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        binderPages3.add((BinderPage) entityBase);
                    }
                }

                if (!binderFiles3.isEmpty()) {
                    selectedFile = binderFiles3.get(0);
                } else if (!binderPages3.isEmpty()) {
                    selectedPage = binderPages3.get(0);
                }
                this.selectedItem = null;
                downloadPendingItem();
                break;
            }

            case 134:
                // Position comments are confirmed with a dialog that carries the whole feed, not
                // just its ids.
                showDeletePositionCommentDialog(selectedFeed);
                break;

            case 135:
                showDeleteSignFileDialog(selectedFeed);
                break;

            case 136:
                showDeleteFileDialog(selectedFeed, DELETE_PAGES_DLG);
                break;

            case 137:
                showDeleteTodoDialog(selectedFeed, DELETE_PURE_TODO_DLG);
                break;

            case 138:
                showForwardTodoPicker(selectedFeed.getTodo());
                break;

            case 139:
                showAddToDoDialog(selectedFeed);
                break;

            case 144: // remove the link preview
                // The presenter is used without a null check here.
                mPresenter.deleteURLPreview(selectedFeed.getBinderComment());
                break;

            default:
                break;
        }
    }

    /**
     * Enters edit mode for the given comment. It first leaves any earlier edit, highlights the
     * row, leaves to-do mode and shows the edit bar. It then fills the input with the comment
     * text, puts the cursor at the end and opens the keyboard 200 ms later. With a null comment,
     * the bar is still shown and editingFeed stays set.
     */
    private void startReply(ChatItem item, BinderComment comment) {
        clearSelectedFeed();
        BinderFeed selectedFeed = item.getFeed();
        editingFeed = selectedFeed;

        if (this.chatAdapter != null) {
            this.chatAdapter.setHighlight(item.getFeed(), 0);
        }

        if (inputMode == 0) {
            showFullView();
        }

        setRecordingMode(true);
        if (selectedFeed == null || messageInput == null || comment == null) {
            return;
        }

        editingText = BinderCommentUtil.getComment(comment);
        messageInput.setText(editingText);
        messageInput.setSelection(editingText.length());

        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
            }
        }, 200);
    }

    /**
     * Replaces the input with "@", the trimmed actor name and a space, then moves the cursor to
     * the end so typing continues after the mention.
     */
    private void mentionActor(BinderFeed selectedFeed) {
        if (messageInput == null || selectedFeed == null ||
                TextUtils.isEmpty(BinderFeedUtil.getActorName(selectedFeed))) {
            return;
        }
        clearSelectedFeed();

        messageInput.setText(String.format("@%s ", BinderFeedUtil.getActorName(selectedFeed).trim()));
        Editable etext = messageInput.getText();
        if (!TextUtils.isEmpty(etext)) {
            Selection.setSelection(etext, etext.length());
        }
        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
            }
        }, 200);
    }

    /**
     * Sends the inverse of the feed's current favourite state; the list shows the change once the
     * presenter reports the update.
     */
    private void toggleFavorite(BinderFeed selectedFeed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(selectedFeed, !selectedFeed.isFavorite());
        }
    }

    // Feed types whose context menu is guarded by the two-factor check
    private boolean requires2FA(ChatItem item) {
        // Compares the raw feed type from getFeedType, not the row's item type used by the menu
        // builder.
        int type = item.getFeedType();
        return (type == 200 ||
                type == 201 ||
                type == 640 ||
                type == 720 ||
                type == 642 ||
                type == 722 ||
                type == 641 ||
                type == 721 ||
                type == 647 ||
                type == 645 ||
                type == 646 ||
                type == 726 ||
                type == 606 ||
                type == 724);
    }

    /**
     * A null item opens the menu directly. The controller is looked up by the feed's binder id.
     * With a 2FA listener and a guarded feed type, the menu opens only when the callback reports
     * true; an error only logs, so no menu appears.
     */
    private void showContextMenuWith2FA(ChatItem item, View view) {
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", item, view);
        if (item == null) {
            getActivity().openContextMenu(view);
            return;
        }

        String binderId = item.getFeed().getBinderId();
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null && requires2FA(item)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback() {
                @Override
                public void onCompleted(Object data) {
                    onTwoFAResult((Boolean) data);
                }

                public void onTwoFAResult(Boolean allow) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", allow);
                    if (allow) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }

    /**
     * Used by id 108 with DELETE_TODO_DLG, which onClickPositive answers with deleteFeed, and by
     * id 137 with DELETE_PURE_TODO_DLG, answered with deletePureTodo. The extras carry only the
     * object and item ids.
     */
    private void showDeleteTodoDialog(BinderFeed binderFeed, String tag) {
        if (binderFeed == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Confirm);
        String message = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", binderFeed.getObjectId());
        bundle.putString("itemId", binderFeed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Shown for a message with replies when the delete-message flag is off; confirming deletes the
     * feed through the DELETE_CHAT_MESSAGE_DLG route.
     */
    private void showDeleteCommentDialog(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Item_);
        String message = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", binderFeed.getObjectId());
        bundle.putString("itemId", binderFeed.getId());

        builder.setExtras(bundle);
        super.showDialog(builder.create(), DELETE_CHAT_MESSAGE_DLG);
    }

    /**
     * Shown for any message delete while the flag is on; confirming reaches deleteFeed through the
     * same DELETE_CHAT_MESSAGE_DLG tag.
     */
    private void showDeleteMessageDialog(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String message = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", binderFeed.getObjectId());
        bundle.putString("itemId", binderFeed.getId());

        builder.setExtras(bundle);
        super.showDialog(builder.create(), DELETE_CHAT_MESSAGE_DLG);
    }

    /**
     * The tag decides what confirming deletes: a flow, page or to-do comment, per onClickPositive.
     */
    private void showDeleteReplyDialog(BinderFeed binderFeed, String tag) {
        if (binderFeed == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String message = ApplicationDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", binderFeed.getObjectId());
        bundle.putString("itemId", binderFeed.getId());

        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }
    private Map itemMap = new HashMap<>();

    /**
     * The tag picks the delete: DELETE_PAGES_DLG calls deletePageFeed, the flow tag
     * deleteFlowAttachment, the to-do tag deleteTodoAttachment.
     */
    private void showDeleteFileDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.Builder dialogBuilder =
                new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(
                ApplicationDelegate.getString(R.string.Page_delete_confirm), this);
        dialogBuilder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        dialogBuilder.setExtras(extras);

        AlertDialogFragment dialog = dialogBuilder.create();
        super.showDialog(dialog, tag);
    }

    /**
     * Confirming calls deleteSignatureFile with a feed rebuilt from these ids.
     */
    private void showDeleteSignFileDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.Builder dialogBuilder =
                new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_sign_file);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.Delete, this);
        dialogBuilder.setNegativeButton(R.string.Cancel, this);

        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        dialogBuilder.setExtras(extras);

        AlertDialogFragment dialog = dialogBuilder.create();
        super.showDialog(dialog, "delete_sign_file_dlg");
    }

    /**
     * The dialog is kept in alertDialog so notifyItemsUpdated can dismiss it when the feed it
     * names becomes a server feed.
     */
    private void showCancelUploadDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.Builder dialogBuilder =
                new AlertDialogFragment.Builder(getActivity());
        String msg = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);

        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.Confirm, this);
        dialogBuilder.setNegativeButton(R.string.Cancel, this);

        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        dialogBuilder.setExtras(extras);

        alertDialog = dialogBuilder.create();
        super.showDialog(alertDialog, "cancel_uploading_dlg");
    }

    /**
     * The extras hold the member's ids; onClickPositive rebuilds a BinderMember from them and
     * starts the voice call.
     */
    private void showDialMissedCallDialog(BinderMember member) {
        if (member == null) {
            return;
        }
        AlertDialogFragment.Builder dialogBuilder =
                new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String msg =
                ApplicationDelegate.getString(
                        R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(member));

        dialogBuilder.setTitle(title).setMessage(msg);

        Bundle extras = new Bundle();
        extras.putString("objectId", member.getObjectId());
        extras.putString("itemId", member.getId());
        dialogBuilder.setExtras(extras);

        dialogBuilder.setPositiveButton(R.string.Call, this);
        dialogBuilder.setNegativeButton(R.string.Cancel, this);

        AlertDialogFragment dialog = dialogBuilder.create();
        super.showDialog(dialog, "dial_missed_call_dlg");
    }

    // Plays the given voice item, creating the helper on first use.
    private void playVoiceFeed(ChatItem item) {
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.togglePlayback(item);
        }
    }

    /**
     * Playback continues with the next row when it was sent by the same actor, so consecutive
     * voice messages from one sender play in a row. Otherwise rotation is unlocked, unless a
     * recording is running.
     */
    private void onVoiceFeedEnded(ChatItem current) {
        ChatItem nextItem = ((ChatListViewAdapter) chatAdapter).getNextItem(current);
        if (nextItem != null && current != null) {
            BinderFeed nextFeed = nextItem.getFeed();
            BinderFeed feed = current.getFeed();
            if (TextUtils.equals(nextFeed.getActorId(), feed.getActorId())) {
                playVoiceFeed(nextItem);
                return;
            }
        }

        // no more feed to play
        if (!hasPendingUpdates) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * Ignored while recording. An SDK avatar listener takes over if set. Otherwise the actor is
     * mentioned (not for system feeds) and the text input is shown, restoring the text area in
     * non-default layouts.
     */
    private void onMemberAvatarLongClicked(ChatItem item, View view) {
        if (item == null || hasPendingUpdates) {
            return;
        }

        if (chatController != null
                && chatController.getMemberAvatarLongClickedActionListener() != null) {
            UserImpl user = new UserImpl(item.getFeed().getActor());
            chatController.getMemberAvatarLongClickedActionListener().onAction(view, user);
            return;
        }

        // show input box
        if (!item.isSystemFeed()) {
            mentionActor(item.getFeed());
        }
        inputBar.setVisibility(View.VISIBLE);

        if (!isDefaultInputLayout() && isVoiceMessageAllowed()) {
            extraView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            voiceInputButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    /**
     * Plays the first playable page of a type 200 feed, from its local vector file when present,
     * else from its vector URL. Page types 30 and 70 go to the video player and 40 to the audio
     * player; other types play nothing. Voice playback stops first.
     */
    private void playFeedMedia(BinderFeed feed) {
        if (feed == null || !hasPlayableMedia(feed)) {
            return;
        }
        BinderPage page = null;
        if (feed.getType() == 200) {
            page = getPlayablePage(feed);
        }
        if (page != null) {
            File vectorFile = null;
            Uri vectorFileUri = null;
            String vectorPath = page.getVectorPath();
            if (TextUtils.isEmpty(vectorPath)) {
                vectorPath = page.getVectorUrl();
                vectorFileUri = Uri.parse(vectorPath);
            } else {
                vectorFile = new File(vectorPath);
                if (vectorFile.exists()) {
                    vectorFileUri =
                            FileUriParser.fileToUri(ApplicationDelegate.getContext(), vectorFile);
                }
            }
            if (!TextUtils.isEmpty(vectorPath)) {
                // stop playing voice comments before playing other medias
                endVoiceSession();

                int pageType = page.getType();
                if (pageType == 30 || pageType == 70) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), vectorFileUri);
                } else if (pageType == 40) {
                    UIDevice.playAudio(ApplicationDelegate.getContext(), vectorFileUri);
                }
            }
        }
    }

    /**
     * Type 200 needs at least one playable page; type 260 needs a page comment with media of
     * positive duration; every other type is false.
     */
    private boolean hasPlayableMedia(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        int type = feed.getType();
        if (type == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null) {
                        if (page.isPlayable()) {
                            return true;
                        }
                    }
                }
            }
        } else if (type == 260) {
            BinderComment pageComment = feed.getPageComment();
            if (pageComment.hasMedia() && pageComment.getMediaDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    private BinderPage getPlayablePage(BinderFeed feed) {
        if (feed == null) {
            return null;
        }

        int type = feed.getType();
        if (type == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null) {
                        if (page.isPlayable()) {
                            return page;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Tries, in order: the page of a page comment, the page of a flow's position comment, the
     * feed's file when it has no first page, and finally the first page that is not deleted.
     */
    private void openFeedPage(BinderFeed feed, PageMode pageMode) {
        if (feed == null) {
            return;
        }

        // page comment feed
        BinderPage page = null;
        if (feed.getPageComment() != null) {
            page = feed.getPageComment().getPage();
            if (page != null) {
                navigateToPage(feed, pageMode, page);
                return;
            }
        }

        // flow feed
        if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null) {
            Object bo = feed.getFlow().getBaseObject();
            if (bo instanceof BinderPositionComment) {
                page = ((BinderPositionComment) bo).getPage();
                if (page != null) {
                    navigateToPage(feed, pageMode, page);
                    return;
                }
            }
        }

        // chat feeds with files
        if (feed.getFirstPage() == null) {
            navigateToPage(feed, pageMode, feed.getFile());
        } else {
            // chat feeds with pages: take the first page that is not deleted
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                page = null;
                for (int i = 0; i < pages.size(); i++) {
                    page = pages.get(i);
                    if (page != null && !page.isDeleted()) {
                        break;
                    }
                }
            }

            navigateToPage(feed, pageMode, page);
        }
    }

    /**
     * Only pages and files are opened, and only for feeds with a binder object; the mode picks the
     * Navigator call, and voice playback stops first.
     */
    private void navigateToPage(BinderFeed feed, PageMode pageMode, EntityBase baseObj) {
        if (feed == null || pageMode == null || baseObj == null) {
            return;
        }
        if (!(baseObj instanceof BinderPage) && !(baseObj instanceof BinderFile)) {
            return;
        }

        BinderObject binderObject = feed.getBinderObject();
        if (binderObject != null) {
            // stop voice sessions before leaving the chat
            endVoiceSession();

            switch (pageMode) {
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), binderObject, baseObj);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(
                            getActivity(), binderObject, null, baseObj);
                    break;
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(
                            getActivity(), binderObject, baseObj, false);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), binderObject, baseObj, false);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(
                            getActivity(), binderObject, baseObj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The presenter fetches a public view URL for the file or pages; share options are shown once
     * that URL comes back.
     */
    private void shareFileUrl(BinderFile file, List shareEntities) {
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, shareEntities);
        }
    }

    /**
     * position is the attachment index sent by the adapter; only attachments that have a file are
     * opened.
     */
    private void showEmailAttachment(BinderFeed feed, Integer position) {
        BinderResource resource = getEmailAttachment(feed, position);
        if (resource == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }

        BinderFile dest;
        dest = resource.getFile();
        if (dest != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), dest);
        }
    }

    /**
     * getEmailAttachments must not return null here, since its size is read without a check.
     */
    private BinderResource getEmailAttachment(BinderFeed feed, int position) {
        // check argument
        if (feed == null || position < 0) {
            return null;
        }

        List<BinderResource> resources = feed.getEmailAttachments();
        if (position >= resources.size()) {
            return null;
        }

        return resources.get(position);
    }

    /**
     * A position out of range gives a null resource, which is still passed on to the presenter.
     */
    private void shareEmailAttachment(BinderFeed feed, int position) {
        if (feed == null) {
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }

        if (feed.getEmailAttachments() == null) {
            return;
        }
        BinderResource resource = getEmailAttachment(feed, position);
        fetchShareUrl(feed, resource);
    }

    private void fetchShareUrl(BinderFeed feed, BinderResource resource) {
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    /**
     * The adapter's parameter must be an AbsTodo, or the cast throws.
     */
    private void openTodo(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) todo, true);
        }
    }

    private void openTodoActivities(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) todo);
        }
    }

    private void emptyHook() {}

    /**
     * Opens the feed's page in recording mode through openFeedPage.
     */
    private void startRecordingAtPage(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        openFeedPage(feed, PageMode.RECORDING_PAGE);
    }

    /**
     * A non-empty file list copies files; otherwise the pages are copied. The selection is stored
     * in the presenter for the picker to use. The picker offers other binders when the presenter
     * allows it; otherwise it jumps straight to choosing a folder. The current binder is listed
     * only with write access.
     */
    private void copyToBinder(
            BinderFeed feed, List feedResourceIds, List pages) {

        if (feed == null) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("sourceBoardId", getBinderId());
        data.putInt("action_module", 2);

        if (feedResourceIds != null && !feedResourceIds.isEmpty()) {
            data.putString("action_type", "action_copy_feed_resource");
            data.putInt("action_id", ActionEvent.ACTION_COPY_FILE_TO);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(feedResourceIds);
            }
        } else {
            data.putString("action_type", "action_copy_pages");
            data.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_TO);
            if (mPresenter != null) {
                mPresenter.setCopiedPages(pages);
            }
        }

        data.putBoolean("only_show_folders", true);
        data.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        data.putBoolean("show_current_binder", canWriteBinder());
        data.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));

        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(
                    getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectBinderFragment.class.getName(),
                    data,
                    "select_binder_fragment");
        } else {
            data.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(
                    getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectFolderFragment.class.getName(),
                    data,
                    SelectFolderFragment.TAG);
        }
    }

    /**
     * Prepares the output file, shows the record UI and asks the presenter for the placeholder
     * voice feed. A null output path is logged but still passed on.
     */
    private void preStartRecording() {
        Log.d("chat_fragment", "preStartRecording");
        AudioRecorder.getInstance().prepareOutputFile();
        String output = AudioRecorder.getInstance().getOutputPath();
        if (output == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }

        setRecordingVisible(true);
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(output);
        }
    }

    /**
     * The layout listener is registered before the data change, so it runs after the list lays out
     * the items that loadItemsUpTo brings in.
     */
    private void scrollToPosition(int position) {
        // scroll to specified item

        chatListView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ScrollToFeedLayoutListener(this, position));
        chatAdapter.notifyDataSetChanged();
        chatAdapter.loadItemsUpTo(position);
    }

    private boolean checkRecordPermission() {
        // A true result from checkSelfPermission leads to a RECORD_AUDIO request with code 136 and
        // returns false. onRequestPermissionsResult takes no action for 136, so the user presses
        // again after granting.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i("chat_fragment", "Request <RECORD_AUDIO> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        136);
            }
            return false;
        }
        return true;
    }

    /**
     * Without a presenter nothing is writable, which hides every edit and delete entry.
     */
    private boolean canWriteBinder() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }

        return false;
    }

    /**
     * Stops at the first denied permission. The rationale is shown when
     * shouldShowRequestPermissionRationale is false, which Android reports after the user chose
     * not to be asked again.
     */
    private boolean onPermissionResult(String[] permissions, int[] grantResults) {
        Log.d("chat_fragment", "Check Permission result");
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    showPermissionRationale(permission);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * true enters the edit layout: text input forced, edit bar shown, and send, attach and voice
     * hidden (INVISIBLE keeps their space). false restores them and re-applies the 44 dp margin,
     * on the right in the default layout and on the left otherwise.
     */
    private void setRecordingMode(boolean visible) {
        if (visible) {
            switchTextOrVoiceInput(false);
            overlayView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            attachButton.setVisibility(View.INVISIBLE);
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
            voiceInputButton.setVisibility(View.INVISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
            attachButton.setVisibility(isAddFileAvailable() ? View.VISIBLE : View.INVISIBLE);
            // The toolbar is the voice record panel, which shows only while a recording runs
            // (setRecordingVisible), so it stays hidden on leaving edit mode.
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.GONE);
            }
            voiceInputButton.setVisibility(View.VISIBLE);

            // reset margins
            RelativeLayout.LayoutParams rL =
                    (RelativeLayout.LayoutParams) inputBar.getLayoutParams();

            // re-shape input area.
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                rL.setMargins(
                        0, 0, UIDevice.dip2px(getActivity(), 44.0F), 0);
            } else {
                rL.setMargins(
                        UIDevice.dip2px(getActivity(), 44.0F),
                        0,
                        0,
                        0);
            }
            inputBar.setLayoutParams(rL);
        }
    }

    /**
     * Leaves edit mode: restores the input bar, scrolls back to the edited feed and empties the
     * input. Does nothing when no edit is in progress.
     */
    private void clearSelectedFeed() {
        if (editingFeed == null) {
            return;
        }

        setRecordingMode(false);

        if (chatAdapter != null) {
            chatAdapter.scrollToFeed(editingFeed);
        }
        editingFeed = null;
        editingText = null;
        if (messageInput != null) {
            messageInput.setText("");
        }
    }

    /**
     * The hold-info text and the record layout swap places: recording shows the record layout and
     * hides the hint.
     */
    private void setRecordingVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (holdVoiceRecordLayout != null) {
            holdVoiceRecordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 101 and 102 show the plain branded record icon; 103 the icon on a filled branded circle; 104
     * the stop icon without tint. Other values change nothing.
     */
    private void updateRecordButton(int state) {
        if (voiceInputButton == null) {
            return;
        }

        switch (state) {
            case 103:
                voiceInputButton.setImageResource(R.drawable.chat_action_record);
                Drawable blueDrawable =
                        getResources().getDrawable(R.drawable.blue_circle_bg);
                blueDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceInputButton.setBackgroundDrawable(blueDrawable);
                voiceInputButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case 101:
            case 102:
                voiceInputButton.setBackgroundDrawable(null);
                voiceInputButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceInputButton.setImageResource(R.drawable.chat_action_record);
                break;
            case 104:
                voiceInputButton.setImageResource(R.drawable.chat_record_stop);
                voiceInputButton.setBackgroundDrawable(null);
                voiceInputButton.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the record indicator image until stopRecording or discardRecording cancels it;
     * startRecording starts it only in the default layout.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // fade from fully visible to invisible
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        imageView.startAnimation(blinkAnimation);
    }

    /**
     * Lists the chat's pinned messages (its pin rows); picking one scrolls the chat to it.
     */
    private void showAllPinnedItems() {
        if (chatAdapter == null || getActivity() == null) {
            return;
        }
        final List<BinderFeed> pinnedFeeds = new ArrayList<>();
        // Scans every adapter item, not only the rows on screen.
        for (int i = 0; i < chatAdapter.getCount(); i++) {
            ChatItem item = (ChatItem) chatAdapter.getItem(i);
            if (item != null && item.getItemType() == ChatItem.TYPE_PIN && item.getFeed() != null) {
                pinnedFeeds.add(item.getFeed());
            }
        }
        if (pinnedFeeds.isEmpty()) {
            return;
        }
        String[] titles = new String[pinnedFeeds.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = BinderFeedUtil.getFullFeedContent(pinnedFeeds.get(i));
        }
        // The chosen index points into pinnedFeeds as captured when the dialog opened.
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.Pinned_Items)
                .setItems(titles, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (chatAdapter != null) {
                            chatAdapter.scrollToFeed(pinnedFeeds.get(which));
                        }
                    }
                })
                .show();
    }

    /**
     * Pending items do not open. When the config disables opening meet feeds, flows whose base
     * object type is 60 are ignored.
     */
    private void openFlowDetail(ChatItem item, boolean openComment) {
        if (item.isPending()) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (chatConfig != null && !chatConfig.isOpenMeetFeedEnabled() && flow != null && flow.getBaseObjectType() == 60) {
            return;
        }
        Navigator.navigateToFlow(getActivity(), feed, openComment);
    }

    /**
     * Each value maps to one Navigator call in navigateToPage.
     */
    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    // Constants

    private static final String KEY_OUT_TOOLBAR_STATE = "ToolbarState";
    /**
     * Saved in onSaveInstanceState and read in onCreate to restore inputMode.
     */
    private static final String KEY_OUT_CHAT_CONTROL_MODE = "chat_option";
    /**
     * Required argument; onCreate unwraps it without a null check to initialise the presenter.
     */
    private static final String KEY_IN_CHAT_VO = "UserBinderVO";
    /**
     * Optional scroll targets read in onCreate in the order feed, flow, to-do; the first present
     * becomes currentEntity.
     */
    private static final String KEY_IN_FLOW_VO = "BinderFlowVO";
    private static final String KEY_IN_FEED_VO = "BinderFeedVO";
    private static final String KEY_IN_TODO_VO = "BinderTodoVO";


    /**
     * Opens a flow's base object: pages and signature files only when not deleted, and files
     * directly.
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
                navigateToPage(feed, mode, page);
            }
        } else if (resource instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) resource;
            if (file.isDeleted()) {
                return;
            }
            BinderObject binderObject = feed.getBinderObject();
            Navigator.navigateToViewSignAtFile(getContext(), binderObject, file, false);
        } else if (resource instanceof BinderFile) {
            navigateToPage(feed, mode, (BinderFile) resource);
        }
    }

    /**
     * Opens the first usable entity of a flow reference: a page that is not deleted, or any file.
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
                    navigateToPage(feed, mode, page);
                    break;
                }
            } else if (entity instanceof BinderFile) {
                navigateToPage(feed, mode, (BinderFile) entity);
                break;
            }
        }
    }

    /**
     * Same as openFlowResource, for the entities of a to-do reference.
     */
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
                    navigateToPage(feed, mode, page);
                    break;
                }
            } else if (entity instanceof BinderFile) {
                navigateToPage(feed, mode, (BinderFile) entity);
                break;
            }
        }
    }

    /**
     * Unlike the other delete dialogs, this one parcels the whole feed as a BinderFeedVO, and its
     * cancel button has no listener.
     */
    private void showDeletePositionCommentDialog(BinderFeed f) {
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
        super.showDialog(builder.create(), TAG_DELETE_POSITION_COMMENT);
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

    /**
     * Confirming creates a to-do tied to the feed's resource from the typed text and its mentions.
     * Empty text does nothing, and the keyboard is hidden on either button.
     */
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
        // Asks for the keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Tracks the down point; a move of more than PAGE_SIZE (20) pixels on either axis suppresses
     * the context menu for that touch. Example: down at (100, 100), move to (115, 125) gives 25 on
     * y and suppresses it. The event is still passed to the list, so scrolling works normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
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
                if (offsetX > PAGE_SIZE || offsetY > PAGE_SIZE) {
                    contextMenuDisabled = true;
                }
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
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

    /**
     * Used for opening to-dos, adding members, requesting permissions and jumping to a binder
     * after a copy; each use checks for null.
     */
    public void setConversationDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        conversationDelegate = delegate;
    }

    /**
     * Saves the attach button's selected state and the input mode, read back in initInputView and
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (attachButton != null) {
            outState.putBoolean(KEY_OUT_TOOLBAR_STATE, attachButton.isSelected());
        }
        outState.putInt(KEY_OUT_CHAT_CONTROL_MODE, inputMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the presenter here, before any view exists, so setupAddButton can call it without a
     * null check. Requires the UserBinderVO argument and registers for bus events, which onDestroy
     * unregisters. The controller and config are looked up by binder id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable(KEY_IN_CHAT_VO));
        mPresenter = new BinderChatPresenter();
        mPresenter.initialize(vo.toUserBinder());

        BusProvider.getInstance().register(this);
        isFront = false;

        if (savedInstanceState != null) {
            inputMode = savedInstanceState.getInt(KEY_OUT_CHAT_CONTROL_MODE, 2);
        } else {
            inputMode = 2;
        }

        memberSource = new ParticipantListAdapter(getActivity(), new ArrayList<>());
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        if (getArguments().containsKey(KEY_IN_FEED_VO)) {
            BinderFeedVO feedVO = Parcels.unwrap(getArguments().getParcelable(KEY_IN_FEED_VO));
            // currentEntity is the item to scroll to once the list loads.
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

    EntityBase currentEntity = null;


    /**
     * Updates the audio player of the item's row only if that row is on screen and its player
     * still shows this item; recycled rows showing another item are left alone.
     */
    @Override
    public void onPlayStateChanged(final ChatItem item) {
        AudioPlayerView ap = null;
        if (chatListView != null && chatAdapter != null) {
            final int index = chatAdapter.indexOfFeedId(item.getFeed().getId());
            if (index >= chatListView.getFirstVisiblePosition() && index <= chatListView.getLastVisiblePosition()) {
                View v = chatListView.getChildAt(index - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) v.getTag(R.id.tag_key_2);
                ap = vh.audioPlayer;
            }
        }

        if (ap != null) {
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

    /**
     * Re-attaches the presenter to a description editor restored by the fragment manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (fragment instanceof EditDescriptionDialog) {
            ((EditDescriptionDialog) fragment).setPresenter(mPresenter);
        }
    }

    /**
     * Leaving the screen ends playback if the helper reports the screen on, and discards any
     * running recording along with its pending message 0.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mPresenter != null) {
            mPresenter.setFront(false);
        }

        if (voiceFeedHelper != null) {
            if (voiceFeedHelper.isScreenOn()) {
                endVoiceSession();
            }
        }

        if (hasPendingUpdates) {
            discardRecording();
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
            }
        }
    }

    /**
     * Syncs the attach panel with the button's selected state and tells the presenter the chat is
     * in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleAddFilePanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        Log.d(TAG, "onResume()");
    }

    /**
     * Releases the adapter and helper, cancels sharing, and clears the typing handler and cache
     * under the same lock the handler uses.
     */
    @Override
    public void onDestroy() {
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

    /**
     * The draft is saved after the view is torn down; pending refresh messages (2) are dropped.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.removeMessages(2);
        }
        saveDraft();
    }

    /**
     * Inflates the screen and the load-more footer; the footer's progress view is found here and
     * added to the list in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);


        // set load more
        emptyView = inflater.inflate(R.layout.mx_chat_load_more, null);
        inputView = emptyView.findViewById(R.id.progress_load_more);

        return mRootView;
    }

    SwipeRefreshLayout refreshLayout;
    private LinearLayout chatFragmentLayout;
    private ImageView closeImage;
    TextView recordTimer;
    private boolean isToggled = false;
    private long timestamp = 0L;
    private BinderPage binderPage = null;

    /**
     * Builds the screen. The input stub layout depends on the input style. The list gets its
     * footer before its adapter. addFilePanel and emojiPanel are found before initInputView, whose
     * setupAddButton may toggle the panel. The typing handler, banners and hold-to-talk button are
     * wired last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        ViewStub inputViewStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        // The classic style uses its own layout; every other style uses the default one.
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

        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                // Clear the recycling view so that the imageview can be reloaded when it is
                // shown again
                if (holder != null && holder.meetImage != null) {
                    // Clears the meet image load when a row is recycled, so the image can be
                    // loaded again when the row is reused.
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.meetImage);
                }
            }
        });
        chatListView.setHeaderDividersEnabled(false);
        // The footer is added before setAdapter, which older Android versions require.
        chatListView.addFooterView(ChatFragment.this.emptyView);
        ChatFragment.this.inputView.setVisibility(View.GONE);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll hides the keyboard, closes both panels and shows the
                // floating date.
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
                    // At rest, the badge is hidden if the unread marker is on screen, and the
                    // floating date is hidden.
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

                // Each scroll state change sets the date text from the first visible row's feed
                // time.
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

        // The presenter must also implement BinderChatProvider, or this cast throws.
        chatAdapter = new ChatFeedAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.setNotificationListener(this);
        chatListView.setAdapter(chatAdapter);
        ChatFragment.this.chatListView.setOnCreateContextMenuListener(contextMenuListener);
        this.addFilePanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        this.emojiPanel = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        this.emojiButton = (CheckableImageButton) inputView.findViewById(R.id.iv_emoji);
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
                // Pull-to-refresh is handled by ChatMessageHandler as message 2.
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
        // With voice off, send is shown at start unless the classic layout shows an attach button,
        // and the input bar loses its margin.
        if (!isVoiceMessageAllowed()) {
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
        if (savedInstanceState == null) {
            restoreDraft();
        }
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        unreadBadgeLayout = layout;
        GradientDrawable shape = (GradientDrawable) layout.getBackground();
        int color;
        // The badge takes the branding colour when chat bubble branding is on, else the default
        // primary colour.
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
                        // arg1 2 comes from updateTypingIndicator and marks a typing event; arg1 1
                        // comes from notifyItemsAdded, where a new message removes its sender's
                        // typing entry without adding one.
                        if (msg.arg1 == 2) {
                            showTypingIndicator = true;
                        }
                        for (BinderMember member : users) {
                            if (member != null && !member.isTeam()) {
                                BinderMember user = member;
                                boolean isShowTypingIndicator = showTypingIndicator;
                                synchronized (ChatFragment.this)// assure mutually exclusive from other cache write/read operations
                                {
                                    if (isShowTypingIndicator) {
                                        // remove the reset msg if any
                                        handler.removeMessages(2);
                                    }

                                    // At most one entry is removed before the loop breaks, which
                                    // also keeps the iteration from continuing over a changed key
                                    // set.
                                    for (BinderMember key : (Set<BinderMember>) cache.keySet()) {
                                        // drop this user's old record, or one other record older than 7 seconds
                                        if (user.equals(key) || System.currentTimeMillis() - (Long) cache.get(key) > 7000L) {
                                            cache.remove(key); // remove records with expired timestamp
                                            break;
                                        }
                                    }
                                    if (isShowTypingIndicator) {
                                        // update the timestamp by the feed timestamp
                                        cache.put(user, chatFeedTimestamp);
                                    }
                                }
                            }
                        }
                        // Up to two names are joined by ", "; the string picked by cache size
                        // gives the rest. Example: three typers show two names with the and-others
                        // text.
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

                        if ((cache.keySet().size() == 0) || TextUtils.isEmpty(displayNames)) {
                            // nobody to show: hide the typing indicator
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                            return;
                        } else {
                            String mpPeopleString;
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
                            // Only typing events schedule the auto-hide, 7 seconds out. Each
                            // typing event removes the earlier one first, so the timer restarts.
                            if (showTypingIndicator) {
                                handler.sendEmptyMessageDelayed(2, 7000L);
                            }
                        }
                        break;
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

        this.transactionRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        transactionRichTextView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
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

        // With a flag off the close button is INVISIBLE, not GONE, so the banner layout keeps its
        // space.
        this.closeInviteNotificationButton = (ImageView) view.findViewById(R.id.btn_close_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            this.closeInviteNotificationButton.setVisibility(View.VISIBLE);
            this.closeInviteNotificationButton.setOnClickListener(this);
        } else {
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
        // Popup shown while the hold-to-talk button is pressed.
        chatInputWidget = com.belrazo.binder.ui.widget.ChatInputWidget.create(getActivity());
        if (actionButton != null) {
            // A press starts a hold recording after the permission check. A release or cancel
            // restores the button. If recording, a release above the button discards and any other
            // release sends. Returning false lets the clickable button keep the gesture, so this
            // listener also sees the release.
            actionButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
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

    /**
     * Handles the edit bar's Cancel and Save, the banners and their close buttons, and taps on the
     * input, which close the emoji and attach panels so the keyboard can take their place.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            clearSelectedFeed();
        } else if (id == R.id.tv_save) {
            // A blank edit does nothing; unchanged text just leaves edit mode, and changed text is
            // saved through sendMessage(true).
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                return;
            }
            if (messageInput != null && StringUtils.equals(messageInput.getText().toString(), editingText)) {
                clearSelectedFeed();
                return;
            }
            sendMessage(true);
            // Restores the input bar and scrolls back before editingFeed is cleared;
            // clearSelectedFeed is not used because it would erase nothing more here.
            setRecordingMode(false);
            if (chatAdapter != null) {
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
    private View contentView;
    private ImageButton imageButton;

    private View dividerView;
    boolean recordRequested = false;

    /**
     * A marker time is passed only when the binder has unread feeds; otherwise 0. The badge is
     * updated a second later. When clearOld is set, the list scrolls to currentEntity. Every load
     * also retries a pending open-in upload and posts ACTION_CHAT_FEED_LOADED on the bus.
     */
    @Override
    public void setListItems(boolean clearOld, List<BinderFeed> feeds) {
        if (chatAdapter != null) {
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                long lastAccessedTime = userBinder.getUnreadFeedCount() > 0 ? userBinder.getLastAccessedTime() : 0;
                chatAdapter.setFeeds(feeds, lastAccessedTime);
            }
            ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }

        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        if (clearOld) {
            scrollToFeed(currentEntity);
        }
        handleOpenInBinder();
        listLoaded = true;
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_CHAT_FEED_LOADED);
        BusProvider.getInstance().post(event);

    }

    /**
     * New feeds are added and their actors sent to the typing handler with arg1 1, which clears
     * their typing state. A feed matching the placeholder voice feed may restart recording on the
     * next loop pass.
     */
    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (BinderFeed feed : feeds) {
            // Compares object identity, so only the exact placeholder instance counts.
            boolean sameFeed = recordingItem != null && recordingItem.getFeed() == feed;
            if (sameFeed) {
                // when the recording feed has been created, start recording
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isHoldTalking || recordRequested) {
                                preStartRecording();
                            }
                        }
                    });
                }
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
            Message msg = handler.obtainMessage(1, 1, 0, actorList);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Dismisses the cancel-upload dialog once its feed reaches the server. Local feeds in convert
     * status 10 update only their progress bar; any other feed triggers a full redraw.
     */
    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        boolean updateList = false;
        for (BinderFeed feed : feeds) {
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
     * Only a visible row is touched, and only if its progress bar's tag still holds this feed.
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
                View view = chatListView.getChildAt(position - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.sendProgress;
                }
            }
        }
        if (progressBar != null && ((ChatItem) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getTotalProgress());
        }
    }

    /**
     * Removes each feed and redraws once at the end.
     */
    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (BinderFeed feed : feeds) {
            chatAdapter.removeFeed(feed);
        }
        ((ChatListViewAdapter) chatAdapter).notifyDataSetChanged();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    /**
     * Switches the input to to-do mode (0) and shows the to-do hint.
     */
    public void showFeedsOnly() {
        inputMode = 0;
        updateInputHint();
    }

    /**
     * Switches back to normal message mode (2).
     */
    public void showFullView() {
        inputMode = 2;
        updateInputHint();
    }

    /**
     * The user's own typing is ignored; others are sent with arg1 2 and the event time, which the
     * handler stores as the typing timestamp.
     */
    @Override
    public void updateTypingIndicator(BinderMember member, long chatTime) {
        if (member == null || member.isMyself()) {
            return;
        }
        List<BinderMember> list = new ArrayList<>();
        list.add(member);
        Message msg = handler.obtainMessage(1, 2, 0, list);
        Bundle bundle = new Bundle();
        bundle.putLong("chat_feed_timestamp", chatTime);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    /**
     * Flips only the selected state; the panel follows at the next toggleAddFilePanel.
     */
    public void toggleAttachButton() {
        if (attachButton != null) {
            attachButton.setSelected(!attachButton.isSelected());
        }
    }

    /**
     * The controls are shown when there are unfinished tasks and, with a config, writing is
     * enabled. The attach button is enabled here. An open panel stays open only while the controls
     * are shown. Hiding the controls also leaves edit mode.
     */
    @Override
    public void refreshSendChatUI(boolean hasUnFinishedTask) {
        boolean b;
        if (chatConfig != null) {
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
            if (hasExtTxt) {
                addFilePanel.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }
        if (attachButton != null) {
            attachButton.setEnabled(true);
            attachButton.setSelected(hasExtTxt);
        }
        if (!b) {
            clearSelectedFeed();
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(memberSource, members);
    }

    /**
     * The binder's bots arrive as its bot members; they are appended to the mention candidates
     * after the people, as MentionedPeopleUtil.addBots does for Bot objects.
     */
    @Override
    public void reloadBots(List<BinderMember> members) {
        if (memberSource == null || members == null || members.isEmpty()) {
            return;
        }
        // Change notifications are paused while bots are added, and one notification follows.
        memberSource.setNotifyOnChange(false);
        for (BinderMember member : members) {
            if (member != null) {
                memberSource.addItem(member);
            }
        }
        memberSource.notifyDataSetChanged();
    }

    /**
     * Called with the placeholder feed once it exists. Builds the recording item, stops playback,
     * locks rotation, starts the recorder and posts message 0 for the timer. The blink animation
     * runs only in the default layout.
     */
    @Override
    public void startRecording(BinderFeed recordingFeed) {
        Log.d("chat_fragment", "startRecording");
        if (recordingFeed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }
        recordingItem = ChatItem.fromFeed(recordingFeed);
        if (recordingItem == null) {
            return;
        }

        hasPendingUpdates = true;

        if (voiceFeedHelper != null) {
            voiceFeedHelper.stopPlayback();
        }

        AndroidUtils.lockScreenRotation(true, getActivity());
        AudioRecorder.getInstance().start();
        lastUpdateTime = 0L;
        uiHandler.sendEmptyMessage(0);

        if (isDefaultInputLayout()) {
            startBlinkAnimation();
        }
    }


    /**
     * Back closes the attach panel first, then the emoji panel; false lets the host handle back.
     */
    public boolean handleBackPressed() {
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
        // Only group 1 entries, which contextMenuListener adds, are handled here; super still runs
        // and supplies the result.
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens MeetFlowEditFragment for a flow whose base object is a UserBinder; getUserBinder must
     * not be null here.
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
        bundle.putString("key_binder_id", getUserBinder().getObjectId());
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, MeetFlowEditFragment.class.getName(),
                bundle, MeetFlowEditFragment.TAG);
    }

    @Override
    public void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean bUploading) {
    }

    /**
     * Routes adapter row actions to the matching handler and then hides the keyboard. Cases that
     * return, such as JOIN_MEET and SIGN, skip that step.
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
                openFeedPage(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openFeedPage(feed.getFeed(), PageMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                showEmailAttachment(feed.getFeed(), (Integer) param);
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
                openFeedPage(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                showContextMenuWith2FA(feed, origin);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // Adds members to the inner binder of this chat's UserBinder.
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
                // An SDK join-meet listener takes over, and the SDK user agent stops here. A
                // running meet returns to full screen. Audio-only meets join after phone-use and
                // busy checks. Other meets open MeetJoinFragment with the session key.
                if (chatController != null
                        && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meetData));
                    return;
                }

                String app = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
                if ("Belrazo SDK".equals(app)) {
                    return;
                }

                if (meetData != null) {
                    final String meetSessionKey = meetData.getSessionKey();
                    if (LiveMeetManager.isMeetRunning(meetSessionKey)) {
                        FloatingMeetManager.getInstance().switchToFullScreen();
                    } else {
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

                                    // Not an ApiCallback method; onCompleted calls it with the
                                    // session, which is handed to the audio call manager before
                                    // opening the call screen.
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
                                        onCallJoined((CallSession) o);
                                    }
                                });
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                            bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                            bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meetData.getSessionKey());
                            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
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
                // The button's view tags 1 to 4 hold its type, name, value and data.
                Log.e("chat_fragment", "MxButton:" + origin.getTag(R.id.tag_key_1)+" -- "+origin.getTag(R.id.tag_key_2));
                String type = (String) origin.getTag(R.id.tag_key_1);
                String name = (String) origin.getTag(R.id.tag_key_2);
                String value = (String) origin.getTag(R.id.tag_key_3);
                String data = (String) origin.getTag(R.id.tag_key_4);

                // Account-link buttons ask the presenter for a web app token; postback buttons
                // send value, name and data with the domain URL; callback buttons do nothing here.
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
                // Opens the original signature file unless it was deleted.
                SignatureFile originalSignatureFile = feed.getFeed().getOriginalSignatureFile();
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
                openFlowResource(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoResource(feed.getFeed(), PageMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFeedResource(feed.getFeed(), PageMode.NORMAL_PAGE);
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
                // Tag 2 of the view holds the parsed VCard.
                VCard vCard = (VCard) origin.getTag(R.id.tag_key_2);
                ContactFileUtil.saveContact(getActivity(), vCard);
                break;
            case INITIATE_AUDIO_CALL:
                // The meet owner is the call partner; an SDK listener takes the click, otherwise a
                // confirmation dialog appears, except for the SDK user agent.
                BinderMember partner = feed.getFeed().getMeet().getOwner();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(origin, new UserImpl(partner));
                } else {
                    String _app = ApplicationDelegate.getInstance()
                            .getBizServerFactory()
                            .getProvider()
                            .getUserAgent();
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
    /**
     * Tags compared in onClickPositive; the values match the *_DLG constants used when the dialogs
     * are shown.
     */
    private static final String DELETE_PAGES_DIALOG = "delete_pages_dlg";
    private static final String DELETE_SIGN_FILE_DIALOG = "delete_sign_file_dlg";
    private static final String DELETE_FLOW_ATTACHMENT_DIALOG = "delete_flow_attachment_dlg";
    private static final String DELETE_TODO_ATTACHMENT_DIALOG = "delete_todo_attachment_dlg";
    private static final String DELETE_TODO_DIALOG = "delete_todo_dlg";
    private static final String DELETE_CHAT_MESSAGE_DIALOG = "delete_chat_message_dlg";
    private static final String DELETE_CHAT_REPLY_DIALOG = "delete_chat_reply_dlg";
    private static final String DELETE_PAGE_REPLY_DIALOG = "delete_page_reply_dlg";
    private static final String DELETE_TODO_REPLY_DIALOG = "delete_todo_reply_dlg";
    private static final String DELETE_PURE_TODO_DIALOG = "delete_pure_todo_dlg";
    private static final String CANCEL_UPLOADING_DIALOG = "cancel_uploading_dlg";
    private static final String DESCRIPTION_EDITOR = "descriptionEditor";
    private static final String DIAL_MISSED_CALL_DLG = "dial_missed_call_dlg";
    private static final String PERMISSION_RATIONALE_DIALOG = "permission_rationale_dialog";
    private static final String TAG_DELETE_POSITION_COMMENT = "tag_delete_position_comment";

    /**
     * The presenter may handle the URL itself. Otherwise ShareManager is reset and pointed at the
     * file, or at the first page with a check for annotations on it, before showing share options.
     */
    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile binderFile, List<BinderPage> pages, String url, String successLabel, String errorLabel) {
        if(mPresenter == null) {
            return;
        }

        if (!mPresenter.handleShareResource(url, successLabel, errorLabel)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            boolean hasAnnotations = false;
            if(binderFile != null) {
                ShareManager.getInstance().setTarget(binderFile);
            } else if(pages != null && !pages.isEmpty()) {
                BinderPage page = pages.get(0);
                if (page != null) {
                    hasAnnotations = ((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0;
                    ShareManager.getInstance().setTarget(page);
                }
            }
            ShareManager.getInstance().showShareOptions(BinderPageUtil.canOpenIn(pages), hasAnnotations, url, 1);
        }
    }

    /**
     * Falls back to a toast when the presenter does not handle the failure.
     */
    @Override
    public void onPageRequestPublicViewUrlFailed(int error, String message) {
        if(mPresenter == null) {
            return;
        }
        if (!mPresenter.handleShareResourceFailed(error, message) ) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Same flow for a single resource; meet feeds are shown without the first share-option
     * capability.
     */
    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed binderFeed, String url, String errorLabel, String successLabel) {
        if(mPresenter == null) {
            return;
        }

        if (!mPresenter.handleShareResource(url, errorLabel, successLabel)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderFeed.getResource());
            ShareManager.getInstance().showShareOptions((!binderFeed.isMeetFeed())?true:false,
                                                        false, url,
                                                        2);
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int error, String message) {
        if(mPresenter == null) {
            return;
        }

        if (!mPresenter.handleShareResourceFailed(error, message)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void showBinderEmail(final String email) {
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderEmailFragment.class.getName(), args);
    }

    /**
     * Stores the to-do in the presenter and opens the binder picker for copying it; the current
     * binder is hidden.
     */
    public void showForwardTodoPicker(BinderTodo todo) {
        if(todo == null || mPresenter == null) {
            return;
        }
        mPresenter.setForwardTodo(todo);
        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", ActionEvent.ACTION_COPY_TODO_TO);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
    }

    /**
     * Any earlier editor is removed in the same transaction before the new one is shown, so only
     * one exists; onActivityCreated re-attaches the presenter after recreation.
     */
    public void showDescriptionEditor(String description) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DESCRIPTION_EDITOR);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditDescriptionDialog dialog = EditDescriptionDialog.newInstance(description);
        dialog.setPresenter(mPresenter);
        dialog.show(ft, DESCRIPTION_EDITOR);
    }

    /**
     * Routes by dialog tag. Most cases rebuild a bare BinderFeed holding only the stored object
     * and item ids, which is all the presenter gets.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if (DELETE_PAGES_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageFeed(feed);
            }

        } else if (DELETE_FLOW_ATTACHMENT_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowAttachment(feed);
            }

        } else if (DELETE_TODO_ATTACHMENT_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoAttachment(feed);
            }

        } else if ((DELETE_TODO_DIALOG.equals(tag) || DELETE_CHAT_MESSAGE_DIALOG.equals(tag))) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFeed(feed, false);
            }

        } else if (DELETE_CHAT_REPLY_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowComment(feed);
            }

        } else if (DELETE_PAGE_REPLY_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageComment(feed);
            }

        } else if (DELETE_TODO_REPLY_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoComment(feed);
            }

        } else if (DELETE_PURE_TODO_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePureTodo(feed);
            }

        } else if (CANCEL_UPLOADING_DIALOG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }

        } else if (TAG_DELETE_POSITION_COMMENT.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                BinderFeedVO feedVO = (BinderFeedVO)Parcels.unwrap(args.getParcelable("BinderFeedVO"));
                mPresenter.deletePageComment(feedVO.toBinderFeed());
            }
        } else if (DELETE_SIGN_FILE_DIALOG.equals(tag)) {
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);
            if(mPresenter != null) {
                mPresenter.deleteSignatureFile(feed);
            }
        } else if (DIAL_MISSED_CALL_DLG.equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderMember member = new BinderMember();
                member.setObjectId(objectId);
                member.setId(itemId);
                mPresenter.initateVoiceCall(member);
            }

        } else if (PERMISSION_RATIONALE_DIALOG.equals(tag)) {
            Context activity = getActivity();
            if (activity == null) {
                return;
            }
            // Open the app's system settings page so the user can grant the permission
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(i);
        }
    }

    /**
     * Retried from onRequestPermissionsResult with request code 117 once storage permission is
     * granted.
     */
    public void downloadPendingItem() {
        // Writing to shared storage needs the permission only below Android 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 117);
            }
            return;
        }

        if (selectedItem != null) {
            DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, selectedItem.getFeed(), new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String url, BinderResource file) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, file);
                    }
                    selectedItem = null;
                }

                @Override
                public void onDownloadPages(String url, List<BinderPage> pages, boolean input) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, pages, input);
                    }
                    selectedItem = null;
                }
            });
        } else if (selectedFile != null) {
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, selectedFile, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String url, BinderResource file) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, file);
                    }
                    selectedFile = null;
                }

                @Override
                public void onDownloadPages(String url, List<BinderPage> pages, boolean input) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, pages, input);
                    }
                    selectedFile = null;
                }
            });
        } else if (selectedPage != null) {
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, selectedPage, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String url, BinderResource file) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, file);
                    }
                    selectedPage = null;
                }

                @Override
                public void onDownloadPages(String url, List<BinderPage> pages, boolean input) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, pages, input);
                    }
                    selectedPage = null;
                }
            });
        }
    }

    /**
     * Shows a toast. Unless a popup is wanted, it notifies the SDK copy listener or, failing that
     * and with the flag on, jumps to the target binder.
     */
    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean showPopup) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (!showPopup) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else {
                if (this.conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                    this.conversationDelegate.openTargetBinderAfterCopied(binder);
                }
            }
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Deselects the attach button, then syncs the panel, which closes it.
     */
    @Override
    public void addPageButtonClicked() {
        attachButton.setSelected(false);
        toggleAddFilePanel();
    }

    /**
     * Downloads to the public Downloads directory; cancelling the dialog asks the presenter to
     * cancel the download.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String url, String accessToken) {
        if (mPresenter != null) {
            final MXDownloadDialog dialog = new MXDownloadDialog(getActivity(), new MXDownloadDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    if (mPresenter != null) {
                        mPresenter.cancelDownload();
                    }
                }
            });
            mPresenter.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), accessToken, dialog);
            dialog.showDialog(false);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errMsg) {

    }

    /**
     * Finds the adapter position of a feed, flow or to-do and scrolls there. Entities from another
     * binder are skipped. An unknown type keeps binderId "", which never matches, so nothing
     * scrolls. getUserBinder must not be null.
     */
    @Override
    public void scrollToFeed(EntityBase entity) {
        if(entity == null) {
            return;
        }
        int position = 0;
        String binderId = "";
        if (entity instanceof BinderFeed) {
            BinderFeed binderFeed = (BinderFeed)entity;
            binderId = binderFeed.getBinderId();
            position = chatAdapter.indexOfFeed(binderFeed);
        } else if(entity instanceof BinderFlow) {
            BinderFlow flow = (BinderFlow)entity;
            binderId = flow.getBinderId();
            position = chatAdapter.indexOfFlow(flow);
        } else if(entity instanceof BinderTodo) {
            BinderTodo todo = (BinderTodo)entity;
            binderId = todo.getBinderId();
            position = chatAdapter.indexOfTodo(todo);
        }

        if(!binderId.equals(getUserBinder().getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        scrollToPosition(position);
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void addLoadingFootView() {
        if (inputView != null) {
            inputView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeLoadingFootView() {
        if (inputView != null) {
            inputView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the adapter's feeds without the old marker and re-adds one at the last access time
     * when there are unread feeds; then the badge is updated and the list scrolls to
     * currentEntity.
     */
    @Override
    public void updateListUI() {
        if (chatAdapter != null) {
            UserBinder binder = getUserBinder();
            if (binder != null) {
                boolean hasUnreadMessages = binder.getUnreadFeedCount() > 0;
                chatAdapter.setFeeds(chatAdapter.getFeedsWithoutMarker(), hasUnreadMessages ? binder.getLastAccessedTime() : 0L);
            }

            chatAdapter.notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }

        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        scrollToFeed(currentEntity);
    }

    /**
     * Uploads files passed under extra_open_in_binder after the read-storage permission is
     * confirmed. The extra is removed once read, so later list loads do not upload again. A
     * missing permission is requested with code 127, whose grant calls this again.
     */
    public void handleOpenInBinder() {
        if (isDetached()) {
            return;
        }

        if (AndroidUtils.checkSelfPermission(getActivity(), AndroidUtils.getReadStoragePermissions())) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> related permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(AndroidUtils.getReadStoragePermissions(), 127);
            }
            return;
        }

        UserBinder userBinder = null;
        if (getArguments().containsKey("extra_open_in_binder")) {
            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
            userBinder = userBinderVO.toUserBinder();
            getArguments().remove("extra_open_in_binder");
        }
        if (mPresenter != null && userBinder != null) {
            mPresenter.uploadOpenInFiles(userBinder);
        }
    }

    @Override
    public void notifyListDataChanged() {
        ChatListViewAdapter adapter = (ChatListViewAdapter) chatAdapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The branding colour is passed as "#" plus Integer.toHexString, which includes alpha:
     * 0xFF2196F3 becomes "#ff2196f3". The one-invite string takes only the colour; the plural one
     * takes the colour and the count.
     */
    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (commentTextView != null && pendingInvitesCount > 0) {
            if (pendingInvitesCount == 1) {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), hexColor);
                commentTextView.setText(source);
            } else {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), hexColor, pendingInvitesCount);
                commentTextView.setText(source);
            }
        }
    }


    /**
     * Same formatting as showPendingInvites, for documents waiting to be signed.
     */
    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (emptyStateView != null) {
            emptyStateView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (richTextView != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.You_have_document_to_sign), hexColor);
                richTextView.setText(source);
            } else {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.You_have_documents_to_sign), hexColor, pendingDocumentsCount);
                richTextView.setText(source);
            }
        }
    }

    /**
     * Same formatting, for active transactions.
     */
    @Override
    public void showPendingTransactions(int pendingTransactionsCount) {
        if (loadingView != null) {
            loadingView.setVisibility(pendingTransactionsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (transactionRichTextView != null && pendingTransactionsCount > 0) {
            if (pendingTransactionsCount == 1) {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_one_active_transaction), hexColor);
                transactionRichTextView.setText(source);
            } else {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_number_active_transaction), hexColor, pendingTransactionsCount);
                transactionRichTextView.setText(source);
            }
        }
    }


    /**
     * 127 retries open-in uploads when all permissions are granted; 117 retries the pending
     * download when the first result is granted; 136 (recording) takes no action.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        Log.e(TAG, "onRequestPermissionsResult:" + requestCode + ";Permissions:" + StringUtils.join(permissions) + "/results:" + StringUtils.join(results));
        switch (requestCode) {
            case 127:
                if (onPermissionResult(permissions, results)) {
                    handleOpenInBinder();
                }
                break;
            case 117:
                boolean isGranted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    downloadPendingItem();
                }
                break;
            case 136:
                if (results.length > 0) {
                    int readStatus = results[0];
                }
                break;
            default:
                // unknown request code
                break;
        }
    }

    /**
     * Confirming opens the system settings page through the PERMISSION_RATIONALE_DIALOG route in
     * onClickPositive.
     */
    void showPermissionRationale(String permissionName) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        String message = ApplicationDelegate.getString(R.string.You_may_have_denied_x_to_access_to_your_y,
                ApplicationDelegate.getApplicationName(), permissionName);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(ctx);
        builder.setMessage(message)
                .setPositiveButton(R.string.Settings, this)
                .setNegativeButton(R.string.Dismiss);

        showDialog(builder.create(), "permission_rationale_dialog");
    }


    @Override
    public void navigateToTimeLine() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    /**
     * The link is opened only if java.net.URL accepts it; a malformed link is printed and ignored.
     */
    @Override
    public void navigateToBotAutoLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            URL url = null;
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            UIDevice.openURL(getActivity(), String.valueOf(url));
        }
    }


    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (chatAdapter != null) {
            chatAdapter.onReadStatusChanged(readStatus);
        }
    }

    /**
     * With a config that disables writing, the member's privileges are replaced by a fixed
     * privilege set. The adapter receives them. The input controls show only if the member may
     * chat or upload; chatting governs the text, voice and hint views, uploading the attach
     * button.
     */
    @Override
    public void showBinderMemberPrivileges() {
        if (mPresenter == null) {
            return;
        }
        BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
        if (chatConfig != null && !chatConfig.isWriteableEnabled()) {
            privileges = new BinderMemberPrivileges(12288L);
        }
        if (privileges != null) {
            if (chatAdapter != null) {
                chatAdapter.setMemberPrivileges(privileges);
            }
            if (privileges.canChat() || privileges.canUploadFile()) {
                if (chatControlLayout != null) {
                    chatControlLayout.setVisibility(View.VISIBLE);
                }
                if(attachButton != null) {
                    attachButton.setVisibility(privileges.canUploadFile() && isAddFileAvailable() ? View.VISIBLE : View.GONE);
                }

                if (messageInput != null) {
                    messageInput.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                }

                if (voiceInputButton != null) {
                    voiceInputButton.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                }

                if (titleView != null) {
                    titleView.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                }

                if (audioLayout != null) {
                    audioLayout.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                }
            } else {
                if (chatControlLayout != null) {
                    chatControlLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Receives Otto bus events; only role updates for this user are forwarded, to the SDK
     * member-update listener.
     */
    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER:
                BinderMember member = (BinderMember) event.getTag();
                if (member == null) {
                    return;
                }

                if(chatController != null && chatController.getOnMemberUpdateEventListener() != null) {
                    chatController.getOnMemberUpdateEventListener().onEvent(new ChatMemberImpl(member));
                }
                break;
        }
    }

    /**
     * The entity is scrolled to on the next setListItems with clearOld or on the next
     * updateListUI.
     */
    public void setCurrentEntity(EntityBase entity) {
        this.currentEntity = entity;
    }
}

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

/**
 * Chat screen fragment. It receives list, focus, touch, voice-comment and emoji callbacks itself,
 * and builds per-item context menus through contextMenuListener.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static int PAGE_SIZE = 20;

    private TextView titleView;
    TextView subtitleView;
    private ImageView imageView;
    private RelativeLayout holdVoiceRecordLayout;
    private BrandingImageButton attachButton;
    private int inputMode = 2;
    private View loadingView;
    private View emptyStateView;
    BrandingImageButton sendButton;
    private ImageButton emojiButton;
    private LinearLayout inputLayout;
    EmojiconAutoMentionedTextView messageInput;
    private FileImportFragment fileImportFragment;
    ListView chatListView;
    private boolean hasPendingState = false;
    private LinearLayout bottomLayout;
    private TextView statusView;
    private Map cache = new HashMap<>();
    private long lastClickTime = 0L;
    private Handler handler;

    private ChatItem selectedItem = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed editingFeed = null;
    private String editingText = null;

    private View overlayView;
    private View bottomDividerView;
    private View emptyView;
    private View inputView;
    private FlexibleRichTextView commentTextView;
    private FlexibleRichTextView richTextView;
    private FlexibleRichTextView richTextView2;
    private AlertDialogFragment alertDialog;

    private boolean mentionListLoaded = false;
    private float downX;
    private float downY;
    private boolean contextMenuDisabled;
    private AlphaAnimation blinkAnimation;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    private ImageView recordIndicator;
    private int[] location = new int[2];
    private TextView tipsView;

    int unreadCount = 0;
    ChatControllerImpl chatController;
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
     * Builds the long-press menu for a chat row from its item type, feed type, privileges, feature
     * flags and chatConfig. Every entry uses group 1. Reply (102), favorite (110) and Copy (100)
     * keep one id across item types, while Edit and Delete take a different id per branch. Keep
     * each id tied to its action when adding entries.
     */
    private View.OnCreateContextMenuListener contextMenuListener =
            new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view,
                        ContextMenu.ContextMenuInfo info) {
                    // Returning before the super call leaves the menu with no entries at all.
                    if (contextMenuDisabled) {
                        return;
                    }
                    // May be null; every privilege-gated entry below checks for null and treats it
                    // as no permission.
                    BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
                    // The superclass entries are added before any chat-specific ones. Every early
                    // return below still leaves those in place.
                    ChatFragment.super.onCreateContextMenu(menu, view, info);
                    AdapterView.AdapterContextMenuInfo contextInfo =
                            (AdapterView.AdapterContextMenuInfo) info;
                    // The cast requires this listener to be registered on an AdapterView. A null
                    // row yields only the superclass entries.
                    ChatItem item = (ChatItem) chatListView.getItemAtPosition(contextInfo.position);
                    if (item == null)
                        return;

                    // A non-null chatConfig replaces the flag value here rather than narrowing it.
                    // Copy-to and share further down are ANDed instead, so config can only turn
                    // those off.
                    boolean isFavoriteEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
                    if (chatConfig != null) {
                        isFavoriteEnabled = chatConfig.isFavoriteEnabled();
                    }

                    int type = item.getItemType();
                    BinderFeed feed = item.getFeed();
                    // The feed itself is dereferenced without a check, while the flow may be null.
                    // Reply and flow bookmark entries depend on the flow being present.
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

                    // Unlike the message windows, the file-delete window defaults to -1, so file
                    // deletion is not time-limited unless chatConfig sets a value. It is only
                    // consumed through isFeedRecent, never compared inline.
                    int fileDeleteExpireTime = -1;
                    if (chatConfig != null) {
                        fileDeleteExpireTime = chatConfig.getFileDeleteExpireTime();
                    }
                    // False whenever there is no presenter. chatConfig can only turn sharing off,
                    // never on.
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

                    // Controlled by the flag alone; chatConfig has no say over flow bookmarks.
                    boolean isBookmarkEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);

                    // A non-null chatConfig decides on its own, ignoring the flag.
                    boolean showMenuForTextAudioMsg = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
                    if(chatConfig != null){
                        showMenuForTextAudioMsg = chatConfig.isMessageFeedMenuEnabled();
                    }

                    boolean isReplyEnabled = chatConfig.isReplyEnabled();

                    // When message menus are turned off, this type and type 0 get nothing beyond
                    // the superclass entries.
                    if (type == 1) {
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
                            // This favorite toggle (110) reuses the Bookmark / Remove_bookmark
                            // labels of the flow bookmark toggle (112/116). With both features on,
                            // two entries with the same label can appear for one item.
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        if (isCopyToEnabled && privileges != null && privileges.canCopyToOtherBinder()) {
                            menu.add(1, 103, 0, getString(R.string.Copy_to));
                        }
                        menu.add(1, 100, 0, getString(R.string.Copy));
                        // Only the sender may edit, only in a writable binder, and only inside the
                        // modify window or when that window is -1.
                        if (item.isMine() && canWriteBinder() && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime)) {
                            menu.add(1, 111, 0, getString(R.string.Edit));
                        }

                        if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder() && isTodoEnabled) {
                            menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                        }

                        // && binds tighter than ||, so this reads as (own message in a writable
                        // binder) or (someone else's message with canDeleteOthersMsg), and then
                        // also within the delete window and with the content-deletion flag on. Id
                        // 101 is used whichever label, Recall or Delete, is chosen.
                        if ((item.isMine() && canWriteBinder() || !item.isMine() && privileges != null && privileges.canDeleteOthersMsg()) && (deleteExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= deleteExpireTime)
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 101, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                        }

                        // Offered only when the comment carries link preview data.
                        URLPreviewUtil.URLPreviewData previewData = URLPreviewUtil.getURLPreviewData(feed.getBinderComment());
                        if (previewData != null) {
                            menu.add(1, 144, 0, getString(R.string.Remove_Link_Preview));
                        }
                    } else if (type == 0) {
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
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        // Same ownership, flag and window rules as above, but the entry uses id
                        // 105 and this type gets no Copy or Edit.
                        if ((item.isMine() && canWriteBinder() || !item.isMine() && privileges != null && privileges.canDeleteOthersMsg())
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                                && (deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)) {
                            menu.add(1, 105, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                        }
                    } else if (type == 24) {
                        // The listed feed types go to the else branch below, which offers the
                        // comment-style ids 121 and 119. 640 to 647 are handled as flow references
                        // and return early, so the 260 check never sees them.
                        if (feedType != 630 && feedType != 632 && feedType != 635 && feedType != 636
                                && feedType != 637 && feedType != 102) {
                            if (feedType == 640 || feedType == 641 || feedType == 642
                                    || feedType == 645 || feedType == 646 || feedType == 647) {
                                // The flow reference is dereferenced without a check. A deleted
                                // reference leaves only the superclass entries and any favorite
                                // entry is skipped too.
                                FlowReference flowReference = feed.getFlowReference();
                                if (flowReference.isDeleted()) {
                                    return;
                                }
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }
                                if (isCopyToEnabled) {
                                    menu.add(1, 129, 0, getString(R.string.Copy_to));
                                }

                                // Stays true for an empty file list. The loop stops at the first
                                // entity that can't be saved. An entity that is neither a
                                // BinderPage nor a BinderFile leaves the previous result
                                // unchanged.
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
                                if (isallFileSaveable && MXUIFeatureConfig.hasDownload() && (chatConfig == null || chatConfig.isDownloadEnabled())
                                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                                        && privileges != null && privileges.canDownload()) {
                                    menu.add(1, 133, 0, getString(R.string.Download));
                                }
                                // Others' files need canDelOthersFile, not canDeleteOthersMsg. Age
                                // is judged against the file-delete window rather than
                                // deleteExpireTime.
                                if ((item.isMine() && canWriteBinder() || !item.isMine() && privileges != null && privileges.canDelOthersFile())
                                        && isFeedRecent(feed, fileDeleteExpireTime)) {
                                    menu.add(1, 120, 0, getString(R.string.Delete));
                                }
                                return;
                            }
                            // Recalled 260 feeds get no entries. Only the sender may edit or
                            // delete them, with no delete-others path.
                            if (feedType == 260 && !item.isRecalled()) {
                                if (isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }

                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                    menu.add(1, 100, 0, getString(R.string.Copy));
                                if (item.isMine() && canWriteBinder()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)) && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime))
                                        menu.add(1, 123, 0, getString(R.string.Edit));
                                    if ((deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        menu.add(1, 124, 0, getString(R.string.Delete));
                                    }
                                }
                            }
                        } else {
                            // Non-audio comments can be copied and edited. Delete is open to
                            // others only with canDelOthersFileComment.
                            if (isFavoriteEnabled) {
                                menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                            }

                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                menu.add(1, 100, 0, getString(R.string.Copy));
                            if (item.isMine() && canWriteBinder() && !BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
                                    && (modifyExpireTime == -1 || System.currentTimeMillis() - feed.getCreatedTime() <= modifyExpireTime)) {
                                menu.add(1, 121, 0, getString(R.string.Edit));
                            }
                            if ((item.isMine() && canWriteBinder() || !item.isMine() && privileges != null && privileges.canDelOthersFileComment())
                                    && (deleteExpireTime == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpireTime)
                                    && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 119, 0, getString(R.string.Delete));
                            }
                        }
                    } else if (type == 11) {
                        if (!item.isRecalled()) {
                            BinderTodo todo = feed.getTodo();
                            if (todo != null) {
                                if (isReplyEnabled && privileges != null && privileges.canCommentFile())
                                    menu.add(1, 138, 0, getString(R.string.Reply));
                                // Only feed types 600 and 601 offer the favorite toggle here.
                                if ((feedType == 600 || feedType == 601) && isFavoriteEnabled) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }
                                if (!todo.isCompleted()) {
                                    if (isCopyToEnabled && privileges != null && privileges.canCopyToOtherBinder()) {
                                        menu.add(1, 107, 0, getString(R.string.Copy_to));
                                    }
                                    if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content))
                                        menu.add(1, 108, 0, getString(R.string.Delete));
                                }
                            }
                        }
                    } else if (type != 8 && type != 5 && type != 10 && type != 7 && type != 12 && type != 28) {
                        if (type == 9) {
                            // Without the meet detail flag, or once the meet is deleted, nothing
                            // is added.
                            if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail))
                                return;
                            if (feed.isMeetDeleted())
                                return;
                            if (isReplyEnabled && privileges != null && privileges.canCommentFile() && flow != null)
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            // Share here depends on shareEnabled only, without the canShareContent
                            // privilege used in the file branches.
                            if (shareEnabled)
                                menu.add(1, 113, 0, getString(R.string.Share));
                            if (canWriteBinder() && BinderUtil.canEditMeet(feed.getMeet()))
                                menu.add(1, 118, 0, getString(R.string.Edit));
                        } else if (type == 22) {
                            SignatureFile file = feed.getSignatureFile();
                            if (file == null)
                                return;
                            int status = file.getSignStatus();
                            // Entries are offered only for status 0, 20, or 30 when the feed is
                            // self-signed. Status 0 additionally hides the favorite toggle.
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

                                if (isFavoriteEnabled && status != 0) {
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }

                                // Delete is decided from the original signature file, not the one
                                // on the feed: its status must not be 30 and its creator must be
                                // the current user. This value is dereferenced without a null
                                // check.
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
                                menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                            }
                            if (item.isMine() && canWriteBinder()) {
                                // The flow's base object is cast to BinderComment, so this path
                                // assumes the flow wraps a comment.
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
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }

                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)))
                                    menu.add(1, 100, 0, getString(R.string.Copy));
                                if (item.isMine() && canWriteBinder()) {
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
                                    menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                }
                                if (feed.getType() != 605) {
                                    BinderReference reference = feed.getTodoReference();
                                    if (reference.isDeleted()) {
                                        return;
                                    }

                                    if (isCopyToEnabled) {
                                        menu.add(1, 128, 0, getString(R.string.Copy_to));
                                    }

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
                                    // When the owner has a delegate, only the delegate or owner
                                    // may delete. Otherwise any user who can write the binder may.
                                    // No time window applies here.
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
                                if (item.isMine() && canWriteBinder()) {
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
                                    // Reply is offered for 740 and 627. The flow bookmark toggle
                                    // and Delete are offered for 740 only, and Delete only while
                                    // the flow is not completed.
                                    if ((realtype == 740 || realtype == 627)
                                            && isReplyEnabled && privileges != null && privileges.canCommentFile()) {
                                        menu.add(1, 102, 0, getString(R.string.Reply));
                                    }
                                    if (isFavoriteEnabled) {
                                        menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                                    }
                                    if (realtype == 740) {
                                        if (isBookmarkEnabled) {
                                            if (isBookmarked)
                                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                            else
                                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                                        }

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

                        // Reply and the flow bookmark toggle need both a live item and a flow. The
                        // entries after this block only need a server feed.
                        if (!item.isDeleted() && flow != null) {
                            boolean isNonPreviewFeed = false;
                            BinderPage preview = feed.getFirstPage();
                            if (preview == null) {
                                isNonPreviewFeed = true;
                            }
                            Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                                    type, isNonPreviewFeed);

                            // A feed with no first page counts as non-previewable. It gets Reply
                            // only when commenting on such files is enabled.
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
                            menu.add(1, 110, 0, getString(item.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        // Stays null when the feed has no pages and is passed on as is.
                        BinderPage page = null;
                        if (feed.getPages().size() > 0)
                            page = feed.getPages().get(0);
                        String address = BinderPageUtil.getGeoLocationAddress(page);
                        if (!TextUtils.isEmpty(address)) {
                            menu.add(1, 115, 0, getString(R.string.copy_address));
                        }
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

                        // Download is hidden whenever a geo-location address was found; such items
                        // offer Copy address instead.
                        if (MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address) && (chatConfig == null || chatConfig.isDownloadEnabled()) && privileges != null && privileges.canDownload()) {
                            menu.add(1, 114, 0, getString(R.string.Download));
                        }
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

}

package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;
import app.chooser.ForwardBinderFragment;
import members.ParticipantListAdapter;
import app.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView,
        View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Tags for the delete confirmation dialogs. showDeleteCommentDialog and
     * showDeleteMessageDialog both use DELETE_CHAT_MESSAGE_DLG. Reply deletes pick their tag by
     * where the reply lives: chat, page or to-do.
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
    private TextView titleView;
    private ImageView imageView;
    private BrandingImageButton voiceButton;
    /**
     * inputMode starts at 2. Only mode 0 makes startReply switch to the full view.
     */
    private int inputMode = 2;
    private View emptyView;
    EmojiconAutoMentionedTextView messageInput;
    ListView chatListView;
    /**
     * Download targets read by downloadPendingItem. The whole-item case clears file and page, and
     * the attachment cases clear the item.
     */
    private ChatItem selectedItem = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    /**
     * Set by startReply to the feed being replied to and the text placed in the input.
     */
    private BinderFeed editingFeed = null;
    private String editingText = null;
    private View overlayView;
    private FlexibleRichTextView richTextView;
    private ChatConfig chatConfig;
    ChatFeedAdapter chatAdapter;
    private ParticipantListAdapter memberSource;
    private VoiceFeedHelper voiceFeedHelper;

    /**
     * Runs the action for a chosen context menu item, keyed by item id, on the chat item at the
     * menu's list position.
     */
    private void handleContextMenuItem(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is checked against the adapter's count before it is used. A position
        // outside 0..count-1 only logs and returns, so no action runs.
        if (!(info.position >= 0 && info.position < chatAdapter.getCount())) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }

        // This local shadows the selectedItem field. The field is written only by the download
        // cases, which assign it through this.
        ChatItem selectedItem = (ChatItem) chatListView.getItemAtPosition(info.position);
        if (selectedItem == null) {
            return;
        }

        BinderFeed selectedFeed = selectedItem.getFeed();
        switch (item.getItemId()) {
            case 100: { // copy text, or the web page URL for web page items
                // The web page item type copies the page URL. Every other type copies the feed's
                // comment after getNormalComment converts it.
                if (selectedItem.getItemType() == 7) {
                    String url = BinderFeedUtil.getWebPageURLWithFeedObject(selectedFeed);
                    ClipboardUtil.copyToClipboard(getActivity(), url);
                    break;
                }
                String text = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(selectedFeed));
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }

            case 101: // delete message
                // When the flag is on, a confirmation dialog is always shown. When it is off, a
                // dialog appears only if the message has replies. A message with no replies is
                // deleted at once, without confirmation.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(selectedFeed);
                } else if (BinderFeedUtil.getRepliesCommentCount(selectedFeed) > 0) {
                    showDeleteCommentDialog(selectedFeed);
                } else if (mPresenter != null) {
                    mPresenter.deleteFeed(selectedFeed, false);
                }
                break;

            case 102:
                openChatItem(selectedItem, true);
                break;

            case 103: { // forward the comment to another binder
                BinderComment binderComment = selectedFeed.getBinderComment();
                if (binderComment == null) {
                    break;
                }
                String text1;
                // A non-empty rich text is forwarded in preference to the plain text.
                if (!TextUtils.isEmpty(binderComment.getRichText())) {
                    text1 = binderComment.getRichText();
                } else {
                    text1 = binderComment.getText();
                }
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle1.putBoolean("show_current_binder", false);
                bundle1.putString("data", text1);
                // The URL preview travels with the forward only when a ChatConfig exists and
                // enables previews.
                if (chatConfig != null && chatConfig.isUrlPreviewEnabled()) {
                    bundle1.putString("url_preview", binderComment.getURLPreview());
                }
                bundle1.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        ForwardBinderFragment.class.getName(), bundle1, "forward_binder_fragment");
                break;
            }

            case 104: { // create a to-do from the comment text
                BinderComment binderComment = selectedFeed.getBinderComment();
                if (binderComment == null) {
                    break;
                }
                String text = binderComment.getText();
                // No to-do is created from an empty comment or without a presenter. Mentions are
                // resolved only against memberSource's current members.
                if (TextUtils.isEmpty(text) || mPresenter == null) {
                    break;
                }
                mPresenter.createTodo(text, null, MentionedPeopleUtil.getMentionedUserIds(text, memberSource.getMembers()));
                break;
            }

            case 105: // delete voice message
                if (selectedFeed != null && mPresenter != null) {
                    mPresenter.deleteFeed(selectedFeed, false);
                }
                // After deleting, playback stops only if this same voice item is the one playing.
                // Other playback is left running.
                if (voiceFeedHelper != null && voiceFeedHelper.isPlaying(selectedItem)) {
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
                startReply(selectedItem, selectedFeed.getBinderComment());
                break;

            case 112: // pin
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(selectedFeed.getFlow(), true);
                }
                break;

            case 113: { // share
                // In this branch, feed type 804 asks the presenter for a record URL, and sharing
                // continues from that asynchronous result. Any other feed shares the meet URL
                // directly, and nothing is shared when the meet or its URL is missing.
                if (selectedItem.getItemType() == 9) {
                    UserBinder meet = selectedFeed.getMeet();
                    if (selectedItem.getFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(selectedItem.getFeed(), meet,
                                selectedFeed.getMeetRecordSequence());
                        break;
                    }
                    if (meet != null) {
                        String meetUrl = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(meetUrl)) {
                            ShareHelper.shareLink(meetUrl);
                        }
                    }
                    break;
                }
                if (selectedItem.hasResource()) {
                    shareResource(selectedFeed, selectedFeed.getResource());
                    break;
                }
                List<BinderPage> pages = null;
                BinderFile binderFile1 = selectedFeed.getFile();
                // Which pages go with the share depends on the file. With no file, the feed's own
                // pages are used. With a file whose first page has type 60, that file's pages are
                // used. Otherwise pages stays null and only the file is passed.
                if (binderFile1 == null) {
                    pages = selectedFeed.getPages();
                } else if (binderFile1.getFirstPage() != null && binderFile1.getFirstPage().getType() == 60) {
                    pages = binderFile1.getPages();
                }

                shareFileUrl(binderFile1, pages);
                break;
            }

            case 114: // download
                // A whole-item download sets the item target and clears the file and page targets.
                // downloadPendingItem therefore sees only the item.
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
                startReply(selectedItem, selectedFeed.getCalriZo());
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
                // Attachments are split by runtime type. References that are neither a BinderFile
                // nor a BinderPage are dropped.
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
                // Only the first attached file is shared, together with every attached page.
                shareFileUrl(binderFiles2.get(0), binderPages2);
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
                shareFileUrl(binderFiles2.get(0), binderPages2);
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

                // Only one attachment is downloaded. The first file is preferred, and the first
                // page is used only when there are no files.
                if (!binderFiles3.isEmpty()) {
                    selectedFile = binderFiles3.get(0);
                } else if (!binderPages3.isEmpty()) {
                    selectedPage = binderPages3.get(0);
                }
                // Clearing the item target makes downloadPendingItem act on the attachment chosen
                // above, not on the whole chat item.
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
                showDeleteCommentDialog2(selectedFeed);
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
                mPresenter.deleteURLPreview(selectedFeed.getBinderComment());
                break;

            default:
                break;
        }
    }

    /**
     * Puts the input into reply mode for the given item. The order matters: the previous selection
     * is cleared, then editingFeed and the adapter's editing item are set, and then input is
     * switched to the full view and recording mode. All of this happens before the null checks. So
     * a null comment still leaves editingFeed set, with the input text untouched.
     */
    private void startReply(ChatItem item, BinderComment comment) {
        clearSelectedFeed();
        BinderFeed selectedFeed = item.getFeed();
        editingFeed = selectedFeed;

        if (this.chatAdapter != null) {
            this.chatAdapter.setEditingItem(item);
        }

        // The full view is forced only from input mode 0. Mode 2 is the initial value.
        if (inputMode == 0) {
            showFullView();
        }

        setRecordingMode(true);
        if (selectedFeed == null || messageInput == null || comment == null) {
            return;
        }

        // The reply starts from the existing comment text, with the cursor at its end. For a
        // comment of "hello", the selection is set to 5.
        editingText = BinderCommentUtil.getComment(comment);
        messageInput.setText(editingText);
        messageInput.setSelection(editingText.length());

        // Focus and the soft keyboard are requested 200 ms later on the view's message queue, not
        // in this call.
        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
            }
        }, 200);
    }

    private void mentionActor(BinderFeed selectedFeed) {
        if (messageInput == null || selectedFeed == null ||
                TextUtils.isEmpty(BinderFeedUtil.getActorName(selectedFeed))) {
            return;
        }
        clearSelectedFeed();

        messageInput.setText(String.format("@%s ", BinderFeedUtil.getActorName(selectedFeed).trim()));
        Editable etext = messageInput.getText();
        // The cursor is moved to the end of the mention so typing continues after it.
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
     * Sends the opposite of the feed's current favorite state. Without a presenter, nothing
     * happens.
     */
    private void toggleFavorite(BinderFeed selectedFeed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(selectedFeed, !selectedFeed.isFavorite());
        }
    }

    // Feed types whose context menu is guarded by the two-factor check
    private boolean requires2FA(ChatItem item) {
        int type = item.getFeedType();
        // Any feed type not in this list opens its context menu without the two-factor step.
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
     * Opens the context menu for a chat item, first passing through the binder's two-factor
     * listener when one is registered. A null item skips every check and opens the menu at once.
     * The check runs only when all three hold: a ChatController is registered for the feed's
     * binder id, it has a 2FA listener, and requires2FA accepts the feed type. Otherwise the menu
     * opens directly.
     */
    private void showContextMenuWith2FA(ChatItem item, View view) {
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", item, view);
        if (item == null) {
            getActivity().openContextMenu(view);
            return;
        }

        String binderId = item.getFeed().getBinderId();
        // The controller is looked up by the feed's binder id under the "ChatController" key. A
        // binder with nothing registered takes the no-2FA path.
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null && requires2FA(item)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback() {
                @Override
                public void onCompleted(Object data) {
                    onTwoFAResult((Boolean) data);
                }

                public void onTwoFAResult(Boolean allow) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", allow);
                    // The callback's data must be a Boolean. The menu opens only on true, so false
                    // leaves it closed. onError only logs, so an error also leaves the menu
                    // closed.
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
     * Asks for confirmation before deleting a to-do. The tag tells the pure to-do delete apart
     * from the to-do feed delete. A null feed shows nothing. This fragment receives both button
     * clicks, and the extras carry only the feed's objectId and itemId.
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
     * Confirmation used when a message has replies and the delete-message flag is off. Apart from
     * its title and message, it matches showDeleteMessageDialog, including the shared tag.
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
     * Confirmation used whenever the delete-message flag is on, whether or not replies exist. The
     * extras carry the feed's objectId and itemId.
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
     * Confirms deleting a reply. The caller's tag records which kind of reply it is. A null feed
     * shows nothing.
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
}

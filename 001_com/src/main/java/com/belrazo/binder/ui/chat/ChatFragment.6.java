package com.belrazo.binder.ui.chat;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import app.chooser.SelectBinderFragment;
import app.binder.share.ChatItem;
import app.folderchooser.SelectFolderFragment;
import app.chat.AudioRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter>
    implements ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private BinderFeed editingFeed = null;
    private String editingText = null;
    private View overlayView;
    private AlertDialogFragment alertDialog;
    private int inputMode = 2;
    private RelativeLayout toolbarLayout;
    private LinearLayout inputBar;
    private Button actionButton;
    private View extraView;
    BrandingImageButton attachButton;
    private BrandingImageButton sendButton;
    private RelativeLayout holdVoiceRecordLayout;
    private TextView titleView;
    private ImageView imageView;
    private AlphaAnimation blinkAnimation;
    private FlexibleRichTextView richTextView;
    private VoiceFeedHelper voiceFeedHelper;
    private ImageButton emojiButton2;
    private ConversationModelDelegate conversationDelegate;
    private ChatConfig chatConfig;
    EmojiconAutoMentionedTextView messageInput;
    ListView chatListView;
    private Map itemMap = new HashMap<>();
    ChatControllerImpl chatController;
    boolean hasPendingUpdates;
    ChatFeedAdapter chatAdapter;

    /**
     * The extras carry the feed's objectId and itemId, so whoever handles the button click can
     * tell which item the dialog is about. This fragment handles both buttons.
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
     * Unlike the other dialogs, this one is kept in alertDialog after it is shown.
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
     * The extras identify the member rather than a feed. A null member shows nothing.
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
            voiceFeedHelper.play(item);
        }
    }

    /**
     * Chains voice playback: when the next item in the adapter comes from the same actor as the
     * one that just ended, it plays at once. Otherwise playback stops here. Both items must be
     * non-null for the chain to continue.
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
     * Long-clicks are ignored while updates are pending. A listener registered on the chat
     * controller takes over completely, so no mention is inserted and the input bar is not
     * touched.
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

        // In the non-default layout with voice allowed, the extra view is shown and the emoji slot
        // shows the record icon. The action button stays INVISIBLE so it keeps its space in the
        // layout.
        if (!isDefaultInputLayout() && isVoiceMessageAllowed()) {
            extraView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            emojiButton2.setImageResource(R.drawable.chat_action_record);
        }
    }

    /**
     * Only type 200 feeds yield a page here. Page types 30 and 70 go to the video player and 40 to
     * the audio player. Any other page type leaves voice sessions running and plays nothing.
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
            // With no local vector path the remote URL is used. A local path is turned into a Uri
            // only when the file exists on disk.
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
     * For type 200, any non-null playable page counts. For type 260, the page comment needs media
     * with a positive duration, so a duration of 0 is not playable.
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
     * Targets are tried in this order: the page of a page comment, the page of a flow whose base
     * object is a BinderCalriZo, then the feed file when there is no first page. Failing
     * those, the first non-deleted entry in the page list is used.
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
            if (bo instanceof BinderCalriZo) {
                page = ((BinderCalriZo) bo).getPage();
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
     * Only BinderPage or BinderFile targets are opened. A null binder object opens nothing and
     * leaves voice sessions running.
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

    private void shareFileUrl(BinderFile file, List shareEntities) {
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, shareEntities);
        }
    }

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
     * A negative position or one past the end gives null. For example, with 3 attachments,
     * positions 0 to 2 are valid and 3 returns null.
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

    private void shareEmailAttachment(BinderFeed feed, int position) {
        if (feed == null) {
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }

        // Feeds without an attachment list are ignored before any lookup.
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
     * The argument must be an AbsTodo, or the cast throws.
     */
    private void openTodo(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) todo, true);
        }
    }

    /**
     * The argument must be a BinderTodo, or the cast throws.
     */
    private void openTodoActivities(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) todo);
        }
    }

    private void emptyHook() {}

    /**
     * A null feed is ignored. Otherwise the page opens in recording mode using the same target
     * order as openFeedPage.
     */
    private void startRecordingAtPage(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        openFeedPage(feed, PageMode.RECORDING_PAGE);
    }

    /**
     * Non-empty feed resource ids take precedence over pages, and each branch stores its own
     * selection on the presenter. getArguments() must be non-null here, because UserBinderVO is
     * read from it.
     */
    private void copyToBinder(
            BinderFeed feed, List feedResourceIds, List pages) {

        if (feed == null) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("sourceBoardId", getBinderId3());
        data.putInt("action_module", 2);

        if (feedResourceIds != null && !feedResourceIds.isEmpty()) {
            data.putString("action_type", "action_copy_feed_resource");
            data.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(feedResourceIds);
            }
        } else {
            data.putString("action_type", "action_copy_pages");
            data.putInt("action_id", 118);
            if (mPresenter != null) {
                mPresenter.setCopiedPages(pages);
            }
        }

        data.putBoolean("only_show_folders", true);
        data.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        // The current binder is offered as a destination only when the user can write to it, and
        // never when there is no presenter.
        data.putBoolean("show_current_binder", canWriteBinder());
        data.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));

        // Without copy/move to another binder, the chooser jumps straight to folder selection.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(
                    getActivity(),
                    Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(),
                    data,
                    "select_binder_fragment");
        } else {
            data.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(
                    getActivity(),
                    Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(),
                    data,
                    SelectFolderFragment.FRAGMENT_TAG);
        }
    }

    /**
     * prepareOutputFile must run before getOutputPath. The recording UI is switched on before the
     * presenter creates the voice message feed.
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
     * The layout listener is registered before the data change, so it is already in place for the
     * layout pass that notifyDataSetChanged triggers. loadItemsUpTo makes sure the target position
     * exists in the adapter.
     */
    private void scrollToPosition(int position) {
        // scroll to specified item

        chatListView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ScrollToFeedLayoutListener(this, position));
        chatAdapter.notifyDataSetChanged();
        chatAdapter.loadItemsUpTo(position);
    }

    /**
     * When AndroidUtils.checkSelfPermission returns true, RECORD_AUDIO is requested through the
     * delegate with request code 136 and this returns false. Recording must then wait for the
     * permission result. With no delegate nothing is requested, but false is still returned.
     */
    private boolean checkRecordPermission() {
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
     * Without a presenter the binder is treated as read-only.
     */
    private boolean canWriteBinder() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }

        return false;
    }

    /**
     * Stops at the first permission that was not granted and reports false. The rationale is shown
     * only when the system says not to show one. The two arrays are read by the same index, so
     * grantResults must be at least as long as permissions.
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
     * Entering recording mode hides send, attach, toolbar and the emoji button and shows the
     * overlay. Leaving it restores them, but attach comes back only if adding files is available.
     * The send button is not made visible again here.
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
            emojiButton2.setVisibility(View.INVISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
            attachButton.setVisibility(isAddFileAvailable() ? View.VISIBLE : View.INVISIBLE);
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }
            emojiButton2.setVisibility(View.VISIBLE);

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
     * Does nothing when no feed is being edited. The list scrolls back to the edited feed before
     * the reference is cleared, because scrollToFeed needs editingFeed.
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

    private void setRecordingVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (holdVoiceRecordLayout != null) {
            holdVoiceRecordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * State 103 gives the record icon on a branded circle with the foreground filter. States 101
     * and 102 give the record icon with no background and the branding filter. State 104 gives the
     * stop icon with no filter. Any other state leaves the button unchanged.
     */
    private void updateRecordButton(int state) {
        if (emojiButton2 == null) {
            return;
        }

        switch (state) {
            case 103:
                emojiButton2.setImageResource(R.drawable.chat_action_record);
                Drawable blueDrawable =
                        getResources().getDrawable(R.drawable.blue_circle_bg);
                blueDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                emojiButton2.setBackgroundDrawable(blueDrawable);
                emojiButton2.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case 101:
            case 102:
                emojiButton2.setBackgroundDrawable(null);
                emojiButton2.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                emojiButton2.setImageResource(R.drawable.chat_action_record);
                break;
            case 104:
                emojiButton2.setImageResource(R.drawable.chat_record_stop);
                emojiButton2.setBackgroundDrawable(null);
                emojiButton2.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a new animation and replaces the field. One fade takes 500 ms, so a full
     * fade out and back in takes 1 s.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // fade from fully visible to invisible
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        imageView.startAnimation(blinkAnimation);
    }

    /**
     * Pending items never open. A flow whose base object type is 60 is blocked only when a chat
     * config exists and disables open-meet feeds. Without a config it opens.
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
     * Every mode is handled by navigateToPage. A value added here needs its own case there, or the
     * default branch will open nothing.
     */
    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }
}

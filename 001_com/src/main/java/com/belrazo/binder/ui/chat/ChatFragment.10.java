package com.belrazo.binder.ui.chat;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;
import app.chat.BinderEmailFragment;
import app.chat.EditDescriptionDialog;
import app.chooser.ForwardBinderFragment;
import app.share.ShareManager;
import java.util.List;
import org.parceler.Parcels;

/**
 * Chat screen fragment that also answers many list, dialog, emoji and voice callbacks. mPresenter
 * is cast to both ChatPresenter and PageElementsDataProvider, so the presenter must implement both
 * or those casts throw ClassCastException.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * The dialog tags below are what onClickPositive matches on, so each must match the tag used
     * when its dialog is shown.
     */
    private static final String TAG = "chat_fragment";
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
    BrandingImageButton attachButton;
    ListView chatListView;
    ChatFeedAdapter chatAdapter;
    ChatControllerImpl chatController;
    private ImageView imageView;
    private AlertDialogFragment alertDialog;
    private LinearLayout addFilePanel;
    private ConversationModelDelegate conversationDelegate;
    private View inputView;
    private int inputMode = 2;
    private ChatItem selectedItem = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    EntityBase currentEntity = null;

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile binderFile, List<BinderPage> pages, String url, String successLabel, String errorLabel) {
        if(mPresenter == null) {
            return;
        }

        // A true result means the presenter handled the share itself. Otherwise the shared
        // ShareManager is set up and its share options are shown.
        if (!((ChatPresenter) mPresenter).handleShareResource(url, successLabel, errorLabel)) {
            // ShareManager is one shared instance, so any earlier share is cancelled before its
            // provider, activity and target are replaced.
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            boolean hasAnnotations = false;
            // A file wins over pages. Only the first non-null page is used as the target and
            // checked for annotations, and hasAnnotations stays false when a file is shared.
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

    @Override
    public void onPageRequestPublicViewUrlFailed(int error, String message) {
        if(mPresenter == null) {
            return;
        }
        if (!((ChatPresenter) mPresenter).handleShareResourceFailed(error, message) ) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed binderFeed, String url, String errorLabel, String successLabel) {
        if(mPresenter == null) {
            return;
        }

        if (!((ChatPresenter) mPresenter).handleShareResource(url, errorLabel, successLabel)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderFeed.getResource());
            // Meet feeds get false as the first share option. Annotations are always reported as
            // false for resources.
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

        if (!((ChatPresenter) mPresenter).handleShareResourceFailed(error, message)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void showBinderEmail(final String email) {
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), BinderEmailFragment.class.getName(), args);
    }

    public void showForwardTodoPicker(BinderTodo todo) {
        if(todo == null || mPresenter == null) {
            return;
        }
        ((ChatPresenter)mPresenter).setForwardTodo(todo);
        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 115);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
    }

    /**
     * Any editor already showing under the same tag is removed first, so only one is open. Adding
     * to the back stack lets back dismiss it.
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
     * Routes the confirm button by dialog tag, so each dialog must be shown under one of the tag
     * constants above. Most branches rebuild a BinderFeed that holds only "objectId" and "itemId"
     * from the dialog arguments; the presenter has to work from those two ids alone. With no
     * presenter, the click does nothing.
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
                mPresenter.deleteGarsaTra(feed);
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
                // The comment arrives as a Parcels-wrapped BinderFeedVO, not as the two id strings
                // the other branches use.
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
                // A missed call redials a BinderMember built from the same two ids, not a feed.
                BinderMember member = new BinderMember();
                member.setObjectId(objectId);
                member.setId(itemId);
                mPresenter.initateVoiceCall(member);
            }

        } else if (PERMISSION_RATIONALE_DIALOG.equals(tag)) {
            // The dialog can outlive its activity, so a null activity means there is nothing to
            // launch from.
            Context activity = getActivity();
            if (activity == null) {
                return;
            }
            // Open the app's system settings page so the user can grant the permission
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI points the details screen at this app's own settings page.
            i.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(i);
        }
    }

    /**
     * Downloads whichever selection is set, in this order: selectedItem, then selectedFile, then
     * selectedPage. The selection is cleared only inside the download callback. When permission
     * still has to be requested, the method returns first and the selection is kept, so it can be
     * called again once permission is granted.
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
            // The selection is cleared even when the presenter is gone, so a stale item is not
            // downloaded again later.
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

    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean showPopup) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (!showPopup) {
            // With showPopup true, neither follow-up runs. Otherwise a copy listener from the SDK
            // controller takes priority. The in-app jump to the target binder happens only when no
            // listener is set and the flag is enabled.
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

    @Override
    public void addPageButtonClicked() {
        // The attach button is deselected before the panel toggles.
        attachButton.setSelected(false);
        toggleAddFilePanel();
    }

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
            // Files go to the public Downloads directory. The dialog is handed to the presenter
            // before it is shown, and cancelling it cancels the download.
            mPresenter.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), accessToken, dialog);
            dialog.showDialog(false);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errMsg) {

    }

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

    /**
     * inputView doubles as the loading footer. Its visibility is the only thing these two methods
     * change.
     */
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

    @Override
    public void updateListUI() {
        if (chatAdapter != null) {
            UserBinder binder = getUserBinder();
            if (binder != null) {
                // The feeds are reset from the marker-free list, so the unread marker is placed
                // again on every refresh. It goes at the last accessed time only when there are
                // unread feeds; otherwise 0L is passed.
                boolean hasUnreadMessages = binder.getUnreadFeedCount() > 0;
                chatAdapter.setFeeds(chatAdapter.getFeedsWithoutMarker(), hasUnreadMessages ? binder.getLastAccessedTime() : 0L);
            }

            chatAdapter.notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }

        // The unread indicator is updated 1000 ms later, after the list has been redrawn with the
        // new data.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);
        // currentEntity may be null, and scrollToFeed then returns without scrolling.
        scrollToFeed(currentEntity);
    }

    /**
     * Uploads files handed in under "extra_open_in_binder". Nothing happens once the fragment is
     * detached or while read-storage permission is still being requested.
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
            // The argument is removed after it is read, so a later call does not upload the same
            // files again. getArguments() must not be null here.
            getArguments().remove("extra_open_in_binder");
        }
        if (mPresenter != null && userBinder != null) {
            mPresenter.uploadOpenInFiles(userBinder);
        }
    }

    @Override
    public void notifyListDataChanged() {
        // chatAdapter must be a ChatListViewAdapter for this cast to work. A null adapter passes
        // the cast and is skipped.
        ChatListViewAdapter adapter = (ChatListViewAdapter) chatAdapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

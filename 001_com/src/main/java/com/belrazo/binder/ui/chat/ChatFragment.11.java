package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat screen fragment. It shows the pending-item banners, applies member privileges to the input
 * controls and passes member updates on to the chat controller's listener.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "chat_fragment";

    ListView chatListView;
    private LinearLayout audioLayout;
    EmojiconAutoMentionedTextView messageInput;
    BrandingImageButton attachButton;
    private TextView titleView;
    private ImageButton emojiButton2;
    private View emptyStateView;
    private View loadingView;
    private View chatControlLayout;
    private FlexibleRichTextView richTextView;
    private FlexibleRichTextView richTextView2;
    private View bottomDividerView;
    private FlexibleRichTextView commentTextView;
    ChatControllerImpl chatController;
    ChatFeedAdapter chatAdapter;
    private ChatConfig chatConfig;

    EntityBase currentEntity = null;


    /**
     * A count of zero or less hides the divider and leaves the banner text as it was. Text is only
     * rewritten for a positive count.
     */
    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (commentTextView != null && pendingInvitesCount > 0) {
            if (pendingInvitesCount == 1) {
                // getBrandingColor() is an ARGB int, so 0xFF1E88E5 becomes "#ff1e88e5".
                // toHexString drops leading zeros, so a color with zero alpha gives fewer than
                // eight digits.
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                // The one-item string takes only the color. The plural strings below also take the
                // count, in that order.
                String source = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), hexColor);
                commentTextView.setText(source);
            } else {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), hexColor, pendingInvitesCount);
                commentTextView.setText(source);
            }
        }
    }


    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        // Same pattern as showPendingInvites: the view's visibility follows the count, and the
        // text is set only when the count is positive.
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
     * A count of zero or less hides the banner. The count only reaches the text in the plural
     * string.
     */
    @Override
    public void showPendingTransactions(int pendingTransactionsCount) {
        if (loadingView != null) {
            loadingView.setVisibility(pendingTransactionsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (richTextView2 != null && pendingTransactionsCount > 0) {
            if (pendingTransactionsCount == 1) {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_one_active_transaction), hexColor);
                richTextView2.setText(source);
            } else {
                String hexColor = "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor());
                String source = String.format(getResources().getString(R.string.you_have_number_active_transaction), hexColor, pendingTransactionsCount);
                richTextView2.setText(source);
            }
        }
    }


    /**
     * Each request code is matched against the code used when that permission was requested. Codes
     * with no case are ignored.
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
                // Only the first result is checked. An empty array, as when the request is
                // interrupted, counts as denied.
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
     * Does nothing once the fragment has no context, so no dialog is built while detached. The
     * Settings button reports back to this fragment as the click listener.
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

    @Override
    public void navigateToBotAutoLink(String link) {
        // An empty or null link does nothing.
        if (!TextUtils.isEmpty(link)) {
            URL url = null;
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), url);
        }
    }


    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (chatAdapter != null) {
            chatAdapter.onReadStatusChanged(readStatus);
        }
    }

    /**
     * Does nothing before a presenter exists. A null privileges object leaves every control as it
     * is.
     */
    @Override
    public void showBinderMemberPrivileges() {
        if (mPresenter == null) {
            return;
        }
        BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
        // When the config turns off writing, the presenter's privileges are replaced by this fixed
        // set whatever they were.
        if (chatConfig != null && !chatConfig.isWriteableEnabled()) {
            privileges = new BinderMemberPrivileges(12288L);
        }
        if (privileges != null) {
            if (chatAdapter != null) {
                chatAdapter.setMemberPrivileges(privileges);
            }
            // The bar stays visible if the member can either chat or upload. Each control inside
            // it is then shown or hidden on its own.
            if (privileges.canChat() || privileges.canUploadFile()) {
                if (chatControlLayout != null) {
                    chatControlLayout.setVisibility(View.VISIBLE);
                }
                if(attachButton != null) {
                    // Attach also needs isAddFileAvailable(), so upload rights alone do not show
                    // it.
                    attachButton.setVisibility(privileges.canUploadFile() && isAddFileAvailable() ? View.VISIBLE : View.GONE);
                }

                if (messageInput != null) {
                    messageInput.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                }

                if (emojiButton2 != null) {
                    emojiButton2.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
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


    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // Other event ids are ignored.
        switch (event.getId()) {
            case 153:
                // The tag must be a BinderMember or null; any other type throws ClassCastException
                // here. A null tag ends handling.
                BinderMember member = (BinderMember) event.getTag();
                if (member == null) {
                    return;
                }

                // The member is wrapped as ChatMemberImpl only when a listener is registered.
                if(chatController != null && chatController.getOnMemberUpdateEventListener() != null) {
                    chatController.getOnMemberUpdateEventListener().onEvent(new ChatMemberImpl(member));
                }
                break;
        }
    }

    public void setCurrentEntity(EntityBase entity) {
        this.currentEntity = entity;
    }

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }
}

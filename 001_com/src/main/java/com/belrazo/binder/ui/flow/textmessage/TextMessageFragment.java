/*
 * Shows the detail screen of one text message and its replies, and turns user actions on it into
 * presenter calls. onCreate unwraps a BinderFeedVO argument into the feed and hands it to the
 * presenter. If no feed arrives that way, the presenter can supply one later through setFeed once
 * onFlowDataReady has started its feed subscription. The long-press menu is built in
 * populateContextMenu under group 20, and onContextItemSelected routes that group to
 * handleContextMenuItem. That method edits, deletes, copies or forwards the message, or removes
 * its link preview. Bot buttons in the header call the presenter for an account-link token or a
 * postback.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import app.chooser.ForwardBinderFragment;
import solralix.TextMessageEditFragment;

public class TextMessageFragment extends AbsFlowDetailsFragment<TextMessagePresenter, BinderComment, TextMessageViewHolder>
        implements TextMessageFlowDetailsView, TextMessageViewHolder.OnMxButtonListener, TextMessageViewHolder.OnCheckedChangeListener {
    public static final String TAG = "a";
    /**
     * The feed holding this message, set from the arguments or later by the presenter through
     * setFeed; while it is null, bot button clicks are ignored.
     */
    private BinderFeed feed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The feed is passed to the presenter only when the argument was present and a presenter
        // already exists at this point.
        if (args.containsKey("BinderFeedVO")) {
            BinderFeedVO feedVO = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
            feed = feedVO.toBinderFeed();
        }

        if (mPresenter != null && feed != null) {
            mPresenter.setBaseFeed(feed);
        }
    }

    @Override
    protected TextMessagePresenter createPresenter() {
        return new TextMessagePresenter();
    }

    @Override
    protected TextMessageViewHolder createViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_message_details, null, false);

        // The fragment is passed as the holder's listener arguments and is also set as its
        // checked-change listener, so bot button clicks reach onMxButtonClick and toggles reach
        // onCheckedChange.
        TextMessageViewHolder holder = new TextMessageViewHolder(getContext(), view, this, this,
                null, null);
        holder.setOnCheckedChangeListener(this);
        return holder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init views
        if (inputBoxHelper != null) {
            inputBoxHelper.setHint(R.string.Write_a_reply);
        }
    }

    @Override
    protected void hideTodoViews() {
        //Not to hide todoTitleView and todoSwitch
    }

    @Override
    protected void initHeaderViews(View headerView) {
        super.initHeaderViews(headerView);

        //Hide todoTitleView and todoSwitch for text message
        if (todoTitleView != null) {
            todoTitleView.setVisibility(View.GONE);
        }
        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWorkflowView() {
        // The workflow view is built by the base class only while the enable_work_flow flag is on.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.initWorkflowView();
        } else {
            // Workflow feature disabled: keep the workflow view hidden
            if (workflowView != null) {
                workflowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // The header toggle maps directly onto the flow's to-do state.
        setTodoEnabled(isChecked);
    }

    @Override
    public void onDiscardRecording() {
        Log.i(TAG, "onDiscardRecording");
        if (mPresenter != null) {
            // Discarding a recording drops the presenter's pending voice feed, so nothing recorded
            // is sent.
            mPresenter.clearVoiceFeed();
        }
    }

    @Override
    public void stopVoicePlayback() {
        super.stopVoicePlayback();
        // Only the item at adapter position 0 is checked; if it is not laid out, the lookup
        // returns null and only the base class playback is stopped.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder != null && viewHolder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) viewHolder).stopAudio();
        }
    }

    @Override
    public void onMxButtonClick(View view) {
        if (feed == null) {
            return;
        }
        Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
        // The button's view tags carry action, text, session id and callback id as Strings under
        // tag_key_1 to tag_key_4.
        String action = (String) view.getTag(R.id.tag_key_1);
        String text = (String) view.getTag(R.id.tag_key_2);
        String session_id = (String) view.getTag(R.id.tag_key_3);
        String callback_id = (String) view.getTag(R.id.tag_key_4);
        // Account-link buttons fetch a web-app token, postback buttons send session, text and
        // callback id with the app's domain URL, and "callback" or any other action does nothing.
        if ("bot_account_link".equals(action)) {
            if (mPresenter != null) {
                mPresenter.createWebAppToken(feed);
            }
        } else if ("bot_postback".equals(action)) {
            if (mPresenter != null) {
                mPresenter.botPostBack(feed, session_id, text, callback_id, ApplicationDelegate.getInstance().getDomainUrl());
            }
        } else if ("callback".equals(action)) {
        }
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Audio comments get no Copy or Copy to item, and below they also get no Edit item.
        if (!BinderCommentUtil.isAudioComment(baseObject)) {
            menu.add(20, 1004, 0, getString(R.string.Copy_to));
            menu.add(20, 1003, 0, getString(R.string.Copy));
        }
        // Default windows are 30 × 60 × 1000 = 1,800,000 ms (30 minutes), used only without a chat
        // config; -1 from the config means no limit.
        int modifyWindow = 30 * 60 * 1000;
        int deleteWindow = 30 * 60 * 1000;
        if (chatConfig != null) {
            modifyWindow = chatConfig.getModifyExpireTime();
            deleteWindow = chatConfig.getDeleteExpireTime();
        }
        // Remove Link Preview needs both the comment check and the config flag, so a null config
        // hides it.
        if (BinderCommentUtil.canRemoveLinkPreview(baseObject) && chatConfig != null && chatConfig.isUrlPreviewDeleteEnabled()) {
            menu.add(20, 1025, 0, getString(R.string.Remove_Link_Preview));
        }

        // Edit and Delete are offered only for the user's own comment while the flow is editable;
        // e.g. a message created 600,000 ms ago passes a 1,800,000 ms window, one created 31
        // minutes ago does not.
        if (isEditable() && isOwnComment(baseObject)) {
            if ((!BinderCommentUtil.isAudioComment(baseObject))
                    && (modifyWindow == -1 || System.currentTimeMillis() - baseObject.getCreatedTime() <= modifyWindow)) {
                menu.add(20, 1001, 0, getString(R.string.Edit));
            }

            if (deleteWindow == -1 || System.currentTimeMillis() - baseObject.getCreatedTime() <= deleteWindow) {
                menu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    /**
     * Returns false for a null comment or one without a commenter.
     */
    private boolean isOwnComment(BinderComment comment) {
        if (comment != null) {
            if (comment.getCommenter() != null && comment.getCommenter().isMyself()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Group 20 is the group every item above is added to; the base class still sees the
        // selection afterwards and supplies the return value.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDeleteBaseObject() {
        if (mPresenter != null) {
            mPresenter.deleteComment();
        }
    }

    /**
     * Called by the edit screen (TextMessageEditFragment, edit type 2) with the message's new text; the
     * message is the flow's base comment.
     */
    public void onMessageEdited(String text) {
        // The instanceof test also rejects a null base object; mentioned user ids are extracted
        // from the new text itself.
        if (mPresenter != null && baseObject instanceof BinderComment) {
            mPresenter.updateComment(baseObject, text, getMentionedUserIds(text));
        }
    }

    public void sendReply(String comment) {
        if (mPresenter != null) {
            // The reply goes to this flow, whose base object is the message's comment.
            mPresenter.sendTextMessage(comment, getMentionedUserIds(comment));
        }
    }

    private void handleContextMenuItem(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case 1001: {
                if (baseObject != null) {
                    BinderComment comment = baseObject;
                    // The edit screen gets this fragment as its target and receives the current
                    // comment text with edit type 2.
                    TextMessageEditFragment fragment = new TextMessageEditFragment();
                    fragment.setTargetFragment(this, 0);
                    Bundle args = new Bundle();
                    args.putString("flow_text_message", BinderCommentUtil.getComment(comment));
                    args.putInt("flow_edit_type", 2);

                    UIDevice.pushFragment(getActivity(), fragment, args, true, TextMessageEditFragment.TAG);
                }

                break;
            }

            case 1002: {
                // The enable_show_delete_message flag decides between a confirmation dialog and
                // deleting at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteDialog();
                } else {
                    onDeleteBaseObject();
                }
                break;
            }

            case 1003: {
                BinderComment comment = baseObject;
                if (comment == null) {
                    return;
                }

                // Copy uses the normal comment text, while Copy to below prefers rich text.
                String text = BinderCommentUtil.getNormalComment(comment);

                ClipboardUtil.copyToClipboard(getActivity(), text);

                break;
            }
            case 1004: {
                BinderComment comment = baseObject;
                if (comment == null) {
                    return;
                }
                String text;
                // Rich text is forwarded when non-empty, otherwise the plain text.
                if (!TextUtils.isEmpty(comment.getRichText())) {
                    text = comment.getRichText();
                } else {
                    text = comment.getText();
                }

                Bundle args = new Bundle();
                // The presenter's handler reads "data" and "url_preview" from the event's tag
                // Bundle, so these key names must match there.
                boolean isCreateBinderEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_create_binder);

                args.putBoolean("show_create_binder", isCreateBinderEnabled);
                args.putBoolean("show_current_binder", false);
                args.putString("data", text);
                // The link preview is forwarded only when URL previews are enabled in the chat
                // config.
                if (chatConfig != null && chatConfig.isUrlPreviewEnabled()) {
                    args.putString("url_preview", comment.getURLPreview());
                }
                // The presenter acts only on this ActionEvent id, so this id and that check must
                // match.
                args.putInt("action_id", ActionEvent.ACTION_FLOW_COPY_CHAT_TO);

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");

                break;
            }
            case 1025: {
                mPresenter.deleteURLPreview();
                break;
            }
        }
    }

    private void showDeleteDialog() {
        // Without a base object no dialog is shown.
        if (baseObject == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String message = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);

        builder.setTitle(title);
        builder.setMessage(message);
        // This fragment receives both button clicks; the extras carry the object and item ids of
        // the message to delete.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle data = new Bundle();
        data.putString("objectId", baseObject.getObjectId());
        data.putString("itemId", baseObject.getId());
        builder.setExtras(data);

        super.showDialog(builder.create(), "delete_base_obj_dlg");
    }

    @Override
    public void setFeed(BinderFeed feed) {
        // Called by the presenter once its feed subscription finds the feed whose comment is this
        // message.
        this.feed = feed;
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        // The feed subscription starts only after the base class has handled the flow data.
        super.onFlowDataReady(flow);
        if (mPresenter != null) {
            mPresenter.subscribeFeeds();
        }
    }
}

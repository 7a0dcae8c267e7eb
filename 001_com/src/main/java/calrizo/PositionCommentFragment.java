/*
 * Shows one position comment on a page and the page comments listed with it, and lets the user
 * copy, edit or delete either kind through context menus. The fragment creates a
 * PositionCommentPresenter and a PositionCommentViewHolder, gives the presenter the base object,
 * and forwards each user action to a presenter method, which talks to the interactor. Editing uses
 * shared state: a menu handler sets editingComment, editMode and sometimes editingFeed, then calls
 * enterEditMode, and submitEdit later reads editMode to pick the presenter call. The action bar
 * title is refreshed when extras are set up and again whenever flow data arrives.
 */
package calrizo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsView;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.binder.share.ChatItem;

/**
 * Fragment for processing position comment
 */
public class PositionCommentFragment extends AbsFlowDetailsFragment<PositionCommentPresenter,  BinderPositionComment, PositionCommentViewHolder> implements PositionFlowDetailsView{

    public static final String TAG = "a";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reads the position comment as soon as the view exists: the flow's base
        // object, or an empty one for a comment not made yet (opened with "x" by the page view).
        EntityBase base = initialFlow != null ? initialFlow.getBaseObject() : null;
        baseObject = base instanceof BinderPositionComment ? (BinderPositionComment) base : new BinderPositionComment();
        mPresenter.setBaseObject(baseObject);
    }

    /**
     * Acts on the fragment's own base comment, not on a list row; each item id matches one added
     * in populateContextMenu, and an unknown id does nothing.
     */
    private void handleContextMenuItem(MenuItem item) {
        BinderComment comment = (BinderComment) baseObject;

        switch (item.getItemId()) {
            case 1014: // copy text
                String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;

            case 1015: // edit position comment
                editingComment = (BinderComment) baseObject;
                // editMode 3 is what submitEdit checks to send the typed text to
                // updatePositionComment instead of saveEditedComment.
                editMode = 3;
                enterEditMode();
                break;

            case 1016: // delete position comment
                // Nothing is deleted yet; the deletion starts in onClickPositive once the user
                // confirms.
                showDeleteConfirmDialog();
                break;
        }
    }

    /**
     * A null comment gives false; otherwise the result is whether its commenter is the current
     * user.
     */
    private boolean isOwnComment(BinderComment comment) {
        if(comment != null && comment.getCommenter().isMyself()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog tag must match the string checked in onClickPositive, and this fragment is the
     * positive-button listener, so pressing Delete reaches deletePositionComment on the presenter.
     */
    private void showDeleteConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        showDialog(builder.create(), "tag_delete_position_comment");
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Copy is always offered; every item uses group 20, which onContextItemSelected relies on
        // to route the choice to handleContextMenuItem.
        menu.add(20, 1014, 0, getString(R.string.Copy));
        // own comments can be edited or deleted within 30 minutes of creation
        if (isOwnComment((BinderComment) baseObject) && canWrite(
                ) && System.currentTimeMillis() - baseObject.getCreatedTime() <= TimeUnit.MINUTES.toMillis(30)) {
            // Audio comments can be deleted but not edited. Example: an own audio comment made 10
            // minutes ago is 600,000 ms old, within the 1,800,000 ms limit, so the menu shows Copy
            // and Delete; at 31 minutes it shows only Copy.
            if (!BinderCommentUtil.isAudioComment((BinderComment) baseObject)) {
                menu.add(20, 1015, 0, getString(R.string.Edit));
            }
            menu.add(20, 1016, 0, getString(R.string.Delete));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check skips hiding the header when no adapter has been set up.
        if (adapter != null) {
            adapter.setHeaderVisible(false);
        }
    }

    @Override
    protected boolean canShowExtras() {
        return false;
    }

    @Override
    protected void onExtraSetup() {
        // The title depends on whether the base object already has an id, so it is set as soon as
        // extras are ready.
        updateTitle();
    }

    @Override
    protected PositionCommentPresenter createPresenter() {
        return new PositionCommentPresenter();
    }

    /**
     * Inflated with match-parent width and wrap-content height so the view fits as a RecyclerView
     * row.
     */
    @Override
    protected PositionCommentViewHolder createViewHolder() {
        PositionCommentViewHolder holder;
        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.layout_position_details, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        holder = new PositionCommentViewHolder(getContext(), view, this);

        // Must come before setEntity, which reads pageId, binderId, x and y from the arguments to
        // build the page for the preview.
        holder.setArguments(getArguments());

        if(getArguments().containsKey("x")){
            // With an "x" argument the holder gets an empty BinderPositionComment, so
            // renderPreview uses the argument coordinates rather than saved ones.
            holder.setEntity(new BinderPositionComment());
        }

        return holder;
    }

    @Override
    public void setListData(List list) {
        super.setListData(list);
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        updateTitle();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20 is handled here; super is still called for every item and its result is
        // returned.
        if (item.getGroupId()== 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected boolean isVoiceInputEnabled() {
        return false;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // super runs first for dialogs the base class owns; only the delete-confirmation tag
        // starts deletePositionComment.
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("tag_delete_position_comment".equals(tag)) {
            mPresenter.deletePositionComment();
        }
    }

    @Override
    protected void submitEdit() {
        // editMode 3 comes from the position-comment edit item; any other mode, such as 4 from the
        // page-comment edit, goes to saveEditedComment with the feed kept in editingFeed.
        if (editMode == 3) {
            if(messageInput == null){
                return;
            }
            updatePositionComment(messageInput.getText().toString());
        } else {
            saveEditedComment(messageInput.getText().toString());
        }
    }

    @Override
    protected void onExtraContextMenuItem(MenuItem item, ChatItem chatItem) {
        // The comment acted on is the page comment carried by the row's feed, not the fragment's
        // base object.
        BinderFeed feed = chatItem.getFeed();
        BinderComment comment = feed.getPageComment();

        switch (item.getItemId()) {
            case 1017: // copy page comment
                String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;

            case 1018: // edit page comment
                // The feed is kept so saveEditedComment can hand it to the presenter when the edit
                // is submitted.
                editingFeed = chatItem.getFeed();
                editingComment = comment;
                editMode = 4;
                enterEditMode();
                break;

            case 1019: // delete page comment
                // With the enable_show_delete_message flag on, the user confirms first; otherwise
                // deleteReply, overridden below, deletes at once through the presenter.
                if(Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)){
                    showDeleteReplyDialog(chatItem.getFeed());
                }else{
                    deleteReply(chatItem.getFeed());
                }
                break;
        }
    }

    @Override
    protected void deleteReply(BinderFeed feed) {
       mPresenter.deletePageComment(feed);
    }

    public void updatePositionComment(String content){
        mPresenter.updatePositionComment(content);
    }

    public void saveEditedComment(String content) {
        // Mentioned user ids are taken from the edited text. Clearing editingFeed afterwards does
        // not affect the request, because the presenter reads the page comment from the feed
        // before it returns.
        mPresenter.updatePageComment(editingFeed, content, getMentionedUserIds(content));
        editingFeed = null;
    }

    /**
     * Returns at once without an action bar. A saved comment, one with a non-empty id, is titled
     * with its page position, so position 4 shows "4". Without an id the comment is new: the title
     * says so, the input hint asks for a comment, and the input box is made visible for typing it.
     */
    private void updateTitle(){

        if (actionBar == null) {
            return;
        }

        if(baseObject != null && !TextUtils.isEmpty(baseObject.getId())){
            actionBar.setTitle(String.valueOf(baseObject.getPagePosition()));
        }else{
            actionBar.setTitle(R.string.new_comment);
            if (inputBoxHelper != null) {
                inputBoxHelper.setHint(R.string.Add_a_comment);
            }
            setInputBoxVisible(true);
        }

    }

}

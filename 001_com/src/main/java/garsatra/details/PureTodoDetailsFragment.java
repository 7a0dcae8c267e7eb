/*
 * Fragment that shows one to-do's details and sends its menu actions to PureTodoDetailsPresenter.
 * The more button opens a popup with copy, move and delete, and each choice calls the presenter.
 * For copy or move, the presenter calls back into selectTargetBinder to open the binder chooser.
 * The chosen binder reaches the presenter as an ActionEvent, and the presenter's callbacks then
 * call the success-message methods here. Editing, the more button and attachments depend on
 * whether the to-do is completed, on write access, and on the chat's file setting.
 */
package garsatra.details;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.garsatra.PureTodoDetailsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import app.chooser.ForwardBinderFragment;

public class PureTodoDetailsFragment extends AbsFlowDetailsFragment<PureTodoDetailsPresenter, BinderTodo, PureTodoDetailsViewHolder> implements PureTodoDetailsView {

    @Override
    protected PureTodoDetailsPresenter createPresenter() {
        return new PureTodoDetailsPresenter();
    }

    @Override
    protected PureTodoDetailsViewHolder createViewHolder() {
        Context context = getContext();
        // Inflated with a null parent and no attach, so the holder receives a detached root view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_todo_details, null, false);
        return new PureTodoDetailsViewHolder(context, rootView, this);
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            // Despite the method name, the button is shown whenever the to-do is editable and
            // removed from layout otherwise.
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean shouldShowAttachments() {
        // Attachments show only when the presenter reports add-file support and the chat config,
        // if one is registered, allows adding files. With no chat controller or config, shouldShow
        // stays true and the presenter alone decides; with no presenter the result is false.
        boolean shouldShow = true;
        boolean isTodoCell = false;
        ChatControllerImpl groupControllerImpl = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (groupControllerImpl != null && groupControllerImpl.getChatConfig() != null) {
            shouldShow = groupControllerImpl.getChatConfig().isAddFileEnabled();
        }
        if (mPresenter != null) {
            isTodoCell = mPresenter.hasAddFile();
        }
        return isTodoCell && shouldShow;
    }

    @Override
    protected boolean isEditable() {
        // A null flow or a completed to-do is read-only whatever the write permission.
        return currentFlow != null && !currentFlow.isCompleted() && super.canWrite();
    }

    @Override
    protected void onMoreClicked(final View view) {

        List<ActionItem> menuItems = new ArrayList<ActionItem>();
        menuItems.add(new ActionItem(MENU_ID_COPY, R.string.Copy_to));
        menuItems.add(new ActionItem(MENU_ID_MOVE, R.string.Move_to));
        menuItems.add(new ActionItem(MENU_ID_DELETE, R.string.Delete));

        PopupMenu popup = new PopupMenu(getActivity(), view);
        for (int i = 0; i < menuItems.size(); i++) {
            ActionItem item = menuItems.get(i);
            // Item ids are the MENU_ID constants that onMenuAction switches on; the titles come
            // from string resources.
            popup.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuAction(item.getItemId());
                // Returning false reports the click as not consumed; the action has already run in
                // onMenuAction.
                return false;
            }
        });
        popup.show();
    }


    /**
     * Popup item ids; they only need to differ from one another for onMenuAction to dispatch
     * correctly.
     */
    private static final int MENU_ID_MOVE = 1008;
    private static final int MENU_ID_COPY = 1004;
    private static final int MENU_ID_DELETE = 1002;

    private void onCopyToClicked() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null)
            mPresenter.copyOrMoveTo(false);
    }

    private void onMoveClicked() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null)
            mPresenter.copyOrMoveTo(true);
    }


    /**
     * Any id other than the three constants does nothing.
     */
    private void onMenuAction(int id) {
        switch (id) {
            case MENU_ID_COPY:
                onCopyToClicked();
                break;
            case MENU_ID_MOVE:
                onMoveClicked();
                break;
            case MENU_ID_DELETE:
                onDeleteClicked();
                break;
        }
    }

    public void onDeleteClicked() {
        if (mPresenter != null)
            mPresenter.deletePureTodo();
    }

    @Override
    public void selectTargetBinder(boolean isMove) {
        Bundle args = new Bundle();
        // The presenter's processEvent reacts to an ActionEvent with this same id, which carries
        // the chosen binder as its source.
        args.putInt("action_id", ActionEvent.ACTION_BINDER_PURE_TODO_COPY_MOVE);
        args.putInt("arg_start_from_tag", 3);
        // For a move the current binder is left out of the choices; for a copy it is offered.
        args.putBoolean("show_current_binder", !isMove);

        if (baseObject != null) {
            String sourceBoardId = baseObject.getBinderId();
            args.putString("sourceBoardId", sourceBoardId);
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, args);
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

}

/*
 * Conversation variant of BinderSettingsFragment. It hides the category text, backs the table with
 * a HighlightedSettingsTable, reports the conversation invite type, and treats item type 9 as
 * delete. For individual conversations, invites open a new-conversation flow seeded with this
 * conversation.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.EntityVO;

import app.binder.edit.BinderSettingsTableAdapter;
import app.binder.edit.HighlightedSettingsTable;
import items.IndexPath;

import org.parceler.Parcels;

/**
 * Settings screen variant for individual conversations.
 */
public class IndividualConversationSettingsFragment extends BinderSettingsFragment {

    @Override
    protected boolean isCategoryVisible() {
        return false;
    }

    @Override
    protected BinderSettingsTableAdapter createSettingsAdapter() {
        adapter = new HighlightedSettingsTable((BinderSettingsProvider) mPresenter);
        return adapter;
    }

    /**
     * With no adapter it returns without doing anything. Type 9 calls deleteBinder directly, and
     * every other type goes to the parent's dispatch.
     */
    @Override
    public void onCellClick(View v, IndexPath indexPath) {
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), v);
        if (adapter == null) return;
        int itemType = adapter.getItemType(indexPath);
        if (itemType != 9) {
            super.onCellClick(v, indexPath);
        } else {
            deleteBinder();
        }
    }

    @Override
    protected int getInviteType() {
        return InviteFragment.TYPE_CONVERSATION;
    }

    /**
     * Nothing happens until the user's email is verified. An individual conversation opens the
     * invite activity in new-conversation mode without topic input, passing a BinderObjectVO that
     * holds only this binder's id under the existing-members key. Other conversations use the
     * parent's invite flow.
     */
    @Override
    protected void clickOnInvite(final View v) {
        if (!((BinderSettingsProvider) mPresenter).isEmailVerified()) {
            return;
        }

        if (((BinderSettingsProvider) mPresenter).isIndividualConversation()) {
            Bundle extras = new Bundle();
            extras.putInt("invite_type", InviteFragment.TYPE_NEW_CONVERSATION);
            extras.putBoolean("input_binder_topic", false);
            EntityVO convVO = new BinderObjectVO();
            convVO.setObjectId(binder.getBinderId());
            extras.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(convVO));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), extras);
        } else {
            super.clickOnInvite(v);
        }
    }
}

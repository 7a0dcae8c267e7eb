/*
 * Settings screen for a binder or conversation, built on BaseBinderSettingsFragment. The presenter
 * is cast to BinderSettingsProvider for ownership, leave and approval flags, and a
 * BinderSettingsTable adapter, created in createSettingsAdapter and kept in adapter, backs the
 * table. Presenter callbacks such as updateChildItems, updateBinderInfo and showDelegateOption
 * update the header views, the bottom Duplicate and Delete-or-Leave buttons and the adapter, then
 * refresh the table. Cell clicks dispatch on the adapter's item type. Icepick state is restored in
 * onCreate and saved in onSaveInstanceState.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import app.bitmap.UriScheme;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import icepick.Icepick;

import app.binder.edit.BinderSettingsTable;
import app.binder.edit.BinderSettingsTableAdapter;
import binder.notification.BinderNotificationFragment;
import items.IndexPath;

import org.parceler.Parcels;

public class BinderSettingsFragment extends BaseBinderSettingsFragment {

    /**
     * Set by createSettingsAdapter, here or in a subclass. Several callbacks check it for null
     * before use, but onCellClick and updateOwnerDelegate do not.
     */
    protected BinderSettingsTable adapter;

    /**
     * For a binder that is not a conversation, Duplicate shows only when the feature config allows
     * duplication and the user both can write and owns it. The delete button reads Delete for the
     * owner, reads Leave when the provider allows leaving, and is hidden otherwise. For
     * conversations the button reads Delete for the owner and Leave for anyone else, and
     * duplicateView is left as it was.
     */
    private void updateActionButtons(UserBinder binder) {
        // Both views are required; if either is missing, no visibility or text changes at all.
        if (duplicateView == null || deleteView == null) return;

        // Made visible up front so that only the no-action case below has to hide it again.
        deleteView.setVisibility(View.VISIBLE);
        if (!binder.isConversation()) {
            if (MXUIFeatureConfig.hasBinderDuplicationOption()
                    && binder.canWrite() && binder.isOwner()) {
                duplicateView.setVisibility(View.VISIBLE);
            } else {
                duplicateView.setVisibility(View.GONE);
            }

            if (binder.isOwner()) {
                deleteView.setText(R.string.Delete);
            } else if (((BinderSettingsProvider) mPresenter).hasLeave()) {
                deleteView.setText(R.string.Leave);
            } else {
                deleteView.setVisibility(View.GONE);
            }

        } else if (binder.isOwner()) {
            deleteView.setText(R.string.Delete);
        } else {
            deleteView.setText(R.string.Leave);
        }
    }

    private void handleNoOpCell() {

    }

    private void onBinderEmailClick() {
        if (mPresenter != null) {
            mPresenter.onBinderEmail();
        }
    }

    /**
     * Pushes the switch state into the adapter and redraws. The notifications-on cell passes true
     * and the off cell passes false.
     */
    private void onNotificationOffChanged(boolean isChecked) {
        if (adapter == null) return;

        adapter.onCheckedStateChanged(isChecked);
        tableView.notifyDataChanged();
    }

    /**
     * Copies the current binder into a UserBinderVO and wraps it with Parceler under the key
     * "binder", then pushes BinderNotificationFragment with those extras under its LOG_TAG.
     */
    private void openBinderDetails() {
        BinderNotificationFragment fragment = new BinderNotificationFragment();
        Bundle extras = new Bundle();
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        extras.putParcelable("binder", Parcels.wrap(binderVO));
        UIDevice.pushFragment(getActivity(), fragment, extras, true, BinderNotificationFragment.LOG_TAG);
    }

    /**
     * A null binder is logged and ignored. Otherwise the adapter is told whether the current user
     * is the owner and whether the provider reports member approval; the callers shown check
     * adapter first.
     */
    private void updateOwnerDelegate(BinderObject binder) {
        if (binder == null) {
            Log.w("binder_settings", "updateDelegateContent: no binder object!");
            return;
        }

        adapter.updateApprovalState(binder.getOwner().isMyself(), ((BinderSettingsProvider) mPresenter).hasMemberApprove());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that Icepick-annotated fields saved in onSaveInstanceState
        // are restored.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initViews();
    }

    /**
     * Hook for subclasses, called right after the base view setup in onViewCreated; it is empty
     * here.
     */
    protected void initViews() {

    }

    /**
     * When a subclass returns false, updateChildItems clears the description row instead of
     * showing the category title.
     */
    protected boolean isCategoryVisible() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BinderSettingsTableAdapter createSettingsAdapter() {
        // Stored as the concrete BinderSettingsTable so that click dispatch and updates can use
        // its item-type and state methods.
        adapter = new BinderSettingsTable((BinderSettingsProvider) mPresenter);
        return adapter;
    }

    @Override
    protected int getInviteType() {
        // IndividualConversationSettingsFragment returns TYPE_CONVERSATION instead.
        return InviteFragment.TYPE_BINDER;
    }

    /**
     * Hides the keyboard, then maps the adapter's item type to an action. Type 2 does nothing, 3
     * turns notifications on, and 4 turns them off. Type 7 duplicates only if checkCopyPrivilege
     * passes, 8 deletes or leaves, 11 asks the presenter for the binder email, and 12 opens
     * notification details. Any other type is ignored.
     */
    @Override
    public void onCellClick(View cell, IndexPath indexPath) {
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), cell);

        int itemType = adapter.getItemType(indexPath);
        switch (itemType) {
            case 2:
                handleNoOpCell();
                break;

            // notifications on
            case 3:
                onNotificationOffChanged(true);
                break;

            // notifications off
            case 4:
                onNotificationOffChanged(false);
                break;

            case 7:
                if (checkCopyPrivilege(getActivity())) {
                    duplicateBinder();
                }
                break;

            case 8:
                deleteBinder();
                break;

            case 11:
                onBinderEmailClick();
                break;

            case 12:
                openBinderDetails();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes everything derived from a UserBinder: the header, the bottom buttons, the category
     * text, the notification switch and the write accessories on rows. It logs and returns early
     * if the binder or adapter is null.
     */
    @Override
    public void updateChildItems(UserBinder binder) {
        if (binder == null || adapter == null) {
            Log.e("binder_settings", "updateChildItems(), userBinder or mAdapter is null");
            return;
        }

        //name
        if (binder.isConversation()) {
            // conversations hide the name row
            if (nameLayout != null) {
                nameLayout.setVisibility(View.GONE);
            }
        } else {
            updateBinderInfo(binder);
        }

        //bottom actions
        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder) || binder.isConversation()) {
            updateActionButtons(binder);
        } else {
            if (duplicateView != null) {
                duplicateView.setVisibility(View.GONE);
            }

            if (deleteView != null) {
                deleteView.setVisibility(View.GONE);
            }
        }

        if (isCategoryVisible()) {
            String categoryName = BinderUtil.getCategoryDisplayTitle(binder.getCategory());
            adapter.onDescriptionChanged(categoryName);
            if (tableView != null) {
                tableView.notifyDataChanged();
            }
        } else {
            adapter.onDescriptionChanged(null);
        }

        // The switch is checked when notifications are not turned off.
        adapter.onCheckedStateChanged(!binder.isNotificationOff());
        adapter.updateRowAccessories(binder.canWrite());

        tableView.notifyDataChanged();
    }

    /**
     * The description comes from the provider. If that is empty, a localized "initiated by" line
     * is built from the owner's name (an empty string when the name is null or empty) and the
     * creation date with year. For example, an empty description and a nameless owner give the
     * template filled with "" and the formatted creation date.
     */
    @Override
    public void updateBinderInfo(UserBinder binder) {
        if (binderNameView != null) {
            binderNameView.setText(BinderUtil.getDisplayTitle(binder));
        }

        String description = ((BinderSettingsProvider) mPresenter).getDescription();
        if (TextUtils.isEmpty(description)) {
            String ownerName = binder.getOwner().getName();
            description = ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by,
                    TextUtils.isEmpty(ownerName) ? "" : ownerName,
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), binder.getCreatedTime(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        }

        if (binderDescView != null) {
            binderDescView.setText(description);
        }

        if (coverContainer != null) {
            coverContainer.showBorder(false);
            coverContainer.showCover(binder);
        }
    }

    /**
     * This fragment is the dialog listener, so the tag set in showDeleteBinderConfirmation picks
     * out the delete prompt. Only that dialog calls presenter.deleteBinder, and only when a
     * presenter exists.
     */
    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        String tag = ((DialogFragment) fragment).getTag();
        if ("delete_binder_confirm".equals(tag) && mPresenter != null) {
            mPresenter.deleteBinder();
        }
    }

    /**
     * If the owner is non-null and is the current user, a delete-for-all-members warning with a
     * Delete button is shown. Anyone else, including the case where the owner is null, sees a
     * leave prompt with a Leave button.
     */
    @Override
    public void showDeleteBinderConfirmation(BinderObject binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String alertMsg;
        int btnLabel;

        if (binder.getOwner() != null && binder.getOwner().isMyself()) {
            alertMsg = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            btnLabel = R.string.Delete;
        } else {
            alertMsg = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            btnLabel = R.string.Leave;
        }
        builder.setMessage(alertMsg);
        builder.setPositiveButton(btnLabel, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag must match the one that onClickPositive checks.
        builder.create().show(getFragmentManager(), "delete_binder_confirm");
    }

    @Override
    protected void onBinderDeleted() {
        super.onBinderDeleted();
        // The screen is closed after the base class handles the deletion.
        close();
    }

    @Override
    public void setBinderName(String name) {
        if (binderNameView != null) {
            binderNameView.setText(name);
        }
    }

    @Override
    public void setBinderCover(String coverPath) {
        if (coverContainer != null) {
            coverContainer.showBorder(false);
            // The local path is wrapped with the FILE URI scheme before parsing, so the cover
            // container can load it as a thumbnail.
            coverContainer.showThumbnail(Uri.parse(UriScheme.FILE.wrap(coverPath)));
        }
    }

    /**
     * BinderObject counterpart of updateActionButtons with the same button rules, but ownership
     * comes from getOwner().isMyself(), and a null owner counts as not the owner. It then rebinds
     * the member views and, when both the table and the adapter exist, refreshes the
     * owner-approval state.
     */
    @Override
    public void updateChildItems(BinderObject object) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder) || object.isConversation()) {
            // On this path a missing button view returns early, which also skips rebindMemberViews
            // and the table refresh below.
            if (duplicateView == null || deleteView == null)
                return;

            deleteView.setVisibility(View.VISIBLE);
            if (!object.isConversation()) {
                if (MXUIFeatureConfig.hasBinderDuplicationOption()
                        && object.canWrite() && object.getOwner() != null && object.getOwner().isMyself()) {
                    duplicateView.setVisibility(View.VISIBLE);
                } else {
                    duplicateView.setVisibility(View.GONE);
                }

                if (object.getOwner() != null && object.getOwner().isMyself()) {
                    deleteView.setText(R.string.Delete);
                } else if (((BinderSettingsProvider) mPresenter).hasLeave()) {
                    deleteView.setText(R.string.Leave);
                } else {
                    deleteView.setVisibility(View.GONE);
                }

            } else if (object.getOwner() != null && object.getOwner().isMyself()) {
                deleteView.setText(R.string.Delete);
            } else {
                deleteView.setText(R.string.Leave);
            }
        } else {
            if (duplicateView != null) {
                duplicateView.setVisibility(View.GONE);
            }

            if (deleteView != null) {
                deleteView.setVisibility(View.GONE);
            }
        }

        rebindMemberViews();

        if (tableView != null && adapter != null) {
            updateOwnerDelegate(object);
            tableView.notifyDataChanged();
        }
    }

    /**
     * Toggles the approval row in the adapter and recomputes the owner and approval state only
     * when showing it. It then fully reloads the table and sets the tip view's visibility to
     * match, all only when the table and adapter exist.
     */
    @Override
    public void showDelegateOption(BinderObject object, boolean show) {
        if (tableView != null && adapter != null) {
            adapter.setApprovalEnabled(show);
            if (show) updateOwnerDelegate(object);
            tableView.reloadData();

            if (ownerDelegateTipView != null) {
                ownerDelegateTipView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Marks the email row as not visible and reloads the table.
     */
    @Override
    public void showBinderEmail() {
        if (adapter != null) {
            adapter.setEmailItemVisible(false);
            tableView.reloadData();
        }
    }
}

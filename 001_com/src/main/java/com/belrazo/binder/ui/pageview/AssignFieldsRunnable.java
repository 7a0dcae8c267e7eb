/*
 * Switches the pager into assign-fields mode on the UI thread. It prompts the user with a toast,
 * starts field assignment on the primary page, and puts the action panel into sign mode with the
 * assignee as its title and the panel's primary actions disabled.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.util.UserNameUtil;

/**
 * Executed after starting assign fields sign module at UI thread
 */
class AssignFieldsRunnable implements Runnable {
    final PagerFragmentImpl fragment;

    AssignFieldsRunnable(PagerFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
        PageFragment pageFragment = fragment.getPrimaryFragment();
        pageFragment.startAssignFields();
        fragment.actionPanel.setSignModeEnabled(true);
        fragment.updatePageIndicator();
        UserObject signee = AnnotationDataMgr.getInstance().getAssignee();
        String assignToStr = UserNameUtil.getDisplayName(signee);
        // Falls back to the stored assignee email when the display name is empty.
        if (TextUtils.isEmpty(assignToStr))
            assignToStr = AnnotationDataMgr.getInstance().getAssigneeEmail();
        fragment.actionPanel.setSignTitle(assignToStr);
        // Tapping the title opens the signer chooser through SignTitleClickListener.
        fragment.actionPanel.setSignTitleClickListener(new SignTitleClickListener(this));
        fragment.actionPanel.updateSignActionBar();
        fragment.actionPanel.setPrimaryActionsEnabled(false);
    }
}

/*
 * Shows a member profile that can offer a remove-contact button, depending on the fragment
 * arguments. A click on that button opens a confirmation dialog with a fixed tag. This fragment
 * receives the dialog's button callbacks, and a positive answer on that tagged dialog asks the
 * presenter to remove the contact. A second boolean argument chooses between a Close button and a
 * Back button in the action bar.
 */
package app.profile;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.profile.MemberProfilePresenter;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactProfileFragment extends BaseMemberProfileFragment {

    /**
     * The tag lets onClickPositive tell this confirmation apart from other dialogs that report
     * back to the same fragment.
     */
    private static final String REMOVE_CONTACT_CONFIRM_DLG_TAG = "remove_contact_confirm_dlg";


    private void showRemoveContactDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        // Passing this for both buttons makes the fragment the listener, so the user's answer
        // arrives in onClickPositive.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), REMOVE_CONTACT_CONFIRM_DLG_TAG);
    }

    /**
     * Missing arguments or a missing key both give false, so the remove button stays hidden by
     * default.
     */
    protected boolean shouldShowRemoveFromContacts() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_remove_from_contacts", false);
    }

    private boolean isRightBtnNormal() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_right_btn_as_normal", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldShowRemoveFromContacts()) {
            setRemoveButtonVisibility(android.view.View.VISIBLE);
            setRemoveClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    showRemoveContactDialog();
                }
            });
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        MemberProfilePresenter p;
        // The presenter is read once into a local, so removeContact runs on the same reference
        // that passed the null check.
        if (REMOVE_CONTACT_CONFIRM_DLG_TAG.equals(dialog.getTag()) && (p = presenter) != null) {
            p.removeContact();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean attach) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                // When true, a Close text button is shown and the left switcher is hidden.
                // Otherwise a Back button is shown and the right flipper is hidden.
                if (isRightBtnNormal()) {
                    actionBarView.showRightTextRegular(R.string.Close);
                    actionBarView.hideLeftSwitcher();
                } else {
                    actionBarView.showBackButton(R.string.Back);
                    actionBarView.hideRightFlipper();
                }
            }
        };
    }
}

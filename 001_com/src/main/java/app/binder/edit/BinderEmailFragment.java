/*
 * Shows a binder's email address, read from the "binder_email" argument, and offers two actions on
 * it. One adds it to the device contacts through an ACTION_INSERT_OR_EDIT intent; the other copies
 * it to the clipboard and shows a confirmation toast. Both buttons are wired to this fragment's
 * onClick in onViewCreated, where the left action-bar id pops the screen. The back button is shown
 * only when the screen is not the root. Toasts raised by either action are cancelled in onDestroy.
 */
package app.binder.edit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener {

    /**
     * Returns an empty string when there are no arguments or no "binder_email" entry, so callers
     * never get null.
     */
    private String getBinderEmail() {
        if (getArguments() == null) return "";
        return getArguments().getString("binder_email", "");
    }

    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String emailValue = getBinderEmail();
        // With an empty address the intent is still launched, only without email extras, so the
        // contacts app opens with no prefilled email.
        if (!TextUtils.isEmpty(emailValue)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailValue);
            // TYPE_WORK stores the address as a work email in the contact.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // Devices with no app that handles the insert-or-edit intent throw
        // ActivityNotFoundException; this shows a "Failed" toast instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIDevice.showSingleLongToast(getContext(), R.string.Failed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited mRootView as well as being returned.
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.tv_binder_email)).setText(getBinderEmail());
        ((Button)view.findViewById(R.id.btn_add_to_contacts)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.btn_copy_to_clipboard)).setOnClickListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Email);
                // When this screen is the root there is nothing to go back to, so no back button
                // is added.
                if (!root) actionBarView.showBackButton(R.string.Back);
                actionBarView.hideRightFlipper();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            // The application context is passed for the clipboard, not this fragment's context.
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getInstance().getApplication(), getBinderEmail());
            UIDevice.showSingleLongToast(getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIDevice.cancelSingleLongToast();
    }
}

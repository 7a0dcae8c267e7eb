/*
 * Shows the email address passed in the "binder_email" argument and offers to add it to contacts
 * or copy it. onCreateView inflates the layout. onViewCreated fills in the address and sends both
 * buttons' clicks to onClick. onClick dispatches on the view id, and it also handles the left and
 * right action-bar text button ids. getBarConfiguration supplies the action-bar setup. Every
 * action reads the address again from the arguments through getBinderEmail.
 */
package app.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    /**
     * Yields an empty string when there are no arguments or the key is absent, so the text view
     * and clipboard never get null from those cases.
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString("binder_email", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited root-view field as well as returned.
        this.mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_binder_email)).setText(getBinderEmail());
        view.findViewById(R.id.btn_add_to_contacts).setOnClickListener(this);
        view.findViewById(R.id.btn_copy_to_clipboard).setOnClickListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Email);
                if (!isRoot) {
                    actionBarView.showBackButton(R.string.Back);
                } else {
                    actionBarView.hideLeftSwitcher();
                }
                actionBarView.showRightTextRegular(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void addToContacts() {
        // Insert-or-edit lets the user pick an existing contact or create a new one.
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.setType("vnd.android.cursor.item/contact");
        String email = getBinderEmail();
        // The email extras are added only for a non-empty address, so an empty one opens a blank
        // contact.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra("email", email);
            intent.putExtra("email_type", 2);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }
}

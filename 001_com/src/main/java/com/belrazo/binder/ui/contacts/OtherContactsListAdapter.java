/*
 * Rows are built and reused with a view holder, and every Invite button shares the adapter as its
 * click listener. bindView puts the row's ContactItem on the button as its tag, and onClick reads
 * that tag back to tell the listener which contact to invite.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;

import java.util.Locale;

import app.binder.share.ContactItem;

/**
 * Contacts from outside the app (ContactItem), each with an Invite button that reports the
 * contact to the listener. The filter string keeps the contacts whose name or email contains
 * it, ignoring case.
 */
public class OtherContactsListAdapter extends FilterableArrayAdapter implements View.OnClickListener {

    /**
     * Receives the contact whose invite action was triggered in the list.
     */
    public interface OnEventListener {

        void onInvite(ContactItem contactItem);
    }

    /**
     * Stays null until setOnEventListener is called, and Invite taps are dropped while it is null.
     */
    private OnEventListener listener;

    public OtherContactsListAdapter(Context context) {
        super(context);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isMatched(Object object) {
        // Objects other than ContactItem never pass, even with an empty filter.
        if (!(object instanceof ContactItem)) {
            return false;
        }
        CharSequence filter = getFilterString();
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        // The query and both fields are lowercased with the default locale, so the filter "ANN"
        // matches a contact named "Joanne".
        String query = filter.toString().toLowerCase(Locale.getDefault());
        ContactItem item = (ContactItem) object;
        String name = item.getDisplayName();
        String email = item.getEmail();
        return (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                || (email != null && email.toLowerCase(Locale.getDefault()).contains(query));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_other_contact, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.email = (TextView) view.findViewById(R.id.tv_email);
        holder.inviteButton = (Button) view.findViewById(R.id.btn_invite);
        // One listener serves every row, so the contact is not fixed here; bindView supplies it
        // through the button's tag.
        holder.inviteButton.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactItem item = (ContactItem) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (item == null || holder == null) {
            return;
        }
        holder.name.setText(item.getDisplayName());
        holder.email.setText(item.getEmail());
        // The tag is set again on each bind, so a recycled row's button reports the contact it now
        // shows.
        holder.inviteButton.setTag(item);
    }

    @Override
    public void onClick(View v) {
        // A button that has not been bound yet has no ContactItem tag, so its tap is ignored.
        if (listener != null && v.getTag() instanceof ContactItem) {
            listener.onInvite((ContactItem) v.getTag());
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView email;
        Button inviteButton;
    }
}

/*
 * The caller fills the adapter through ArrayAdapter's add methods. getView inflates
 * item_dialpad_chooser only when no recycled row is offered, then sets the contact name plus one
 * number and its label, chosen in the order phone, extension, work phone.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.UserContactSearchItem;

/**
 * The contacts whose numbers match the digits typed on the dialpad; each row shows the contact's
 * name and the number that matched (phone, extension or work phone).
 */
public class DialpadChooserAdapter extends ArrayAdapter<UserContactSearchItem> {

    public DialpadChooserAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layout, so ArrayAdapter's built-in
        // text view is never used.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows still hold the previous item's texts, so every branch below sets both
        // number and type, clearing them when nothing matched.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialpad_chooser, parent, false);
        }
        UserContactSearchItem item = getItem(position);
        TextView nameText = view.findViewById(R.id.tv_contact_name);
        TextView numberText = view.findViewById(R.id.tv_contact_number);
        TextView typeText = view.findViewById(R.id.tv_number_type);
        if (item != null) {
            // With no user, the name is set to null so a reused row shows no stale name.
            nameText.setText(item.getUser() != null ? item.getUser().getName() : null);
            // When more than one number matched, the phone number wins over the extension, and the
            // extension over the work phone.
            if (item.isPhoneNumMatched()) {
                numberText.setText(item.getPhoneNum());
                typeText.setText(R.string.Phone_Number);
            } else if (item.isExtPhoneNumMatched()) {
                numberText.setText(item.getExtPhoneNum());
                typeText.setText(R.string.Extension);
            } else if (item.isWorkPhoneNumMatched()) {
                numberText.setText(item.getWorkPhoneNum());
                typeText.setText(R.string.Work_Phone);
            } else {
                numberText.setText(null);
                typeText.setText(null);
            }
        }
        return view;
    }
}

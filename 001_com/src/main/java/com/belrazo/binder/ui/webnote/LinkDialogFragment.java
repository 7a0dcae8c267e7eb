/*
 * Shows a dialog that collects a link URL and an optional title, then passes them to the
 * WEditorFragment given at creation through insertLink. The Insert button stays disabled until the
 * URL field holds non-blank text. Both buttons go through one onClick, which normalizes the URL,
 * inserts only for Insert, and then dismisses the dialog.
 */
package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;

public class LinkDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by newInstance; insertLink is called on it when Insert is tapped.
     */
    private WEditorFragment editor;
    private EditText urlEditText;
    private EditText titleEditText;

    public static LinkDialogFragment newInstance(WEditorFragment editor) {
        LinkDialogFragment df = new LinkDialogFragment();
        df.editor = editor;
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().setTitle(getString(R.string.insert_link));

        View rootView = inflater.inflate(R.layout.fragment_we_link_dialog, container);
        urlEditText = rootView.findViewById(R.id.cw_et_link_url);
        urlEditText.setHint(getString(R.string.URL) + "(" + getString(R.string.Required) + ")");
        titleEditText = rootView.findViewById(R.id.cw_et_link_title);

        Button cancelBtn = rootView.findViewById(R.id.cw_btn_cancel);
        final Button insertBtn = rootView.findViewById(R.id.cw_btn_insert);
        // Starts disabled because the URL field starts empty; the watcher below keeps the button
        // in step with the field.
        insertBtn.setEnabled(false);

        cancelBtn.setOnClickListener(this);
        insertBtn.setOnClickListener(this);

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so "   " leaves Insert
                // disabled.
                if (TextUtils.isEmpty(s) || s.toString().trim().length() <= 0) {
                    insertBtn.setEnabled(false);
                } else {
                    insertBtn.setEnabled(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        String url = urlEditText.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http")) {
            url = "http://" + url.trim();
        }

        if (view.getId() == R.id.cw_btn_insert) {
            // Only the title is HTML-encoded, so characters such as < and & in it appear as text
            // in the inserted link.
            editor.insertLink(url, TextUtils.htmlEncode(titleEditText.getText().toString()));
        }

        this.dismiss();
    }

}

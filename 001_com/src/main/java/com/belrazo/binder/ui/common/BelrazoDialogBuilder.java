/*
 * Builds an Android Dialog from a layout resource and fills the title, message, custom view and up
 * to three buttons it finds by id in that layout. The constructor creates the Dialog and sets its
 * width, so every setter changes that one Dialog directly and returns the builder for chaining.
 * create() hands back the same instance, so setters still take effect if called after it. Each set
 * button reports its click to the given listener with the dialog and its DialogInterface constant,
 * hides the soft keyboard, then dismisses the dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AndroidUtils;

public final class BelrazoDialogBuilder {
    private Dialog dialog;

    public BelrazoDialogBuilder(Context context) {
        // Delegating first creates the dialog and inflates the layout, so the findViewById call
        // below has views to search.
        this(context, R.layout.alert_dialog, R.style.MXDialog);
        // The default layout has a list container that this builder never fills, so it is hidden.
        this.dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
    }

    /**
     * Unlike the one-argument constructor, this leaves any list container visible. The layout must
     * hold the ids that the setters look up, such as R.id.message or R.id.btn_positive, before
     * those setters are used.
     */
    public BelrazoDialogBuilder(Context context, int resId) {
        this(context, resId, R.style.MXDialog);
    }

    public BelrazoDialogBuilder(Context context, int resId, int styleId) {
        this.dialog = new Dialog(context, styleId);
        // The content view must be set before any findViewById call, because every setter looks
        // its views up in this layout.
        this.dialog.setContentView(resId);
        setDialogWidth(context);
    }

    /**
     * The view with this id must be a Button in the layout. whichButton is passed to the listener:
     * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private void setButton(int titleId, DialogInterface.OnClickListener onClickListener, int viewId, int whichButton) {
        View button = this.dialog.findViewById(viewId);
        ((Button) button).setText(titleId);
        button.setOnClickListener(new ClickListenerImpl(onClickListener, whichButton));
        // Visibility is set only here, so a button that is never set keeps whatever visibility the
        // layout gives it.
        button.setVisibility(View.VISIBLE);
    }

    public void setDialogWidth(Context context) {
        // The window attributes are changed and then written back with setAttributes so the new
        // width applies to the window.
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);
        this.dialog.getWindow().setAttributes(lp);
    }

    /**
     * Takes a view id such as R.id.btn_positive, not a DialogInterface.BUTTON_* constant.
     */
    public void enableButton(int viewId, boolean enable) {
        this.dialog.findViewById(viewId).setEnabled(enable);
    }

    /**
     * Returns the dialog built in the constructor; calling it twice yields the same Dialog, not a
     * new one.
     */
    public Dialog create() {
        return this.dialog;
    }

    public BelrazoDialogBuilder setCancelable(boolean status) {
        this.dialog.setCancelable(status);
        return this;
    }

    public BelrazoDialogBuilder setCanceledOnTouchOutside(boolean status) {
        this.dialog.setCanceledOnTouchOutside(status);
        return this;
    }

    public BelrazoDialogBuilder setMessage(int message) {
        View view = this.dialog.findViewById(R.id.message);
        // A resource id of 0 means no message: setMessage(0) hides the message view instead of
        // setting text.
        if (message != 0) {
            ((TextView) view).setText(message);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setMessage(CharSequence message) {
        View view = this.dialog.findViewById(R.id.message);
        // Both null and "" count as empty here, so either one hides the message view.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view).setText(message);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setNegativeButton(int titleId, DialogInterface.OnClickListener onClickListener) {
        setButton(titleId, onClickListener, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public BelrazoDialogBuilder hideNegativeButton() {
        this.dialog.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        return this;
    }

    public BelrazoDialogBuilder setNeutralButton(int titleId, DialogInterface.OnClickListener onClickListener) {
        setButton(titleId, onClickListener, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    public BelrazoDialogBuilder setPositiveButton(int titleId, DialogInterface.OnClickListener onClickListener) {
        setButton(titleId, onClickListener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * Does exactly what setPositiveButton does and leaves the enabled state alone;
     * enableButton(R.id.btn_positive, ...) changes that.
     */
    public BelrazoDialogBuilder setPositiveButtonEnabled(int titleId, DialogInterface.OnClickListener onClickListener) {
        setButton(titleId, onClickListener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public BelrazoDialogBuilder setTitle(int titleId) {
        View titleView = this.dialog.findViewById(R.id.alertTitle);
        View headBar = this.dialog.findViewById(R.id.layout_bar_header);
        // With 0 the whole header bar is hidden and the title view itself is left as it was.
        if (titleId == 0) {
            headBar.setVisibility(View.GONE);
        } else {
            headBar.setVisibility(View.VISIBLE);
            ((TextView) titleView).setText(titleId);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BelrazoDialogBuilder setTitle(CharSequence title) {
        View titleView = this.dialog.findViewById(R.id.alertTitle);
        View headBar = this.dialog.findViewById(R.id.layout_bar_header);
        if (title == null || title.length() == 0) {
            headBar.setVisibility(View.GONE);
        } else {
            headBar.setVisibility(View.VISIBLE);
            ((TextView) titleView).setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BelrazoDialogBuilder setCustomView(View v) {
        ViewGroup customPanel = (ViewGroup) this.dialog.findViewById(R.id.customViewHolder);
        // Each call adds another child, so calling it twice shows both views rather than replacing
        // the first.
        customPanel.addView(v);
        customPanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Adapts a View click into a DialogInterface.OnClickListener call carrying the dialog and the
     * fixed button constant.
     */
    public class ClickListenerImpl implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int buttonId;

        public ClickListenerImpl(DialogInterface.OnClickListener listener, int buttonId) {
            this.listener = listener;
            this.buttonId = buttonId;
        }

        @Override
        public void onClick(View view) {
            // A null listener is allowed; the button still hides the keyboard and dismisses the
            // dialog.
            if (this.listener != null) {
                this.listener.onClick(BelrazoDialogBuilder.this.dialog, this.buttonId);
            }
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            BelrazoDialogBuilder.this.dialog.dismiss();
        }
    }
}

package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The overlay shown in the middle of the screen while the user holds the talk button of the
 * classic chat input: a microphone and the hint to slide up to cancel. It is created once per
 * chat screen, shown on press and dismissed on release.
 */
public class ChatInputWidget {

    private final Activity activity;
    private final PopupWindow popup;
    private final TextView hintText;

    private ChatInputWidget(Activity activity) {
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.widget_chat_input_record, null);
        hintText = (TextView) content.findViewById(R.id.tv_record_hint);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setTouchable(false);
    }

    public static ChatInputWidget create(Activity activity) {
        return new ChatInputWidget(activity);
    }

    /**
     * Shows the overlay centred over the activity's window.
     */
    public void show() {
        if (activity == null || activity.isFinishing() || popup.isShowing()) {
            return;
        }
        if (hintText != null) {
            hintText.setText(R.string.Slide_up_to_cancel);
        }
        View anchor = activity.getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Back to the state a new recording starts in: the slide-up hint; the overlay closes if it
     * was still up when the recording stopped by itself.
     */
    public void resetRecordState() {
        if (hintText != null) {
            hintText.setText(R.string.Slide_up_to_cancel);
        }
        dismiss();
    }
}

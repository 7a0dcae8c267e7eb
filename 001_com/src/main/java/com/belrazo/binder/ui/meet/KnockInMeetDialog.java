/*
 * Shows a prompt at the bottom of the screen about people waiting to join a meet. The nested
 * Builder packs the message, secondary message, approve flag and count into the fragment arguments
 * and hands over a click listener. Once the layout is inflated, onViewCreated reads those
 * arguments and picks one of two layouts: approve and deny buttons for the approve case, or a
 * single tappable bottom bar otherwise. The same listener goes on both buttons and the bar, so the
 * caller tells them apart by the clicked view. onStart then sizes the window to full width and 144
 * dp tall.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class KnockInMeetDialog extends DialogFragment {

    private TextView messageView;
    private Button denyButton;
    private Button approveButton;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;

    private View.OnClickListener clickListener;

    /**
     * Collects the dialog's arguments in a Bundle, and build is called last. Setters may come in
     * any order, and a repeated setter overwrites the earlier value. The listener is held in a
     * fragment field, not in the Bundle, so it does not survive re-creation.
     */
    public static class Builder {
        private Bundle mArguments;


        public Builder() {
            mArguments = new Bundle();
        }

        public Builder setMessage(final String message) {
            mArguments.putString("message", message);
            return this;
        }

        public Builder setSecondaryMessage(final String message) {
            mArguments.putString("message2", message);
            return this;
        }

        /**
         * Null must not be passed: unboxing it for putBoolean throws a NullPointerException.
         */
        public Builder setShowApprove(final Boolean flag) {
            mArguments.putBoolean("showApprove", flag);
            return this;
        }

        public Builder setCount(int count) {
            mArguments.putInt("count", count);
            return this;
        }

        public KnockInMeetDialog build(View.OnClickListener clickListener) {
            KnockInMeetDialog instance = new KnockInMeetDialog();
            instance.setClickListener(clickListener);
            instance.setArguments(mArguments);
            return instance;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, so the window holds only the inflated
        // layout.
        super.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // A prompt the system restores (after a rotation) comes back without its listener, so its
        // buttons would answer nothing. It goes; the participant screen, restored with it, prompts
        // again from the room's current users.
        if (savedInstanceState != null && clickListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.knock_in_meet_dlg, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView) view.findViewById(R.id.tv_msg);
        denyButton = (Button) view.findViewById(R.id.btn_deny);
        approveButton = (Button) view.findViewById(R.id.btn_approve);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);

        // A dialog created without arguments keeps the layout's views as inflated, but it still
        // gets its listeners below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for a missing key, so a dialog built without setShowApprove
            // gets the attendee layout. For example, setMessage("x") alone leads to
            // showAttendeeCount("x", 0), because getInt also defaults to 0.
            boolean approve = bundle.getBoolean("showApprove");
            if (approve) {
                showApproveMessage(bundle.getString("message"));
            } else {
                // A null or empty secondary message picks the count branch, and any non-empty text
                // picks showAttendeeMessage.
                if (TextUtils.isEmpty(bundle.getString("message2"))) {
                    showAttendeeCount(bundle.getString("message"), bundle.getInt("count"));
                } else {
                    showAttendeeMessage(bundle.getString("message"), bundle.getString("message2"));
                }

            }
        }
        // The views receive whatever clickListener holds at this moment. If it is null, taps on
        // them do nothing.
        denyButton.setOnClickListener(clickListener);
        approveButton.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);

    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after the dialog window exists, so the gravity and size set here override
        // those from the theme.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // The 144 dp height is turned into pixels for the current screen through UIDevice.dip2px.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                UIDevice.dip2px(getContext(), 144.0F));
    }

    /**
     * Call this before the view is created. onViewCreated copies the field into the views once, so
     * a later call does not reach views that are already wired.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * All three show methods do nothing until onViewCreated has found messageView. The two layouts
     * are found in the same pass, so they are set by then too. In this one the message fills the
     * argument of the waiting-to-join string resource.
     */
    public void showApproveMessage(String message) {
        if (messageView != null) {
            messageView.setText(getString(R.string.Msg_waiting_join_your_meet, message));
            buttonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the single-bar layout: the buttons are hidden, the bottom bar is shown and
     * tappable, and the text is a fixed resource string.
     */
    public void showAttendeeCount(String message, int count) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.more_attendees_are_waiting_for_you_to_join_the_meet));
        }
    }

    public void showAttendeeMessage(String message, String message2) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.more_attendees_are_waiting_for_you_to_join_the_meet));
        }
    }
}

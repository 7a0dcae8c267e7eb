package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.util.Log;

/**
 * The one modal progress indicator of the app: a spinner with an optional text over the current
 * screen. show() replaces any indicator still up; dismiss() takes it down; destory(context)
 * takes it down only if it belongs to that screen (called when a screen goes away).
 */
public final class MXProgressHUD {

    private static final String TAG = "MXProgressHUD";

    private static Dialog sDialog;
    private static Context sOwner;

    private MXProgressHUD() {
    }

    public static void show(Context context) {
        show(context, null, false);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean cancelable) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "show(): no live activity for {}", context);
            return;
        }
        dismiss();

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);
        // The spinner takes the application's resources: an MXActivity's BrandingResources load
        // framework drawables through the system class loader, which a host may not share.
        content.addView(new ProgressBar(activity.getApplicationContext()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.WHITE);
            text.setText(message);
            text.setPadding(0, padding / 2, 0, 0);
            content.addView(text);
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            sDialog = dialog;
            sOwner = activity;
        } catch (RuntimeException e) {
            Log.e(TAG, "show()", e);
        }
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismiss() {
        Dialog dialog = sDialog;
        sDialog = null;
        sOwner = null;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the window may already be gone with its activity
                Log.w(TAG, "dismiss(): {}", e.getMessage());
            }
        }
    }

    /**
     * Takes the indicator down if it was shown over the given screen.
     */
    public static void destory(Context context) {
        Activity activity = findActivity(context);
        if (sDialog != null && (activity == null || activity == sOwner)) {
            dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

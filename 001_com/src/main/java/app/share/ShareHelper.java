/*
 * Static helpers for a link: one hands the text to any app that accepts a plain-text ACTION_SEND
 * intent, the other copies it to the clipboard and confirms with a toast.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public abstract class ShareHelper {
    private static final String TAG = "f";

    public static void shareText(String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        // Needed because the activity is started from the application context, not from an
        // activity.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app to handle the intent, the failure is only logged and the user sees
            // nothing.
            ApplicationDelegate.getContext().startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "cannot share this text");
        }
    }

    public static void copyLink(String content) {
        // A null or empty string copies nothing and shows no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), content);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.This_share_link_has_been_copied_to_clipboard);
    }
}

/*
 * Opens the device's mail app with a prefilled message using ACTION_SENDTO mailto intents. send
 * attaches HTML-rendered content. sendMailToShare makes the body optional and adds a file
 * attachment. Both methods build the intent the same way and add NEW_TASK, so a non-activity
 * context can start it. A missing mail app is logged, not thrown.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;

public class LocalMailClient {
    private static final String TAG = "LocalMailClient";
    /**
     * Send email via local mail client
     *
     * @param context Context to start local mail client
     * @param address target email address
     * @param subject subject of email
     * @param content content of email
     */
    public static void send(Context context, String address, String subject, String content) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        // A null address becomes "mailto:" with no recipient, so the user fills it in.
        if (address == null) {
            address = "";
        }
        // setData clears the type set just above, so the mailto scheme alone decides which apps
        // can handle the intent.
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The HTML is parsed into styled text and put under both text keys, so apps reading either
        // key get the content.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(content));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }

    public static void sendMailToShare(Context context, String address, String subject, String body,
            String filePath) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        if (address == null) {
            address = "";
        }
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // A null or empty body leaves both text extras out, rather than sending empty text.
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        }
        final File file = new File(filePath);
        if (file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
}

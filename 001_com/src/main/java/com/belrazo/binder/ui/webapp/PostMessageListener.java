/*
 * Receives the JSON strings a page posts through the JavaScript bridge and turns an openApp action
 * into a call to the view's openNewUrl. The expected shape is an object with "action" equal to
 * "openApp" and a "data" object holding string "title" and "url" fields.
 */
package com.belrazo.binder.ui.webapp;

import android.webkit.JavascriptInterface;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageListener {
    private static final String TAG = "b";
    private final WebAppContract.View view;

    PostMessageListener(WebAppContract.View view) {
        this.view = view;
    }

    @JavascriptInterface
    public void onMessagePosted(String msg) {
        Log.d(TAG, "onMessagePosted: message={}", msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            final String OPEN_APP = "openApp";
            // A missing "action" makes getString throw, and the catch below handles it. Any other
            // action value is logged and ignored.
            if (!OPEN_APP.equals(jsonObject.getString("action"))) {
                Log.w(TAG, "Malformed message, action is not {}", OPEN_APP);
                return;
            }
            // A missing or non-object "data" makes getJSONObject throw. Both "title" and "url"
            // must be present, or the catch is reached.
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                String title = data.getString("title");
                String url = data.getString("url");
                view.openNewUrl(url, title);
            } else {
                Log.w(TAG, "onMessagePosted: invalid message={}", msg);
            }
        } catch (JSONException e) {
            // Malformed input is printed and dropped, and nothing reaches the view.
            e.printStackTrace();
        }
    }
}

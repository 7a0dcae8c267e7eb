/*
 * Handles the result of creating a comment offline. When the stored preview JSON has neither title
 * nor subtitle, it starts URL parsing and hands the created feed to an OfflineUrlPreviewListener,
 * which saves the fetched preview onto that feed. The presenter field is read by that listener.
 * Errors in creation, JSON parsing or starting the parse are only logged or printed.
 */
package app.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class OfflineCommentCallback implements Interactor.Callback<BinderFeed> {
    final String previewJson;
    final BinderChatPresenter presenter;

    OfflineCommentCallback(BinderChatPresenter presenter, String previewJson) {
        this.presenter = presenter;
        this.previewJson = previewJson;
    }

    @Override
    public void onCompleted(BinderFeed feed) {
        onOfflineCommentCreated(feed);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(BinderChatPresenter.TAG, "sendTextMessage errorCode = {}, message = {}", Integer.valueOf(errorCode), message);
    }

    public void onOfflineCommentCreated(BinderFeed feed) {
        // Logged at error level even though it marks success.
        Log.e(BinderChatPresenter.TAG, "Create comment offline done");
        if (!StringUtils.isEmpty(this.previewJson)) {
            try {
                URLPreviewUtil.URLPreviewData data = new Gson().fromJson(this.previewJson, URLPreviewUtil.URLPreviewData.class);
                if (data != null && TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getSubtitle())) {
                    Log.e(BinderChatPresenter.TAG, "Create comment offline parseURL");
                    // The newly created feed is passed along so the preview is saved on that
                    // comment.
                    URLPreviewUtil.parseURL(data.getUrl(), new OfflineUrlPreviewListener(this, feed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

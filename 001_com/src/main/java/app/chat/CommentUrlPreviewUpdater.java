/*
 * Runs after a comment update finishes and repairs its link preview. If the stored preview JSON
 * has neither title nor subtitle, it asks URLPreviewUtil to parse the URL again. It passes a
 * UrlPreviewListener that reads this object's presenter and feed to save the result. Update errors
 * are only logged.
 */
package app.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class CommentUrlPreviewUpdater implements Interactor.Callback<Void> {
    final BinderFeed feed;
    final String previewJson;
    final BinderChatPresenter presenter;

    CommentUrlPreviewUpdater(BinderChatPresenter presenter, String previewJson, BinderFeed feed) {
        this.presenter = presenter;
        this.previewJson = previewJson;
        this.feed = feed;
    }

    @Override
    public void onCompleted(Void o) {
        // The Void result carries nothing, and it is passed through unused.
        restoreUrlPreview(o);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(BinderChatPresenter.TAG, "updateCommentOffline errorCode = {}, message = {}", Integer.valueOf(errorCode), message);
    }

    public void restoreUrlPreview(Void aVoid) {
        // With no stored preview JSON there is nothing to repair.
        if (!StringUtils.isEmpty(this.previewJson)) {
            try {
                final URLPreviewUtil.URLPreviewData urlPreviewData = new Gson().fromJson(this.previewJson, URLPreviewUtil.URLPreviewData.class);
                // Re-parse only when the stored preview has neither title nor subtitle
                if (urlPreviewData != null && TextUtils.isEmpty(urlPreviewData.getTitle()) && TextUtils.isEmpty(urlPreviewData.getSubtitle())) {
                    URLPreviewUtil.parseURL(urlPreviewData.getUrl(), new UrlPreviewListener(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

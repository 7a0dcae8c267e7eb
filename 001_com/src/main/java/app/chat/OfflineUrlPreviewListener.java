/*
 * Receives the freshly parsed link preview for a comment created offline. It serializes the
 * preview to JSON and saves it on that comment through the feeds interactor of the presenter held
 * by the callback. Failures are only logged.
 */
package app.chat;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

class OfflineUrlPreviewListener implements URLPreviewUtil.ParseURLListener {
    final OfflineCommentCallback callback;
    final BinderFeed feed;

    OfflineUrlPreviewListener(OfflineCommentCallback callback2, BinderFeed feed2) {
        this.callback = callback2;
        this.feed = feed2;
    }

    @Override
    public void onParseSuccess(URLPreviewUtil.URLPreviewData data) {
        try {
            Log.e(BinderChatPresenter.TAG, "Create comment offline parseURL success");
            // A null callback means the result of the save is not observed.
            this.callback.presenter.feedsInteractor.updateURLPreview(this.feed, new Gson().toJson((Object) data), null);
        } catch (Exception e) {
            Log.e(BinderChatPresenter.TAG, "parse url preview error");
        }
    }

    @Override
    public void onParseError() {
        // The comment keeps its incomplete preview.
        Log.e(BinderChatPresenter.TAG, "Create comment offline parseURL error!");
    }
}

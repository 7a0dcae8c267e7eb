/*
 * Saves a reparsed link preview on the feed held by a CommentUrlPreviewUpdater, as Gson JSON,
 * through its presenter's feeds interactor. Save errors are logged.
 */
package app.chat;

import com.google.gson.Gson;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.util.Log;

class UrlPreviewListener implements URLPreviewUtil.ParseURLListener {
    final CommentUrlPreviewUpdater updater;

    UrlPreviewListener(CommentUrlPreviewUpdater updater2) {
        this.updater = updater2;
    }

    @Override
    public void onParseSuccess(URLPreviewUtil.URLPreviewData data) {
        try {
            // Passes no callback, so the save result is never reported.
            this.updater.presenter.feedsInteractor.updateURLPreview(this.updater.feed, new Gson().toJson((Object) data), null);
        } catch (Exception e) {
            Log.e(BinderChatPresenter.TAG, "parse url preview error");
        }
    }

    @Override
    public void onParseError() {
    }
}

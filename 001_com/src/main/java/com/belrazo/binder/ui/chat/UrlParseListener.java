/*
 * Stores a successfully parsed link preview on the chat fragment; a parse error is ignored, so any
 * earlier preview stays in place.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.util.URLPreviewUtil;

class UrlParseListener implements URLPreviewUtil.ParseURLListener {
    final ChatMessageHandler handler;

    UrlParseListener(ChatMessageHandler handler) {
        this.handler = handler;
    }

    public void onParseSuccess(URLPreviewUtil.URLPreviewData data) {
        this.handler.chatFragment.urlPreview = data;
    }

    public void onParseError() {
    }
}

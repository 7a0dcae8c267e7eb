package com.belrazo.sdk.chat.model;

/**
 * What the user shares: the address (or resource id) and the text that goes with it (a title,
 * a page name or the link's expiry).
 */
public class ShareData {

    private final String url;
    private final String text;

    public ShareData(String url, String text) {
        this.url = url;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ShareData{url='" + url + "', text='" + text + "'}";
    }
}

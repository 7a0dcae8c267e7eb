package com.belrazo.binder.ui.bbcode;

/**
 * A file attached inside a rich text message ([attachment] in BBCode): its name and where to get
 * it.
 */
public class Attachment {

    private final String name;
    private final String url;

    public Attachment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

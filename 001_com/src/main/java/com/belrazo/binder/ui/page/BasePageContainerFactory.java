package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;

/**
 * Makes the view for a page type: notes (20) and web pages (60) show in a web view, files with
 * no preview (999) as a file card, every other type as an image with annotations.
 */
public class BasePageContainerFactory {

    /** page type of a file that has no page to show */
    public static final int PAGE_TYPE_NONE = 999;

    public PageContainer create(Context context, int pageType) {
        switch (pageType) {
            case 20:
            case 60:
                return new WebPageContainer(context);
            case PAGE_TYPE_NONE:
                return new UnknownFilePage(context);
            default:
                return new ImagePageContainer(context);
        }
    }
}

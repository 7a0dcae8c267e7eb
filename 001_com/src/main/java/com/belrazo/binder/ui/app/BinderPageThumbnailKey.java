package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Glide cache signature of a page's thumbnail: the page and its thumbnail sequence, so a
 * changed thumbnail (new sequence) is loaded again instead of taken from the cache.
 */
public final class BinderPageThumbnailKey {

    private BinderPageThumbnailKey() {
    }

    public static Key create(BinderPage page) {
        if (page == null) {
            return new ObjectKey("page:null");
        }
        return new ObjectKey("page:" + page.getObjectId() + "/" + page.getId() + "#" + page.getThumbnailSequence());
    }
}

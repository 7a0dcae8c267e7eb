package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;

/**
 * Base of the view of a location page (type 90): a map of the page's place.
 */
public abstract class AbsLocationPageContainer extends PageContainer {

    protected BinderPage mPage;

    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    /**
     * The map as shown, to share it as a picture.
     */
    public abstract Bitmap saveMapAsBitmap();
}

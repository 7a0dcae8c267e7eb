package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * Names a BinderFeed by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderFeedVO extends EntityVO {

    public static final String KEY = "BinderFeedVO";

    public BinderFeedVO() {
        super();
    }

    public void copyFrom(BinderFeed binderFeed) {
        setObjectId(binderFeed.getObjectId());
        setItemId(binderFeed.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BinderFeed toBinderFeed() {
        BinderFeed binderFeed = new BinderFeed();
        binderFeed.setObjectId(getObjectId());
        binderFeed.setId(getItemId());
        return binderFeed;
    }
}

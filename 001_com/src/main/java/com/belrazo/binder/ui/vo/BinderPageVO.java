package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Names a BinderPage by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderPageVO extends EntityVO {

    public static final String KEY = "BinderPageVO";

    public BinderPageVO() {
        super();
    }

    public void copyFrom(BinderPage binderPage) {
        setObjectId(binderPage.getObjectId());
        setItemId(binderPage.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BinderPage toBinderPage() {
        BinderPage binderPage = new BinderPage();
        binderPage.setObjectId(getObjectId());
        binderPage.setId(getItemId());
        return binderPage;
    }
}

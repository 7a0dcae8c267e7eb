package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Names a BinderFolder by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderFolderVO extends EntityVO {

    public static final String KEY = "BinderFolderVO";

    public BinderFolderVO() {
        super();
    }

    public void copyFrom(BinderFolder binderFolder) {
        setObjectId(binderFolder.getObjectId());
        setItemId(binderFolder.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BinderFolder toBinderFolder() {
        BinderFolder binderFolder = new BinderFolder();
        binderFolder.setObjectId(getObjectId());
        binderFolder.setId(getItemId());
        return binderFolder;
    }
}

package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

/**
 * Names a UserCategory by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UserCategoryVO extends EntityVO {

    public static final String KEY = "UserCategoryVO";

    public UserCategoryVO() {
        super();
    }

    public void copyFrom(UserCategory userCategory) {
        setObjectId(userCategory.getObjectId());
        setItemId(userCategory.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public UserCategory toUserCategory() {
        UserCategory userCategory = new UserCategory();
        userCategory.setObjectId(getObjectId());
        userCategory.setId(getItemId());
        return userCategory;
    }
}

/*
 * Value object that pairs an item id with an object id and converts to and from the UserBinder
 * entity, mapping the entity's id onto itemId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UserBinderVO extends EntityVO {

    public static final String KEY = "UserBinderVO";

    public UserBinderVO() {
        super();
    }

    /**
     * Arguments come object id first. The second argument is stored as itemId.
     */
    public UserBinderVO(String objectId, String id) {
        super();
        setObjectId(objectId);
        setItemId(id);
    }

    public void copyFrom(UserBinder userBinder) {
        setObjectId(userBinder.getObjectId());
        setItemId(userBinder.getId());
    }

    public UserBinder toUserBinder() {
        UserBinder userBinder = new UserBinder();
        userBinder.setObjectId(getObjectId());
        userBinder.setId(getItemId());
        return userBinder;
    }
}

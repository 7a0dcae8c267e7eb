/*
 * Value object holding an item id and an object id that converts to and from the UserObject
 * entity, whose id maps onto itemId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UserObjectVO extends EntityVO {

    public static final String KEY = "UserObjectVO";

    public UserObjectVO() {
        super();
    }

    /**
     * Returns a new UserObject on each call, filled from the two ids.
     */
    public UserObject toUserObject() {
        UserObject userObject = new UserObject();
        userObject.setId(this.getItemId());
        userObject.setObjectId(this.getObjectId());
        return userObject;
    }

    public void copyFrom(UserObject userObject) {
        setObjectId(userObject.getObjectId());
        setItemId(userObject.getId());
    }

}

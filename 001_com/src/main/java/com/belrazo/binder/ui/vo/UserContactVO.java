package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserContact;

/**
 * Names a UserContact by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UserContactVO extends EntityVO {

    public static final String KEY = "UserContactVO";

    public UserContactVO() {
        super();
    }

    public void copyFrom(UserContact userContact) {
        setObjectId(userContact.getObjectId());
        setItemId(userContact.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public UserContact toUserContact() {
        UserContact userContact = new UserContact();
        userContact.setObjectId(getObjectId());
        userContact.setId(getItemId());
        return userContact;
    }
}

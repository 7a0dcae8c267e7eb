package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * What a screen hands to the next one to name an entity: the object (binder, user, ...) it lives
 * in and its own item id. The receiver looks the entity up again from these two ids.
 */
@Parcel(Parcel.Serialization.BEAN)
public class EntityVO {

    public static final String KEY = "vo";

    private String mObjectId;
    private String mItemId;

    public EntityVO() {
    }

    public EntityVO(String objectId, String itemId) {
        mObjectId = objectId;
        mItemId = itemId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityVO other = (EntityVO) o;
        return equal(mObjectId, other.mObjectId) && equal(mItemId, other.mItemId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = mObjectId != null ? mObjectId.hashCode() : 0;
        return 31 * h + (mItemId != null ? mItemId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + mObjectId + ", itemId=" + mItemId + "}";
    }
}

/*
 * Value object for a binder object that converts to and from BinderObject and holds an extra inner
 * object id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

import org.parceler.Parcel;

@Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderObjectVO extends EntityVO
{
    public static final String KEY = "BinderObjectVO";

    private String mInnerObjectId;

    public String getInnerObjectId()
    {
        return mInnerObjectId;
    }

    public void setInnerObjectId(String mInnerObjectId)
    {
        this.mInnerObjectId = mInnerObjectId;
    }

    /**
     * Inner object id starts as a copy of the object id, so the two match right after copyFrom.
     */
    public void copyFrom(BinderObject binderObj)
    {
        setObjectId(binderObj.getObjectId());
        setItemId(binderObj.getId());
        setInnerObjectId(binderObj.getObjectId());
    }

    /**
     * Only object id and item id are carried over; inner object id is dropped.
     */
    public BinderObject toBinderObject()
    {
        BinderObject binderObj = new BinderObject();
        binderObj.setObjectId(getObjectId());
        binderObj.setId(getItemId());
        return binderObj;
    }
}

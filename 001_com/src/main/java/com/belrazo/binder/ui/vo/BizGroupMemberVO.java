package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupMember;

/**
 * Names a BizGroupMember by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BizGroupMemberVO extends EntityVO {

    public static final String KEY = "BizGroupMemberVO";

    public BizGroupMemberVO() {
        super();
    }

    public void copyFrom(BizGroupMember bizGroupMember) {
        setObjectId(bizGroupMember.getObjectId());
        setItemId(bizGroupMember.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BizGroupMember toBizGroupMember() {
        BizGroupMember bizGroupMember = new BizGroupMember();
        bizGroupMember.setObjectId(getObjectId());
        bizGroupMember.setId(getItemId());
        return bizGroupMember;
    }
}

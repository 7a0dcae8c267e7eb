package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

/**
 * Names a BizGroupUnit by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BizGroupUnitVO extends EntityVO {

    public static final String KEY = "BizGroupUnitVO";

    public BizGroupUnitVO() {
        super();
    }

    public void copyFrom(BizGroupUnit bizGroupUnit) {
        setObjectId(bizGroupUnit.getObjectId());
        setItemId(bizGroupUnit.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BizGroupUnit toBizGroupUnit() {
        BizGroupUnit bizGroupUnit = new BizGroupUnit();
        bizGroupUnit.setObjectId(getObjectId());
        bizGroupUnit.setId(getItemId());
        return bizGroupUnit;
    }
}

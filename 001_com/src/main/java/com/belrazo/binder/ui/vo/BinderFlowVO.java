package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

/**
 * Names a BinderFlow by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderFlowVO extends EntityVO {

    public static final String KEY = "BinderFlowVO";

    public BinderFlowVO() {
        super();
    }

    public void copyFrom(BinderFlow binderFlow) {
        setObjectId(binderFlow.getObjectId());
        setItemId(binderFlow.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BinderFlow toBinderFlow() {
        BinderFlow binderFlow = new BinderFlow();
        binderFlow.setObjectId(getObjectId());
        binderFlow.setId(getItemId());
        return binderFlow;
    }
}

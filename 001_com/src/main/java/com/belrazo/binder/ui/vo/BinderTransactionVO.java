/*
 * Value object holding an item id and an object id for a BinderTransaction. copyFrom and
 * toBinderTransaction map the entity's id to itemId and back, so a round trip keeps both values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderTransactionVO extends EntityVO {

    public static final String KEY = "BinderTransactionVO";

    public BinderTransactionVO() {
        super();
    }

    public void copyFrom(BinderTransaction binderTransaction) {
        setObjectId(binderTransaction.getObjectId());
        setItemId(binderTransaction.getId());
    }

    public BinderTransaction toBinderTransaction() {
        // Builds a new entity on each call, with only the two ids set.
        BinderTransaction binderTransaction = new BinderTransaction();
        binderTransaction.setObjectId(getObjectId());
        binderTransaction.setId(getItemId());
        return binderTransaction;
    }
}

package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

/**
 * Names a BinderTodo by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderTodoVO extends EntityVO {

    public static final String KEY = "BinderTodoVO";

    public BinderTodoVO() {
        super();
    }

    public void copyFrom(BinderTodo binderTodo) {
        setObjectId(binderTodo.getObjectId());
        setItemId(binderTodo.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public BinderTodo toBinderTodo() {
        BinderTodo binderTodo = new BinderTodo();
        binderTodo.setObjectId(getObjectId());
        binderTodo.setId(getItemId());
        return binderTodo;
    }
}

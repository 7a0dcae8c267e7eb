package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTemplate;

/**
 * Names a ChecklistTemplate by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class ChecklistTemplateVO extends EntityVO {

    public static final String KEY = "ChecklistTemplateVO";

    public ChecklistTemplateVO() {
        super();
    }

    public void copyFrom(ChecklistTemplate checklistTemplate) {
        setObjectId(checklistTemplate.getObjectId());
        setItemId(checklistTemplate.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public ChecklistTemplate toChecklistTemplate() {
        ChecklistTemplate checklistTemplate = new ChecklistTemplate();
        checklistTemplate.setObjectId(getObjectId());
        checklistTemplate.setId(getItemId());
        return checklistTemplate;
    }
}

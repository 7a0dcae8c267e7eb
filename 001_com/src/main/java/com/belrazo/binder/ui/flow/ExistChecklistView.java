package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Picker of the checklist templates a flow can start from.
 */
public interface ExistChecklistView extends MvpView {

    void setListData(List<ChecklistTemplate> checklistTemplates);
}

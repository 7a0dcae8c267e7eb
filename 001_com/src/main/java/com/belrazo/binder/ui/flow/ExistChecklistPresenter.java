package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the checklist templates and hands the chosen one back to the checklist screen.
 */
public interface ExistChecklistPresenter extends MvpPresenter<ExistChecklistView, BinderFlow> {

    void onTemplateSelect(ChecklistTemplate template);
}

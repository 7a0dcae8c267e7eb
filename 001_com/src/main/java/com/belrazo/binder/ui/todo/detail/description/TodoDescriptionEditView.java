package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Screen that edits a to-do's description; closed once the new note is saved.
 */
public interface TodoDescriptionEditView extends MvpView {

    void closeView();
}

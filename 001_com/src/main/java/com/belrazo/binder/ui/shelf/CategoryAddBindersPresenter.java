package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Lists the binders that may go into a category and puts the chosen ones into it. With a topic
 * set, the category is created under that name first.
 */
public interface CategoryAddBindersPresenter extends MvpPresenter<CategoryAddBindersView, UserCategory> {

    void setTopic(String topic);

    /**
     * The user is done choosing: list holds the chosen binders.
     */
    void onCompleted(List list);
}

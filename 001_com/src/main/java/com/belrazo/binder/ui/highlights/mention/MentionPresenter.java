package com.belrazo.binder.ui.highlights.mention;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the mentions list. It drives a MentionView and takes no init data (Void).
 */
public interface MentionPresenter extends MvpPresenter<MentionView, Void> {

    void reload();

    void removeMention(BinderFeed feed);

    void preOpenFlow(BinderFeed feed);

    void preOpenBinder(BinderFeed feed);

    void cleanupBinderInteractor();
}

package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the feeds that mention the user, in one binder or (with no entity) in all of them.
 */
public interface MentionsPresenter extends MvpPresenter<MentionsView, EntityBase> {
}

package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Shows the read statuses of a feed and updates them as members open the binder.
 */
public interface ReadReceiptsView extends MvpView {

    void setReadStatus(List readUsers);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);
}

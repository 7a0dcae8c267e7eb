package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderFileVO;

/**
 * Shows the signees and their status of one sign file.
 */
public interface SignStatusPresenter extends MvpPresenter<SignStatusView, BinderFileVO> {

    void setBinderObject(BinderObject binderObject);
}

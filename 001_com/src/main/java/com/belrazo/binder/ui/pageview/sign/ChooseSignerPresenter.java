package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Chooses the signer new sign fields are assigned to: a member of the binder or an email.
 */
public interface ChooseSignerPresenter extends MvpPresenter<ChooseSignerView, BinderObject> {

    void postData(UserObject user);

    void postEmail(String email);

    void setSignatureFile(SignatureFile signatureFile);

    BinderMemberPrivileges getBinderMemberPrivileges();
}

package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderObjectVO;

/**
 * Declines a sign file with a reason, watching for the file being deleted meanwhile.
 */
public interface DeclineSignPresenter extends MvpPresenter<DeclineSignView, BinderObjectVO> {

    void setSignFile(SignatureFile file);

    void declineSign(SignatureFile signatureFile, String reason);
}

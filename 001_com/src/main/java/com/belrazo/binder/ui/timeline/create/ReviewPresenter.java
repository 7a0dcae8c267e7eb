/*
 * Presenter contract tied to a ReviewView and InviteesVO data, with actions to create a binder,
 * check for external members and delete an external invitee.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import app.binder.share.ExternalInvitee;

public interface ReviewPresenter extends MvpPresenter<ReviewView, InviteesVO> {

    void createBinder(UserBinderVO userBinderVO);

    void checkIfExistExternalMember();

    void deleteExternalInvitee(ExternalInvitee invitee);
}

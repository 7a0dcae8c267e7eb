package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

/**
 * Lists a binder's pending join requests and approves or denies them, one or all at once.
 */
public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    BinderObject getBinder();

    void denyInviteRequest(BinderFeed feed);

    void approveInviteRequest(BinderFeed feed);

    void denyAllRequests(List<BinderFeed> feeds);

    void approveAllRequests(List<BinderFeed> feeds);
}

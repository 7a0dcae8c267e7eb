package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

public interface BinderView extends MvpView {
    void initView();

    void onBinderFileCreatedSuccess(BinderFile binderFile);

    void onBinderFileCreatedFailed(int errorCode, String message);

    void showLargerFileUploadAlert();

    void switchToTodo(BinderTodo binderTodo);

    void showBinderSetting(boolean binderSetting);

    void onBinderClosed();

    void onBinderLoaded();
    void onBinderDeleted();

    void setTitle(String title);

    void switchToChatTab(EntityBase entityBase);

    void onInviteSentSuccess();
    void onInviteSentFailed(int errorCode, String msg);

    void showPendingInviteTip();

    void navigateToAudioCall(BinderMember peerMember);

    void navigateToMeet(ArrayList<EntityVO> entityVOS);

    void navigateToMeet(String id);

    void navigatorToScheduleMeet(List<BinderMember> joinMemberList);

    void setViewPagerScrollEnable(boolean enabled);

    void updateViews();

    void setBinderCover(String uri);

    /**
     * DefaultBinderFragment shows this count with a plural string. Its updateViews hides the count
     * view entirely for conversations.
     */
    void updateMembersCount(int count);

    void updateCallButton(boolean visible);

    void dismissLargerFileAlertDialog();

    void openFlowDetail(BinderFlow flow);

    void showAudioCallProgress();

    void showStartMeetProgress();

    void scrollToFeed(BinderFeed feed);

    void showDetailFlow(BinderFlow flow);

    void fetchFeedBySequece(String id, long sequence);

    void showTodoDetail(AbsTodo todo);

    void showCallFailedAlert();

    void showBinderPage(BinderPage binderPage);

    void showUploadFileErrorDialog(int errorCode, String message);

    void notifyOwnerCapUpdated(boolean ownerCap);

    /**
     * Pairs with BinderPresenter.setReplaceFileAction, which takes the same file id together with
     * one of the REPLACE_FILE_ACTION codes.
     */
    void showReplaceFileView(String fileName, String fileId);
}

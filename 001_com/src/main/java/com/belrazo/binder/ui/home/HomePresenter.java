package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.util.List;

public interface HomePresenter extends MvpPresenter<HomeView, Void> {
    /**
     * Show and confirm if the user wants to logout
     */
    void logout();

    /**
     * logout confirmed
     *
     * @param data intent data to forward after logout
     */
    void logoutConfirmed(Intent data);

    /**
     * Load binder by id and open it.
     *
     * @param binderId the binder id;
     */
    void loadUserBinder(String binderId, Bundle args);

    void startPrivateChat(Intent intent);

    void createBinder(Bundle args);

    void startMeet(UserObject inviteeEntity);

    void copyFileToBinder(String fileUriToBeCopied, UserBinder binder, String token_id, String hyperlink, String s);

    void acceptBinderAndCopy(String binderId, UserBinder currentBinder, String fileUriToBeCopied,String toomeroomId,String originId);

    void acceptBinderAndOpen(UserBinder binder,String toomeroomId,String originId,String selectedTitle);

    /**
     * Create the private chat room and send file
     * @param selectedFileUri
     * @param toomeroomId
     * @param originId
     * @param selectedTitle
     */
    void createPrivateChatAndCopyFile(Intent data, String selectedFileUri,String toomeroomId,String originId,String selectedTitle);

    /**
     * final on these two parameters is not part of the method signature; implementations may omit
     * it.
     */
    void joinBinder(final UserBinder userBinder);

    void declineBinder(final UserBinder userBinder);

    void getServerVersion(String url,boolean isCustomerDomain);

    void startPersonRoomMeet(String userId);

    void onDenied(List<SessionRoster> denied);

    void downApk(String url,String fileDir,String fileName, HttpsDownloadUtil.OnDownloadListener listener);

    void cancelDownload();
}

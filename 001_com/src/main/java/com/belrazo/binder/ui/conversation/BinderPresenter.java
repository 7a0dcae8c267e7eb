/*
 * Declares what the conversation screen's presenter offers for a UserBinder. This covers creating
 * image, video, whiteboard and location files in a folder, uploading resources, meetings and
 * calls, invitations, and capability checks that decide which UI entries appear. Results return
 * through the BinderView callbacks.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

import app.media.MediaProcessTask;

public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {

    /**
     * These are the answers setReplaceFileAction accepts for the file id that
     * BinderView.showReplaceFileView reports: replace, keep both, or cancel.
     */
    int REPLACE_FILE_ACTION_REPLACE = 0;
    int REPLACE_FILE_ACTION_KEEP_BOTH = 1;
    int REPLACE_FILE_ACTION_CANCEL = 2;

    void createImageFile(MediaProcessTask.PhotoInfo photoInfo, BinderFolder binderFolder);
    void createImageFiles(List<MediaProcessTask.PhotoInfo> photoInfos, BinderFolder binderFolder);
    void createVideoFile(MediaProcessTask.VideoInfo videoInfo, BinderFolder binderFolder);

    void createWhiteboardFile(BinderFolder binderFolder, int width, int height,String isoCountryCode);

    boolean handleMoreBtnClick(Context context, BinderFolder folder);

    void createLocationFile(MediaProcessTask.PhotoInfo photoFile, BinderFolder binderFolder,
                            String name);

    void fetchEntityBySequence(final String pageId, long sequence);

    void uploadResourceFile(BinderFolder binderFolder, String path, String documentName);

    void preScheduleMeet();

    void startMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    void invite(InviteesVO inviteesVO);

    boolean handleInviteMembers();

    void setReplaceFileAction(String fileId, int replaceFileAction);

    /**
     * Check if current user support sip call
     */
    boolean supportSipCall();

    /**
     * Start sip call if support sip call
     */
    void startAudioCall();

    void makeCall(String target);

    BinderMember getPeerMember();

    /**
     * DefaultBinderFragment reads isMeetNowEnable and isScheduleMeetEnable once, when it first
     * builds its meet popup. Together they decide which items that popup offers.
     */
    boolean isMeetNowEnable();

    boolean isScheduleMeetEnable();

    void fetchOwnerCap();

    boolean hasAddFile();

    void openTodoFlowDetail(@NonNull BinderTodo todo);
}

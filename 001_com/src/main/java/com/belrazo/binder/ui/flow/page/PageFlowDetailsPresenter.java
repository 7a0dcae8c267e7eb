/*
 * Manages a page's flow details screen on top of BaseFileFlowPresenter. It keeps a
 * PageProfileInteractor for the current page, which is rebuilt after every binder load and
 * released on cleanup. The comment methods (send text, send voice, update, delete) go through that
 * interactor and do nothing until the first onBinderLoadSuccess has created it. initInteractor
 * subscribes the inherited fileFolderInteractor to the folder holding the page's file. The file
 * and page callbacks then match incoming ids against the base page or its file, and tell the view
 * to refresh or close. A bus event copies the page's file into a chosen folder.
 */
package com.belrazo.binder.ui.flow.page;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;
import app.flow.checklist.BaseFileFlowPresenter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsPresenter extends BaseFileFlowPresenter {
    public static final String TAG = "b";
    /**
     * Null before the first binder load and again after cleanup; every comment operation checks it
     * before use.
     */
    private PageProfileInteractor interactor;

    @Override
    public void onBinderLoadSuccess(boolean refresh) {
        super.onBinderLoadSuccess(refresh);
        // The replaced instance is cleaned up first, so each reload releases the interactor it
        // discards before creating a new one.
        if (null != interactor)
            interactor.cleanup();
        interactor = new PageProfileInteractorImpl();
        // baseObject is cast to BinderPage here and in most methods below, so the presenter works
        // only when its base object is a page.
        interactor.init((BinderPage) baseObject, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (null != interactor) {
            interactor.cleanup();
            // Nulling the field turns later comment calls into no-ops and stops the next load from
            // cleaning the same instance twice.
            interactor = null;
        }
    }

    @Override
    public void initInteractor() {
        super.initInteractor();
        if (null != baseObject) {
            BinderFile binderFile = ((BinderPage) baseObject).getFile();
            // A page without a file gives a null parent, and that null is passed on to
            // subscribeSubFiles.
            BinderFolder parent = binderFile != null ? binderFile.getParent() : null;
            fileFolderInteractor.subscribeSubFiles(parent, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    public void shareBinderPage(BinderPage page) {
        sharePage(page);
    }

    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    public void onBinderFoldersUpdated(List<BinderFolder> folders) {

    }

    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    public void onBinderFilesCreated(List<BinderFile> files) {

        Log.i(TAG, "onBinderFilesCreated");
    }

    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        BinderFile binderFile = null;

        // Only the first file whose id matches the page's file triggers a refresh. For files [A,
        // B] where the page's file is B, A is skipped, B calls notifyBaseObjectUpdate once, and
        // the loop ends.
        for (BinderFile file : files) {
            binderFile = ((BinderPage) baseObject).getFile();
            // If the page has no file, the method returns on the first element without comparing
            // any ids.
            if (binderFile == null)
                return;

            if (TextUtils.equals(file.getId(), binderFile.getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        BinderFile binderFile = null;

        // Same matching as the update case, but a hit makes the view handle deletion of the base
        // object.
        for (BinderFile file : files) {
            binderFile = ((BinderPage) baseObject).getFile();
            if (binderFile == null)
                return;

            if (TextUtils.equals(file.getId(), binderFile.getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    public void onBinderFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        // Page ids are compared with the base page's own id, not with its file's id, and the first
        // match refreshes the view.
        for (BinderPage latestPage : pages) {
            if (TextUtils.equals(latestPage.getId(), ((BinderPage) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage latestPage : pages) {
            // A deleted page list containing the base page's id makes the view handle deletion,
            // and the method stops there.
            if (TextUtils.equals(latestPage.getId(), ((BinderPage) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    public void onBinderPageOrderUpdated() {

    }

    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // The base class sees every event first, so this override only adds the copy handling.
        super.onSubscribeEvent(event);
        // Only this event id with action_module 3 is handled here; the base handles the email.
        if (event.getId() == ActionEvent.ACTION_COPY_PAGE_TO) {
            if (event.getArguments().getInt("action_module") == 3) {
                BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                // Without a folder value object, targetFolder stays null and is passed to
                // copyFiles as null.
                BinderFolder targetFolder = null;
                if (folderVO != null) {
                    targetFolder = folderVO.toBinderFolder();
                }

                UserBinder source = (UserBinder) event.getSource();
                // The event source must be a UserBinder; a null source aborts before any progress
                // indicator is shown.
                if (source == null)
                    return;

                showProgress();
                List<BinderFile> copyFiles = new ArrayList();
                // Only the page's underlying file is copied, as a one-element list.
                copyFiles.add(((BinderPage) baseObject).getFile());

                showProgress();
                // The flag value read for R.bool.enable_suppress_feed_for_copy_file is passed
                // straight through as copyFiles' fourth argument.
                boolean isCopyFileFrom1On1 = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                fileFolderInteractor.copyFiles(copyFiles, source, targetFolder, isCopyFileFrom1On1, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> list) {
                        // Completion and error both only hide progress; the copied files in the
                        // result list are not used.
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void sendTextMessage(String message, List mentions) {
        // A text comment is created with no audio path and a duration of 0, and its outcome is
        // only logged.
        if (interactor != null) {
            interactor.createComment(message, mentions, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment r) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String path, long duration, String transcript) {
        if (interactor != null) {
            // A voice comment uses the transcript as its text, while the path and duration
            // describe the recording.
            interactor.createComment(transcript, null, path, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment comment) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * The feed must carry a page comment and the interactor must exist; otherwise the update
     * returns silently.
     */
    public void updatePageComment(BinderFeed pageFeed, String message, List mentions) {
        if (pageFeed == null)
            return;

        BinderComment comment = pageFeed.getPageComment();
        if (comment == null || interactor == null)
            return;

        interactor.updateComment(comment, message, mentions, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void r) {
                Log.i(TAG, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Uses the same guards as updatePageComment, so a missing feed, comment or interactor skips
     * the delete without any log.
     */
    protected void deletePageComment(BinderFeed pageFeed) {
        if (pageFeed == null)
            return;

        BinderComment comment = pageFeed.getPageComment();
        if (comment == null || interactor == null)
            return;

        interactor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void r) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void handleEntity(EntityBase entity) {
        // Any handled entity is cast to BinderPage and shared, so non-page entities would fail the
        // cast.
        shareBinderPage((BinderPage) entity);
    }
}

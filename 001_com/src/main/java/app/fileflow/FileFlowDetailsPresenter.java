/*
 * Presenter for a single file's detail screen. It fetches a public view URL for the file's
 * original resource and shows it in the view; a file with no original resource is shared by its
 * first page instead. It also watches file and page changes in the base file's parent folder and
 * tells the view when the base file, or one of its pages, is updated or deleted. Action events can
 * email the last fetched public link to chosen contacts or copy the base file into another binder.
 * pendingResource carries state from a successful URL fetch to a later email event.
 */
package app.fileflow;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import app.flow.checklist.BaseFileFlowPresenter;
import app.binder.share.ContactItem;

public class FileFlowDetailsPresenter extends BaseFileFlowPresenter {
    public static final String TAG = "a";

    /**
     * Resource whose public view URL was last fetched successfully. It is null until a fetch
     * succeeds and is reset to null when an email attempt finishes, whether it succeeded or
     * failed, so each fetched link is emailed at most once.
     */
    private BinderResource pendingResource = null;

    /**
     * Runs the base setup first, then subscribes to the files of the base file's parent folder.
     * baseObject must be a BinderFile, or the cast throws; with no base object only a warning is
     * logged.
     */
    @Override
    public void initInteractor() {
        super.initInteractor();
        if (baseObject != null) {
            BinderFolder parentFolder = ((BinderFile) baseObject).getParent();
            fileFolderInteractor.subscribeSubFiles(parentFolder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    /**
     * The entity must be a BinderFile; it is passed straight to requestPublicView.
     */
    @Override
    public void handleEntity(EntityBase entity) {
        BinderFile file = (BinderFile) entity;
        requestPublicView(file);
    }

    /**
     * A null file only logs a warning. A file without an original resource falls back to sharePage
     * on its first page. Otherwise progress is shown and the URL request goes to binderInteractor,
     * whose callbacks hide progress and pass on the result.
     */
    public void requestPublicView(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        final BinderResource resource = file.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            sharePage(file.getFirstPage());
            return;
        }

        if (mView != null) {
            ((FileFlowDetailsView) mView).showProgress();
        }

        // The view may detach before either callback runs, so each one checks mView again. On
        // success the resource is remembered even when no view is attached.
        binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String urlPublicView, String featureName, String documentTitle) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onResourcePublicViewUrlRequestSuccess(file, urlPublicView, featureName, documentTitle);
                }

                // remembered so that a later e-mail request can share this resource's public link
                pendingResource = resource;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onResourcePublicViewUrlRequestFailed(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * Matches by id using TextUtils.equals and returns after the first match, so the view is
     * notified at most once per batch, however many copies of the base file it holds.
     */
    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), ((BinderFile) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    /**
     * Same id match as the update case, but a match reports deletion of the base object.
     */
    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), ((BinderFile) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");

    }

    /**
     * Each page is mapped to its owning file, and pages with no file are skipped. For example, a
     * batch [p1 with no file, p2 of another file, p3 of the base file] skips p1, ignores p2, and
     * p3 triggers one update notice and ends the loop.
     */
    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage page : pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                continue;
            }
            if (TextUtils.equals(file.getId(), ((BinderFile) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectUpdate();
                }
                return;
            }
        }
    }

    /**
     * Deleting any page of the base file is reported to the view as deletion of the base object
     * itself, not as an update.
     */
    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage page : pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                continue;
            }
            if (TextUtils.equals(file.getId(), ((BinderFile) baseObject).getId())) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).notifyBaseObjectDelete();
                }
                return;
            }
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * The base class handles the event first; this switch then adds the file-specific actions.
     */
    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent actionEvent) {
        super.onSubscribeEvent(actionEvent);
        switch (actionEvent.getId()) {
            // The recipients come from the contacts in the event source, and a null source gives
            // an empty list. Only link type 2 leads to a send here; the base sends type 1 (a
            // page's link) and other types collect the addresses and stop.
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                Bundle args = actionEvent.getArguments();
                // Bundle.getInt returns 0 when the key is absent, so an event without a type
                // collects the addresses and sends nothing.
                int type = args.getInt("email_public_link_type");
                List<ContactItem> contacts = (List<ContactItem>) actionEvent.getSource();
                String url = args.getString("email_public_link_url");
                List<String> emailTos = new ArrayList<>();

                if (contacts != null) {
                    for (ContactItem contact : contacts) {
                        String contactEmail = contact.getEmail();
                        emailTos.add(contactEmail);
                    }
                }

                // A type-2 event before any successful URL fetch leaves pendingResource null, so
                // nothing is sent.
                if (type == 2) {

                    if (pendingResource == null) {
                        return;
                    }

                    // A new interactor is created and initialised with null for this send, apart
                    // from the presenter's binderInteractor.
                    BinderInteractor interactor = new BinderInteractorImpl();
                    interactor.init(null);
                    interactor.emailPublicViewUrl(pendingResource, emailTos, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pendingResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            pendingResource = null;
                        }
                    });
                }
                break;

            // Copies the base file into the binder given as the event source. targetFolder stays
            // null when the arguments carry no folder value object.
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO: {
                Bundle arguments = actionEvent.getArguments();
                BinderFolderVO targetFolderVO = Parcels.unwrap(arguments.getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = targetFolderVO == null ? null : targetFolderVO.toBinderFolder();
                UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                // A missing target binder, base file or file interactor ends handling before
                // progress is shown, so no progress indicator is left showing.
                if (targetBinder == null) {
                    return;
                }

                BinderFile baseFile = (BinderFile) baseObject;
                if (baseFile == null || fileFolderInteractor == null) {
                    return;
                }
                ArrayList<BinderFile> binderFilesForCopy = new ArrayList<>();
                binderFilesForCopy.add(baseFile);
                showProgress();
                // A feature flag decides whether the copy suppresses its feed entry.
                boolean suppressFeedForCopyResource = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                // The single-file list is built because copyFiles takes a list. Both outcomes hide
                // the progress shown just before the call.
                fileFolderInteractor.copyFiles(binderFilesForCopy, targetBinder, targetFolder, suppressFeedForCopyResource, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                    }
                });
            }break;
        }
    }
}

/*
 * Drives the clip preview screen. initialize stores the binder object and prepares a file
 * importer; the view is attached and detached with onViewCreate and onViewDestroy, and every call
 * into the view is null-checked, so async callbacks that arrive after detachment change nothing.
 * share creates a clip file in a folder through the importer, then opens it in the view and closes
 * the screen. save takes a longer chain: it loads the binder, fetches the flow for the entity
 * through BinderLoadCallback and FlowFetchCallback, then uploads the clip file to that flow and
 * closes the screen.
 */
package app.mivoza;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.pageview.preview.ClipPreview;
import com.belrazo.binder.ui.pageview.preview.ClipPreviewPresenter;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.util.Log;

import app.binder.share.MediaInfo;

import java.util.List;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {
    private static final String TAG = "b";

    /**
     * Null while no view is attached; checked before every UI call.
     */
    private ClipPreview view;
    /**
     * Created only on the save path by loadBinder and released in cleanup.
     */
    private BinderInteractor binderInteractor;
    private BinderObject binderObject;
    /**
     * Created in initialize and set to null by cleanup, which turns share into a no-op.
     */
    private FileImportInteractor importer;

    /**
     * Must run before share; the fragment calls it right after constructing the presenter.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
        importer = new FileImportInteractorImpl();
        importer.init(binderObject);
    }

    @Override
    public void cleanup() {
        importer = null;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    private void loadBinder(MediaInfo clip, EntityBase entity) {
        // Loading is asynchronous; the callback carries the presenter, entity and clip so the flow
        // lookup can continue once the binder is loaded.
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new ClipPreviewPresenterImpl.BinderLoadCallback(this, entity, clip));
        binderInteractor.load(binderObject.getUserBinder(), null);
    }

    /**
     * Shows progress and uploads the clip's path and name to the flow; success and error both hide
     * progress and close the view. A null flow returns before any progress is shown.
     */
    final void uploadClip(BinderFlow flow, MediaInfo clip, boolean sendThumbnail) {
        if (flow == null) return;
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        if (view != null) {
            view.showProgress();
        }
        // Upload file
        interactor.uploadClipFile(null, clip.getPath(), clip.getName(), new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                // The interactor's response is treated as a BinderReference.
                onUploadSuccess((BinderReference) response);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (view != null) {
                    view.hideProgress();
                    view.dismiss();
                }
            }

            void onUploadSuccess(BinderReference response) {
                if (view != null) {
                    view.hideProgress();
                    view.dismiss();
                }
            }
        });
    }

    @Override
    public void save(MediaInfo clip, EntityBase entity) {
        // A null clip is only logged; nothing is loaded or uploaded.
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        // Load binder first.
        loadBinder(clip, entity);
    }

    @Override
    public void share(MediaInfo clip, BinderFolder folder) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        // A true result means the file is over the size limit, per the log below; the method
        // returns without showing progress.
        if (UserCapUtil.checkFileSize(clip.getPath())) {
            Log.w(TAG, "share: exceed max file size!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        // The importer is null after cleanup, so a late share does nothing.
        if (importer != null) {
            if (view != null) {
                view.showProgress();
            }
            // Width, height, preview paths and length are those filled by the fragment's metadata
            // step, so an empty path is passed when no frame could be extracted.
            importer.createClipFile(folder, clip.getPath(), clip.getName(), clip.getWidth(), clip.getHeight(), clip.getBackgroundPath(),
                    clip.getThumbnailPath(), clip.getLength(), false, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object data) {
                            onClipFileCreated((BinderFile) data);
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, error);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        void onClipFileCreated(BinderFile file) {
                            Log.i(TAG, "createClipFile(), response = {}", file);
                            // Progress is hidden first, then the created file is opened, then the
                            // preview is closed.
                            if (view != null) {
                                view.hideProgress();
                                view.showClipFile(file);
                                view.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * A static nested class that holds the presenter explicitly; of all the binder events it only
     * acts on a successful load.
     */
    static class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

        final ClipPreviewPresenterImpl presenter;
        final EntityBase entity;
        final MediaInfo clip;

        BinderLoadCallback(ClipPreviewPresenterImpl presenter, EntityBase entity, MediaInfo clip) {
            this.presenter = presenter;
            this.entity = entity;
            this.clip = clip;
        }

        @Override
        public void onBinderLoadSuccess(boolean b) {
            // Uses the interactor that loadBinder stored on the presenter before starting the
            // load.
            presenter.binderInteractor.fetchFlow(entity, new ClipPreviewPresenterImpl.BinderLoadCallback.FlowFetchCallback(this));
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String error) {

        }

        @Override
        public void onBinderLoadError(int errorCode, String error) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String error) {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> list) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> list) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> list) {

        }

        @Override
        public void onBinderMemberTyping(BinderMember binderMember, long threadId) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus binderReadStatus) {

        }

        /**
         * Receives the flow for the entity; only a completed fetch that returns a flow leads to
         * the upload.
         */
        static class FlowFetchCallback implements Interactor.Callback{
            final BinderLoadCallback loadCallback;

            FlowFetchCallback(BinderLoadCallback loadCallback) {
                this.loadCallback = loadCallback;
            }

            @Override
            public void onCompleted(Object data) {
                onFlowFetched((BinderFlow) data);
            }

            @Override
            public void onError(int errorCode, String error) {

            }

            void onFlowFetched(BinderFlow flow) {
                if (flow != null) {
                    // Passes true for sendThumbnail when uploading the clip.
                    loadCallback.presenter.uploadClip(flow, loadCallback.clip, true);
                }
            }
        }
    }
}

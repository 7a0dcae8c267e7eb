/*
 * Turns web clip requests into binder files. initialize registers on the event bus and, when a
 * binder is given, builds a file import interactor tied to a BinderObject that carries that
 * binder's id. createUrlFile and createImageFile forward to the interactor, and when creation
 * completes they post the new BinderFile on the bus; errors are only logged. Without a binder the
 * interactor stays null, and both create methods log and return. cleanup unregisters from the bus,
 * balancing the registration in initialize.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {
    private final static String TAG = "b";
    /**
     * Stays null when initialize receives no binder, which the create methods check first.
     */
    private FileImportInteractor importInteractor;
    private BinderObject binderObject;

    /**
     * Posts the created file as the tag of an ActionEvent with code 122, so bus subscribers
     * receive it.
     */
    private void postFileEvent(BinderFile file) {
        ActionEvent actionEvent = new ActionEvent(122);
        actionEvent.setTag(file);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registration happens before the null check, so cleanup's unregister always has a
        // matching register.
        BusProvider.getInstance().register(this);
        if (binder == null) {
            return;
        }
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createUrlFile(String url, BinderFolder parent, String filename) {
        if (importInteractor == null) {
            Log.e(TAG, "createUrlFile mInteractor is null");
            return;
        }
        // StringUtils.isEmpty is true for both null and "", so either is rejected before reaching
        // the interactor.
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        importInteractor.createUrlFile(parent, url, null, false, new Interactor.Callback() {
            public void onFileCreated(BinderFile file) {
                postFileEvent(file);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMsg);
            }

            @Override
            public void onCompleted(Object result) {
                // The completion result is cast to BinderFile and routed through onFileCreated,
                // which posts it on the bus.
                BinderFile file = (BinderFile) result;
                onFileCreated(file);
            }
        });
    }

    @Override
    public void createImageFile(BinderFolder parent, String filepath, String filename,
                                long width, long height, String thumbPath, String extra) {
        if (importInteractor == null) {
            Log.e(TAG, "createImageFile mInteractor is null");
            return;
        }
        // Every parameter is forwarded in the same order, with a false flag added before the
        // callback.
        importInteractor.createImageFile(parent, filepath, filename, width, height, thumbPath, extra, false, new Interactor.Callback() {
            public void onFileCreated(BinderFile file) {
                postFileEvent(file);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createImageFile errorCode = {}, message = {}", errorCode, errorMsg);
            }

            @Override
            public void onCompleted(Object result) {
                BinderFile file = (BinderFile) result;
                onFileCreated(file);
            }
        });
    }
}

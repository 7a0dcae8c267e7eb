/*
 * Exposes a chat's signature files through a file-folder interactor bound to the chat's inner
 * binder, converting each SignatureFile into a SignFileImpl. fetchSignFiles subscribes and
 * delivers the converted list through an ApiCallback. setOnChangedListener re-initializes the
 * interactor with a callback that forwards created, updated and deleted batches. getList is not
 * supported, and cleanup releases the interactor and sets the field to null, so it is the last
 * call made on this repo.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignFileRepoImpl implements SignFileRepo {

    private static final String TAG = SignFileRepoImpl.class.getSimpleName();

    /**
     * Not final because cleanup sets it to null.
     */
    private BinderFileFolderInteractor fileFolderInteractor;

    private final Chat chat;

    /**
     * The chat must be a ChatImpl, because its user binder is read through a cast here and again
     * in setOnChangedListener.
     */
    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
        this.fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
        // Bound to the chat from the start, so that fetchSignFiles reads it without a listener.
        this.fileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), null, null);
    }

    /**
     * A null input yields an empty list rather than null, so listeners and callbacks receive a
     * list either way.
     */
    private List<SignFile> convertToSignFiles(List<SignatureFile> signatureFiles) {
        List<SignFile> signFiles = new ArrayList<>();
        if (signatureFiles != null) {
            for (SignatureFile sf : signatureFiles) {
                signFiles.add(new SignFileImpl(sf));
            }
        }
        return signFiles;
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<SignFile> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);

        // Calls init again on the same interactor with the chat's binder, this time passing the
        // signature-file callback; with a null listener the callbacks only log.
        fileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), null,
                new BinderFileFolderInteractor.OnSignatureFileCallback() {
                    @Override
                    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesCreated() with size = {}", signatureFiles.size());

                        if (listener != null) {
                            listener.onCreated(convertToSignFiles(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesUpdated() with size = {}", signatureFiles.size());

                        if (listener != null) {
                            listener.onUpdated(convertToSignFiles(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesDeleted() with size = {}", signatureFiles.size());

                        if (listener != null) {
                            listener.onDeleted(convertToSignFiles(signatureFiles));
                        }
                    }
                });
    }

    @Override
    public void fetchSignFiles(final ApiCallback<List<SignFile>> apiCallback) {
        Log.i(TAG, "getList() called with apiCallback = {}", apiCallback);

        fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "getList() onCompleted with signatureFiles size = {}", signatureFiles.size());

                apiCallback.onCompleted(convertToSignFiles(signatureFiles));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getList() onError() with errorCode={}, message={}", errCode, errMsg);

                // The interactor error code is mapped to an SDK code, and the message is derived
                // from that mapped code; errMsg is only logged.
                int code = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, message);
            }
        });
    }

    @Override
    public List<SignFile> getList() {
        // Files are available only through the asynchronous fetchSignFiles, so this synchronous
        // accessor always throws.
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void cleanup() {
        // The null check lets cleanup be called more than once without failing.
        if (null != fileFolderInteractor) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    public Chat getChat() {
        return chat;
    }
}

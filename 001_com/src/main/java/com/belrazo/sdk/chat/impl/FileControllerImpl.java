package com.belrazo.sdk.chat.impl;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

/**
 * Opens a chat's file in the page viewer. Registers itself under the file's chat as
 * "FileController" until cleanup.
 */
public class FileControllerImpl implements FileController {

    private static final String TAG = "FileControllerImpl";
    private static final String KEY = "FileController";

    private final File file;
    private final String chatId;

    public FileControllerImpl(File file) {
        this.file = file;
        // The file must be a FileImpl, as every File the SDK hands out is.
        this.chatId = ((FileImpl) file).getBinderFile().getObjectId();
        ActionListenerManager.getInstance().putObject(chatId, KEY, this);
    }

    @Override
    public void openFile(Context context) {
        BinderFile binderFile = ((FileImpl) file).getBinderFile();
        Log.i(TAG, "openFile() called with file = {}", file);
        BinderObject binder = new BinderObject();
        binder.setObjectId(chatId);
        Navigator.navigateToPageView(context, binder, binderFile);
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(chatId, KEY);
    }
}

package com.belrazo.sdk.chat.controller;

import android.content.Context;

import com.belrazo.sdk.common.BaseController;

/**
 * Shows one file of a chat.
 */
public interface FileController extends BaseController {

    /**
     * Opens the file's pages in the page viewer.
     */
    void openFile(Context context);
}

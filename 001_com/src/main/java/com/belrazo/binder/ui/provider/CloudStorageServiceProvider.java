/*
 * Declares a view delegate that gives the icon and label resources for a cloud storage source,
 * lists extra file entries, and starts a file chooser with a result code and options.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.ViewDelegate;

import java.util.List;

import app.binder.share.FileEntry;

public interface CloudStorageServiceProvider extends ViewDelegate {

    int getIconRes(int source);

    void startFileChooser(Context context, int resultCode, Bundle options);

    int getLabelRes(int source);

	List<FileEntry> getExtEntries();
}

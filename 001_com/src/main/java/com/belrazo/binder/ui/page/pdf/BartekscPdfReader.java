/*
 * Opens a PDF with the platform PdfRenderer and keeps the file descriptor and renderer open until
 * close or the next open. getPageCount reads from the open renderer and gives 0 when none is open.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * A PdfReader on Android's own PdfRenderer. From Android 15 a password is passed to the renderer;
 * before that a password-protected file cannot be opened and reads as a bad password.
 */
public class BartekscPdfReader implements PdfReader {
    private static final String TAG = "PdfReader";

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public BartekscPdfReader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int open(String path, String password) {
        // Releases any earlier file first, so one reader can be opened again and again.
        close();
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            // The password is used only from API 35 on, and only when it is non-empty; otherwise
            // the plain constructor is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && !TextUtils.isEmpty(password)) {
                renderer = new PdfRenderer(descriptor,
                        new LoadParams.Builder().setPassword(password).build());
            } else {
                renderer = new PdfRenderer(descriptor);
            }
            return RESULT_OK;
        } catch (SecurityException e) {
            Log.w(TAG, "open: password refused for {}", path);
            // Releases whatever was opened before the failure and leaves both fields null, so
            // getPageCount gives 0.
            close();
            return RESULT_BAD_PASSWORD;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open: " + path, e);
            close();
            return RESULT_IO_ERROR;
        }
    }

    @Override
    public int getPageCount() {
        return renderer != null ? renderer.getPageCount() : 0;
    }

    @Override
    public void close() {
        if (renderer != null) {
            // The renderer is closed before its descriptor, and each field is nulled, so close can
            // be called any number of times.
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                // A failure to close the descriptor is only logged.
                Log.w(TAG, "close: {}", e.getMessage());
            }
            descriptor = null;
        }
    }
}

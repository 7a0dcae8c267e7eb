/*
 * Reads the EXIF orientation once, either from a file path or through the content resolver for
 * other Uri schemes, and keeps it in an immutable instance. getOrientationAdjustedBitmap then
 * rotates or mirrors bitmaps with a matrix chosen from that value. Any read failure falls back to
 * the normal orientation, so the bitmap is then returned unchanged.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a decoded photo upright as its EXIF orientation says.
 */
public class ExifBitmapUtils {

    private static final String TAG = "ExifBitmapUtils";

    private final int mOrientation;

    private ExifBitmapUtils(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Reads the orientation of the image at the Uri (a file path or a content Uri).
     */
    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri uri) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (uri != null) {
            InputStream in = null;
            try {
                // A Uri with no scheme is treated as a plain path, so ExifInterface can open the
                // file directly.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    orientation = new ExifInterface(uri.getPath())
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } else {
                    in = ApplicationDelegate.getContext().getContentResolver().openInputStream(uri);
                    if (in != null) {
                        orientation = new ExifInterface(in)
                                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The failure is logged and swallowed, and the orientation stays normal.
                Log.w(TAG, "no EXIF orientation for {}: {}", uri, e.getMessage());
            } finally {
                // Only the content-resolver branch opens a stream, so only that branch needs
                // closing here.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // the orientation is read already
                    }
                }
            }
        }
        return new ExifBitmapUtils(orientation);
    }

    /**
     * The EXIF constant read at construction, ORIENTATION_NORMAL when none was found.
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * The bitmap turned (and mirrored) upright; the same bitmap when it already is.
     */
    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (mOrientation) {
            // The mirrored cases pair a rotation with postScale(-1, 1), which mirrors horizontally
            // after rotating; e.g. transpose is a 90 degree rotation followed by a mirror.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal, undefined or unknown orientations need no change, so the input comes back
            // and no new bitmap is allocated.
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled only when a new bitmap was made, so callers must not use the
        // bitmap they passed in after this call.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

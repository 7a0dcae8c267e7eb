package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts between files and Uris: files are shared with other apps through the app's
 * FileProvider; content Uris are copied into the cache when a path is needed.
 */
public final class FileUriParser {

    private static final String TAG = "FileUriParser";

    private FileUriParser() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content Uri for the file from the app's FileProvider; a file Uri when the provider does
     * not serve that folder.
     */
    public static Uri fileToUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "fileToUri(): not served by the provider: {}", file);
            return Uri.fromFile(file);
        }
    }

    /**
     * The display name of a content Uri's document, or null.
     */
    public static String getFileNameFromContentUri(Uri uri, ContentResolver cr) {
        if (uri == null || cr == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getFileNameFromContentUri()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * A local path for the Uri: the file itself for a file Uri, else a copy in the cache.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return uriToCacheFilepath(context, uri);
    }

    /**
     * Copies the Uri's content into the app's cache folder under its display name and returns
     * the copy's path; null when it cannot be read.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getFileNameFromContentUri(uri, context.getContentResolver());
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        name = FileNameCleaner.cleanFileName(new File(name).getName());
        File dir = new File(context.getCacheDir(), "imports");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "uriToCacheFilepath()", e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}

/*
 * Stand-in for the maker's core SDK (file utilities); not the real SDK.
 */
package com.belrazo.binder.model.util;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CoreFileUtil {

    private CoreFileUtil() {
    }

    /** Copies what a content or file uri holds into the given file. */
    public static void copyFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            android.util.Log.e("CoreFileUtil", "copyFile failed: " + uri, e);
        }
    }

    /** Copies a uri's content into a directory, under the uri's last path segment. */
    public static File copyFileToDirectory(Context context, Uri uri, String directory) {
        File dir = new File(directory);
        dir.mkdirs();
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "file" + System.currentTimeMillis();
        }
        name = new File(name).getName();
        File out = new File(dir, name);
        copyFile(context, uri, out);
        return out;
    }

    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "";
    }

    public static String getFileExtension(BinderFile file) {
        return file == null ? "" : getFileExtension(file.getName());
    }

    public static String getSignFileExtension(SignatureFile file) {
        return file == null ? "" : getFileExtension(file.getName());
    }

    public static String getFileNameNoExtend(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean hasPassword(BinderFile file) {
        return file != null && file.isPasswordProtected();
    }

    /** An icon for a file's type (the framework's own drawables: the SDK's are not at hand). */
    public static int getFileTypeIcon(Object entity, boolean large) {
        String name = entity instanceof BinderFile ? ((BinderFile) entity).getName() : "";
        return iconForExtension(getFileExtension(name));
    }

    public static int getFileTypeIcon(BinderPage page, String suffix, boolean large) {
        return iconForExtension(suffix == null ? "" : suffix.toLowerCase());
    }

    private static int iconForExtension(String ext) {
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "webp":
                return android.R.drawable.ic_menu_gallery;
            case "mp4":
            case "mov":
            case "3gp":
            case "mkv":
                return android.R.drawable.ic_media_play;
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
                return android.R.drawable.ic_lock_silent_mode_off;
            default:
                return android.R.drawable.ic_menu_agenda;
        }
    }
}

package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File extensions and MIME types.
 */
public final class MimeUtil {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));

    /** Types the server turns into pages of a binder file. */
    private static final Set<String> PAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "txt", "odt", "ods", "odp",
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "html", "htm", "mp4", "mov",
            "m4v", "3gp", "mp3", "m4a", "wav", "aac", "key", "pages", "numbers"));

    private MimeUtil() {
    }

    /**
     * The extension without the dot, lower case; "" when the name has none.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMimeType(String fileName) {
        String ext = getExtension(fileName);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null && "vcf".equals(ext)) {
            type = "text/x-vcard";
        }
        return type;
    }

    public static boolean isImageFile(String extension) {
        return extension != null && IMAGE_EXTENSIONS.contains(normalize(extension));
    }

    public static boolean isVCFFile(String extension) {
        return "vcf".equals(normalize(extension));
    }

    /**
     * Whether a file of this name (or extension) can be shown as binder pages.
     */
    public static boolean isSupportFiletypeInBelrazoPageResource(String nameOrExtension) {
        if (TextUtils.isEmpty(nameOrExtension)) {
            return false;
        }
        String ext = nameOrExtension.contains(".") ? getExtension(nameOrExtension) : normalize(nameOrExtension);
        return PAGE_EXTENSIONS.contains(ext);
    }

    private static String normalize(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return ext.toLowerCase(Locale.US);
    }
}

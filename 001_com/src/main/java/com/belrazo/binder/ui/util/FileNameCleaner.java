package com.belrazo.binder.ui.util;

/**
 * Makes a title usable as a file name: characters no file system accepts become "_".
 */
public final class FileNameCleaner {

    private static final String ILLEGAL = "\"*/:<>?\\|";

    private FileNameCleaner() {
    }

    public static String cleanFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || ILLEGAL.indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }
}

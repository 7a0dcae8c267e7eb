/*
 * Converts a java.net.URI, a String or a java.net.URL into an android.net.Uri, returning null for
 * null input. Only the URI overload drops everything but the path.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.net.URI;
import java.net.URL;

public class ImagePathUtil {

    public static Uri toUri(@Nullable URI uri){
        if(uri == null) return null;
        if(uri.getPath() == null) return null;
        return Uri.parse(uri.getPath());
    }

    public static Uri toUri(@Nullable String uri){
        if(uri == null) return null;
        return Uri.parse(uri);
    }

    /**
     * Parses the full URL text, so scheme, host and query are kept.
     */
    public static Uri toUri(@Nullable URL url){
        if(url == null) return null;
        return Uri.parse(url.toString());
    }
}

package com.belrazo.binder.ui.page.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Helpers for sign files and their fields.
 */
public final class SignUtils {

    /** first element type of a sign field; 100 is the check box */
    public static final int SIGN_ELEMENT_TYPE_FIRST = 100;
    /** element types of sign fields run below this */
    public static final int SIGN_ELEMENT_TYPE_END = 200;

    private SignUtils() {
    }

    /**
     * Whether a page element of this type is a sign field (signature, initials, date, text or
     * check box) rather than an annotation.
     */
    public static boolean isSignElement(int elementType) {
        return elementType >= SIGN_ELEMENT_TYPE_FIRST && elementType < SIGN_ELEMENT_TYPE_END;
    }

    /**
     * The name of the sign file a feed tells of: the file's own name while it exists, else the
     * name the feed kept (a deleted file).
     */
    public static String getSignatureFileName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        SignatureFile file = feed.getSignatureFile();
        if (file != null && !TextUtils.isEmpty(file.getName())) {
            return file.getName();
        }
        String name = feed.getFeedSignatureFileName();
        return name != null ? name : "";
    }
}

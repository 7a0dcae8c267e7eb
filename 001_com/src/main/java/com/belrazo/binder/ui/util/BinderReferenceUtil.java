/*
 * Derives a display name for a binder reference from the first entry in its file list, using the
 * file or page naming helpers.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public class BinderReferenceUtil {

    /**
     * A null reference, an empty list or a null first entry gives an empty string; a first entry
     * that is neither a file nor a page gives null.
     */
    public static String getFileName(BinderReference binderReference) {
        if (binderReference == null) {
            return "";
        }
        List<EntityBase> files = binderReference.getFiles();
        if (files == null || files.isEmpty()) {
            return "";
        }
        String name = null;
        EntityBase reference = files.get(0);
        if (reference == null) {
            return "";
        }
        if (reference instanceof BinderFile) {
            name = BinderFileUtil.getFileName(reference);
        } else if (reference instanceof BinderPage) {
            name = BinderPageUtil.getPageName((BinderPage) reference);
        }
        return name;
    }
}

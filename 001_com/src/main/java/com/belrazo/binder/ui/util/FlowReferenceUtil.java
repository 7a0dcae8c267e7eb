package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

/**
 * Name of the file a flow's attachment points to, as BinderReferenceUtil does for binders.
 */
public final class FlowReferenceUtil {

    private FlowReferenceUtil() {
    }

    /**
     * Only the first referenced entity counts. No reference or no files give "".
     */
    public static String getFileName(FlowReference flowReference) {
        if (flowReference == null) {
            return "";
        }
        List<EntityBase> files = flowReference.getFiles();
        if (files == null || files.isEmpty() || files.get(0) == null) {
            return "";
        }
        EntityBase reference = files.get(0);
        if (reference instanceof BinderFile) {
            return BinderFileUtil.getFileName(reference);
        } else if (reference instanceof BinderPage) {
            return BinderPageUtil.getPageName((BinderPage) reference);
        }
        return null;
    }
}

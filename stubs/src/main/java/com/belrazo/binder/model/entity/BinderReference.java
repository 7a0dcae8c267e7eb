/*
 * Stand-in for the maker's core SDK data model: a file attached to a to-do; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class BinderReference extends EntityBase {

    public BinderReference() {
    }

    public BinderReference(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public List<EntityBase> getFiles() {
        return list("files");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    public boolean isOriginalFileDeleted() {
        return bool("original_file_deleted");
    }
}

/*
 * Stand-in for the maker's core SDK data model: a user of the same org; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class BizGroupMember extends UserObject {

    public BizGroupMember() {
    }

    public BizGroupMember(String objectId, String itemId) {
        super(objectId, itemId);
    }
}

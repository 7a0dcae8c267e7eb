/*
 * Stand-in for the maker's core SDK data model: a bot member; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class Bot extends UserObject {

    public Bot() {
    }

    public Bot(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getPictureUrl() {
        return str("picture_url");
    }
}

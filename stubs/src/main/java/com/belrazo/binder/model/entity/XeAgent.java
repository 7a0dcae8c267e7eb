/*
 * Stand-in for the maker's core SDK data model: a desktop agent; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class XeAgent extends Entry {

    public XeAgent() {
    }

    public XeAgent(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getAgentId() {
        return str("agent_id");
    }

    public int getOsType() {
        return (int) num("os_type");
    }

    public boolean isOnline() {
        return bool("online");
    }

    public boolean isPasswordProtected() {
        return bool("password_protected");
    }
}

/*
 * Stand-in for the maker's core SDK data model: a user; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import java.util.*;

public class UserObject extends EntityBase {

    public UserObject() {
    }

    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String downloadPicture2x(EntityBase.OnDownloadListener listener) {
        return deliver("picture2x", listener);
    }

    public String getEmail() {
        return str("email");
    }

    public String getExtPhoneNum() {
        return str("ext_phone_num");
    }

    public String getFirstName() {
        return str("first_name");
    }

    public String getJobTitle() {
        return str("job_title");
    }

    public String getLastName() {
        return str("last_name");
    }

    public String getName() {
        String n = CoreStringUtil.getFullName(getFirstName(), getLastName(), null, null);
        return n.isEmpty() ? (str("name").isEmpty() ? getEmail() : str("name")) : n;
    }

    public String getOrgId() {
        return str("org_id");
    }

    public String getOrgName() {
        return str("org_name");
    }

    public String getPhoneNum() {
        return str("phone_num");
    }

    public String getPicture() {
        return str("picture");
    }

    public String getPicture2x() {
        return str("picture2x");
    }

    public String getPicture4x() {
        return str("picture4x");
    }

    /** The second line of a user's row: the subtitle the server keeps, else the e-mail. */
    public Object getSubtitle() {
        String subtitle = str("subtitle");
        return subtitle.isEmpty() ? getEmail() : subtitle;
    }

    public int getType() {
        return (int) num("type");
    }

    public String getUniqueId() {
        return str("unique_id");
    }

    public List getUnits() {
        return list("units");
    }

    public String getUserId() {
        String id = str("user_id");
        return id.isEmpty() ? (mId == null || mId.isEmpty() ? mObjectId : mId) : id;
    }

    public String getWorkPhoneNum() {
        return str("work_phone_num");
    }

    public boolean isDisabled() {
        return bool("disabled");
    }

    public boolean isMyself() {
        String me = StandInServer.get().getUserId();
        return me != null && me.equals(getUserId());
    }

    public boolean isOnline() {
        // The signed-in user is online; others are only known from this process's records.
        return isMyself() || bool("online");
    }

    /** A member, contact or roster record names its user: fields it lacks come from the user. */
    @Override
    protected Map<String, Object> fallback() {
        Object uid = rec().get("user_id");
        if (uid == null || (uid.equals(mObjectId) && (mId == null || mId.isEmpty()))) {
            return null;
        }
        return StandInServer.get().record(String.valueOf(uid), "");
    }
}

/*
 * Stand-in for the maker's core SDK (org (business group) interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BizGroupInteractorImpl extends StandInInteractor implements BizGroupInteractor {

    public BizGroupInteractorImpl() {
    }

    @Override
    public void searchGroupMembers(Object group, String keyword, int offset, int count, Interactor.Callback<List<BizGroupMember>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<BizGroupMember> all = orgMembers(keyword);
        int start = Math.min(offset, all.size());
        int end = count > 0 ? Math.min(all.size(), start + count) : all.size();
        server.answer(callback, new ArrayList<>(all.subList(start, end)));
    }

    static List<BizGroupMember> orgMembers(String keyword) {
        // The users who signed in under the signed-in user's org.
        List<BizGroupMember> out = new ArrayList<>();
        StandInServer s = StandInServer.get();
        String me = s.getUserId();
        Object org = me == null ? null : s.record(me, "").get("org_id");
        if (org == null || String.valueOf(org).isEmpty()) {
            return out;
        }
        for (String[] ids : s.find("user", null)) {
            if (ids[0].equals(me) || !org.equals(s.record(ids[0], ids[1]).get("org_id"))) {
                continue;
            }
            Map<String, Object> r = s.record(ids[0], "g" + ids[0]);
            r.put("user_id", ids[0]);
            BizGroupMember m = new BizGroupMember(ids[0], "g" + ids[0]);
            if (StandInBinders.matches(m, keyword)) {
                out.add(m);
            }
        }
        return out;
    }
}

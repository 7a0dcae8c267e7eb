/*
 * Stand-in for the maker's core SDK (global search interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class GlobalSearchInteractorImpl extends StandInInteractor implements GlobalSearchInteractor {

    public GlobalSearchInteractorImpl() {
    }

    @Override
    public void searchBinders(String keyword, int offset, int count, long from, long to, int scope, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        String text = keyword == null ? "" : keyword.toLowerCase();
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            long t = ub.getUpdatedTime();
            if ((from > 0 && t < from) || (to > 0 && t > to)) {
                continue;
            }
            if (ub.getName().toLowerCase().contains(text) || hasMessage(ub.getBinderId(), text)) {
                out.add(ub);
            }
        }
        int start = Math.min(offset, out.size());
        int end = count > 0 ? Math.min(out.size(), start + count) : out.size();
        okRaw(callback, new ArrayList<>(out.subList(start, end)));
    }

    /** The server finds a binder by what its messages say too; the binder's own search then lists them. */
    private static boolean hasMessage(String binderId, String text) {
        for (BinderFeed f : StandInBinders.feeds(binderId)) {
            BinderComment c = f.getBinderComment();
            if (c != null && c.getText().toLowerCase().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void searchBusinessContacts(String keyword, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, orgMembers(keyword));
    }

    @Override
    public void searchContacts(String keyword, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserContact> out = new ArrayList<>();
        for (UserContact c : StandInBinders.contacts()) {
            if (StandInBinders.matches(c, keyword)) {
                out.add(c);
            }
        }
        okRaw(callback, out);
    }

    @Override
    public void searchTeams(String keyword, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserTeam> out = new ArrayList<>();
        for (UserTeam team : StandInTeams.teamsOf(server.getUserId())) {
            if (StandInBinders.matches(team, keyword)) {
                out.add(team);
            }
        }
        okRaw(callback, out);
    }

    private List<BizGroupMember> orgMembers(String keyword) {
        return BizGroupInteractorImpl.orgMembers(keyword);
    }
}

/*
 * Stand-in for the maker's core SDK (binder search interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderSearchInteractorImpl extends StandInInteractor implements BinderSearchInteractor {

    public BinderSearchInteractorImpl() {
    }

    @Override
    public void search(String keyword, Object scope, int offset, int count, long from, long to, BinderSearchInteractor.OnSearchCallback callback) {
        final BinderSearchInteractor.OnSearchCallback cb = callback;
        if (server.getUserId() == null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onSearchRequestFailed(StandInServer.ERR_NOT_LINKED, "No account is linked yet");
                }
            });
            return;
        }
        String binderId = scope instanceof BinderObject ? ((BinderObject) scope).getObjectId()
                : scope instanceof UserBinder ? ((UserBinder) scope).getBinderId() : null;
        final String text = keyword == null ? "" : keyword.toLowerCase();
        final List<BinderFeed> feeds = new ArrayList<>();
        final List<BinderPage> pages = new ArrayList<>();
        final List<BinderFile> files = new ArrayList<>();
        final List<AbsTodo> todos = new ArrayList<>();
        final List<BinderTransaction> transactions = new ArrayList<>();
        List<String> binders = new ArrayList<>();
        if (binderId != null) {
            binders.add(binderId);
        } else {
            for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
                binders.add(ub.getBinderId());
            }
        }
        for (String b : binders) {
            for (BinderFeed f : StandInBinders.feeds(b)) {
                long t = f.getCreatedTime();
                if ((from > 0 && t < from) || (to > 0 && t > to)) {
                    continue;
                }
                BinderComment c = f.getBinderComment();
                if (c != null && c.getText().toLowerCase().contains(text)) {
                    feeds.add(f);
                }
            }
            for (String[] ids : server.find(StandInBinders.KIND_FILE, null)) {
                if (ids[0].equals(b)) {
                    BinderFile file = new BinderFile(ids[0], ids[1]);
                    if (file.getName().toLowerCase().contains(text)) {
                        files.add(file);
                    }
                }
            }
            for (String[] ids : server.find(StandInBinders.KIND_PAGE, null)) {
                if (ids[0].equals(b)) {
                    BinderPage p = new BinderPage(ids[0], ids[1]);
                    if (p.getName().toLowerCase().contains(text)) {
                        pages.add(p);
                    }
                }
            }
            for (AbsTodo todo : StandInBinders.todos(b)) {
                if (todo.getName().toLowerCase().contains(text)) {
                    todos.add(todo);
                }
            }
        }
        final List<BinderFeed> page = feeds.subList(Math.min(offset, feeds.size()),
                count > 0 ? Math.min(feeds.size(), offset + count) : feeds.size());
        final String kw = keyword;
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onSearchRequestSuccess(new ArrayList<>(page), pages, files, todos, transactions, kw);
            }
        });
    }
}

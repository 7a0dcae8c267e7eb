package todo.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListPresenter;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject> implements TodoAssigneeListPresenter, BinderInteractor.OnBinderCallback {
    private static final String logTag = "d";

    private BinderObject binder;

    private String teamId;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView mvpView) {
        super.onViewCreate(mvpView);
        showMembers();
    }

    /**
     * Sorts the member list returned by getMembers in place by name, then flattens it: each team
     * entry is followed by its non-null team members, and other members appear alone. For example,
     * sorted members Ann and Sales, a team of Bo and Cy, give Ann, Sales, Bo, Cy. Null members are
     * also removed. When no view is attached, the list is built but not shown.
     */
    private void showMembers() {
        List members = new ArrayList();
        List<BinderMember> memberList = binder.getMembers();

        // Sorting is only done when there are at least two entries, and Collections.sort reorders
        // the returned list object itself.
        if (memberList != null && memberList.size() > 1) {
            Collections.sort(memberList, nameComparator);
        }

        if (memberList != null) {
            Iterator iterator = memberList.iterator();
            while (iterator.hasNext()) {
                BinderMember binderMember = (BinderMember) iterator.next();
                // Members with login type 100 are not offered and are dropped from the list.
                if (null != binderMember && binderMember.getLoginType() != 100) {
                    if (binderMember.isTeam()) {
                        members.add(binderMember);
                        UserTeam userTeam = binderMember.getTeam();
                        if (userTeam != null) {
                            List<TeamMember> teamMembers = userTeam.getMembers();
                            if (teamMembers != null) {
                                Iterator teamMembersIterator = teamMembers.iterator();
                                while (teamMembersIterator.hasNext()) {
                                    TeamMember teamMember = (TeamMember) teamMembersIterator.next();
                                    if (null == teamMember) continue;
                                    members.add(teamMember);
                                }
                            }
                        }
                    } else {
                        members.add(binderMember);
                    }
                } else {
                    // Removal goes through the iterator, so it edits memberList itself during the
                    // loop without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        if (mView != null) {
            mView.showUsers(members);
        }
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject userObject) {
        Log.i(logTag, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        showProgress();
        TodoProfileInteractor todoProfileInteractor = createInteractor();
        todoProfileInteractor.init(binderTodo, null);
        todoProfileInteractor.assignTo(userObject, getCallbackWithHideProgressOnly(Void.class, logTag));
    }

    /**
     * Package-private, so a subclass in the same package can override how the interactor is
     * created.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * Orders members by name ignoring case, treats a null name as empty and puts null members
     * first. For example, "bob" sorts before "Carol", and a member with no name sorts before both.
     */
    private static Comparator nameComparator = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return compareNames((BinderMember) a, (BinderMember) b);
        }

        private int compareNames(BinderMember a, BinderMember b) {
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            String nameA = a.getName() != null ? a.getName() : "";
            String nameB = b.getName() != null ? b.getName() : "";
            return nameA.compareToIgnoreCase(nameB);
        }

    };

    @Override
    public void onBinderLoadSuccess(boolean mayUpdateFromServer) {
        hideProgress();
        showMembers();
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String error) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String error) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String error) {
    }

    /**
     * Ignores the list it is passed and rebuilds from the binder's current members, as the update
     * and delete callbacks also do.
     */
    @Override
    public void onBinderMembersCreated(List memberList) {
        showMembers();
    }

    @Override
    public void onBinderMembersUpdated(List memberList) {
        showMembers();
    }

    @Override
    public void onBinderMembersDeleted(List memberList) {
        showMembers();

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }
}

/*
 * Lets the user pick a signer from a binder's members. initialize stores the binder and creates
 * the interactor, and onViewCreate then shows progress and loads the binder with this presenter as
 * callback. A successful load fetches owner capabilities, which set the privileges and then build
 * the signer list. Member create, update and delete callbacks rebuild the list too. Each choice is
 * posted to the event bus as a user or an email event.
 */
package signer;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerPresenter;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignerChooserPresenter extends MvpPresenterBase<ChooseSignerView, BinderObject> implements ChooseSignerPresenter, BinderInteractor.OnBinderCallback {

    /**
     * Orders members by name ignoring case; a null name counts as empty, so unnamed members sort
     * before named ones.
     */
    private static Comparator nameComparator = new Comparator() {
        /**
         * Compares its two members for order.
         */
        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            BinderMember lhs = (BinderMember) lhsObj;
            BinderMember rhs = (BinderMember) rhsObj;
            String lhsName = lhs.getName();
            String rhsName = rhs.getName();
            if (lhsName == null) {
                lhsName = "";
            }
            if (rhsName == null) {
                rhsName = "";
            }
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    private BinderInteractorImpl interactor;

    private BinderObject binder;
    private SignatureFile signatureFile;
    private BinderMemberPrivileges privileges;

    /**
     * Must run before onViewCreate, which uses both the binder and the interactor.
     */
    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        interactor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(ChooseSignerView checkListView) {
        super.onViewCreate(checkListView);
        mView.showProgress();
        interactor.init(this);
        interactor.load(binder.getObjectId(), null);
    }

    /**
     * Builds the flat list the view shows. Bot members are filtered out and the rest sorted by
     * name. Each team is followed by its non-null team members, and each non-team member is kept
     * unless its status is 10. Signees of the current signature file whose actor is not already
     * present (by equals) are appended last in signing order, so an actor absent from the member
     * list still appears.
     */
    private void updateSignerList() {
        List list = new ArrayList();
        List<BinderMember> members = FilterBotUtil.filterBotMembers(binder.getMembers());
        if (members != null && members.size() > 1) {
            Collections.sort(members, nameComparator);
        }
        if (members != null) {
            Iterator<BinderMember> it = members.iterator();
            while (it.hasNext()) {
                BinderMember m = it.next();
                if (m == null) {
                    // Removing through the iterator changes the list returned by filterBotMembers
                    // without a concurrent-modification error.
                    it.remove();
                } else if (m.isTeam()) {
                    list.add(m);
                    UserTeam team = m.getTeam();
                    if (team != null) {
                        List<TeamMember> mems = team.getMembers();
                        if (mems != null) {
                            for (TeamMember mm : mems) {
                                if (mm == null) {
                                    continue;
                                }
                                list.add(mm);
                            }
                        }
                    }
                } else {
                    if (m.getStatus() == 10) {
                        it.remove();
                    } else {
                        list.add(m);
                    }
                }
            }
        }

        if (signatureFile != null) {
            List<BinderSignee> signees = signatureFile.getOrderedSignees();
            if (signees != null && signees.size() > 0) {
                for (BinderSignee signee : signees) {
                    if (signee.getActor() != null && !list.contains(signee.getActor())) {
                        list.add(signee.getActor());
                    }
                }
            }
        }

        if (mView != null) {
            mView.showUsers(list);
        }
    }

    /**
     * Requests owner capabilities. On success the "board_viewer_privileges" value, when present,
     * becomes the privileges; otherwise they stay as they were. On error a fixed default value is
     * used instead. Both paths hide progress and build the signer list only when a view is
     * attached, in opposite order.
     */
    private void fetchBinderMemberPrivileges() {
        if (this.interactor != null) {
            this.interactor.fetchOwnerCap(new Interactor.Callback() {
                public void onOwnerCapLoaded(Map ownerCap) {
                    if (ownerCap.containsKey("board_viewer_privileges"))
                        privileges = (BinderMemberPrivileges) ownerCap.get("board_viewer_privileges");
                    if (mView != null) {
                        hideProgress();
                        updateSignerList();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    privileges = new BinderMemberPrivileges(12288L);
                    if (mView != null) {
                        updateSignerList();
                        hideProgress();
                    }
                }

                // The interactor reports success through onCompleted, and the result is treated as
                // the capability map.
                @Override
                public void onCompleted(Object result) {
                    onOwnerCapLoaded((Map) result);
                }
            });
        }
    }

    /**
     * Hands the chosen user to whichever subscriber handles
     * ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD; postEmail does the same for a typed address.
     */
    @Override
    public void postData(UserObject user) {
        ActionEvent event = new ActionEvent(user, ActionEvent.ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void postEmail(String email) {
        ActionEvent event = new ActionEvent(email, ActionEvent.ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD);
        BusProvider.getInstance().post(event);
    }

    /**
     * Only a successful load continues to the capability fetch; the failure callbacks below do
     * nothing, so the progress shown in onViewCreate stays visible.
     */
    @Override
    public void onBinderLoadSuccess(boolean hasUpdate) {
        fetchBinderMemberPrivileges();
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMessage) {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMessage) {

    }

    /**
     * Membership changes rebuild the list from the binder's current members, and the passed list
     * is ignored.
     */
    @Override
    public void onBinderMembersCreated(List members) {
        updateSignerList();
    }

    @Override
    public void onBinderMembersUpdated(List members) {
        updateSignerList();
    }

    @Override
    public void onBinderMembersDeleted(List uids) {
        updateSignerList();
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
    public void onBinderMemberTyping(BinderMember member, long expire) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    /**
     * Its signees are appended on the next list rebuild, so setting it after the first build has
     * no effect until members change or a load completes.
     */
    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Null until the capability fetch finishes.
     */
    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        return privileges;
    }
}

/*
 * Drives a binder settings screen: it holds the binder being edited, uses a binder interactor for
 * loading, membership, roles, invites and deletion, and forwards results to the attached view.
 * initialize must run first: it creates the interactor with a BinderLoadCallback and registers on
 * the event bus. onViewCreate then throws if no interactor exists, starts the load, and resolves
 * member privileges either from the owner org's capabilities or from fixed defaults. Load, invite
 * and remove results return through separate callback classes that read this presenter's
 * package-private fields. cleanup drops the view and interactor and unregisters from the bus,
 * after which callbacks that check mView do no UI work.
 */
package app.binder.edit;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsPresenter;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsProvider;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.cynonor.OwnerCapFetcher;

public class BinderSettingsPresenterImpl extends MvpPresenterBase<BinderSettingsView, UserBinderVO> implements BinderSettingsPresenter, BinderSettingsProvider {
    static final String TAG = "h";

    /**
     * Created in initialize and set to null in cleanup; most methods do nothing or throw when it
     * is null.
     */
    BinderInteractor interactor;

    /**
     * Starts empty and receives its ids from the value object in initialize; title, mute and
     * conversation queries read it.
     */
    UserBinder binder = new UserBinder();
    /**
     * Set by BinderLoadCallback from the user's profile or by OwnerCapCallback from capabilities,
     * and read by hasOwnerDelegate.
     */
    boolean ownerDelegate;

    /**
     * Created in onViewCreate from the binder's id and null before that, a case the owner,
     * delegate and privilege queries handle.
     */
    BinderObject binderObject;

    private boolean categorySelected = false;
    private UserCategory category = null;

    /**
     * One privilege set per access level, chosen in getBinderMemberPrivileges and filled either
     * from the org's capabilities or by initPrivileges.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;

    /**
     * Fallback values used when the owner has no org id or the capability fetch fails; the view is
     * told to redraw privileges afterwards.
     */
    private void initPrivileges() {
        ownerPrivileges = new BinderMemberPrivileges(16380);
        editorPrivileges = new BinderMemberPrivileges(16364);
        viewerPrivileges = new BinderMemberPrivileges(12288);

        if (mView != null) {
            mView.showBinderMemberPrivileges();
        }
    }

    /**
     * Assigns the binder to the category last chosen through the event bus, and returns quietly
     * when no category has been chosen or the interactor is gone. A fresh categories interactor is
     * created and initialised for each assignment. Progress is hidden on both outcomes, but only
     * success updates the view.
     */
    private void assignCategory() {
        if (interactor == null || category == null || binder == null) {
            return;
        }
        showProgress();
        UserCategoriesInteractor delegator = (UserCategoriesInteractor)new UserCategoriesInteractorImpl();
        ((UserCategoriesInteractorImpl)delegator).init(null);
        delegator.assignToCategory(binder, category, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                hideProgress();
                if (mView != null) {
                    mView.updateCategory(category);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
            }
        });
    }

    /**
     * Subscribes to member changes and, on each delivery, splits the members by login type: type
     * 100 goes to the bot list and all others to the user list. Both lists are shown with the
     * current write flag. Unlike refreshMembers, this does not check whether the current user is
     * still a member.
     */
    void observeMembers() {
        if (interactor != null) {
            interactor.subscribeMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    List<BinderMember> userMembers = new ArrayList<>();
                    List<BinderMember> botsMembers = new ArrayList<>();
                    if (members != null && members.size() > 0) {
                        for (BinderMember member : members) {
                            if(member.getLoginType() == 100) {
                                botsMembers.add(member);
                            } else {
                                userMembers.add(member);
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showMemberList(userMembers, interactor.canWrite());
                        mView.showBotsList(botsMembers, interactor.canWrite());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeMembers(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Rebuilds the user and bot lists from the interactor's cached binder, then sends the view
     * back to the timeline if the current user is no longer among the members. For example, after
     * the user is removed, no member has isMyself true, so containMe stays false and
     * navigateToTimeLine runs. A null member list shows two empty lists and skips the check, so no
     * navigation happens.
     */
    void refreshMembers() {

        if (interactor == null)
            return;

        List<BinderMember> members = interactor.getBinder().getMembers(false);
        List<BinderMember> userMembers = new ArrayList<>();
        List<BinderMember> botsMembers = new ArrayList<>();
        if (members != null && members.size() > 0) {
            for (BinderMember member : members) {
                if(member.getLoginType() == 100) {
                    botsMembers.add(member);
                } else {
                    userMembers.add(member);
                }
            }
        }
        if (mView != null) {
            mView.showMemberList(userMembers, interactor.canWrite());
            mView.showBotsList(botsMembers, interactor.canWrite());
        }
        if (members == null) {
            return;
        }
        boolean containMe = false;
        for (BinderMember m : members) {
            if (m.isMyself()) {
                containMe = true;
                break;
            }
        }
        if (!containMe) {
            if (mView != null) {
                mView.navigateToTimeLine();
            }
        }
    }

    /**
     * initialize obtains its interactor here, so a subclass in this package can supply a different
     * implementation.
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinderVO userBinder) {
        // With no value object the interactor stays null, so a later onViewCreate throws.
        if (userBinder == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }

        this.binder.setId(userBinder.getItemId());
        this.binder.setObjectId(userBinder.getObjectId());

        interactor = createInteractor();
        interactor.init(new BinderLoadCallback(this));

        // Registration lets onSubscribeEvent receive delete, rename, cover and category events
        // until cleanup unregisters.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(BinderSettingsView view) {
        mView = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // binderObject is built before the load starts because BinderLoadCallback and the
        // privilege lookup read it.
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        interactor.load(binder, null);

        if (binder != null) {
            // Privileges come from the owner org's capability map when the owner has a non-empty
            // org id; otherwise the defaults apply at once.
            if (binder.getOwner() != null && !StringUtils.isEmpty(binder.getOwner().getOrgId())) {
                OwnerCapFetcher.fetchOwnerCap(binder.getOwner().getOrgId(), new Interactor.Callback<Map>() {
                    @Override
                    public void onCompleted(Map groups) {

                        // Each role's set is replaced only when its key is present, so keys
                        // missing from the map leave that role's field as it was.
                        if (groups != null) {
                            if (groups.containsKey("board_owner_privileges")) {
                                ownerPrivileges = (BinderMemberPrivileges) groups.get("board_owner_privileges");
                            }
                            if (groups.containsKey("board_editor_privileges")) {
                                editorPrivileges = (BinderMemberPrivileges) groups.get("board_editor_privileges");
                            }
                            if (groups.containsKey("board_viewer_privileges")) {
                                viewerPrivileges = (BinderMemberPrivileges) groups.get("board_viewer_privileges");
                            }
                            if(mView != null) {
                                mView.showBinderMemberPrivileges();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, message);
                        // A failed fetch falls back to the defaults, which also notifies the view.
                        initPrivileges();
                    }
                });
            } else {
                initPrivileges();
            }
        }
    }

    @Override
    public void cleanup() {
        // Clearing the view first makes pending callbacks skip their UI work, and unregistering
        // stops bus events from reaching this presenter.
        this.mView = null;

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean isBinderOwner() {
        // Before onViewCreate the binder's own owner flag answers; afterwards the answer is
        // whether binderObject's owner is the current user.
        return this.binderObject == null ? this.binder.isOwner() : this.binderObject.getOwner() != null && this.binderObject.getOwner().isMyself();
    }

    @Override
    public BinderObject getBinder() {
        return this.binderObject;
    }

    @Override
    public void setOwnerDelegateEnabled(boolean enabled) {
        if(interactor != null){
            interactor.setOwnerDelegateEnabled(enabled, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "setOwnerDelegateEnabled: success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setOwnerDelegateEnabled: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public boolean hasOwnerDelegate() {
        // Delegate state counts only for binders that are not conversations, and is false before
        // onViewCreate.
        return binderObject != null && !binderObject.isConversation() && ownerDelegate;
    }

    @Override
    public boolean hasMemberApprove() {
        return binderObject != null && !binderObject.isConversation() && binderObject.isMemberApproveEnabled();
    }

    @Override
    public boolean isTeamBinder() {
        return false;
    }

    @Override
    public boolean hasLeave() {
        // Leaving is offered unless the current user appears in the member list as a team member;
        // with no interactor or loaded binder it is not offered.
        if(interactor == null) {
            return false;
        }

        BinderObject binder = interactor.getBinder();
        if(binder == null) {
            return false;
        }

        boolean bRet = true;
        List<BinderMember> memberList = binder.getMembers();
        for(BinderMember member : memberList) {
            if(member.isTeam() && member.isMyself()) {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    @Override
    public void onBinderEmail() {
        if (mView != null) {
            if (interactor != null) {
                String email = interactor.getBinderEmail();
                mView.showBinderEmail(email);
            } else {
                throw new IllegalStateException("mInteractor must not be null");
            }
        } else {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public boolean canWrite() {
        return interactor.canWrite();
    }

    @Override
    public boolean hasBinderDescription() {
        return true;
    }

    @Override
    public String getTitle() {
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public String getDescription() {
        return interactor.getBinder().getDescription();
    }

    @Override
    public boolean isNotificationOff() {
        return binder.isNotificationOff();
    }

    @Override
    public boolean isConversation() {
        return binder.isConversation();
    }

    @Override
    public boolean isIndividualConversation() {
        // A conversation counts as individual only with exactly two members; three members makes
        // this false.
        return binder.isConversation() && binder.getMemberCount() == 2;
    }

    @Override
    public void updateDescription(String description) {
        if (interactor != null) {
            interactor.updateDescription(description, null);
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    @Override
    public void onDeleteBinder() {
        if (mView != null) {
            if(binderObject != null) {
                mView.showDeleteBinderConfirmation(binderObject);
            }
        } else {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void deleteBinder() {
        if (mView != null) {
            mView.showProgress();
            if (interactor != null) {
                interactor.deleteBinder(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.close();
                        }

                        ActionEvent ae = new ActionEvent(binder, ActionEvent.ACTION_DELETE_BINDER_SUCCESS);
                        BusProvider.getInstance().post(ae);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "Error when delete binder with error code: "
                                + errorCode + ", message: "
                                + message);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                });
            } else {
                throw new IllegalStateException("mInteractor must not be null");
            }
        } else {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public boolean isEmailVerified() {
        return true;
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void done() {
        if (mView != null) {
            mView.close();
        }
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        showProgress();
        new UserBindersInteractorImpl().mute(binder, off, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when setSendNotificationOff: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void reinvite(BinderMember member) {
        if (member == null) {
            return;
        }
        if (interactor != null) {
            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(Arrays.asList(new String[]{member.getEmail()}));
            interactor.inviteMembers(invitees, 200, null, false, null);
        }
    }

    @Override
    public void makeAsEditor(BinderMember member) {
        if (member == null) {
            return;
        }
        if (interactor != null) {
            interactor.changeMemberRole(member, 200, null);
        }
    }

    @Override
    public void makeAsViewer(BinderMember member) {
        if (member == null) {
            return;
        }
        if (interactor != null) {
            interactor.changeMemberRole(member, 100, null);
        }
    }

    @Override
    public void makeAsOwner(BinderMember member) {
        if (member == null) {
            return;
        }
        if (interactor != null) {
            interactor.setMemberAsOwner(member, null);
        }
    }

    @Override
    public void makeAsDelegate(BinderMember member, boolean use) {
        if (member == null) {
            Log.w(TAG, "makeAsDelegate(), <member> cannot be null!");
            return;
        }
        if (interactor != null) {
            interactor.setMemberAsDelegate(member, use, null);
        }
    }

    @Override
    public void invite(InviteesVO invitees, boolean sendNotification) {
        if (interactor != null) {
            interactor.inviteMembers(invitees, 200, null, false, sendNotification, new InviteCallback(this));
        }
    }

    @Override
    public void removeMember(BinderMember member) {
        if (member == null) {
            return;
        }
        if (interactor != null) {
            // RemoveMemberCallback handles the result and may show a pending tip.
            interactor.removeMember(member, new RemoveMemberCallback(this));
        }
    }

    @Subscribe
    @SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn")
    public void onSubscribeEvent(ActionEvent ae) {
        // Handles bus events by id; any id not listed falls through the switch with no effect.
        int actionID = ae.getId();
        switch (actionID) {
            case ActionEvent.ACTION_ON_BINDER_DELETED:
                // The source is a list of deleted binders, and the view closes when any of them
                // has this binder's id.
                List<UserBinder> binders = (List<UserBinder>)ae.getSource();
                if(binders == null || binders.isEmpty()) {
                    break;
                }
                boolean bFound = false;
                for(int i = 0; i < binders.size(); i++) {
                    UserBinder binderTmp = binders.get(i);
                    if(binderTmp.getBinderId().equals(binder.getBinderId())) {
                        bFound = true;
                        break;
                    }
                }

                if(bFound && mView != null) {
                    mView.close();
                }
                break;
            // Both events carry a binder as source and a new name or cover as tag. Events for
            // other binders are ignored.
            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS:
                UserBinder userBinder = (UserBinder) ae.getSource();
                if (userBinder != null && binder != null && BinderUtil.isSameUserBinder(userBinder, binder)) {
                    String name = (String) ae.getTag();
                    if (mView != null) {
                        mView.setBinderName(name);
                    }
                }
                break;
            case ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS:
                UserBinder editUserBinder = (UserBinder) ae.getSource();
                if (editUserBinder != null && binder != null && BinderUtil.isSameUserBinder(editUserBinder, binder)) {
                    String cover = (String) ae.getTag();
                    if (mView != null) {
                        mView.setBinderCover(cover);
                    }
                }
                break;
            case ActionEvent.ACTION_CATEGORY_SELECTED:
                // Records the chosen category and assigns it to the binder immediately.
                category = (UserCategory)ae.getSource();
                categorySelected = true;
                assignCategory();
                break;
        }
    }
    
    @Override
    public void duplicateBinder(String name) {
        if (interactor != null) {
            // On success the view is told and then closed; errors are only logged.
            interactor.duplicateBinder(name, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    Log.d(TAG, "duplicateBinder onCompleted");

                    if (mView != null) {
                        mView.onDuplicateBinderSuccess();
                        mView.close();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    @Override
    public boolean handleClickOnProfile(BinderMember member) {
        return false;
    }

    @Override
    public boolean hasSDKUserProfileCallback() {
        return false;
    }

    @Override
    public void checkExistBots() {
        // Reports only absence: the view hears false when the fetch fails or returns an empty or
        // null list, and hears nothing when bots exist.
        MyProfileInteractorImpl.getInstance().fetchAllBots(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                List bots = (List) result;
                if ((bots == null || bots.size() == 0) && mView != null) {
                    mView.existBots(false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if(mView != null) {
                    mView.existBots(false);
                }
            }
        });
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if(binderObject != null){
            if(binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            } else if(binderObject.getAccessType() == 200){
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }
}

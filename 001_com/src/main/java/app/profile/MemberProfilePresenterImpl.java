/*
 * Drives a member's profile screen. initialize stores the user and creates an interactor.
 * onViewCreate attaches the view, shows the profile and starts the account lookup and the shared
 * binder fetch. The action methods start chats, meetings, calls or contact removal. Methods that
 * use the interactor throw IllegalStateException when it is null, so initialize has to come first
 * and those methods cannot run after cleanup. Results arrive in callbacks, possibly after
 * onViewDestroy has detached the view, so each callback checks view before touching it. Calls and
 * meetings go through the LiveMeetManager singleton, and a started session is handed to the audio
 * or PBX call manager.
 */
package app.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.profile.MemberProfilePresenter;
import com.belrazo.binder.ui.profile.MemberProfileView;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import call.CallSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MemberProfilePresenterImpl implements MemberProfilePresenter {

    private static final String TAG = "e";

    /**
     * Created in initialize, then released and nulled in cleanup.
     */
    private MemberProfileInteractor interactor;

    /**
     * Set in onViewCreate and cleared in onViewDestroy; null means there is no screen to update.
     */
    private MemberProfileView view;

    /**
     * The member shown, set by initialize; the actions read its email, user id, units and org from
     * here.
     */
    private UserObject userObject;

    private void checkAccountType() {
        if (interactor != null) {
            Log.i(TAG, "checkAccountType()");
            // The result goes only to the view, so a view that has already been detached drops it.
            interactor.lookupEmailStatus(new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer accountStatus) {
                    if (view == null) {
                        return;
                    }
                    // 300 marks a registered account
                    view.onLookupEmailSuccess(accountStatus == 300);
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", code, message);
                    if (view == null) {
                        return;
                    }
                    view.onLookupEmailFailed(code);
                }
            });
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    private void loadSharedBinders() {
        if (interactor != null) {
            // On failure the view receives null instead of a list, so it has to handle both.
            interactor.fetchSharedBinders(new Interactor.Callback<List>() {
                @Override
                public void onCompleted(List binderObjects) {
                    Log.i(TAG, "onCompleted()");
                    if (view == null) {
                        return;
                    }
                    view.showSharedBinders(binderObjects);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view == null) {
                        return;
                    }
                    view.showSharedBinders(null);
                }
            });
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    private void updateUnits() {
        // Units are joined with a comma and a space; for example, Sales and East become "Sales,
        // East".
        if (userObject != null && view != null) {
            view.showUnits(StringUtils.join(userObject.getUnits(), ", "));
        }
    }

    @Override
    public void initialize(UserObject user) {
        userObject = user;
        interactor = new MemberProfileInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), userObject);
    }

    @Override
    public void onViewCreate(MemberProfileView memberProfileView) {
        view = memberProfileView;
        // view is assigned before showMemberProfile and the two requests, since their callbacks
        // report through this field.
        view.showMemberProfile(userObject);
        checkAccountType();
        loadSharedBinders();
        updateUnits();
    }

    @Override
    public void onViewDestroy() {
        // Callbacks still pending after this find view null and return without effect.
        view = null;
    }

    @Override
    public void cleanup() {
        // A second call finds interactor null and does nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void startChat() {
        // Builds the invitees from the email, or from the user id when the email is empty. If both
        // are empty, the invitee object carries neither.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            InviteesVO vo = new InviteesVO();
            List<String> emails = new ArrayList<>();
            // Add to the list only if email is not empty
            String email = userObject.getEmail();
            if (!com.belrazo.binder.ui.util.StringUtils.isEmpty(email)) {
                emails.add(email);
                vo.setEmails(emails);
            }
            // Fall back to the user id when there is no email.
            String userId = userObject.getUserId();
            if (emails.isEmpty() && !com.belrazo.binder.ui.util.StringUtils.isEmpty(userId)) {
                List<String> userIdList = new ArrayList<>();
                userIdList.add(userId);
                vo.setUserIds(userIdList);
            }

            if (view != null) {
                view.navigateToChat(vo, userObject);
                // The chat opens on its own screen, so the progress shown above ends here.
                view.hideProgress();
            }
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    @Override
    public void startMeet(boolean isAudioOnly) {
        // Example: isAudioOnly true with VOIP available places a one-to-one audio call;
        // isAudioOnly true without VOIP, or false, starts a full meeting and invites the member.
        if (userObject == null) {
            Log.w(TAG, "startMeet: mUserObject is null!");
            return;
        }

        if (isAudioOnly && MXUIFeatureConfig.hasVOIP()) {
            if (view != null) {
                view.showAudioCallProgress();
            }
            // The session is stored on the audio call manager before the view moves to the call
            // screen.
            LiveMeetManager.getInst().startAudioCall(null, new UserImpl(userObject), null, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    if (view != null) {
                        view.navigateToCall(userObject);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showCallFailedAlert();
                        view.hideProgress();
                    }
                }
            });

        } else {
            if (view != null) {
                view.showStartMeetProgress();
            }
            // The meeting title is built from the current user's name, not from the member's.
            String title = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            LiveMeetManager.getInst().startMeet(title, null, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String sessionKey) {
                    InviteesVO invitees = new InviteesVO();
                    List<String> emails = new ArrayList<>();
                    // An empty email is left out, so that the user id below stands in for it.
                    if (!StringUtils.isEmpty(userObject.getEmail())) {
                        emails.add(userObject.getEmail());
                    }
                    // The email list is set even when it is empty, and in that case a user id list
                    // holding the member's id is added as well.
                    invitees.setEmails(emails);
                    if (emails.isEmpty()) {
                        List<String> userIds = new ArrayList<>();
                        userIds.add(userObject.getUserId());
                        invitees.setUserIds(userIds);
                    }

                    // The invite is sent without callbacks, so the view moves to the meeting
                    // without waiting for it.
                    LiveMeetManager.getInst().invite(invitees, null, null);
                    if (view != null) {
                        view.navigateToMeet();
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    // A failed start only clears the progress; no alert is shown, unlike the call
                    // paths.
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

        }
    }

    @Override
    public void startPBXCall(UserObject callee, String number) {
        if (view != null) {
            view.showProgress();
        }
        // A null callee is passed on as null.
        LiveMeetManager.getInst().startPBXCall(callee == null ? null : new UserImpl(callee), number, new ApiCallback<CallSession>() {

            @Override
            public void onCompleted(CallSession callSession) {
                // The PBX session is stored on the PBX call manager before the view opens the call
                // screen.
                PBXCallManager.getInstance().setCallSession(callSession);
                if (view != null) {
                    view.navigateToPBXCall(userObject, number);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showCallFailedAlert();
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void removeContact() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.removeContact(new Interactor.Callback<UserObject>() {
                @Override
                public void onCompleted(UserObject userObject) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onRemoveSuccess();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // A failure clears the progress and otherwise leaves the view unchanged.
                    Log.i(TAG, "onError(), errorCode={}, message={}", code, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    @Override
    public boolean canShowExt(UserObject userObject) {
        // Returns true only when the current user belongs to an org and the given user's org id
        // differs from the current user's org id.
        if (MyProfileInteractorImpl.getInstance().isOrgMember() == false) {
            return false;
        }

        String orgId = userObject.getOrgId();
        // Example: two users both in org A gives false; a member in org B seen by an org A user
        // gives true.
        if (orgId.equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
            return false;
        }

        return true;
    }

}

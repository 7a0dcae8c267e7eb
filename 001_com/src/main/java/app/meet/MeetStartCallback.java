/*
 * Handles the outcome of a meet start requested by MeetJoinPresenterImpl.startMeet. On success it
 * invites the chosen contacts and, when a title was given, queries the new meet and renames it. It
 * then moves the view to the meet at once, without waiting for either request. On failure it
 * either hands the invitees to the presenter's personal-room fallback or shows an alert.
 */
package app.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.ContactItem;

class MeetStartCallback implements LiveMeetManager.OnMeetStartCallback {
    final MeetJoinPresenterImpl presenter;
    /**
     * The ContactItem list from startMeet. It may be null or empty.
     */
    final List invitees;
    /**
     * startMeet passes its topic here, so this holds the topic rather than the meet title.
     */
    final String meetTitle;
    final boolean recordOn;
    /**
     * Used only to choose the 409 fallback.
     */
    final boolean videoOn;

    MeetStartCallback(MeetJoinPresenterImpl presenterParam, List inviteesParam, String meetTitleParam, boolean recordOnParam, boolean videoOnParam) {
        presenter = presenterParam;
        invitees = inviteesParam;
        meetTitle = meetTitleParam;
        recordOn = recordOnParam;
        videoOn = videoOnParam;
    }
    @Override
    public void onMeetStarted(String meetId) {
        // With invitees, the invite callback hides the progress on success or failure. Without
        // invitees, the progress is hidden at once.
        if (invitees != null && invitees.size() > 0) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            List<String> uniqueIds = new ArrayList<>();
            // Same sorting as joinPersonalRoomAndInvite: a team item adds its team id, and any
            // other item is filed under the first non-empty of email, user id and unique id. For
            // example, email "" with id "u3" files "u3" as a user id.
            for (Object o : invitees) {
                ContactItem item = (ContactItem) o;
                if (item == null) continue;
                Object object = item.getItem();
                if (object instanceof UserTeam) {
                    teamIds.add(((UserTeam) object).getTeamId());
                    continue;
                }
                if (object instanceof BinderMember) {
                    BinderMember binderMember = (BinderMember) object;
                    if (binderMember.isTeam()) {
                        UserTeam team = binderMember.getTeam();
                        if (team != null) {
                            teamIds.add(team.getTeamId());
                        }
                        continue;
                    }
                }
                String email = item.getEmail();
                String id = item.getId();
                String uniqueId = item.getUniqueId();
                if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(id)) {
                    userIds.add(id);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueIds.add(uniqueId);
                }
            }
            InviteesVO inviteesVO = new InviteesVO();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);
            inviteesVO.setUniqueIds(uniqueIds);
            LiveMeetManager.getInst().invite(inviteesVO, null, new ApiCallback<Void>() {
                public void onInvited(Void result) {
                    if (presenter.view != null) {
                        presenter.view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (presenter.view != null) {
                        presenter.view.hideProgress();
                    }
                    Log.e(MeetJoinPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                    UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                }

                @Override
                public void onCompleted(Void result) {
                    onInvited(result);
                }
            });
        } else {
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }

        // The rename needs the meet object, so the meet is first queried by id and then updated
        // with the title and the recording flag. Errors at either step are only logged.
        if (!TextUtils.isEmpty(meetTitle)) {
            new UserBindersInteractorImpl().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
                public void onBinderQueried(UserBinder meet) {
                    // meetInteractor is null after the presenter's cleanup, which turns a late
                    // rename into a no-op.
                    if (presenter.meetInteractor != null && !TextUtils.isEmpty(meetTitle)) {
                        presenter.meetInteractor.updateMeet(meet, meetTitle, 0L, 0L, null, recordOn, null, new Interactor.Callback<UserBinder>() {
                            public void onMeetUpdated(UserBinder result) {
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(MeetJoinPresenterImpl.TAG, "onError updateMeet: errorCode = {}, message = {}", errorCode, message);
                            }

                            @Override
                            public void onCompleted(UserBinder result) {
                                onMeetUpdated(result);
                            }
                        });
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(MeetJoinPresenterImpl.TAG, "onError queryMeet: errorCode = {}, message = {}", errorCode, message);
                }

                @Override
                public void onCompleted(UserBinder object) {
                    onBinderQueried(object);
                }
            });
        }

        // This runs right after the requests are sent, so the screen may close before the invites
        // or rename complete.
        if (presenter.view != null) {
            presenter.view.navigateToMeet();
            presenter.view.onClose();
        }
    }

    @Override
    public void onMeetStartFailed(int errorCode, String message) {
        // Code 409 on a video start joins the personal room and invites there instead. Any other
        // failure dismisses the HUD and, with a view attached, shows an alert.
        if (errorCode == 409 && videoOn) {
            presenter.joinPersonalRoomAndInvite(invitees);
        } else {
            MXProgressHUD.dismiss();
            if (presenter.view != null) {
                presenter.view.showAlert();
                presenter.view.hideProgress();
            }
        }
    }

}

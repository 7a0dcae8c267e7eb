/*
 * Connects a participant-list view to the live meeting. `onViewCreate` fills the list from
 * `LiveMeetManager`, records the host and own rosters, then starts watching waiting-room users
 * through a fresh `BinderInteractorImpl`. `initialize` registers with `MeetEventBus` so roster and
 * audio events reach the view, and `cleanup` unregisters and releases the interactor. Actions such
 * as mute, invite, approve and expel call `LiveMeetManager` or the voip provider and report
 * results through async callbacks. Every callback checks the `view` field for null, since
 * `onViewDestroy` can clear it before a result arrives.
 */
package app.meet.participant;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenter;
import com.belrazo.binder.ui.meet.participant.ParticipantView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParticipantPresenterImpl implements ParticipantPresenter {

    private static final String TAG = "b";
    private ParticipantView view;
    
    /**
     * Both are set only in `onViewCreate` and stay null when no participant is host or myself,
     * which makes `sameUserWithHost` return early.
     */
    private SessionRoster myRoster = null;
    private SessionRoster hostRoster = null;

    /**
     * Created by `observeRoomUsers` and nulled in `cleanup`; `onDenied` and `onApproved` do
     * nothing while it is null.
     */
    private BinderInteractorImpl interactor;

    /**
     * Builds a new interactor on each call, so calling `onViewCreate` again re-subscribes rather
     * than adding a second listener.
     */
    private void observeRoomUsers() {
        if (interactor != null) {
            // Releases the previous interactor first so its callbacks no longer reach the view
            // alongside the new one's.
            interactor.cleanup();
        }
        interactor = new BinderInteractorImpl(LiveMeetManager.getInst().getBinderObject());
        // These callbacks deliver incremental changes, while `subscribeRoomUsers` below delivers
        // the full starting list.
        interactor.setOnRoomUserCallback(new BinderInteractor.OnRoomUserCallback() {
            public void onRoomUsersCreated(List users) {
                if (view != null) {
                    view.onRoomUsersCreated(users);
                }
            }

            public void onRoomUsersUpdated(List users) {
                if (view != null) {
                    view.onRoomUsersUpdate(users);
                }
            }

            public void onRoomUsersDeleted(List users) {
                if (view != null) {
                    view.onRoomUsersDeleted(users);
                }
            }
        });
        interactor.subscribeRoomUsers(new Interactor.Callback<List>() {
            @Override
            public void onCompleted(List roomUsers) {
                // Completion is routed to `onSuccess`, which ignores a null list and leaves the
                // view's current items unchanged.
                onSuccess(roomUsers);
            }

            public void onSuccess(List roomUsers) {
                if (view != null && roomUsers != null) {
                    view.setRoomUsers(roomUsers);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged; the view gets no notice and keeps whatever room users it
                // already shows.
                Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void initialize(Void aVoid) {
        // The `@Subscribe` methods below receive Otto events only after this registration and
        // until `cleanup` unregisters.
        MeetEventBus.register(this);
    }

    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;
        // Each participant is cast to `SessionRoster` below, so `LiveMeetManager` must return only
        // `SessionRoster` instances or a `ClassCastException` follows.
        List<Participant> rosters = LiveMeetManager.getInst().getAllParticipants();
        view.setListItems(rosters);

        // If several participants report host or myself, the last one in list order is kept.
        for (Participant p : rosters) {
            SessionRoster curRoster = (SessionRoster) p;
            if (curRoster.isHost()) {
                hostRoster = curRoster;
            }
            if (p.isMyself()) {
                myRoster = (SessionRoster) p;
            }
        }
        // Runs after the list is set so room-user updates follow the initial roster on the view.
        observeRoomUsers();
    }

    @Override
    public void onViewDestroy() {
        // Only the view is dropped; the interactor and bus registration stay until `cleanup`.
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        // Types 1025, 1027 and 1026 go to the enter, left and updated view calls, both 1028 and
        // 1034 trigger `onPresenterChanged`, and any other type is ignored.
        switch (event.getType()) {
            case 1025:
                if (view != null) {
                    view.onUserRosterEnter(event.roster);
                }
                break;
            case 1027:
                if (view != null) {
                    view.onUserRosterLeft(event.roster);
                }
                break;
            case 1026:
                if (view != null) {
                    view.onUserRosterUpdated(event.roster);
                }
                break;
            case 1028:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            case 1034:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.PayloadEvent event) {
        // Only type 1797 is handled; its payload is cast to `List`, so any other payload type
        // throws here.
        switch (event.getType()) {
            case 1797:
                if (view != null) {
                    view.notifyAudioQualityUpdated((List) event.getPayload());
                }
                break;
        }
    }

    @Override
    public void mute(final SessionRoster roster) {
        // With no meeting in progress the call returns silently, without showing progress.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }

        // `mutePeers` takes a list, so the single roster is wrapped; the list is unused on the
        // self branch.
        List<Participant> list = new ArrayList<>();
        list.add(roster);
        if (view != null) {
            view.showProgress();
        }
        // The own roster is muted through the voip provider and others through `mutePeers`; only a
        // failed peer mute shows an alert, while a failed self mute just hides progress.
        if (roster.isMyself()) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().mutePeers(list, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                        view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void muteMyself() {
        // No progress or callback here; the request is skipped when no voip provider exists.
        Log.i(TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    @Override
    public void unmuteMyself() {
        if (view != null) {
            view.showProgress();
        }
        // The provider must be an `AudioProviderImpl` for this cast to succeed; when it is null,
        // progress is hidden at once so the spinner does not remain.
        AudioProviderImpl apiHelper = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        if (apiHelper == null) {
            if (view != null) {
                view.hideProgress();
            }
            return;
        }
        apiHelper.unmuteSelf(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unmute(final SessionRoster roster) {
        // Unlike `mute`, every roster, including the own one, goes through `unmutePeers`, and
        // failure hides progress without an alert.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }

        List<Participant> list = new ArrayList<>();
        list.add(roster);
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().unmutePeers(list, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void setHostTo(SessionRoster roster) {
        // Passes straight through to `LiveMeetManager`; this method shows no progress or result.
        LiveMeetManager.getInst().setHostTo(roster);
    }

    @Override
    public void setPresenterTo(SessionRoster roster) {
        LiveMeetManager.getInst().setPresenterTo(roster);
    }

    @Override
    public void reInvite(SessionRoster roster) {
        // A null roster is logged and ignored rather than sent as an empty invite.
        if (roster == null) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }
        
        String email = roster.getEmail();
        String userId = roster.getParticipantId();
        String identifyId = roster.getIdentifyId();
        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        List<String> teamIds = new ArrayList<String>();
        List<String> identifyIds = new ArrayList<String>();
        
        // An individual is re-invited by exactly one id, in the priority email, then identifyId,
        // then userId. For example, an empty email, identifyId "x" and userId "y" give identifyIds
        // = ["x"]. A team roster uses only its team id.
        if (!roster.isTeamRoster()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(identifyId)) {
                identifyIds.add(identifyId);
            } else if (!StringUtils.isEmpty(userId)) {
                userIds.add(userId);
            }
        } else {
            UserTeam team = roster.getTeam();
            if (team != null && !StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        }
        
        // When no usable id was found, all four lists are empty and nothing is sent.
        if (emails.size() <= 0 && userIds.size() <= 0 && teamIds.size() <= 0 && identifyIds.size() <= 0) {
            Log.w(TAG, "reInvite(), invalid parameters!");
            return;
        }
        
        // The argument order is emails, userIds, identifyIds, teamIds, which differs from the
        // order in which the lists were declared above.
        LiveMeetManager.getInst().invite(emails, userIds, identifyIds, teamIds, null, null, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            public void onSuccess(Void result) {
                if (view != null) {
                    view.showInviteSuccess();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // Failures other than the one handled below are only logged, so the view gets no
                // message for them.
                Log.e(TAG, "invite(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                // 429 is treated as success as well
                if (view != null && error.getErrorCode() == 429) {
                    view.showInviteSuccess();
                }
            }
        });
    }

    @Override
    public void reclaimHost() {
        LiveMeetManager.getInst().reclaimHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                }
            }
        });
    }

    @Override
    public void muteAll() {
        // Needs both a known own roster and a meeting in progress; otherwise it does nothing. No
        // progress is shown, and the outcome appears as a toast or an alert.
        if (LiveMeetManager.getInst().getMyRoster() == null) {
            return;
        }

        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }

        LiveMeetManager.getInst().muteAll(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                if (view != null) {
                    view.showToastMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.showAlert(R.string.Failed_to_Mute);
                }
            }

        });
    }

    @Override
    public void leaveVoip() {
        // Progress is hidden on both success and failure, and no error is displayed.
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().leaveAudio(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void sameUserWithHost() {
        // Uses the host roster captured in `onViewCreate`; roster events handled here do not
        // refresh it.
        sameUserWithHost(hostRoster);
    }

    @Override
    public void sameUserWithHost(SessionRoster hostRoster) {
        if (hostRoster == null || myRoster == null) return;

        if (hostRoster.isMyself()) {
            if (view != null) {
                view.updateFooterView(false);
            }
        } else {
            LiveMeetManager.getInst().IsSameUser(hostRoster, myRoster, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    if (view != null) {
                        view.updateFooterView(true);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.updateFooterView(false);
                    }
                }
            });
        }
    }

    @Override
    public void onDenied(SessionRoster roster) {
        // The denial is sent without progress, and its result is not reported to the view.
        if (interactor != null) {
            interactor.setRoomUserStatus(roster, Constants.WaitingStatus.denied, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void onApproved(SessionRoster roster) {
        // Progress is hidden on either outcome of the status update.
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.setRoomUserStatus(roster, Constants.WaitingStatus.approved, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

    }

    // remove the invitee from a meet room
    @Override
    public void onRemoveParticipant(SessionRoster roster) {
        // The outcome of the expel request is only logged, and the view is not updated here.
        LiveMeetManager.getInst().expelUser(roster, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "onRemoveParticipant sucess");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode, message);
            }
        });
    }
}

/*
 * Presenter for the floating meet indicator. It subscribes to MeetEventBus between initialize and
 * cleanup, and pushes meet state from LiveMeetManager into its view while a view is attached.
 * Event type codes decide the action: refresh the whole view, update the chat badge or recording
 * state, join or leave video, or end the meet. updateBriefView shows the peer's avatar in a
 * two-person meet, and otherwise the meet id, the sharing status and the shared page, then
 * refreshes the badge, audio, recording and video state.
 */
package app.meet.floating;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.floating.MeetFloatingPresenter;
import com.belrazo.binder.ui.meet.floating.MeetFloatingView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FloatingMeetPresenter implements MeetFloatingPresenter {
    private final static String logTag = "a";
    /**
     * Null before onViewCreate and after onViewDestroy; event handlers check it before touching
     * the view.
     */
    private MeetFloatingView view;

    @Override
    public void initialize(Void unused) {
        // Must be paired with cleanup, or the bus keeps delivering events to this presenter.
        MeetEventBus.register(this);
    }

    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView view) {
        this.view = view;
        // Fills the new view right away instead of waiting for the next event.
        updateBriefView();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.ObjectEvent event) {
        switch (event.getType()) {
            // 2058 only refreshes the unread chat count.
            case 2058:
                if (view != null) {
                    view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.EmptyEvent event) {
        switch (event.getType()) {
            case 1281:
                if (view != null) {
                    // The payload of a 1281 event must be a RecordingStatus, or the cast throws.
                    view.setRecordingState((MxSession.RecordingStatus) event.getPayload());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.QuadEvent event) {
        switch (event.getType()) {
            // Each of these codes triggers a full refresh of the view.
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        switch (event.getType()) {
            case 1030:
                // 1030 joins video even when no view is attached; success needs no action and
                // failure is only logged.
                LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(logTag, "joinVideo(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    }
                });
                break;
            case 1033:
                updateBriefView();
                break;
            case 1031:
                // 1031 leaves video, again whether or not a view is attached.
                LiveMeetManager.getInst().leaveVideo();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MeetEventBus.SingleEvent event) {
        switch (event.getType()) {
            case 257:
                if (view != null) {
                    // 257 tells the view that the meet has ended.
                    view.onMeetEnd();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads meet state from LiveMeetManager each time instead of caching it, so any event can
     * safely call it.
     */
    private void updateBriefView() {
        LiveMeetManager.getInst();
        // Without a running meet, or without a view, nothing is updated.
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(logTag, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (view == null) {
            Log.w(logTag, "updateBriefView(), <mView> cannot be null!");
            return;
        }
        List<Participant> partList = LiveMeetManager.getInst().getAllParticipants();
        // Exactly two participants counts as a one-to-one meet; the first participant that is not
        // the local user is taken as the peer and cast to SessionRoster.
        if (partList != null && partList.size() == 2) {
            SessionRoster peerRoster = null;
            for (Participant part : partList) {
                Participant p = part;
                if (!p.isMyself()) {
                    peerRoster = (SessionRoster) p;
                    break;
                }
            }
            if (peerRoster != null) {
                view.showPeerAvatar(peerRoster);
            } else {
                // The meet id is passed only when the inviteParticipants flag is on; otherwise
                // null is passed.
                String id = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? LiveMeetManager.getInst().getMeetId() : null;
                view.showMeetId(id);
            }
        } else {
            // A null list or any other participant count takes this branch.
            String id = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ? LiveMeetManager.getInst().getMeetId() : null;
            view.showMeetId(id);
            // The presenter sees only a sharing message; others see the frame border and the
            // shared page.
            if (LiveMeetManager.getInst().isPresenter()) {
                if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                    if (view != null) {
                        view.showSharingMessage(R.string.screen_is_sharing);
                    }
                } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    if (view != null) {
                        view.showSharingMessage(R.string.page_is_sharing);
                    }
                }
            } else if (LiveMeetManager.getInst().isScreenSharingStarted() || LiveMeetManager.getInst().isFileSharingStarted()) {
                // isPresenter is false in this branch, so the border is drawn in its non-presenter
                // form.
                view.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                BinderPage page = LiveMeetManager.getInst().getSharingPage();
                view.showSharingPage(page);
            }
        }
        // These four updates run in both branches.
        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
        view.showAudioStatus(LiveMeetManager.getInst().getMyRoster());
        view.setRecordingState(LiveMeetManager.getInst().getRecordingStatus());
        view.showVideoView(LiveMeetManager.getInst().isVideoSessionJoined());
    }
}

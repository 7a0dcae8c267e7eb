/*
 * Drives a live meeting screen by turning view actions into calls on the LiveMeetManager
 * singleton, and turning bus events and async callbacks back into calls on LiveMeetView.
 * initialize() registers the presenter on MeetEventBus, the BusProvider bus and the greenrobot
 * default EventBus, and cleanup() unregisters it from all three. onViewCreate and onViewDestroy
 * attach and drop the view on their own schedule, so almost every handler and callback checks view
 * for null before using it. An optional CallSession, either a PBX MeetCallSession or an MX Audio
 * MeetCall, adds peer name and avatar display, call-state updates, hang-up and DTMF. Snap and copy
 * actions copy meet pages, files or screen captures into a chosen binder and folder through file
 * and folder interactors.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import call.CallSession;
import app.calls.CallManager;
import app.binder.share.ContactItem;
import app.media.MediaProcessTask;
import app.meet.call.MeetCall;
import app.meet.call.MeetCallSession;
import app.state.CallState;

/**
 * Uses Void as the model type, so initialize() receives no model data. It also serves page element
 * lists to PageElementsDataProvider callers through getPageElements.
 */
public class LiveMeetPresenterImpl implements LiveMeetPresenter<Void>, PageElementsDataProvider {
    private static final String TAG = "d";
    /**
     * Null before onViewCreate and after onViewDestroy, while bus subscriptions and pending SDK
     * callbacks can still fire, which is why nearly every use re-checks it.
     */
    private LiveMeetView view;
    /**
     * Set in initialize() and read only by roster event 1030, to skip the automatic video join
     * while the app is in the background.
     */
    private Foreground foreground;
    /**
     * Created in initialize() and bound to the meet binder only when the manager has one;
     * onSnapScreen builds its own FileImportInteractor instead of using this one.
     */
    private FileImportInteractor fileImportInteractor;
    // the call session from PBX or MX Audio call
    private final CallSession callSession;
    /**
     * Raw list that inviteToMeet appends each contact's non-empty unique id to; entries accumulate
     * across invites and nothing in this class clears them.
     */
    private List inviteeEmails = new ArrayList();
    /**
     * Written by the subscription callback in getPageElements and read when that method returns;
     * holds null until some subscription has delivered a value.
     */
    private AtomicReference pageElementsRef = new AtomicReference();

    /**
     * Mirrors speakerphone changes onto the view's speaker button, and is a no-op while no view is
     * attached. Audio event 1794 also calls it directly, to sync the button with the current
     * speaker state when audio joins.
     */
    private final MXAudioManager.SpeakerStateListener speakerStateListener = new MXAudioManager.SpeakerStateListener() {
        @Override
        public void onSpeakerStateUpdated(boolean enabled) {
            if (view != null) {
                view.setSpeakerButtonChecked(enabled);
            }
        }
    };

    /**
     * Builds a presenter for a meeting with no phone call attached. callSession stays null, so the
     * peer info, call state, hang-up and DTMF paths are skipped, and leaveMeet goes straight to
     * endMeetSession.
     */
    public LiveMeetPresenterImpl() {
        this(null);
    }

    /**
     * The session may be a MeetCallSession (PBX) or a MeetCall (MX Audio). Any other non-null
     * CallSession still makes leaveMeet hang up, but onViewCreate shows no peer info for it.
     */
    public LiveMeetPresenterImpl(CallSession session) {
        callSession = session;
    }

    /**
     * instanceof is false for null, so both type checks report false when no call is attached.
     */
    private boolean isPbxSession() {
        return callSession instanceof MeetCallSession;
    }

    private boolean isMxAudioSession() {
        return callSession instanceof MeetCall;
    }

    /**
     * Requires a PBX session, because it casts without checking, and a non-null view, because the
     * name is shown without a null check; onViewCreate meets both. A non-empty display name is
     * shown directly. An empty one shows no name and starts an online search that compares the
     * call's SIP user name with member phone numbers. The avatar is fetched asynchronously, and
     * both outcomes pass initials built from the display name.
     */
    private void showPbxPeerInfo() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }

        final Call call = ((MeetCallSession) callSession).getCall();
        if (call == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
            return;
        }

        final String peerName = call.getDisplayName();
        if (!StringUtils.isEmpty(peerName)) {
            view.showPeerName(peerName);
        } else {
            view.showPeerName(null);
            searchContactsOnline(call.getSipUserName());
        }

        // Both callbacks fill the avatar slot. On error only initials are passed, with a null
        // image path. The view is re-checked because the fetch can finish after onViewDestroy.
        call.fetchAvatar(new ApiCallback<String>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showPeerAvatar(null, UserNameUtil.getInitials(peerName, ""));
                }
            }

            @Override
            public void onCompleted(String imagePath) {
                if (view != null) {
                    view.showPeerAvatar(imagePath, UserNameUtil.getInitials(peerName, ""));
                }
            }
        });
    }

    /**
     * Shows the name and avatar of the other party of an MX Audio call, reading them through the
     * UserImpl cast, so getOtherUser must return that concrete type. As with the PBX variant, the
     * view must be non-null on entry. With no other user, name and avatar are both cleared
     * synchronously and nothing is fetched.
     */
    private void showMxAudioPeerInfo() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }

        User user = callSession.getOtherUser();
        if (user != null) {
            final UserObject userObject = ((UserImpl) user).getUserObject();
            final String name = userObject.getName();
            // An empty name is sent as null, so the view gets a single way of signalling that no
            // name is known.
            if (!StringUtils.isEmpty(name)) {
                view.showPeerName(name);
            } else {
                view.showPeerName(null);
            }

            // Initials come from the UserObject rather than from the name string, and are passed
            // on success and on failure alike.
            user.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showPeerAvatar(null, UserNameUtil.getInitials(userObject));
                    }
                }

                @Override
                public void onCompleted(String imagePath) {
                    if (view != null) {
                        view.showPeerAvatar(imagePath, UserNameUtil.getInitials(userObject));
                    }
                }
            });
        } else {
            view.showPeerName(null);
            view.showPeerAvatar(null, null);
        }
    }

    /**
     * Leaves or ends the current meet through LiveMeetManager and reports the outcome to the view
     * and to the optional end-meet listener from MXUICustomizer. The meet id is read before the
     * request, so the completion callback reports the id of the meet that was actually left.
     */
    private void endMeetSession() {
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }

                // On success the listener is told only when both a listener and a captured meet id
                // exist; a null id skips onMeetEnded.
                if (MXUICustomizer.getOnEndMeetListener() != null && meetId != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }

                // On failure the listener is told whether or not a meet id was captured, and the
                // view then gets onMeetLeftFailed with the same code and message.
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }

                if (view != null) {
                    view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    private void onVideoSessionJoined() {
    }

    private void onVideoSessionLeft() {
    }

    /**
     * Sorts each contact into one bucket: a non-empty email wins; otherwise the wrapped item
     * decides, with a UserObject giving its user id and a UserTeam its team id. Items of any other
     * type are dropped. For null input the VO is returned with no lists set, while an empty list
     * yields three empty lists. Example: a contact with an email, a UserObject with id u1 and a
     * UserTeam with id t1 produce one email, userIds [u1] and teamIds [t1].
     */
    private InviteesVO buildInvitees(List contacts) {
        InviteesVO invitees = new InviteesVO();
        if (contacts == null) {
            return invitees;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);

        // The raw list is cast element by element, so every entry must be a ContactItem or the
        // loop throws ClassCastException.
        for (ContactItem contact : (List<ContactItem>) contacts) {
            if (!StringUtils.isEmpty(contact.getEmail())) {
                emails.add(contact.getEmail());
            } else {
                Object object = contact.getItem();
                if (object instanceof UserObject) {
                    UserObject uo = (UserObject) object;
                    userIds.add(uo.getUserId());
                }
                if (object instanceof UserTeam) {
                    UserTeam userTeam = (UserTeam) object;
                    teamIds.add(userTeam.getTeamId());
                }
            }
        }

        return invitees;
    }

    /**
     * Copies every meet page and file into the given binder and folder, pages first and files
     * second, and calls leaveMeet only after both copies report success. It returns without action
     * when no meet is in progress or the manager gives no page list or binder. Entities that are
     * neither BinderPage nor BinderFile are skipped. If either copy reports an error, the chain
     * stops after logging, and leaveMeet is not called.
     */
    private void copyMeetPages(UserBinder userBinder, BinderFolder binderFolder) {

        List<EntityBase> meetPageList = null;
        BinderObject binder = null;
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            meetPageList = LiveMeetManager.getInst().getAllPages();
            binder = LiveMeetManager.getInst().getBinderObject();
        }
        if (meetPageList == null || binder == null) {
            return;
        }

        List<BinderPage> pages = new ArrayList<>();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : meetPageList) {
            if (entityBase instanceof BinderPage) {
                pages.add((BinderPage) entityBase);
            } else if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
            }
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        // The meet's own binder is the source for both copies; the destination binder and folder
        // are passed per call below.
        interactor.init(binder, null, null);
        interactor.copyPages(pages, userBinder, binderFolder, true, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void o) {
                // With no files to copy, the leave happens right after the pages are copied,
                // without an empty copyFiles request.
                if (files.isEmpty()) {
                    leaveMeet();
                    return;
                }
                // The file copy starts inside the page callback, so the two copies run strictly
                // one after the other. The two boolean flags match those of the page copy.
                interactor.copyFiles(files, userBinder, binderFolder, true, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> copied) {
                        leaveMeet();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "copyFiles errorCode = {}, message = {}", i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "copyPages errorCode = {}, message = {}", i, s);
            }
        });
    }

    /**
     * Handles a copy-page action. It goes on only when the arguments bundle exists, action_module
     * equals 1 and the manager has a meet binder; a missing action_module reads as 0 and is
     * ignored. The entity is rebuilt as a bare BinderPage that carries only the item id and object
     * id. The event source is the destination binder, and the optional folder comes from the
     * BinderFolderVO argument. The view gets showProgress before the copy, and then success or
     * failure followed by hideProgress.
     */
    private void onSnapPage(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args == null) {
            return;
        }
        if (args.getInt("action_module") != 1) {
            return;
        }

        BinderObject objectToReceiveFile = LiveMeetManager.getInst().getBinderObject();
        if (objectToReceiveFile == null) {
            return;
        }
        Object object = Parcels.unwrap(args.getParcelable("entity"));
        // An entity that is not a BinderPageVO, null included, is ignored without any feedback to
        // the view.
        if (object instanceof BinderPageVO) {
            BinderPage page = new BinderPage();
            BinderPageVO pageVO = (BinderPageVO) object;
            page.setId(pageVO.getItemId());
            page.setObjectId(pageVO.getObjectId());
            BinderFolder folderToReceiveFile = null;
            BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            // When no BinderFolderVO is present, null is passed as the folder argument to
            // copyPages.
            if (folderVO != null) {
                folderToReceiveFile = folderVO.toBinderFolder();
            }
            if (view != null) {
                view.showProgress();
            }
            UserBinder userBinder = (UserBinder) event.getSource();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(objectToReceiveFile, null, null);
            interactor.copyPages(Arrays.asList(page), userBinder, folderToReceiveFile, true, false, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onSnapSuccess();
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.onSnapFailed(errorCode, errorMessage);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Follows the same gating and progress flow as onSnapPage, but for a BinderFileVO. It uses the
     * four-argument copyFiles overload, and the copied file list passed to the success callback is
     * not read.
     */
    private void onSnapFile(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args == null) {
            return;
        }
        if (args.getInt("action_module") != 1) {
            return;
        }

        BinderObject objectToReceiveFile = LiveMeetManager.getInst().getBinderObject();
        if (objectToReceiveFile == null) {
            return;
        }
        Object object = Parcels.unwrap(args.getParcelable("entity"));
        if (object instanceof BinderFileVO) {
            BinderFile file = new BinderFile();
            BinderFileVO fileVO = (BinderFileVO) object;
            file.setId(fileVO.getItemId());
            file.setObjectId(fileVO.getObjectId());
            BinderFolder folderToReceiveFile = null;
            BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            if (folderVO != null) {
                folderToReceiveFile = folderVO.toBinderFolder();
            }
            if (view != null) {
                view.showProgress();
            }
            UserBinder userBinder = (UserBinder) event.getSource();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(objectToReceiveFile, null, null);
            interactor.copyFiles(Arrays.asList(file), userBinder, folderToReceiveFile, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> files) {
                    if (view != null) {
                        view.onSnapSuccess();
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.onSnapFailed(errorCode, errorMessage);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Uploads a saved screen capture as a new image file in the destination binder. Unlike the
     * page and file snaps, it neither needs a meet binder nor copies from one: it builds a
     * BinderObject keyed by the destination binder's id and imports the image there. The capture
     * path is passed both as the source and as the last path argument, with the thumbnail taken
     * from screen_bmp_thumb_path.
     */
    private void onSnapScreen(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args == null) {
            return;
        }
        if (args.getInt("action_module") != 1) {
            return;
        }

        // The event source must be the destination UserBinder; only its binder id is copied into
        // the new BinderObject used by the import.
        final UserBinder userBinder = (UserBinder) event.getSource();
        final BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());

        String screenImagePath = event.getArguments().getString("screen_bmp_path");
        String thumbnailImagePath = event.getArguments().getString("screen_bmp_thumb_path");
        BinderFolder selectedFolder = null;
        BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
        if (folderVO != null) {
            selectedFolder = folderVO.toBinderFolder();
        }

        if (view != null) {
            view.showProgress();
        }
        // Width and height are read from the capture file itself and passed as the first and
        // second values of the pair.
        Pair<Integer, Integer> imageSize = ImageUtil.getImageSize(screenImagePath);
        FileImportInteractor importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
        importInteractor.createImageFile(selectedFolder, screenImagePath, null, imageSize.first, imageSize.second, thumbnailImagePath, screenImagePath, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                if (view != null) {
                    view.onSnapSuccess();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.onSnapFailed(errorCode, errorMessage);
                    view.hideProgress();
                }
            }
        });
    }


    /**
     * Counts participants whose invite state is JOINED, considering only SessionRoster instances;
     * when includeHost is false, the host's roster is skipped. A null participant list gives 0.
     * Example: the host joined, two guests joined and one still waiting gives 3 with includeHost
     * true and 2 with false.
     */
    private int countJoinedParticipants(boolean includeHost) {
        int count = 0;
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof SessionRoster) {
                    SessionRoster roster = (SessionRoster) p;
                    if (!includeHost && roster.isHost()) {
                        continue;
                    }

                    SessionRoster.InviteState state = roster.getInvitedState();
                    if (state == SessionRoster.InviteState.JOINED) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the size of the call's meet session participant list whatever each invite state is,
     * and 0 when there is no call, no meet session or no list. Roster event 1025 uses it to judge
     * a waiting invitee.
     */
    private int countMeetParticipants() {
        MeetSession meetSession = callSession == null ? null : callSession.getMeetSession();
        return meetSession == null || meetSession.getParticipants() == null ? 0 : meetSession.getParticipants().size();
    }

    /**
     * Looks the number up on the server. The first member whose extension, phone or work phone
     * matches under PhoneNumberUtils.compare is added as a contact by user id, and the break stops
     * after that first match. Nothing is pushed to the view from here, so the peer name already
     * shown is left as it was. Null or empty text returns before any request.
     */
    private void searchContactsOnline(final String searchText) {
        if (StringUtils.isEmpty(searchText)) {
            return;
        }

        Log.i(TAG, "searchOnline(), search from server.");
        ContactsSearchApi.getInstance().searchOnline(searchText, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> candidates) {
                Log.i(TAG, "searchOnline(), completed.");
                if (candidates != null) {
                    for (BizGroupMember candidate : candidates) {
                        if (PhoneNumberUtils.compare(candidate.getExtPhoneNum(), searchText)
                                || PhoneNumberUtils.compare(candidate.getPhoneNum(), searchText)
                                || PhoneNumberUtils.compare(candidate.getWorkPhoneNum(), searchText)) {

                            CallManager.getInstance().addContactWithUserId(
                                    candidate.getUserId(), new ApiCallback<User>() {
                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}",
                                                    errorCode, errorMsg);
                                        }

                                        @Override
                                        public void onCompleted(User user) {
                                        }
                                    });
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Binds the view and brings it up to date. Peer info and the current call state are shown
     * first, only for MX Audio or PBX sessions. With a meet in progress it sets the meet id,
     * recording state, leave button, audio button, chat badge, link and sharing controls, and
     * shows or joins any active share. Without a meet in progress the view only gets onMeetLeft.
     */
    @Override
    public void onViewCreate(LiveMeetView view) {
        this.view = view;
        Log.i(TAG, "onViewCreate()");

        boolean callAudio = isMxAudioSession();
        boolean callPbx = isPbxSession();
        if (callAudio || callPbx) {
            if (callAudio) {
                showMxAudioPeerInfo();
            } else if (callPbx) {
                showPbxPeerInfo();
            }
            // The call state is read once here; later changes arrive through the onCallEvent
            // handlers.
            view.onCallStateChanged(callSession.getCallState());
        }

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            String meetId = LiveMeetManager.getInst().getMeetId();
            this.view.setMeetId(meetId);

            MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst().getRecordingStatus();
            this.view.setRecordingState(recordingStatus);
            this.view.setLeaveButton(isHost());
            SessionRoster roster = getMyself();
            this.view.setAudioButtonStatus(roster);
            // A badge failure is only printed, and the rest of the setup continues.
            try {
                this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatBadgeException e) {
                e.printStackTrace();
            }
            this.view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());

            this.view.setSharingButton(isSharingSupported());
            // The button starts unselected and is reselected only when this user presents a screen
            // share, or after a successful file share join, according to isPresenter.
            this.view.setSharingButtonSelected(false);
            // Screen share is checked before file share, so if both report started, only the
            // screen branch runs. A viewer with a screen share provider already present gets the
            // viewer shown at once. A viewer without a provider joins the share, but both join
            // callbacks are empty, so this path does not update the view.
            if (isScreenShareStarted()) {
                if (!isPresenter()) {
                    if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                        this.view.onScreenShareStarted();
                    } else {
                        LiveMeetManager.getInst().joinScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {

                            }

                            @Override
                            public void onFailed(SessionError error) {

                            }
                        });
                    }
                } else {
                    this.view.setSharingButtonSelected(true);
                }
            } else if (isFileShareStarted()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                // Reading LiveMeetPresenterImpl.this.view at callback time means a view destroyed
                // during the join is skipped rather than updated.
                LiveMeetManager.getInst().joinFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (LiveMeetPresenterImpl.this.view != null) {
                            LiveMeetPresenterImpl.this.view.onFileShareStarted();
                            LiveMeetPresenterImpl.this.view.setSharingButtonSelected(isPresenter());
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            }

            // The speaker button is synced only when this user is in the VoIP channel. The
            // listener is added whenever an audio manager exists, whatever that channel state is.
            MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
            if (mxAudioManager != null) {
                if (LiveMeetManager.getInst().getMyRoster() != null && LiveMeetManager.getInst().getMyRoster().isInVoipChannel()) {
                    this.view.setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
                }
                // This listener is removed on audio event 1795 and in onViewDestroy().
                mxAudioManager.addSpeakerStateListener(speakerStateListener);
            }
        } else {
            this.view.onMeetLeft();
        }
    }

    /**
     * The view reference and the speaker listener are dropped here. Bus subscriptions stay until
     * cleanup(), so every handler must keep tolerating a null view.
     */
    @Override
    public void onViewDestroy() {
        // The same listener instance that onViewCreate added is removed, so the pair balances when
        // both find an audio manager.
        Log.i(TAG, "onViewDestroy()");
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (mxAudioManager != null) {
            mxAudioManager.removeSpeakerStateListener(speakerStateListener);
        }
        view = null;
    }

    /**
     * MX Audio call events arrive on the main thread from the greenrobot EventBus. Only
     * CALL_STATE_CHANGED is handled, and nothing happens while no view is attached. On CONNECTED
     * the meet id, recording state, leave, audio and sharing buttons are refreshed, in the same
     * way onViewCreate sets them, and the MX Audio peer info is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(MXAudioCallManager.CallSessionEvent event) {
        MXAudioCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);

        if (eventType == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (view != null) {
                view.onCallStateChanged(state);
                if (state == CallState.CONNECTED) {
                    if (callSession != null) {
                        // Here the meet id comes from the call's Meet object rather than from
                        // LiveMeetManager, and it is skipped when the call has no meet.
                        Meet meet = callSession.getMeet();
                        if (meet != null) {
                            view.setMeetId(meet.getID());
                        }
                    }
                    MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst().getRecordingStatus();
                    view.setRecordingState(recordingStatus);
                    view.setLeaveButton(isHost());
                    SessionRoster roster = getMyself();
                    view.setAudioButtonStatus(roster);
                    view.setSharingButton(isSharingSupported());

                    showMxAudioPeerInfo();
                }
            }
        }
    }

    /**
     * Forwards PBX call status updates only when the event's call equals this presenter's call
     * under equals, so updates for other PBX calls do not touch the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");

            if (callSession instanceof MeetCallSession) {
                Call call = ((MeetCallSession) callSession).getCall();
                if (call != null && call.equals(event.getCall())
                        && view != null) {
                    view.onCallStateChanged(event.getCall().getStatus());
                }
            }
        }
    }

    /**
     * A failed PBX reconnect is shown as the ENDED call state; every other session event type is
     * only logged. The event is not matched against this presenter's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallSessionEvent event) {
        PBXCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);

        if (eventType == PBXCallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (view != null) {
                view.onCallStateChanged(CallState.ENDED);
            }
        }
    }

    /**
     * True when the feature config allows document or screen sharing and the meet is flexible or
     * this user is the presenter. Example: document sharing enabled, a meet that is not flexible
     * and a user who is not presenting give false.
     */
    @Override
    public boolean isSharingSupported() {
        boolean supported = MXUIFeatureConfig.hasShareDocument() ||
                MXUIFeatureConfig.hasShareScreen();
        return supported && (LiveMeetManager.getInst().isFlexible() || isPresenter());
    }

    /**
     * Video needs the video feature. With it, hosts always qualify, and attendees qualify only
     * when hasVideoForAttendee is also on.
     */
    @Override
    public boolean isVideoSupported() {
        return MXUIFeatureConfig.hasVideo()
                && (isHost() || MXUIFeatureConfig.hasVideoForAttendee());
    }

    @Override
    public boolean isVoIPSupported() {
        return MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP();
    }

    /**
     * Does nothing but log when no meet is in progress. With a call attached, leaving means
     * hanging up through endCall, which does not hide the progress it shows here. Without a call,
     * endMeetSession leaves or ends the meet and hides the progress in both of its callbacks.
     */
    @Override
    public void leaveMeet() {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (callSession != null) {
            endCall();
        } else {
            endMeetSession();
        }
    }

    /**
     * No-op without a VoIP provider; the null callback means the outcome is not observed here.
     */
    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }
    }

    /**
     * The outcome reaches the user only as a toast, success or failure; the button state is not
     * changed here.
     */
    @Override
    public void muteAll() {
        Log.i(TAG, "muteAll()");
        LiveMeetManager.getInst().muteAll(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.showToastMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.showToastMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    /**
     * Forwards the checked state to forceSpeakerOn; with no audio manager the request is dropped
     * without notice.
     */
    @Override
    public void turnonSpeaker(boolean isChecked) {
        Log.i(TAG, "turnonSpeaker on = {}", isChecked);
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (mxAudioManager != null) {
            mxAudioManager.forceSpeakerOn(isChecked);
        }
    }

    /**
     * May return null before the roster is known, and onViewCreate passes the result straight to
     * setAudioButtonStatus.
     */
    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    /**
     * Shows audio progress, then asks the manager to join audio, with mute deciding the initial
     * mute state and the second argument passed as true. On success the speaker button is synced
     * from the audio manager; on failure the SessionError is forwarded to the view. Both callbacks
     * hide audio progress only when a view is attached.
     */
    @Override
    public void joinAudioConf(boolean mute) {
        if (view != null) {
            view.showAudioProgress();
        }
        LiveMeetManager.getInst().joinAudio(mute, true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (view != null) {
                    view.hideAudioProgress();
                    MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (mxAudioManager != null) {
                        view.setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
                    }
                }
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                    view.onSessionError(error);
                }
            }
        });
    }

    /**
     * Hides audio progress on both outcomes, and a failure is not reported to the view.
     */
    @Override
    public void leaveAudioConf() {
        if (view != null) {
            view.showAudioProgress();
        }
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }
        });
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    /**
     * On success it switches the view to panel 2, and on failure it only hides progress, without
     * any error message.
     */
    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareExistedFiles(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.switchToPanel(2);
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

    /**
     * Starts a whiteboard share under the given title; both outcomes only hide progress, and
     * failures are not shown.
     */
    @Override
    public void startWhiteBoard(String title) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWhiteBoard(title, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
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

    /**
     * An empty or null path is rejected with an error message before any progress is shown.
     */
    @Override
    public void startShareFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    // Here code 775 shows only the conversion message, and any other code shows
                    // the generic upload error dialog.
                    view.hideProgress();
                    // 775: the file could not be converted
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    } else {
                        view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * A null VideoInfo or an empty path shows an error. A path to a file that does not exist
     * returns with neither progress nor error. Otherwise the absolute path, size, background,
     * thumbnail and length go to the manager, with null as the second argument, and a failure
     * opens the upload error dialog.
     */
    @Override
    public void startShareVideoFile(final MediaProcessTask.VideoInfo videoInfo) {
        if (videoInfo == null || android.text.TextUtils.isEmpty(videoInfo.path)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        final File file = new File(videoInfo.path);
        if (!file.exists()) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareVideoFile(file.getAbsolutePath(), null, videoInfo.width,
                videoInfo.height, videoInfo.backgroundPath, videoInfo.thumbnailPath, videoInfo.length, new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                            view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * The view switches to floating mode before the request and is not switched back on failure;
     * both results are only logged.
     */
    @Override
    public void startScreenSharing() {
        if (view != null) {
            view.switchToFloating();
        }

        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
            }
        });
    }

    /**
     * Delegates with the fromUser flag unchanged; the matching resume call passes its own flag the
     * same way.
     */
    @Override
    public void pauseScreenShare(boolean fromUser) {
        LiveMeetManager.getInst().pauseScreenShare(fromUser);
    }

    @Override
    public void resumeScreenShare(boolean fromUser) {
        LiveMeetManager.getInst().resumeScreenShare(fromUser);
    }

    /**
     * True quits the screen share and false the file share. Both paths return early when no meet
     * is in progress, show progress, hide it on either outcome, and call the view's matching end
     * method only on success.
     */
    @Override
    public void stopSharing(boolean stopScreenShare) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (stopScreenShare) {
            LiveMeetManager.getInst().quitScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Works like stopping a screen share, but through forceendScreenShare and without the
     * meet-in-progress check. The optional listener hears after the view does: onCompleted with
     * null on success, or onFailed with the error.
     */
    @Override
    public void forceEndScreenSharing(final com.belrazo.meetsdk.ApiCallback listener) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().forceendScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }

                if (listener != null) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }

                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    /**
     * The file-share counterpart of forceEndScreenSharing, ending through endFilePresenting and
     * notifying the optional listener after the view in the same way.
     */
    @Override
    public void forceEndFilePresenting(final com.belrazo.meetsdk.ApiCallback listener) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().endFilePresenting(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }

                if (listener != null) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }

                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    /**
     * PAUSED becomes RESUMED, STARTED is left alone, and any other status, null included, becomes
     * STARTED. Example: STOPPED leads to STARTED, and PAUSED leads to RESUMED.
     */
    @Override
    public void startRecording() {
        MxSessionProvider.MxRecordingStatus recordingStatus = getRecordingStatus();
        if (recordingStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        } else if (recordingStatus != MxSessionProvider.MxRecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    /**
     * The surface value is passed through unchanged, and the null callback means the outcome is
     * not observed.
     */
    @Override
    public void turnOnCamera(int surface) {
        LiveMeetManager.getInst().startVideo(surface, null);
    }

    /**
     * While another participant's video is running, only this user's video is turned off with
     * turnOffMyVideo; leaveVideo, which leaves the whole video session, is used only when no other
     * video is running.
     */
    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    /**
     * Matches video session membership to current activity. With other video running, the session
     * is joined if not already joined. With no other video and this user's video off, the session
     * is left if joined. With only this user's video on, nothing changes.
     */
    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        } else if (!LiveMeetManager.getInst().isMyVideoStarted()) {
            if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().leaveVideo();
            }
        }
    }

    /**
     * The manager's count is reset before the badge is set, so a ChatBadgeException still leaves
     * the count at zero. Copying the field to a local makes the null check and the call use the
     * same reference.
     */
    @Override
    public void markChatMessagesAsRead() {
        LiveMeetManager.getInst().resetUnreadMessageCount();
        LiveMeetView view = this.view;
        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatBadgeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    /**
     * Must run before bus events are expected. It registers on the meet bus, the app bus and the
     * greenrobot EventBus, sets up the Foreground tracker read by roster event 1030, and binds
     * fileImportInteractor to the meet binder when one exists. The application context must be an
     * Application for the cast to succeed.
     */
    @Override
    public void initialize(Void mvpModel) {
        MeetEventBus.register(this);
        BusProvider.getInstance().register(this);
        EventBus.getDefault().register(this);
        foreground = Foreground.init((Application) ApplicationDelegate.getContext());
        fileImportInteractor = new FileImportInteractorImpl();
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    /**
     * Unregisters from all three buses but leaves the view reference alone, since onViewDestroy
     * clears that separately.
     */
    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);
        BusProvider.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Otto subscriber for meet-level single events; any type not listed in the switch is ignored.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.SingleEvent event) {
        switch (event.getType()) {
            // meet ended
            case 257:
                // The end listener receives the meet id only while the manager still reports a
                // meet in progress. The view gets onMeetEnded either way.
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String meetId = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        meetId = LiveMeetManager.getInst().getMeetId();
                    }

                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }

                if (view != null) {
                    view.onMeetEnded();
                }
                break;
            // hide progress
            case 265:
                if (view != null) {
                    view.hideProgress();
                }
                break;
            // meet lock changed
            case 267:
                if (view != null) {
                    // For this type the event value is read as a Boolean lock flag and cast
                    // directly.
                    view.showLockIndication(((Boolean) event.value));
                }
                break;
        }
    }

    /**
     * Otto subscriber for roster events, matched by numeric type; types not listed are ignored.
     * Most cases need a view, while 1030 and 1031 act on the video session even with no view
     * attached.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        switch (event.getType()) {
            case 1025: {
                // Update the call user count
                int totalCount = countJoinedParticipants(true);
                if (callSession != null) {
                    boolean incomingRoster = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                    if (view != null && (totalCount > 2 || (incomingRoster && countMeetParticipants() > 2))) {
                        view.onCallUserExceed();
                    }
                }

                // Auto-recording starts only when the provider's user agent equals the literal SDK
                // string compared here, no recording has started, the feature is enabled and at
                // least two participants have joined.
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    if (LiveMeetManager.getInst().getRecordingStatus() == MxSession.RecordingStatus.None
                            && MXUIFeatureConfig.isAutoRecordingEnabled()
                            && totalCount >= 2) {
                        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
                    }
                }

                break;
            }
            // Only changes to this user's own roster refresh the leave button, based on the
            // roster's host flag, and the audio button.
            case 1026: {
                SessionRoster roster = event.roster;
                if (roster.isMyself() && view != null) {
                    view.setLeaveButton(roster.isHost());
                    view.setAudioButtonStatus(roster);
                }
                break;
            }
            // The presenter is read from the manager at handling time rather than from the event.
            case 1028:
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                }
                break;
            case 1030: {
                // Nothing happens while the app is in the background. Otherwise the video session
                // is joined, and a failure reaches the view through onVideoSessionJoinFailed. This
                // relies on foreground having been set by initialize().
                if (foreground.isBackground()) {
                    return;
                }
                // join the video session automatically
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                        if (view != null) {
                            view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
            }
            break;
            // Leaves the video session whether or not a view is attached.
            case 1031:
                LiveMeetManager.getInst().leaveVideo();
                break;
            case 1032: {
                if (view == null) {
                    break;
                }
                // extra is compared by reference with Boolean.TRUE. That matches a boxed true made
                // by autoboxing or Boolean.valueOf, but not one made with new Boolean(true), which
                // falls through to the closed branch.
                if (event.extra == Boolean.TRUE) {
                    view.onCameraOpened();
                } else {
                    view.onCameraClosed();
                }
            }
            break;
            case 1033: {
                if (view == null) {
                    break;
                }
                // Uses the same reference comparison as the camera case: TRUE means the video
                // session was joined, and anything else means it was left.
                if (event.extra == Boolean.TRUE) {
                    view.onVideoSessionJoinSuccess();
                    onVideoSessionJoined();
                } else {
                    view.onVideoSessionLeaveSuccess();
                    onVideoSessionLeft();
                }
            }
            break;
            // Host status is read from the manager at handling time, only while a meet is in
            // progress.
            case 1034:
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onHostChanged(LiveMeetManager.getInst().isHost());
                }
                break;
            case 1035:
                if (view != null) {
                    view.onReclaimHostSuccess();
                }
                break;
        }
    }

    /**
     * Otto subscriber for audio payload events; any type not listed is ignored.
     */
    @com.squareup.otto.Subscribe
    public void onAudioEvent(MeetEventBus.PayloadEvent event) {
        switch (event.getType()) {
            // Syncs the speaker button with the audio manager when a view exists.
            case 1793: {
                if (view == null) {
                    break;
                }
                MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudioManager != null) {
                    view.setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
                }
                break;
            }
            // audio joined
            case 1794:
                // Calling the listener directly syncs the speaker button with the current state
                // even if no change event follows; the listener checks the view for null itself.
                if (LiveMeetManager.getInst().getMXAudioManager() != null) {
                    speakerStateListener.onSpeakerStateUpdated(LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
                }

                if (view != null) {
                    view.hideAudioProgress();
                    view.toggleAutoScreenOff(true);
                }
                break;
            // audio left
            case 1795:
                // Once the listener is removed, speaker changes no longer reach the view until
                // onViewCreate adds it again.
                if (LiveMeetManager.getInst().getMXAudioManager() != null) {
                    LiveMeetManager.getInst().getMXAudioManager().removeSpeakerStateListener(speakerStateListener);
                }

                if (view != null) {
                    view.hideAudioProgress();
                    // For this type the event value is a SessionError, possibly null, and it is
                    // passed to onAudioLeft as is.
                    SessionError error = (SessionError) event.value;
                    view.onAudioLeft(error);
                    view.toggleAutoScreenOff(false);
                }
                break;
            // One type enables voice and the next disables it, and both need a view.
            case 1798:
                if (view != null) {
                    view.enableVoice(true);
                }
                break;
            case 1799:
                if (view != null) {
                    view.enableVoice(false);
                }
                break;
            // audio joining
            case 1800:
                if (view != null) {
                    view.showAudioProgress();
                }
                break;
        }
    }

    /**
     * For this type the payload is cast to MxSession.RecordingStatus and handed to the view
     * unchanged.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.EmptyEvent event) {
        // recording status changed
        if (event.getType() == 1281) {
            if (view != null) {
                view.setRecordingState((MxSession.RecordingStatus) event.getPayload());
            }
        }
    }

    /**
     * Otto subscriber for sharing and annotation events; second, third and fourth carry per-type
     * payloads, cast to whatever each view method takes.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.QuadEvent event) {
        switch (event.getType()) {
            case 514:
                if (view != null) {
                    view.onSharingPageSwitched();
                }
                break;
            case 517:
                if (view != null) {
                    view.onFileShareStarted();
                }
                break;
            case 518:
                if (view != null) {
                    view.onFileShareEnded();
                }
                break;
            // The screen share viewer is shown only to non-presenters while a meet is in progress,
            // the same rule onViewCreate applies.
            case 519:
                if (view != null && LiveMeetManager.getInst().isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                    view.onScreenShareStarted();
                }
                break;
            case 520:
                if (view != null) {
                    view.onScreenShareEnded();
                }
                break;
            case 521:
                if (view != null) {
                    view.onPickImage();
                }
                break;
            case 522:
                if (view != null) {
                    view.onEditSignature();
                }
                break;
            case 523:
                if (view != null) {
                    view.onShowAnnotContextMenu((RectF) event.second, (ShapeDrawStyle) event.third, (Boolean) event.fourth);
                }
                break;
            case 524:
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            case 525:
                if (view != null) {
                    view.onCreateBubble(event.second);
                }
                break;
            case 526:
                if (view != null) {
                    view.onEditBubble(event.second);
                }
                break;
            case 527:
                if (view != null) {
                    view.onShowBubblePlayIndicator((Boolean) event.second, (RectF) event.third);
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.ObjectEvent event) {
        // Unlike onViewCreate, a badge failure here resets the manager's unread count instead of
        // printing the exception.
        switch (event.getType()) {
            // feed changed
            case 2058:
                try {
                    if (view != null) {
                        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                    }
                } catch (LiveMeetView.ChatBadgeException e) {
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.PairEvent event) {
        switch (event.getType()) {
            case 2305:
                AnnotationToolProvider provider = (AnnotationToolProvider) event.first;
                break;
            // Undo and redo availability are read from the AnnotationToolProvider carried in the
            // event's first slot; a null provider updates nothing.
            case 2306:
                provider = (AnnotationToolProvider) event.first;
                if (view != null && provider != null) {
                    view.onUndoRedoChanged(provider.canUndo(), provider.canRedo());
                }
                break;
        }
    }


    /**
     * Tells the view which audio option to select: VoIP for one type, telephony for the other.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.SimpleEvent event) {
        switch (event.getType()) {
            case 4097:
                if (view != null) {
                    view.selectVoIP();
                }
                break;
            case 4098:
                if (view != null) {
                    view.selectTelephony();
                }
                break;
        }
    }

    /**
     * Routes copy page, copy file, invite and snap screen actions by id. The snap handlers also
     * filter on action_module. Each ActionEvent also reaches onSubscribeActionEvent, which
     * switches on a different id constant.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_COPY_PAGE_TO: {
                onSnapPage(event);
                break;
            }
            case ActionEvent.ACTION_COPY_FILE_TO: {
                onSnapFile(event);
                break;
            }
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET: {
                // For the invite action, the event source must be a list of ContactItem objects.
                inviteToMeet((List) event.getSource());
                break;
            }
            case ActionEvent.ACTION_SNAP_SCREEN_TO: {
                onSnapScreen(event);
                break;
            }
        }
    }

    /**
     * Copies the meet's pages and files to the destination binder and then leaves. The binder is
     * the event source, and nothing is copied without one; the folder is optional. getArguments()
     * is read without a null check, so this action must carry arguments.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        switch (event.getId()) {
            // copy the meet pages to a binder, then leave
            case ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO:
                BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder destFolder = null;
                if (folderVO != null) {
                    destFolder = folderVO.toBinderFolder();
                }
                UserBinder destBinder = (UserBinder) event.getSource();
                if (destBinder == null) {
                    break;
                }
                copyMeetPages(destBinder, destFolder);
                break;
        }
    }

    /**
     * Reports whether the audio conference info is ready, as known to the manager.
     */
    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    /**
     * A null agent or entry shows an error and returns before any progress; a share failure opens
     * the upload error dialog.
     */
    @Override
    public void startShareAgentFiles(DesktopAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * A null or empty file list is rejected before any progress. A failure with code 775 is
     * handled the same way as in startShareFile.
     */
    @Override
    public void startShareBinderFiles(String binderName, List fileList) {
        if (fileList == null || fileList.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareBinderFiles(binderName, fileList, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    // 775: the file could not be converted
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    } else {
                        view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Only the title is checked; the url is passed through even if empty, and failures only hide
     * progress.
     */
    @Override
    public void startShareWebNote(String title, String url) {
        if (android.text.TextUtils.isEmpty(title)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWebNote(title, url, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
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

    /**
     * Only the name is checked; the url is passed through even if empty, and failures only hide
     * progress.
     */
    @Override
    public void startShareUrlFile(String name, String url) {
        if (android.text.TextUtils.isEmpty(name)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareUrlFile(name, url, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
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

    /**
     * The photo's thumbnail path is sent as the image, together with the address, width, height,
     * background path and extras; failures only hide progress.
     */
    @Override
    public void startShareGeoLocation(MediaProcessTask.PhotoInfo photoInfo, String address) {
        if (photoInfo == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareGeoLocation(photoInfo.thumbnailPath, address, photoInfo.width, photoInfo.height, photoInfo.backgroundPath, photoInfo.extras, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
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

    /**
     * Does nothing without a meet in progress or an item. A screen page is captured from the
     * monitor bitmap, saved as a JPEG at quality 100 in the temp folder with a thumbnail, and both
     * paths go to copyCurrentScreenTo. A null or recycled bitmap ends the snap with no feedback.
     * Any other item goes to copyCurrentPageTo.
     */
    @Override
    public void startSnap(EntityBase item) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }
        if (item == null) {
            return;
        }

        // page type 80 is the shared screen
        boolean isScreen = false;
        if (item instanceof BinderPage) {
            isScreen = ((BinderPage) item).getType() == 80;
        }

        if (isScreen) {
            Bitmap bitmap = LiveMeetManager.getInst().getMonitorBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                String screenImagePath = ImageUtil.saveAsJPEG(bitmap, ApplicationDelegate.getTempFolder(), 100);
                String thumbnailImagePath = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), screenImagePath);
                if (view != null) {
                    view.copyCurrentScreenTo(screenImagePath, thumbnailImagePath);
                }
            }
        } else {
            if (view != null) {
                view.copyCurrentPageTo(item);
            }
        }
    }

    /**
     * This user counts as in audio when VoIP status or call-in status is anything but None; with
     * no roster the answer is false. Example: VoIP None and call-in not None gives true.
     */
    @Override
    public boolean isInAudio() {
        Participant myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster != null && (myRoster.getVoipStatus() != Participant.VoipStatus.None ||
                myRoster.getCallInStatus() != Participant.CallInStatus.None)) {
            return true;
        }

        return false;
    }

    /**
     * The outcome is only logged; the view shows lock state only through the meet lock event
     * handled in the single-event subscriber.
     */
    @Override
    public void lockMeet() {
        LiveMeetManager.getInst().lockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Mirrors lockMeet: the outcome is only logged, and the view is not updated here.
     */
    @Override
    public void unLockMeet() {
        LiveMeetManager.getInst().unlockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    /**
     * Does nothing for a null list. The users limit is checked with joined non-host participants
     * plus the new contacts, and the method returns without inviting when
     * checkSessionUsersLimitation returns true. Example: three joined guests and two contacts
     * check a total of 5. Unique ids are recorded in inviteeEmails, and the invite is then sent
     * with a welcome text that holds the meet URL.
     */
    @Override
    public void inviteToMeet(final List contactList) {
        if (contactList == null) {
            return;
        }
        int joinedUsersCount = countJoinedParticipants(false);
        if (UserCapUtil.checkSessionUsersLimitation(isHost(), joinedUsersCount + contactList.size())) {
            return;
        }

        for (ContactItem item : (List<ContactItem>) contactList) {
            if (!android.text.TextUtils.isEmpty(item.getUniqueId())) {
                inviteeEmails.add(item.getUniqueId());
            }
        }
        InviteesVO invitees = buildInvitees(contactList);

        String welcome = ApplicationDelegate.getString(R.string.Please_join_my_Meet_, LiveMeetManager.getInst().getMeetUrl());
        LiveMeetManager.getInst().invite(invitees, welcome, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onInviteDone();
                }
                // After a successful invite, an attached call is ended with end(), unlike endCall,
                // which uses hangup.
                if (callSession != null) {
                    callSession.end();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // The error code first goes to UserCapUtil.checkMeetLimitationErrorCode, and the
                // view then gets onInviteFailed.
                UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                if (view != null) {
                    view.onInviteFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Hangs up asynchronously, and the result is only logged. With no call attached it only logs
     * begin and end.
     */
    @Override
    public void endCall() {
        Log.i(TAG, "endCall: begin");
        if (callSession != null) {
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }

                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "onCompleted: result={}", result);
                }
            });
        }

        Log.i(TAG, "endCall: end");
    }

    /**
     * Only the first character is sent; for example "12#" sends '1'. Null or empty strings, or no
     * attached call, do nothing.
     */
    @Override
    public void sendDtmfCode(String digitString) {
        if (callSession != null && !StringUtils.isEmpty(digitString)) {
            callSession.sendDtmf(digitString.charAt(0));
        }
    }

    /**
     * Starts an element subscription for the page, released once it reports, and returns whatever
     * pageElementsRef holds at the moment of return. The result reflects this page only if the
     * callback has already stored its value. Otherwise it is the last value stored by any earlier
     * call, or null if none has been stored yet.
     */
    @Override
    public List getPageElements(BinderPage binderPage) {
        // Each call creates its own interactor, and whichever callback fires calls cleanup() on
        // it.
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(binderPage, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback() {
            @Override
            public void onCompleted(Object binderPageElements) {
                pageElementsRef.set(binderPageElements);
                pageProfileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
                pageProfileInteractor.cleanup();
            }
        });
        return (List) pageElementsRef.get();
    }
}

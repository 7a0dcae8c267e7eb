/*
 * Drives a binder conversation screen by connecting the view to binder, file and meet interactors.
 * initialize stores the binder, builds a BinderObject holding only its id, and sets up the
 * interactors, with this presenter as the binder interactor's callback. onViewCreate then fetches
 * owner capabilities and loads the binder, so initialize must run first because both use the
 * stored binder. Load, member and update callbacks and Otto bus events update the view. The member
 * list, the peer member and capability tags together decide which call, meet and file actions are
 * enabled. Uploads first check for a file of the same name, and the view's later answer comes back
 * through setReplaceFileAction.
 */
package app.binder.conversation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.DesktopAgentInteractor;
import com.belrazo.binder.model.interactor.DesktopAgentInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.conversation.BinderPresenter;
import com.belrazo.binder.ui.conversation.BinderView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import call.CallSession;

import app.media.MediaProcessTask;
import app.cynonor.OwnerCapFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts both as the view's presenter and as the binder interactor's callback, so
 * binderInteractor.init(this) sends load, member and up-to-date events back into the onBinder
 * methods below.
 */
public class BinderConversationPresenter extends MvpPresenterBase<BinderView, UserBinder> implements BinderPresenter, BinderInteractor.OnBinderCallback {
    static final String TAG = "a";
    /**
     * Created in initialize with only the binder id set and shared with all three interactors;
     * later read for conversation status, members, member count and used storage size.
     */
    BinderObject binderObject;
    /**
     * Files still outstanding from the last uploadFiles batch. Each finished, failed or missing
     * file decrements it, and the large-file alert is dismissed once it reaches zero or below.
     * uploadFiles assigns it rather than adding to it.
     */
    int pendingUploadCount = 0;
    BinderInteractor binderInteractor;
    FileImportInteractor fileImportInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    private UserBinder binder;
    /**
     * The other member of a one-to-one conversation. It is chosen in onBinderLoadSuccess or
     * startAudioCall and cleared when a deletion leaves a conversation with fewer than two
     * members.
     */
    private BinderMember peerMember;
    /**
     * Latest member list. The subscribeMembers callback replaces it, and the created and deleted
     * callbacks patch it. It stays null until one of these runs, and updateCallButton and
     * preScheduleMeet check for that.
     */
    private List<BinderMember> members;
    /**
     * Looked up by binder id in initialize. When it and the relevant listener are present, member
     * changes, upload requests and "more" clicks go to its listeners instead of being handled
     * here; every use checks it for null.
     */
    private ChatControllerImpl chatController;

    /**
     * Tag map from the owner capability fetch; null until that fetch succeeds with a "tags" entry.
     * Each feature check here treats a null map or a missing key as enabled, and only a present
     * value other than "1" as disabled.
     */
    private Map<String, String> capTags;

    /**
     * Called from onViewCreate, and again after a reconnect in onBinderUpToDateFailed. Results
     * come back asynchronously through onBinderLoadSuccess and the other callbacks, not through a
     * return value.
     */
    private void loadBinder() {
        if (binderInteractor != null) {
            binderInteractor.load(binder, null);
        }
    }

    /**
     * Sets the call button from three rules applied in order: no binder, interactor or view means
     * no update; a single non-bot member disables it; otherwise the conversation or write rule
     * below decides.
     */
    private void updateCallButton() {
        if (binderObject == null || binderInteractor == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }
        if (mView == null) {
            Log.w(TAG, "View is null.");
            return;
        }
        // Runs only once a member list exists. For example, a list that filterBotMembers reduces
        // to one entry leaves nobody to call, so the button is disabled without checking the peer
        // or permissions.
        if (members != null) {
            List<BinderMember> filteredMembers = FilterBotUtil.filterBotMembers(members);
            if (filteredMembers.size() == 1) {
                mView.updateCallButton(false);
                return;
            }
        }
        // A conversation needs a known peer with a non-empty user id, plus the
        // Start_Meet_From_Binder capability. Any other binder needs write permission plus that
        // same capability.
        if (binderObject.isConversation()) {
            if (peerMember == null || StringUtils.isEmpty(peerMember.getUserId())) {
                mView.updateCallButton(false);
            } else {
                mView.updateCallButton(isStartMeetFromBinderEnabled());
            }
        } else {
            mView.updateCallButton(binderInteractor.canWrite() && isStartMeetFromBinderEnabled());
        }
    }

    /**
     * Wraps each member in a ChatMemberImpl tagged with the given status, for the chat
     * controller's members-changed listener. A null or empty list gives an empty list, never null,
     * so the listener always receives a list.
     */
    private List<ChangedChatMemberInfo> buildChangedMemberInfos(List<BinderMember> list, ChangedChatMemberInfo.ChangedStatus changedStatus) {
        List<ChangedChatMemberInfo> changedChatMemberInfos = new ArrayList<>();
        if (null == list || list.isEmpty()) {
            return changedChatMemberInfos;
        }
        for (BinderMember info : list) {
            changedChatMemberInfos.add(new ChangedChatMemberInfo(changedStatus, new ChatMemberImpl(info)));
        }
        return changedChatMemberInfos;
    }

    /**
     * Returns false without starting anything when UserCapUtil.checkFileSize reports true for the
     * list. Otherwise it may show the large-file alert, sets pendingUploadCount to the list size
     * and starts each file. For example, three paths set the count to 3, and the alert closes
     * after the third result.
     */
    private boolean uploadFiles(final BinderFolder folder, List<String> files) {
        if (UserCapUtil.checkFileSize(files)) {
            return false;
        }
        // The alert shown here is the one that uploadLocalFile and the uploadResourceFile
        // callbacks dismiss when the pending count drops to zero.
        if (MXFileUtil.isFilesSizeLarger(files) && mView != null) {
            mView.showLargerFileUploadAlert();
        }
        pendingUploadCount = files.size();
        for (int i = 0; i < files.size(); ++i) {
            uploadLocalFile(folder, files.get(i));
        }
        return true;
    }

    /**
     * Counts a missing local file as done at once, because it never reaches uploadResourceFile and
     * would otherwise keep the count above zero. For example, in a batch of 2 where the first path
     * is missing, the count goes from 2 to 1 here and reaches 0 when the second upload completes.
     */
    private void uploadLocalFile(final BinderFolder folder, final String localPath) {
        final File f = new File(localPath);
        if (!f.exists()) {
            --pendingUploadCount;
            if (pendingUploadCount <= 0 && mView != null) {
                mView.dismissLargerFileAlertDialog();
            }
            return;
        }
        // Uses the file's own name, so the name check and the upload both see the last path
        // segment.
        uploadResourceFile(folder, localPath, f.getName());
    }

    /**
     * Calls the peer in the context of the given binder. startMeet uses it for a meet binder that
     * has not started yet and has a second participant when VOIP is available. A null peer only
     * logs.
     */
    private void startAudioCallInBinder(UserBinder binder, final BinderMember peer) {
        if (peer == null) {
            Log.w(TAG, "startAudioCall: no peer!");
            return;
        }
        if (mView != null) {
            mView.showAudioCallProgress();
        }
        LiveMeetManager.getInst().startAudioCall(binder, new UserImpl(peer), new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                // The session is handed to MXAudioCallManager before the view navigates to the
                // audio call screen, in both success paths of this class.
                MXAudioCallManager.getInstance().setCallSession(result);
                if (mView != null) {
                    mView.navigateToAudioCall(peer);
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.showCallFailedAlert();
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Unlike startAudioCallInBinder, this passes no binder to startAudioCall and records the
     * current binder as originalBinder in the call config. The bus event that names a specific
     * peer uses it.
     */
    private void startAudioCallWithPeer(final BinderMember peer) {
        if (mView != null) {
            mView.showAudioCallProgress();
        }
        CallModel.CallConfig config = new CallModel.CallConfig();
        config.originalBinder = binder;
        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peer), config, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                MXAudioCallManager.getInstance().setCallSession(result);
                if (mView != null) {
                    mView.navigateToAudioCall(peer);
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.showCallFailedAlert();
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Builds meet member VOs carrying only object id and member id from binderObject's members. It
     * returns null when binderObject is null, and startAudioCall passes the result straight to
     * navigateToMeet.
     */
    private ArrayList<EntityVO> getMemberVOs() {
        if (binderObject != null) {
            List<BinderMember> members = binderObject.getMembers(true);
            ArrayList<EntityVO> memberVOs = new ArrayList<>();
            for (BinderMember member : members) {
                BinderMemberVO vo = new BinderMemberVO();
                vo.setObjectId(member.getObjectId());
                vo.setItemId(member.getId());
                memberVOs.add(vo);
            }
            return memberVOs;
        }
        return null;
    }

    /**
     * Starts the meet of the given meet binder. Success navigates with the session key; failure
     * only hides progress, with no alert shown.
     */
    private void startScheduledMeetForBinder(UserBinder binder) {
        if (mView != null) {
            mView.showStartMeetProgress();
        }
        LiveMeetManager.getInst().startScheduledMeet(binder, null,
                new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String sessionKey) {
                        if (mView != null) {
                            mView.navigateToMeet(sessionKey);
                            mView.hideProgress();
                        }
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String errorMessage) {
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                }, null);
    }

    /**
     * Gates the binder settings entry shown after load; enabled unless the Show_Binder_Options tag
     * is present with a value other than "1".
     */
    private boolean isBinderOptionsEnabled() {
        if (capTags != null && capTags.containsKey("Show_Binder_Options") && !(capTags.get("Show_Binder_Options").equals("1"))) {
            /* has the Show_Binder_Options key and it is not set to "1" */
            return false;
        }
        return true;
    }

    /**
     * Used by updateCallButton; absent tags or an absent key count as enabled. For example, a
     * value of "0" disables the call button, and "1" or no entry leaves it enabled.
     */
    private boolean isStartMeetFromBinderEnabled() {
        if (capTags != null && capTags.containsKey("Start_Meet_From_Binder") && !(capTags.get("Start_Meet_From_Binder").equals("1"))) {
            /* has the Start_Meet_From_Binder key and it is not set to "1" */
            return false;
        }
        return true;
    }

    /**
     * Looks up a sub-file of the folder by exact name through subscribeSubFiles and returns null
     * when nothing matches. With no interactor, for example after cleanup, it reports null at
     * once. The loop does not break, so if several files share the name, the last one in the list
     * is returned.
     */
    private void findSubFileByName(BinderFolder folder, final String name, final Interactor.Callback<BinderFile> callback) {
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }
        fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                BinderFile file = null;
                if (result != null) {
                    for (BinderFile binderFile : result) {
                        if (name.equals(binderFile.getName())) {
                            file = binderFile;
                        }
                    }
                }
                callback.onCompleted(file);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reports true to proceed with the upload and false when the user cancels. With no clash it
     * reports true at once. With a clash it asks the view to choose, and the callback fires only
     * when setReplaceFileAction delivers that choice.
     */
    private void checkExistingFile(BinderFolder folder, final String name, final Interactor.Callback<Boolean> callback) {
        findSubFileByName(folder, name, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(final BinderFile file) {
                if (file == null) {
                    callback.onCompleted(true);
                    return;
                }

                ReplaceFileListener listener = new ReplaceFileListener() {
                    @Override
                    public void onReplace() {
                        // Replace deletes the existing file first and reports true only after the
                        // delete succeeds, so the new upload starts only after the old file is
                        // removed. A failed delete is passed to onError instead.
                        fileFolderInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                callback.onCompleted(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                callback.onError(errorCode, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onKeepBoth() {
                        // Keep both proceeds without deleting anything, so the folder then holds
                        // two files with the same requested name.
                        callback.onCompleted(true);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCompleted(false);
                    }
                };

                // The listener's toString() serves as the action id that the view must send back
                // to setReplaceFileAction. If the view is gone, nothing is stored or shown, and
                // the callback is never invoked.
                if (mView != null) {
                    replaceFileActions.put(listener.toString(), listener);
                    mView.showReplaceFileView(name, listener.toString());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Prefers the explicit name, then the text after the last separator, then an empty string. For
     * example, ("/sd/docs/a.pdf", null) gives "a.pdf", ("a.pdf", null) gives "a.pdf" because there
     * is no separator, and ("/sd/b.png", "c.png") gives "c.png".
     */
    private static String resolveFileName(String path, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(path)) {
            int idx = path.lastIndexOf(File.separator);
            if (idx >= 0) {
                return path.substring(idx + 1);
            } else {
                return path;
            }
        } else {
            return "";
        }
    }

    /**
     * Package-private and non-final, so a subclass in this package can supply a different
     * BinderInteractor to initialize.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Registers for bus events before building the interactors, all bound to the same
     * BinderObject. The binder interactor gets this presenter as its callback. cleanup reverses
     * the registration and releases the interactors.
     */
    @Override
    public void initialize(UserBinder binder) {
        BusProvider.getInstance().register(this);
        this.binder = binder;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, null);
        // Cast to ChatControllerImpl. Every later use of chatController checks it for null, so a
        // binder with nothing registered under "ChatController" falls back to local handling.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
    }

    /**
     * Starts the capability fetch and the binder load together. The progress shown here is hidden
     * in onBinderLoadSuccess; capability results may arrive before or after the load.
     */
    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        fetchOwnerCap();
        mView.showProgress();
        loadBinder();
    }

    /**
     * Releases the interactors and resets shared state. Later asynchronous callbacks, such as a
     * replace prompt answered after this point, find null interactors and return early.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        peerMember = null;

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (null != fileImportInteractor) {
            fileImportInteractor = null;
        }
        pendingUploadCount = 0;
        // replaceFileActions is static, so this clears pending prompts registered by any instance
        // of this presenter, and their checkExistingFile callbacks are never called.
        replaceFileActions.clear();

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * For a conversation, the first member that is not the current user becomes the peer. The view
     * is then titled and initialised, and the member subscription starts. The first
     * updateCallButton may run with members still null, so only the conversation and write rules
     * apply until the subscription delivers a list.
     */
    @Override
    public void onBinderLoadSuccess(boolean result) {
        Log.i(TAG, "The binder was loaded: {}" + binder.getBinderId());
        if (binderObject.isConversation()) {
            for (BinderMember member : binderObject.getMembers()) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
            mView.initView();
            mView.onBinderLoaded();
            mView.showBinderSetting(isBinderOptionsEnabled());
            mView.hideProgress();
            updateCallButton();
        }
        // Each delivered list replaces the stored members and rechecks the call button, so the
        // single-member rule starts to apply from the first delivery. Subscription errors are
        // ignored.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> result) {
                members = result;
                updateCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    /**
     * Appends the new members to the stored list, creating it if needed, without checking for ids
     * already present. It then reports them as JOINED to the chat controller and refreshes the
     * call button and member count.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        if (null == this.members) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(buildChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.JOINED));
        }

        if (null != mView) {
            updateCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * Leaves the stored list unchanged. Only an update that includes the current user rechecks the
     * call button, and the loop stops at the first such member. All updated members are still
     * reported as UPDATED.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");

        if (null != members) {
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(buildChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.UPDATED));
        }
    }

    /**
     * Removes every stored member whose id matches a deleted member, using the iterator so removal
     * during the walk is allowed. It then reports the deleted members as LEFT.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (null == this.members) {
            this.members = new ArrayList<>();
        }

        Iterator it = this.members.iterator();
        while (it.hasNext()) {
            BinderMember masterMember = (BinderMember) it.next();
            for (BinderMember slaveMember : members) {
                if (masterMember.getId().equals(slaveMember.getId())) {
                    it.remove();
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(buildChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.LEFT));
        }

        // In a conversation, going for example from 2 members to 1 clears the peer, so the call
        // button turns off and startAudioCall would choose a peer again.
        if (null != binder && binder.isConversation()) {
            if (null != this.members && this.members.size() < 2) {
                peerMember = null;
            }
        }
        if (null != mView) {
            updateCallButton();
            // this.members is non-null here because it is created at the top of this method when
            // missing.
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * When the interactor reports the binder is current, the view is asked to fetch feeds with a
     * null sequence key and -1.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        if (mView != null) {
            mView.fetchFeedBySequece(null, -1);
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    /**
     * Only errorCode 3000 is handled; other failures are ignored. A new UserBindersInteractor
     * waits for a connection status of 1, then reloads the binder once and unregisters by passing
     * null, so later status changes do not reload again.
     */
    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
        if (errorCode == 3000) {
            final UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
            userBindersInteractor.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer result) {
                    if (result == 1) {
                        loadBinder();
                        userBindersInteractor.registerConnectionStatusCallback(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Events whose arguments carry REQUEST_FROM "MEET" are ignored before the switch, so actions
     * raised from a meet are not handled by this screen.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getArguments() != null && "MEET".equals(event.getArguments().getString("REQUEST_FROM"))) {
            return;
        }
        switch (event.getId()) {
            case ActionEvent.ACTION_IMPORT_AGENT_FILE: {
                importDesktopEntry((DesktopAgent) event.getSource(), (Entry) event.getTag());
                break;
            }
            // Copies pages chosen in another binder into this one. The source binder id and an
            // optional target folder VO come from the tag Bundle, and an event without files or
            // binder id only logs. A throwaway folder interactor bound to the source binder does
            // the copy and is cleaned up on either result.
            case ActionEvent.ACTION_IMPORT_BINDER_PAGES:
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                String binderId = ((Bundle) event.getTag()).getString("binder_id", null);
                if (files == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                for (DecoratedFile decorFile : files) {
                    binderFiles.add((BinderFile) decorFile.getSource());
                }
                final BinderFileFolderInteractor folderInteractor = new BinderFileFolderInteractorImpl();
                BinderObject binder = new BinderObject();
                binder.setObjectId(binderId);
                BinderFolderVO vo = (BinderFolderVO) Parcels
                        .unwrap(((Bundle) event.getTag()).getParcelable("BinderFolderVO"));
                BinderFolder folder = null;
                if (vo != null) {
                    folder = vo.toBinderFolder();
                }
                // The suppress-feed flag is read from Flaggr and passed to copyFiles; the trailing
                // false is a second fixed option.
                boolean isSuppressFeedForCopyFile = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                folderInteractor.init(binder, null, null);
                folderInteractor.copyFiles(binderFiles, this.binder, folder, isSuppressFeedForCopyFile, false, new Interactor.Callback<List<BinderFile>>() {

                    @Override
                    public void onCompleted(List<BinderFile> list) {
                        if (folderInteractor != null) {
                            folderInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (folderInteractor != null) {
                            folderInteractor.cleanup();
                        }
                    }
                });
                break;
            // Applies a new cover only when the event's binder is the same user binder as this
            // screen's, compared by BinderUtil.isSameUserBinder.
            case ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS:
                UserBinder binder1 = (UserBinder) event.getSource();

                if (binder1 != null) {
                    if (this.binder != null) {
                        if (BinderUtil.isSameUserBinder(binder1, this.binder)) {
                            String resId = (String) event.getTag();
                            if (mView != null) {
                                mView.setBinderCover(resId);
                            }
                        }
                    }
                }
                break;
            // Renames only when the event refers to this binder; the tag carries the new title.
            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS:
                UserBinder userBinder = (UserBinder) event.getSource();
                if (userBinder != null && this.binder != null) {
                    if (BinderUtil.isSameUserBinder(userBinder, this.binder)) {
                        String name = (String) event.getTag();
                        if (mView != null) {
                            mView.setTitle(name);
                        }
                    }
                }
                break;
            // While the voice button is held (source true), view pager scrolling is turned off,
            // and a later false turns it back on.
            case ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD:
                boolean is_show = (Boolean) event.getSource();
                if (null != mView) {
                    mView.setViewPagerScrollEnable(!is_show);
                }
                break;
            case ActionEvent.ACTION_SWITCH_TO_TODO: {
                BinderTodo todo = (BinderTodo) event.getSource();
                if (todo != null && mView != null) {
                    mView.switchToTodo(todo);
                }
                break;
            }
            case ActionEvent.ACTION_DELETE_BINDER_SUCCESS: {
                if (mView != null) {
                    mView.onBinderClosed();
                }
                break;
            }
            case ActionEvent.ACTION_SCROLL_TO_FEED: {
                BinderFeed feed = (BinderFeed) event.getSource();
                if (mView != null) {
                    mView.switchToChatTab(feed);
                }
                break;
            }
            // Without a named peer, startAudioCall chooses between an audio call and a meet. With
            // one, the call goes straight to that peer.
            case ActionEvent.ACTION_BINDER_INITIATE_AUDIO_CALL:
                final BinderMember peer = (BinderMember) event.getSource();
                if (peer == null) {
                    startAudioCall();
                } else {
                    startAudioCallWithPeer(peer);
                }
                break;
            // When the chat controller has an upload listener, the folder is registered with
            // MXUICustomizer and the paths are passed on with the binder's used total size.
            // Otherwise the files are uploaded here through uploadFiles.
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: {
                BinderFolder parent = (BinderFolder) event.getSource();
                List<String> filePaths = (List<String>) event.getTag();
                if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
                    MXUICustomizer.setResourceUploader(binderObject, parent);
                    long totalFileSize = binderObject.getUsedTotalSize();
                    chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(totalFileSize, filePaths));
                } else {
                    uploadFiles(parent, filePaths);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Imports a desktop agent entry into the binder known to binderInteractor through a temporary
     * DesktopAgentInteractor for the current user. Either result hides progress and cleans up that
     * interactor, and a failure also shows the upload error dialog.
     */
    public void importDesktopEntry(DesktopAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final DesktopAgentInteractor desktopAgentInteractor = new DesktopAgentInteractorImpl();
        desktopAgentInteractor.init(me, null);
        if (binderInteractor != null) {
            UserBinder binder = binderInteractor.getUserBinder();
            if (binder != null) {
                desktopAgentInteractor.importEntryTo(agent, entry, binder.getBinderId(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "import desktop files - import files successfully!");
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (null != desktopAgentInteractor) {
                            desktopAgentInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (mView != null) {
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                        if (null != desktopAgentInteractor) {
                            desktopAgentInteractor.cleanup();
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the folder, rc, bg and name through to the file import interactor. Success hands the
     * created file to the view, errors are only logged, and after cleanup it does nothing.
     */
    @Override
    public void createWhiteboardFile(BinderFolder folder, int rc, int bg, String name) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(folder, rc, bg, name, false, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (null != mView) {
                        mView.onBinderFileCreatedSuccess(file);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Checks for a name clash using the resolved name, but uploads with the caller's original name
     * argument. Completion and both error paths decrement pendingUploadCount and close the
     * large-file alert at zero. For example, a single direct call with a count of 0 takes it to
     * -1, which still meets the zero-or-below test.
     */
    @Override
    public void uploadResourceFile(final BinderFolder folder, final String path, final String name) {
        checkExistingFile(folder, resolveFileName(path, name), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // False means the user cancelled the replace prompt, so nothing is uploaded.
                if (!result) {
                    return;
                }
                // The check may finish after cleanup, so the interactor is checked again here.
                if (fileImportInteractor == null) {
                    return;
                }
                fileImportInteractor.uploadResourceFile(folder, path, name, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        --pendingUploadCount;
                        if (pendingUploadCount <= 0 && mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        --pendingUploadCount;
                        if (pendingUploadCount <= 0 && mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                        if (null != mView) {
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                --pendingUploadCount;
                if (pendingUploadCount <= 0 && mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
                if (null != mView) {
                    mView.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Checks run in order: a null info or empty path returns at once, then the size limit, then
     * the large-file alert, then existence of the file. Only then does the name check start.
     * Completion or failure dismisses the alert directly, without consulting pendingUploadCount.
     */
    @Override
    public void createVideoFile(final MediaProcessTask.VideoInfo info, final BinderFolder folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            return;
        }
        if (UserCapUtil.checkFileSize(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path)) && mView != null) {
            mView.showLargerFileUploadAlert();
        }

        final File file = new File(info.path);
        if (!file.exists()) {
            return;
        }

        // Resolves the name from the absolute path with no explicit name, so the check compares
        // against the file's own name.
        checkExistingFile(folder, resolveFileName(file.getAbsolutePath(), null), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                if (!result) {
                    return;
                }
                if (fileImportInteractor == null) {
                    return;
                }
                fileImportInteractor.createVideoFile(folder, file.getAbsolutePath(), null, info.width, info.height, info.thumbnailPath, info.length, null, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (null != mView) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                        if (null != mView) {
                            mView.dismissLargerFileAlertDialog();
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                if (null != mView) {
                    mView.dismissLargerFileAlertDialog();
                    mView.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Skips files that UserCapUtil.checkFileSize flags, then runs the same name check as other
     * uploads. Success needs no view update; errors show the upload error dialog.
     */
    @Override
    public void createImageFile(final MediaProcessTask.PhotoInfo model, final BinderFolder folder) {
        if (UserCapUtil.checkFileSize(model.path)) {
            return;
        }
        checkExistingFile(folder, resolveFileName(model.path, null), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                if (!result) {
                    return;
                }
                if (fileImportInteractor == null) {
                    return;
                }
                // GIFs are forced to original size so their own path is sent as the original-file
                // argument, instead of the null that other non-original images send.
                if (!TextUtils.isEmpty(model.path) && AndroidUtils.isGif(model.path)) {
                    model.originalSize = true;
                }
                fileImportInteractor.createImageFile(folder, model.path, null, model.width, model.height, model.thumbnailPath, model.originalSize ? model.path : null, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (null != mView) {
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (null != mView) {
                    mView.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Each image runs its own name check, so a batch with several clashing names produces one
     * replace prompt per clash. An empty list does nothing.
     */
    @Override
    public void createImageFiles(List<MediaProcessTask.PhotoInfo> list, BinderFolder folder) {
        if (list == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (list.size() > 0) {
            for (MediaProcessTask.PhotoInfo info : list) {
                createImageFile(info, folder);
            }
        }
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    /**
     * Returns true only when the chat controller's more-files listener exists. In that case the
     * binder and folder are registered with MXUICustomizer as the upload target before the
     * listener is called, and the context argument is not used.
     */
    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        boolean handled = false;
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            handled = true;
        }
        return handled;
    }

    /**
     * Forwards the location image and address to the import interactor. Both results are only
     * logged, and after cleanup it does nothing.
     */
    @Override
    public void createLocationFile(final MediaProcessTask.PhotoInfo info, final BinderFolder folder, final String address) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createLocationFile(folder, info.path, address, info.width, info.height, info.thumbnailPath, info.extras, false, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile binderFile) {
                    Log.d(TAG, "createLocationFile onCompleted(),getName {}", binderFile.getName());
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void makeCall(String phoneNumber) {
    }

    @Override
    public boolean supportSipCall() {
        return false;
    }

    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    /**
     * Invites through the binder interactor with the fixed arguments 200, null and true. If the
     * binder needs approval, the owner capabilities decide the message: only
     * has_board_owner_delegate equal to true shows the pending-invite tip. A false or missing
     * value, or a failed fetch, reports the invite as sent.
     */
    @Override
    public void invite(InviteesVO inviteesVO) {
        if (binderInteractor != null) {
            binderInteractor.inviteMembers(inviteesVO, 200, null, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    if (binderInteractor != null && BinderUtil.requestNeedApproval(binderObject)) {
                        binderInteractor.fetchOwnerCap(new Interactor.Callback<Map>() {
                            @Override
                            public void onCompleted(Map result) {
                                if (result.containsKey("has_board_owner_delegate")) {
                                    boolean hasBoardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}", hasBoardOwnerDelegate);
                                    if (mView != null) {
                                        if (hasBoardOwnerDelegate) {
                                            mView.showPendingInviteTip();
                                        } else {
                                            mView.onInviteSentSuccess();
                                        }
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.onInviteSentSuccess();
                                    }
                                }

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (mView != null) {
                                    mView.onInviteSentSuccess();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.onInviteSentSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    // Limitation error codes are checked by UserCapUtil before the view reports
                    // the failure.
                    UserCapUtil.checkBinderLimitationErrorCode(errorCode);
                    if (null != mView) {
                        mView.onInviteSentFailed(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * With exactly two members, it looks for a peer among them. Any team entry, or no peer found,
     * opens a meet with the member VOs. Otherwise it makes a VOIP audio call when available, or
     * starts an instant meet and invites the peer. Any other member count, for example 3, always
     * opens the meet.
     */
    @Override
    public void startAudioCall() {
        Log.i(TAG, "startAudioCall: begin");
        if (binderObject != null) {
            int types = binderObject.getMemberCount();
            if (types == 2) {
                List<BinderMember> members = binderObject.getMembers(true);
                boolean teamMember = false;

                if (members != null) {
                    for (BinderMember member : members) {
                        if (member.isTeam()) {
                            teamMember = true;
                            continue;
                        }

                        // An existing peerMember is kept; the loop only fills it when null, still
                        // skipping team entries and the current user.
                        if (!member.isMyself() && peerMember == null) {
                            peerMember = member;
                        }
                    }
                }

                Log.i(TAG, "startAudioCall: mPeerMember={}", peerMember);
                if (peerMember == null || teamMember) {
                    mView.navigateToMeet(getMemberVOs());
                } else if (MXUIFeatureConfig.hasVOIP()) {
                    mView.showAudioCallProgress();
                    CallModel.CallConfig config = new CallModel.CallConfig();
                    config.originalBinder = binder;
                    LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peerMember), config, new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession result) {
                            MXAudioCallManager.getInstance().setCallSession(result);
                            if (mView != null) {
                                mView.navigateToAudioCall(peerMember);
                                mView.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (mView != null) {
                                mView.showCallFailedAlert();
                                mView.hideProgress();
                            }
                        }
                    });
                } else {
                    if (mView != null) {
                        mView.showStartMeetProgress();
                    }
                    // The meet title is the _Meet string formatted with the current user's name.
                    String title = ApplicationDelegate
                            .getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
                    LiveMeetManager.getInst().startMeet(title, null,
                            new LiveMeetManager.OnMeetStartCallback() {
                                @Override
                                public void onMeetStarted(String sessionKey) {
                                    InviteesVO inviteesVO = new InviteesVO();
                                    List<String> list = new ArrayList<String>();
                                    // The peer is invited by email when one exists, and by user id
                                    // only when the email list ended up empty.
                                    if (!StringUtils.isEmpty(peerMember.getEmail())) {
                                        list.add(peerMember.getEmail());
                                    }
                                    inviteesVO.setEmails(list);
                                    if (list.isEmpty()) {
                                        List<String> userIds = new ArrayList<>();
                                        userIds.add(peerMember.getUserId());
                                        inviteesVO.setUserIds(userIds);
                                    }
                                    LiveMeetManager.getInst().invite(inviteesVO, null, null);
                                    if (mView != null) {
                                        mView.navigateToMeet(sessionKey);
                                        mView.hideProgress();
                                    }
                                }

                                @Override
                                public void onMeetStartFailed(int errorCode, String errorMessage) {
                                    if (mView != null) {
                                        mView.hideProgress();
                                    }
                                }
                            });
                }
            } else {
                mView.navigateToMeet(getMemberVOs());
            }
        }
        Log.i(TAG, "startAudioCall: end");
    }

    /**
     * Passes the members without bots to the schedule screen. It does nothing until a member list
     * has been delivered or created.
     */
    @Override
    public void preScheduleMeet() {
        if (mView != null && members != null) {
            List<BinderMember> filteredMembers = FilterBotUtil.filterBotMembers(members);
            mView.navigatorToScheduleMeet(filteredMembers);
        }
    }

    @Override
    public void openTodoFlowDetail(final BinderTodo task) {
        Log.i(TAG, "openTodoFlowDetail: task={}", task);
        if (null != binderInteractor) {
            binderInteractor.fetchFlow(task, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    Log.i(TAG, "openTodoFlowDetail: success. flow={}", flow);
                    if (mView != null) {
                        mView.openFlowDetail(flow);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "openTodoFlowDetail: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Ignored while any meet is in progress or when the binder is not a meet. A started meet is
     * joined. Otherwise a second participant with VOIP available gets an audio call within the
     * binder, and anything else starts the scheduled meet.
     */
    @Override
    public void startMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (binder.isMeetStarted()) {
            // Join
            joinMeet(binder);
        } else {
            // Schedule meet, Start
            BinderMember peer = BinderUtil.getSecondParticipant(binder);
            Log.i(TAG, "startScheduledMeet: peer={}", peer);
            if (peer != null && MXUIFeatureConfig.hasVOIP()) {
                startAudioCallInBinder(binder, peer);
            } else {
                startScheduledMeetForBinder(binder);
            }
        }
    }

    /**
     * Refuses while a meet is in progress or when the binder has no session key. Progress is
     * hidden after either a join or a failure; a joined personal room needs no handling here.
     */
    @Override
    public void joinMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getSessionKey());
        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String sessionKey) {
                if (mView != null) {
                    mView.navigateToMeet(sessionKey);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState personalRoomState) {

            }

        }, null);
    }

    @Override
    public void fetchEntityBySequence(String entityId, long sequence) {
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(entityId, sequence, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase entity) {
                    if (mView != null) {
                        if (entity instanceof BinderFeed) {
                            final BinderFeed feed = (BinderFeed) entity;
                            mView.scrollToFeed(feed);
                        } else if (entity instanceof BinderFlow) {
                            mView.showDetailFlow((BinderFlow) entity);
                        } else if (entity instanceof AbsTodo) {
                            mView.showTodoDetail((AbsTodo) entity);
                        } else if (entity instanceof BinderPage) {
                            mView.showBinderPage((BinderPage) entity);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }

    }

    /**
     * Chooses the org id for the capability fetch. An owner with an id supplies its org. Otherwise
     * the members' orgs are collected, with a missing org counted as its own value, and an org is
     * used only if all members share it. For example, orgs [A, A] give A, while [A, A, missing]
     * give two values, so orgId stays null.
     */
    @Override
    public void fetchOwnerCap() {
        String orgId = null;
        BinderMember ownerMember = binder.getOwner();
        if (ownerMember == null || StringUtils.isEmpty(ownerMember.getId())) {
            // no usable owner: use the org id only if all members share the same one
            List<String> orgIdList = new ArrayList<>();
            List<BinderMember> members = binder.getInnerBinder().getMembers(true);
            if (members != null) {
                for (BinderMember member : members) {
                    String memberOrgId = member.getOrgId() == null ? "" : member.getOrgId();
                    if (!orgIdList.contains(memberOrgId)) {
                        orgIdList.add(memberOrgId);
                    }
                }
            }

            if (orgIdList.size() == 1) {
                orgId = orgIdList.get(0);
            }
        } else {
            orgId = ownerMember.getOrgId();
        }

        OwnerCapFetcher.fetchOwnerCap(orgId, new Interactor.Callback<Map>() {
            @Override
            public void onCompleted(Map caps) {
                // Stores the tags for the other feature checks. A Show_Todo value other than "1"
                // reports false; anything else, including no tags or a failed fetch, reports true.
                // On failure capTags remains null, so every tag-gated feature stays enabled.
                if (caps.containsKey("tags")) {
                    Map<String, String> tags = (Map<String, String>) caps.get("tags");
                    capTags = tags;
                    if (tags.containsKey("Show_Todo") && !(tags.get("Show_Todo").equals("1"))) {
                        /* has the Show_Todo key and it is not set to "1" */
                        if (null != mView) {
                            mView.notifyOwnerCapUpdated(false);
                        }
                        return;
                    }
                }
                if (null != mView) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (null != mView) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }
        });
    }

    /**
     * Gates adding files; enabled unless the Show_Add_File tag is present and differs from "1".
     */
    @Override
    public boolean hasAddFile() {
        if (capTags != null && capTags.containsKey("Show_Add_File") && !(capTags.get("Show_Add_File").equals("1"))) {
            /* has the Show_Add_File key and it is not set to "1" */
            return false;
        }
        return true;
    }

    /**
     * Gates starting a meet now, by the same rule using the Show_Meet_Now tag.
     */
    @Override
    public boolean isMeetNowEnable() {
        if (capTags != null && capTags.containsKey("Show_Meet_Now") && !(capTags.get("Show_Meet_Now").equals("1"))) {
            /* has the Show_Meet_Now key and it is not set to "1" */
            return false;
        }
        return true;
    }

    /**
     * Gates scheduling a meet, by the same rule using the Show_Schedule_Meet tag.
     */
    @Override
    public boolean isScheduleMeetEnable() {
        if (capTags != null && capTags.containsKey("Show_Schedule_Meet") && !(capTags.get("Show_Schedule_Meet").equals("1"))) {
            /* has the Show_Schedule_Meet key and it is not set to "1" */
            return false;
        }
        return true;
    }

    /**
     * The three choices of the replace prompt. Each instance is built in checkExistingFile and
     * finishes that check's callback: replace after deleting, keep both with true, cancel with
     * false.
     */
    interface ReplaceFileListener {
        void onReplace();

        void onKeepBoth();

        void onCancel();
    }

    /**
     * Pending replace prompts keyed by the listener's toString(). Entries leave the map when
     * answered or when cleanup clears it.
     */
    final static HashMap<String, ReplaceFileListener> replaceFileActions = new HashMap<>();

    /**
     * Removes the listener before acting, so each prompt is answered at most once. An unknown id
     * does nothing. An action outside 0 to 2 drops the listener without calling it, so that upload
     * never starts.
     */
    @Override
    public void setReplaceFileAction(String actionId, int action) {
        ReplaceFileListener listener = replaceFileActions.remove(actionId);
        if (listener != null) {
            // 0: replace, 1: keep both, 2: cancel
            switch (action) {
                case 0: {
                    listener.onReplace();
                    break;
                }
                case 1: {
                    listener.onKeepBoth();
                    break;
                }
                case 2: {
                    listener.onCancel();
                    break;
                }
            }
        }
    }
}

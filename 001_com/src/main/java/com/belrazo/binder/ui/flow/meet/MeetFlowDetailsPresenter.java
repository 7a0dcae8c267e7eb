/*
 * Keeps one meet binder loaded and feeds its details to the view. initialize creates the two
 * interactors and must run before setBinder, because loadBinder uses binderInteractor without a
 * null check. setBinder, or the base class's onBinderLoadSuccess, triggers loadBinder. The load,
 * up-to-date and update callbacks all run refreshMeetUi, which requests members and pushes the
 * header, recording state and owner. Meet updates from the subscription started in onViewCreate,
 * and newest feeds of type 801 or 806, also refresh. cleanup releases both interactors and nulls
 * them, after which the guarded requests return early.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import app.flow.checklist.FlowDetailsPresenter;

public class MeetFlowDetailsPresenter extends FlowDetailsPresenter<MeetFlowDetailsView> implements UserMeetsInteractor.OnUserMeetCallback {
    final static String TAG = "b";
    /**
     * Both interactors are created in initialize and set to null by cleanup.
     */
    private UserMeetsInteractor meetsInteractor;
    private BinderInteractor binderInteractor;
    private UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow initialFlow) {
        super.initialize(initialFlow);
        meetsInteractor = createMeetsInteractor();
        // Registers this presenter for the onMeetsCreated, onMeetsDeleted and onMeetsUpdated
        // callbacks.
        meetsInteractor.setOnUserMeetCallback(this);

        binderInteractor = new BinderInteractorImpl();
    }

    /**
     * Stores the meet and starts its load at once, so initialize must have run first.
     */
    public void setBinder(UserBinder binder) {
        this.baseObject = binder;
        loadBinder();
    }

    /**
     * Each call installs a fresh callback with init and then loads. Only load success, up-to-date
     * and update events refresh the UI, deletion closes the view, and the remaining events are
     * ignored. A null baseObject only logs a warning.
     */
    private void loadBinder() {
        if (baseObject != null) {
            binderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean cache) {
                    refreshMeetUi();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String message) {

                }

                @Override
                public void onBinderLoadError(int errorCode, String message) {

                }

                @Override
                public void onBinderUpToDate() {
                    Log.d(TAG, "onBinderUpToDate");
                    refreshMeetUi();
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String message) {

                }

                @Override
                public void onBinderMembersCreated(List members) {

                }

                @Override
                public void onBinderMembersUpdated(List members) {

                }

                @Override
                public void onBinderMembersDeleted(List members) {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderUpdated() {
                    Log.d(TAG, "onBinderUpdated");
                    refreshMeetUi();
                }

                @Override
                public void onBinderDeleted() {
                    Log.d(TAG, "onBinderDeleted");
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long millis) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

                }
            });
            binderInteractor.load((UserBinder) baseObject, null);
        } else {
            Log.w(TAG, "onBinderLoadSuccess: no base object!");
        }
    }

    /**
     * Participants arrive asynchronously through loadParticipants, while the other three view
     * updates happen immediately. binderInteractor must be non-null here, since it is dereferenced
     * directly.
     */
    private void refreshMeetUi() {
        loadParticipants();
        if (mView != null) {
            mView.updateUI();
            mView.updateAutoRecordingState(binderInteractor.isMeetAutoRecordingEnabled());
            mView.updateMeetOwner(binderInteractor.getBinder().getOwner());
        }
    }

    private void subscribeMeets() {
        if (meetsInteractor != null) {
            meetsInteractor.subscribeMeets(null);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean cache) {
        // A successful flow load in the base class also starts loading the meet binder, so
        // loadBinder can run more than once.
        super.onBinderLoadSuccess(cache);
        loadBinder();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activityList) {
        super.onActivitiesUpdated(activityList);
        if (activityList != null && !activityList.isEmpty()) {
            // Only the first feed in the list is examined. For example, types [806, 100] refresh
            // the UI, but [100, 806] do not.
            BinderFeed feed = activityList.get(0);
            if (feed != null) {
                switch (feed.getType()) {
                    case 801:
                    case 806:
                        refreshMeetUi();
                        break;
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // super.cleanup runs first, then each interactor is cleaned up and nulled, so repeated
        // calls are harmless.
        super.cleanup();
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(MeetFlowDetailsView view) {
        super.onViewCreate(view);
        // The meet subscription starts only once a view is attached, and subscribeMeets skips it
        // if the interactor is missing.
        subscribeMeets();
    }

    @Override
    public void onMeetsCreated(List<UserBinder> meetList) {

    }

    @Override
    public void onMeetsDeleted(List<UserBinder> meetList) {

    }

    @Override
    public void onMeetsUpdated(List<UserBinder> meetList) {
        // Stops at the first meet matching baseObject. Unlike refreshMeetUi, this updates only the
        // header and recording state, not the owner or members.
        for(UserBinder meet : meetList) {
            if (BinderUtil.isSameUserBinder(meet, (UserBinder)baseObject)) {
                if (mView != null) {
                    mView.updateUI();
                    mView.updateAutoRecordingState(binderInteractor.isMeetAutoRecordingEnabled());
                }
                break;
            }
        }
    }

    /**
     * A missing interactor or an id absent from the current record list returns silently, so the
     * view gets no callback in those cases.
     */
    public void requestPublicViewUrl(String recordId) {
        if (binderInteractor == null) {
            return;
        }
        List<BinderResource> resources = binderInteractor.getAllMeetRecordResources();
        BinderResource resource = null;
        for (BinderResource res : resources) {
            if (recordId.equals(res.getId())) {
                resource = res;
                break;
            }
        }
        if (resource == null) {
            return;
        }
        binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String publicViewToken, String orgName, String userName) {
                if (mView != null) {
                    // The returned token is passed to the view as the URL to share, and orgName
                    // and userName are not used.
                    mView.onPublicViewUrlSuccess(publicViewToken);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.onPublicViewUrlFailed();
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        // This action is raised by the fragment's "Copy to" item. The event source is the target
        // binder.
        switch (event.getId()) {
            case ActionEvent.ACTION_COPY_RECORD_TO: {
                // The event source must be a UserBinder, since it is cast without a check.
                UserBinder binder = (UserBinder) event.getSource();
                BinderFolder folder = null;
                BinderResource resource = null;
                // Arguments are required, but the folder is optional and stays null when no
                // BinderFolderVO is present.
                if (null != event.getArguments()) {
                    BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    if (null != binderFolderVO) {
                        folder = binderFolderVO.toBinderFolder();
                    }
                } else {
                    return;
                }
                if (null != event.getArguments()) {
                    String resourceId = event.getArguments().getString("record_id");
                    // A missing record_id, a cleaned-up interactor, or an id not in the current
                    // record list each end the copy quietly with no progress shown.
                    if (resourceId == null) {
                        return;
                    }
                    if (binderInteractor == null) {
                        return;
                    }
                    List<BinderResource> resources = binderInteractor.getAllMeetRecordResources();
                    for (BinderResource res : resources) {
                        if (resourceId.equals(res.getId())) {
                            resource = res;
                            break;
                        }
                    }
                } else {
                    return;
                }
                if (resource == null) {
                    return;
                }
                if (mView != null) {
                    mView.showProgressWithMsg();
                }

                // Both outcomes hide the progress first and then report the result to the view.
                binderInteractor.copyResource(resource, binder, folder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onCopyBoardResourceSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onCopyBoardResourceFailed(errorCode, errorMessage);
                        }
                    }
                });
                break;
            }
        }
    }

    public void deleteMeet() {
        if (meetsInteractor != null && baseObject != null) {
            Log.i(TAG, "deleteMeet");
            // Neither outcome of this callback gives the view any feedback.
            meetsInteractor.deleteMeet((UserBinder)baseObject, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Package-private so the fragment can read it. After cleanup it returns a new empty list, so
     * the fragment's lookups find nothing instead of failing.
     */
    List getMeetRecordResources() {
        if (binderInteractor != null) {
            return binderInteractor.getAllMeetRecordResources();
        }
        return new ArrayList();
    }

    private void loadParticipants() {
        if (binderInteractor != null) {
            // The member list is fetched asynchronously and shown through showMeetParticipant.
            // Errors are ignored.
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> list) {
                    if (mView != null) {
                        mView.showMeetParticipant(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }
}

package app.flow.checklist;

import android.text.TextUtils;

import app.media.MediaProcessTask;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.DesktopAgentInteractor;
import com.belrazo.binder.model.interactor.DesktopAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class FlowDetailsPresenter<V extends FlowDetailsView> extends MvpPresenterBase<V, BinderFlow> implements BinderFlowInteractor.OnBinderFlowCallback,
        BinderInteractor.OnBinderCallback, BinderFeedsInteractor.OnBinderFeedCallback, BinderFlowInteractor.OnFlowActivityCallback, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    /**
     * Log tag, also used by FlowInitCallback.
     */
    static final String TAG = "b";
    /**
     * The object that comments and voice messages are sent against. It is set by setBaseObject and
     * later overwritten by FlowInitCallback with the flow's own base object. When it is a
     * BinderTodo and initialFlow gives no board id, onViewCreate takes the board id from it.
     */
    protected EntityBase baseObject;
    /**
     * The flow passed to initialize; only its id and board id are read. While it is null,
     * initFlowInteractor returns at once, so no flow subscription ever starts.
     */
    protected BinderFlow initialFlow;
    /**
     * The working flow, rebuilt in onBinderLoadSuccess from initialFlow's ids and handed to the
     * flow interactor. The update wrappers read its name, note and marked state to fill in the
     * fields they leave unchanged.
     */
    public BinderFlow flow;
    protected BinderFlowInteractor flowInteractor;
    protected BinderFeedsInteractor feedsInteractor;
    public BinderInteractor binderInteractor;
    /**
     * A board reference that carries only the board id. It is replaced in onViewCreate and read by
     * file imports, copies, desktop imports and the owner/delegate check.
     */
    protected BinderObject binderObject;
    protected FileImportInteractor fileImportInteractor;
    /**
     * A feed prepared by createVoiceMessageFeed and consumed by the next sendVoiceMessage.
     */
    protected BinderFeed pendingVoiceFeed;
    /**
     * Written by FlowInitCallback. While it is false, each onBinderUpToDate rebuilds the flow
     * interactor.
     */
    boolean flowValid;
    /**
     * Holds the has_board_owner_delegate flag from the last capability fetch that contained it;
     * false until then.
     */
    private boolean boardOwnerDelegate;
    /**
     * Owner capability tags from fetchOwnerCap. While this is null, every has* option check
     * returns true.
     */
    private Map capTags;

    public FlowDetailsPresenter() {
    }

    /**
     * Called on every initFlowInteractor, so each rebuild gets a new interactor instance.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    /**
     * Overridable factory, called once by initialize.
     */
    protected BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow initialFlow) {
        // Registration comes first so that cleanup's unregister has a matching registration.
        BusProvider.getInstance().register(this);
        binderInteractor = createBinderInteractor();
        if (initialFlow != null) {
            this.initialFlow = initialFlow;
            binderObject = new BinderObject();
            binderObject.setObjectId(initialFlow.getBinderId());
            fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(binderObject);
            feedsInteractor = new BinderFeedsInteractorImpl();
            // This presenter receives the feeds interactor's callbacks; the onBinderFeeds* methods
            // below are empty.
            feedsInteractor.init(binderObject, this);
        }
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then nulled. Later calls and callbacks that check for
        // null, such as the checklist task subscription, then do nothing.
        super.cleanup();
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }
        // With the pending feed and the file importer cleared, later voice sends and
        // image/video/location/url uploads do nothing.
        pendingVoiceFeed = null;
        fileImportInteractor = null;
        // A failed unregister is only logged, so cleanup still completes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }
    }

    @Override
    public void onViewCreate(V view) {
        super.onViewCreate(view);
        this.mView = view;
        String boardId = null;
        if (initialFlow != null) {
            boardId = initialFlow.getBinderId();
        }
        if (TextUtils.isEmpty(boardId) && baseObject != null &&
                baseObject instanceof BinderTodo) {
            boardId = ((BinderTodo) baseObject).getBinderId();
        }
        if (!TextUtils.isEmpty(boardId)) {
            // init is given this presenter before load starts, so the board callbacks in this
            // class are in place when load reports.
            binderInteractor.init(this);
            binderInteractor.load(boardId, null);
            // binderObject and the file importer are rebuilt for the resolved id, replacing those
            // made in initialize.
            binderObject = new BinderObject();
            binderObject.setObjectId(boardId);
            fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(binderObject);
        }
    }

    public void setBookmarked(boolean isBookmark) {
        // The request is only sent once the flow interactor exists. Success does nothing and
        // failure is only logged.
        if (flowInteractor != null) {
            flowInteractor.setBookmarked(isBookmark, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Always false in this class; subclasses may override it.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

    /**
     * Nothing is sent before the flow interactor exists.
     */
    public void sendTextMessage(String txtMsg, List atMemberList) {
        if (flowInteractor != null) {
            String tempText = txtMsg;
            // Every filter entry is applied in turn with String.replaceAll, so each key is a
            // regular expression and each value a replacement string. Each pass works on the
            // previous pass's output.
            Map<String, String> smltyMap = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : smltyMap.entrySet()) {
                tempText = tempText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            // When no filter changed the text, txtMsg becomes null, so only the filtered text is
            // passed. For example, if no key matches "hi", tempText equals "hi" and the second
            // argument is null.
            if (tempText.equals(txtMsg)) {
                txtMsg = null;
            }
            feedsInteractor.sendTextMessage(tempText, txtMsg, atMemberList, null, baseObject,
                    new Interactor.Callback<BinderFeed>() {
                        @Override
                        public void onCompleted(BinderFeed result) {
                            Log.i(TAG, "sendTextMessage success");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "sendTextMessage errorCode = {}, message = {}",
                                    errorCode, message);
                        }
                    });
        }
    }

    /**
     * The pending feed is passed as an argument before clearVoiceFeed runs, so the call still
     * receives it. The field is cleared right after the call whatever the outcome, and cleared
     * again on error.
     */
    public void sendVoiceMessage(String filePath, long duration, String offlineID) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(
                    pendingVoiceFeed, filePath, duration, offlineID, baseObject, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            clearVoiceFeed();
                        }
                    }
            );
        }
        clearVoiceFeed();
    }

    /**
     * Uses the same filter and null-when-unchanged rule as sendTextMessage, but the edit goes
     * through the flow interactor.
     */
    public void updateComment(BinderComment comment, String content, List atMemberList) {
        if (flowInteractor != null) {
            String tempText = content;
            Map<String, String> smltyMap = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : smltyMap.entrySet()) {
                tempText = tempText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (tempText.equals(content)) {
                content = null;
            }
            flowInteractor.updateTextMessage(comment, tempText, content, atMemberList,
                    new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {

                        }

                        @Override
                        public void onError(int errorCode, String s) {
                            Log.e(TAG, "sendTextMessage errorCode = {}, message = {}",
                                    errorCode, s);
                        }
                    });
        }
    }

    public void deleteComment2(BinderFeed feed) {
        // The comment is taken from the feed before either branch runs.
        BinderComment binderComment = BinderFeedUtil.getComment(feed);
        // A feed of type 102 that is also a flow reply is deleted through the feeds interactor.
        // Every other feed is deleted as a flow text message, and only once the flow interactor
        // exists.
        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (feedsInteractor != null) {
                feedsInteractor.deleteComment(binderComment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}",
                                errorCode, message);
                    }
                });
            }
        } else {
            if (flowInteractor != null) {
                flowInteractor.deleteTextMessage(binderComment, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}",
                                errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Progress is shown only when a request is actually sent, and it is hidden on both outcomes so
     * the indicator never stays up.
     */
    public void setDueDate(long dueTime) {
        if (flowInteractor != null) {
            showProgress();
            flowInteractor.setDueDate(dueTime, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}",
                            errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesCreated");
        // The created, updated and deleted activity callbacks each pass the changed feeds straight
        // to the view when one is attached.
        if (mView != null) {
            ((FlowDetailsView) mView).notifyItemsAdded(activities);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesUpdated");
        if (mView != null) {
            ((FlowDetailsView) mView).notifyItemsUpdated(activities);
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesDeleted");
        if (mView != null) {
            ((FlowDetailsView) mView).notifyItemsDeleted(activities);
        }
        // After the view is told, the loop checks the types of the deleted feeds. The first feed
        // whose type is in the listed set posts an attachment-delete event and refreshes the base
        // object. The break limits this to once per batch. For example, a batch with types 102,
        // 640 and 641 triggers one refresh, at 640.
        for (Object activitie : activities) {
            int type = ((BinderFeed) activitie).getType();
            if (type == 640 || type == 641
                    || type == 642
                    || type == 645
                    || type == 646
                    || type == 647 || type == 606) {
                postRefreshEvent();
                if (mView != null) {
                    ((FlowDetailsView) mView).notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(TAG, "onBinderFlowUpdated");
        if (mView != null) {
            ((FlowDetailsView) mView).updateHeaderView();
            ((FlowDetailsView) mView).notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyBaseObjectDelete();
        }
        // The deletion event carries the working flow and is posted whether or not a view is
        // attached.
        ActionEvent event = new ActionEvent(flow,
                ActionEvent.ACTION_FLOW_DELETED);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onFlowAttachmentsCreated(List flowAttachments) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List flowAttachments) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List flowAttachments) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (mView != null) {
            ((FlowDetailsView) mView).notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderLoadFailed(int i, String errString) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errString) {

    }

    @Override
    public void onBinderUpToDate() {
        // Owner capabilities are fetched on every up-to-date event. The casts assume a Boolean for
        // has_board_owner_delegate and a Map for tags.
        binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> result) {
                // Each key is copied only when present, so a result without it keeps the earlier
                // value. The view is told to refresh its tag-driven options either way.
                if(result.containsKey("has_board_owner_delegate")){
                    boardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                }
                if(result.containsKey("tags")){
                    capTags = (Map) result.get("tags");
                }
                if (mView != null) {
                    ((FlowDetailsView) mView).updateOwnerCapTags();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", flowValid);
        // A flow that failed or never initialized is retried here; a valid one is left as it is.
        if (!flowValid) {
            initFlowInteractor();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int i, String errString) {

    }

    @Override
    public void onBinderMembersCreated(List creatrMembers) {

    }

    @Override
    public void onBinderMembersUpdated(List updateMembers) {
        // Re-reads the board write permission, since member changes can alter it.
        refreshRoleViews();
    }

    @Override
    public void onBinderMembersDeleted(List deleteMembers) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            ((FlowDetailsView) mView).showBinderDeletedAlert();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long threadId) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    /**
     * Subscribes to the flow's checklists and then to the tasks of the first checklist only, when
     * there is at least one. The results of both calls are otherwise unused. It is called after
     * the flow initializes and again whenever checklists are created.
     */
    final void subscribeChecklists() {
        if (flowInteractor != null) {
            flowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> result) {
                    // Skips the task subscription if cleanup has run while the checklist request
                    // was pending.
                    if (flowInteractor != null) {
                        if (result != null && !result.isEmpty()) {
                            flowInteractor.subscribeChecklistTasks(result.get(0), new Interactor.Callback<List<BinderChecklist>>() {
                                @Override
                                public void onCompleted(List<BinderChecklist> result) {
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean interactive) {
        // Members and bots are subscribed only while the board interactor exists. Their results go
        // to the view when one is attached.
        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        ((FlowDetailsView) mView).reloadBinderMembers(members);

                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });


            binderInteractor.fetchBots(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    if (mView != null) {
                        ((FlowDetailsView) mView).reloadBots((List) result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

        // Every successful load replaces the working flow with a new one that carries only the
        // flow id and the board id. With no initialFlow the flow stays empty, and
        // initFlowInteractor returns at once.
        flow = new BinderFlow();
        if (initialFlow != null) {
            flow.setId(initialFlow.getId());
            flow.setObjectId(initialFlow.getBinderId());
        }
        initFlowInteractor();
    }

    private void initFlowInteractor() {
        if (initialFlow == null) {
            return;
        }
        // Any earlier interactor is cleaned up before a new one is created, so only one flow
        // subscription is held at a time.
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        flowInteractor = createFlowInteractor();
        // This presenter serves as all four callback interfaces of the flow interactor.
        flowInteractor.init(flow, this, this, this, this);
        // FlowInitCallback sets flowValid from this result and starts the activity and checklist
        // subscriptions.
        flowInteractor.subscribe(new FlowInitCallback(this));
        // References are subscribed without a result callback.
        flowInteractor.subscribeReferences(null);
    }

    private void postRefreshEvent() {
        ActionEvent event = new ActionEvent(
                ActionEvent.ACTION_FLOW_ATTACHMENT_DELETE);
        BusProvider.getInstance().post(event);
    }

    public boolean canWrite() {
        // False before initialize and after cleanup, since the board interactor is null then.
        return binderInteractor != null && binderInteractor.canWrite();
    }

    private void refreshRoleViews() {
        // Passes the board's current write permission to the view as its owner flag.
        boolean owner = binderInteractor.canWrite();
        if (mView != null) {
            ((FlowDetailsView) mView).updateViewsAfterRoleChange(owner);
        }
    }

    @Override
    public void onChecklistsCreated(List checklists) {
        // Runs subscribeChecklists again, so tasks are subscribed once a first checklist exists.
        // Every checklist and task change refreshes the view's checklist section.
        subscribeChecklists();
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List checklists) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List checklists) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksCreated(List tasks) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List tasks) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List tasks) {
        if (mView != null) {
            ((FlowDetailsView) mView).notifyChecklistUpdate();
        }
    }

    public void uploadImage(MediaProcessTask.PhotoInfo model) {
        // A true result from the size check stops the upload silently.
        if (UserCapUtil.checkFileSize(model.path)) return;
        if (fileImportInteractor != null) {
            // The original file (PhotoInfo.path; thumbnailPath is the processed image) is sent
            // only for GIFs; for other images it is null.
            final boolean isGif = AndroidUtils.isGif(model.path);
            // The immediate response goes to handleCreateFileResponse, which attaches the file to
            // the flow. The callback only logs, or shows an error dialog on failure.
            handleCreateFileResponse(fileImportInteractor.createImageFile(
                    null,
                    model.path,
                    null,
                    model.width, model.height, model.thumbnailPath, isGif ? model.path : null, true, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile result) {
                            Log.i(TAG, "createImageFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
                            if (mView != null) {
                                ((FlowDetailsView) mView).showUploadFileErrorDialog(errorCode, message);
                            }
                        }
                    }));
        }

    }

    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }

        // Only a PENDING response is acted on. Any other code type, or a null response, attaches
        // nothing here.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.PENDING) {
            BinderFile binderFile = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                String fileId = null;
                // When the data holds a file_id list, the id comes from the first entry's item_id;
                // otherwise it comes from a plain file_id string. For example,
                // {file_id:[{item_id:"f1"}]} gives f1, and {file_id:"f2"} gives f2.
                List<JsonResponseData> datas = data.datasWithKey("file_id");
                if (datas == null || datas.isEmpty()) {
                    fileId = data.stringValueWithKey("file_id");
                } else {
                    JsonResponseData fileData = datas.get(0);
                    if (fileData != null) {
                        fileId = fileData.stringValueWithKey("item_id");
                    }
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
                // A non-empty id becomes a BinderFile placed in the current board, so binderObject
                // must be non-null here. It is then attached to the flow as a single reference.
                if (!StringUtils.isEmpty(fileId)) {
                    binderFile = new BinderFile();
                    binderFile.setId(fileId);
                    binderFile.setObjectId(binderObject.getObjectId());
                }
            }

            if (binderFile != null) {
                createReferences(Arrays.asList(binderFile), null);
            }
        }
    }

    public void createImagesWithGroup(List model) {

        // A null list is logged and ignored; an empty list does nothing.
        if (model == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (model != null && model.size() > 0) {

            // Each element must be a PhotoInfo or the cast throws. Each one is uploaded on its own
            // through uploadImage, so each passes its own size check.
            Iterator it = model.iterator();
            while (it.hasNext()) {
                MediaProcessTask.PhotoInfo photoInfo = (MediaProcessTask.PhotoInfo) it.next();
                uploadImage(photoInfo);
            }
        }

    }


    public void createVideo(MediaProcessTask.VideoInfo info) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        // Returns silently on an empty path, a true size check or a missing file.
        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }

        // An oversized file only shows an alert and the upload goes on. Both callback outcomes
        // dismiss that alert, and an error also shows a dialog.
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path))) {
            if (mView != null) {
                ((FlowDetailsView) mView).showLargerFileUploadAlert();
            }
        }

        File videoFile = new File(info.path);
        if (!videoFile.exists()) {
            return;
        }

        if (fileImportInteractor != null) {
            // The absolute path of the checked file is sent, and the response is attached through
            // handleCreateFileResponse.
            handleCreateFileResponse(fileImportInteractor.createVideoFile(
                    null,
                    videoFile.getAbsolutePath(),
                    null,
                    info.width,
                    info.height,
                    info.name,
                    info.thumbnailPath,
                    info.length,
                    true,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                            Log.i(TAG, "createVideoFile onCompleted()");
                            if (mView != null) {
                                ((FlowDetailsView) mView).dismissLargerFileAlertDialog();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createVideoFile onError(), errorCode={}, message={}", errorCode, message);
                            if (mView != null) {
                                ((FlowDetailsView) mView).dismissLargerFileAlertDialog();
                            }
                            if (mView != null) {
                                ((FlowDetailsView) mView).showUploadFileErrorDialog(errorCode, message);
                            }
                        }
                    }));
        }

    }


    public void createWhiteboardFile(int width, int height, String title) {
        if (fileImportInteractor != null) {
            // On success the view is told about the new whiteboard first, then it is attached to
            // the flow. Errors are only logged.
            fileImportInteractor.createWhiteboardFile(
                    null,
                    width,
                    height,
                    title,
                    true,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                            if (mView != null) {
                                ((FlowDetailsView) mView).onWhiteboardCreatedSuccess(result);
                            }
                            // The reference is built from the callback result, because this call's
                            // response is not passed to handleCreateFileResponse.
                            if (result != null) {
                                createReferences(Arrays.asList(result), null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
                        }
                    }
            );
        }
    }

    public void createWebFile(String name, String url, int width, int height, String title) {
        if (fileImportInteractor != null) {
            // The created web file is attached from the callback result; errors are only logged.
            fileImportInteractor.createWebFile(
                    null,
                    name,
                    url,
                    width,
                    height,
                    title,
                    true,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                            if (result != null) {
                                createReferences(Arrays.asList(result), null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
                        }
                    }
            );
        }
    }

    public void copyFilesToBinder(String fromBoardId, List fileList) {
        // TextUtils.equals also treats two nulls as equal. When the source is this board, the
        // files are attached directly without copying. binderObject must be non-null here.
        if (TextUtils.equals(fromBoardId, binderObject.getObjectId())) {
            createReferences(fileList, null);
            return;
        }
        // A temporary file-folder interactor on the source board copies the files into this
        // board's user binder. It is cleaned up on both outcomes, and the returned copies, not the
        // input list, are attached.
        BinderFileFolderInteractor copyInteractor = new BinderFileFolderInteractorImpl();
        BinderObject sourceBoardObject = new BinderObject();
        sourceBoardObject.setObjectId(fromBoardId);
        copyInteractor.init(sourceBoardObject, null, null);
        copyInteractor.copyFiles(fileList, binderObject.getUserBinder(), null, true, new Interactor.Callback<List>() {
            @Override
            public void onCompleted(List fileList) {
                if (copyInteractor != null) {
                    copyInteractor.cleanup();
                }
                if (fileList != null) {
                    createReferences(fileList, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
                if (copyInteractor != null) {
                    copyInteractor.cleanup();
                }
            }
        });
    }

    public void createLocationFile(final MediaProcessTask.PhotoInfo model, String localThumbPath) {
        if (fileImportInteractor != null) {
            // The response goes to handleCreateFileResponse, like image and video uploads; the
            // callback only logs.
            handleCreateFileResponse(fileImportInteractor.createLocationFile(
                    null,
                    model.path,
                    localThumbPath,
                    model.width, model.height, model.thumbnailPath, model.extras, true, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile result) {
                            Log.i(TAG, "createLocationFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                        }
                    }));
        }
    }

    public void createUrlFile(String name, String url) {
        if (fileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        // Only name is checked for emptiness before the request is sent. The response is then
        // attached through handleCreateFileResponse.
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }
        handleCreateFileResponse(fileImportInteractor.createUrlFile(
                null,
                name,
                url,
                true,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        Log.i(TAG, "createUrlFile onCompleted()");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
                    }
                }));
    }

    public void importDesktopFiles(DesktopAgent desktop, Entry entry) {
        // Nothing happens unless both arguments and the board object are non-null.
        if ((desktop != null) && (entry != null) && (binderObject != null)) {
            if (mView != null) {
                ((FlowDetailsView) mView).showProgress();
            }
            // The interactor is created for the current user and imports the entry into this
            // board's user binder. Progress is hidden and the interactor cleaned up on both
            // outcomes, and errors also show a dialog.
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            final DesktopAgentInteractor interactor = new DesktopAgentInteractorImpl();
            interactor.init(me, null);
            if (binderObject != null) {
                interactor.importEntryTo(desktop, entry, binderObject.getUserBinder().getBinderId(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "import desktop files - import files successfully!");
                        if (mView != null) {
                            ((FlowDetailsView) mView).hideProgress();
                        }
                        if (interactor != null) {
                            interactor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode
                                + ", error message is " + message);
                        if (mView != null) {
                            ((FlowDetailsView) mView).hideProgress();
                        }
                        if (mView != null) {
                            ((FlowDetailsView) mView).showUploadFileErrorDialog(errorCode, message);
                        }
                        if (interactor != null) {
                            interactor.cleanup();
                        }
                    }
                });
            }
        }
    }

    public void uploadFiles(BinderFolder folder, List paths) {
        // A null or empty list is logged and nothing is uploaded.
        if (paths == null || paths.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }

        // A true size check stops the whole batch. The large-file alert is shown once for the
        // batch, and then each path is uploaded separately.
        if (UserCapUtil.checkFileSize(paths)) return;
        if (MXFileUtil.isFilesSizeLarger(paths)) {
            if (mView != null) {
                ((FlowDetailsView) mView).showLargerFileUploadAlert();
            }
        }

        Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = (String) iterator.next();
            uploadFile(folder, path);
        }
    }

    /**
     * Uploads one local file as a flow resource named after the last segment of its path, so
     * "/a/b/report.pdf" is named "report.pdf". Nothing happens before the flow interactor exists.
     * Both outcomes dismiss the large-file alert, and an error also shows a dialog.
     */
    public void uploadFile(BinderFolder folder, String path) {
        if (flowInteractor != null) {
            File file = new File(path);
            flowInteractor.uploadResourceFile(folder, path, file.getName(), new Interactor.Callback<BinderReference>() {
                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        ((FlowDetailsView) mView).dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        ((FlowDetailsView) mView).showUploadFileErrorDialog(errorCode, message);
                    }
                }

                @Override
                public void onCompleted(BinderReference result) {
                    if (mView != null) {
                        ((FlowDetailsView) mView).dismissLargerFileAlertDialog();
                    }
                }
            });
        }
    }

    /**
     * Attaches files, and optionally folders, to the flow. Each call in this class passes null
     * folders. Errors are only logged.
     */
    protected void createReferences(List<BinderFile> toList, List toFolders) {
        if (flowInteractor != null) {
            flowInteractor.createReferences(toList, toFolders, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void deleteFlowAttachment(FlowReference attachment) {
        // Progress is hidden on both outcomes.
        showProgress();
        flowInteractor.deleteReference(attachment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}",
                        errorCode, errorMessage);
                hideProgress();

            }
        });
    }

    /**
     * onViewCreate reads this as a fallback for the board id, so it has that effect only if it is
     * set before the view is created. FlowInitCallback later overwrites it.
     */
    public void setBaseObject(EntityBase baseObject) {
        this.baseObject = baseObject;
    }

    /**
     * makeTodo with true converts the flow. revertToFlow below calls makeTodo with false and
     * passes the flow name as the second argument.
     */
    public void makeTodo(String dueDate, List assignees) {
        if (flowInteractor != null) {
            flowInteractor.makeTodo(true, dueDate, assignees, null);
        }
    }


    public void revertToFlow() {
        if (flowInteractor != null) {
            flowInteractor.makeTodo(false, flow.getName(), null, null);
        }
    }

    /**
     * update always takes name, members, note and marked together. Each wrapper fills the fields
     * it leaves unchanged from the working flow and passes null members when the members are
     * unchanged.
     */
    public void updateFlow(String name, List members) {
        if (flowInteractor != null) {
            flowInteractor.update(name, members, flow.getNote(), flow.isMarked(), null);
        }
    }

    public void updateFlowNote(String note) {
        if (flowInteractor != null) {
            flowInteractor.update(flow.getName(), null, note, flow.isMarked(), null);
        }
    }

    public void completeTodo(boolean isComplete) {
        Log.i(TAG, "completeTodo: isCompleted={}", isComplete);
        if (flowInteractor != null) {
            flowInteractor.setCompleted(isComplete, null);
        }
    }

    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if (flowInteractor != null) {
            flowInteractor.update(flow.getName(), null, flow.getNote(), isFlag, null);
        }
    }

    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (flowInteractor != null) {
            flowInteractor.assignTo(newAssignee, null);
        }
    }

    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (flowInteractor != null) {
            flowInteractor.setReminderMe(timeInMillis, null);
        }
    }

    public void postFlowChangeEvent() {
        // Posts the flow-detail-closed action on the bus, whatever the presenter's state.
        ActionEvent pushActionEvent = new ActionEvent(
                ActionEvent.ACTION_FLOW_DETAIL_CLOSED);
        BusProvider.getInstance().post(pushActionEvent);

    }

    public boolean isDelegateOrOwner() {
        // True when the user is owner or delegate in the board, or otherwise in the team. False
        // when binderObject is null or neither membership grants it.
        if (binderObject != null) {
            if (binderObject.getMyselfInBinder() != null && (binderObject.getMyselfInBinder().isDelegate() || binderObject.getMyselfInBinder().isOwner())) {
                return true;
            }
            if (binderObject.getMyselfInTeam() != null && (binderObject.getMyselfInTeam().isDelegate() || binderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    public boolean ownerHasDelegate() {
        return boardOwnerDelegate;
    }


    /**
     * Board feed changes are ignored; the view's list is updated by the flow activity callbacks
     * above.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {

    }

    public void createVoiceMessageFeed(String offlineID) {
        // Prepares the feed that the next sendVoiceMessage sends, keyed by offlineID. A second
        // call replaces the feed from the first.
        if (feedsInteractor != null) {
            // The feed stored here is consumed and cleared by the next sendVoiceMessage.
            pendingVoiceFeed = feedsInteractor.createVoiceMessageFeed(offlineID);
        }
    }

    public void clearVoiceFeed() {
        pendingVoiceFeed = null;
    }

    public void updateCommentOffline(BinderFeed feed, String content, List atMemberList) {
        if (feedsInteractor != null) {
            // Uses the same filter as sendTextMessage, but unchanged text gives an empty string
            // rather than null. The edit goes through the feeds interactor and works on the feed
            // itself.
            String tempText = content;
            Map<String, String> smltyMap = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : smltyMap.entrySet()) {
                tempText = tempText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (tempText.equals(content)) {
                content = "";
            }
            feedsInteractor.updateTextMessage(feed, tempText, content, atMemberList, false, null,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                        }
                    });
        }
    }

    /**
     * 是否有file功能
     */
    public boolean hasAddFile(){
        // Only the exact string "1" keeps the option. Any other value disables it, and a null
        // capTags enables it. For example, a Show_Add_File tag of "0" gives false.
        if(capTags!=null && capTags.containsKey("Show_Add_File") ){//无此字段认为能添加file
            String s= (String) capTags.get("Show_Add_File");
            if(!s.equals("1")){
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有todo功能
     */
    public boolean hasTodo(){
        // Same rule as hasAddFile, using the Show_Todo tag.
        if(capTags!=null && capTags.containsKey("Show_Todo") ){//无此字段认为有todo功能
            String s= (String) capTags.get("Show_Todo");
            if(!s.equals("1")){
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有share功能
     */
    public boolean hasShareOption(){
        // Same rule as hasAddFile, using the Show_Share tag.
        if(capTags!=null && capTags.containsKey("Show_Share") ){//无此字段认为有share功能
            String s= (String) capTags.get("Show_Share");
            if(!s.equals("1")){
                return false;
            }
        }
        return true;
    }

    /**
     * the owner of board controls the "copy and move" operation
     */
    public boolean hasCopyMoveToAnotherBinder() {
        // Copy and move are allowed unless the tag is present with a value other than "1".
        if (capTags != null && capTags.containsKey("Allow_CopyMove_AnotherBinder")) {
            String s = (String) capTags.get("Allow_CopyMove_AnotherBinder");
            if (!s.equals("1")) {
                return false;
            }
        }
        return true;
    }
}

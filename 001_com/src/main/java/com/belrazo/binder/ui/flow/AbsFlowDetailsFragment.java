/*
 * Runs a flow's detail screen: a list whose first row is a header holder for the flow's base
 * object, followed by chat items built from the flow's feeds, with an input box for text, voice
 * and attachments below. Subclasses supply the presenter, the header holder and the header's
 * context menu. The presenter pushes data back through the FlowDetailsView callbacks such as
 * onFlowDataReady, setListData and the notifyItems methods, and user actions are sent on to it.
 * The lifecycle order matters: onCreate builds the presenter and the share helper from the
 * "BinderFlowVO" argument, onViewCreated builds the list and input box and only then calls the
 * presenter's onViewCreate, and onDestroyView and onDestroy undo this. The context menu, the edit
 * box and the save button share an edit in progress through editingComment and editingFeed.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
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
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.meet.participant.meetingroom.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.binder.share.ChatItem;
import app.flow.checklist.AudioPlayerView;
import app.flow.checklist.FlowDetailsPresenter;
import app.media.MediaProcessTask;
import members.ParticipantListAdapter;
import todo.AttachmentsFragment;
import todo.assignee.ReturnAssigneeFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * T is the presenter that createPresenter builds, K is the base entity type that onFlowDataReady
 * casts from the flow's base object, and V is the header holder that the adapter shows as its
 * first row. The many listener interfaces all come back to this one instance, so helpers and
 * dialogs are created with this as their callback target.
 */
public abstract class AbsFlowDetailsFragment<T extends FlowDetailsPresenter, K extends EntityBase, V extends BaseFlowDetailsViewHolder> extends MvpFragment<T> implements FlowDetailsView, InputBoxHelper.OnInputBoxListener, View.OnClickListener, SimpleBarConfigurationFactory, FlowShareFileHelper.OnShareFileCallback, MXActivity.IBackPressedListener, FlowDetailsAdapter.FlowDetailsAdapterNotification, BaseFlowDetailsViewHolder.OnItemClickListener, TodoDatePickerDialog.OnCustomButtonListener, VoiceFeedHelper.OnVoiceCommentListener, FlowShareFileHelper.OnFileSelectorListener {
    public static final String TAG = "a";
    public int editMode = 1;

    /**
     * Acts both as the alert's callback and as the key that dismissLargerFileAlertDialog passes to
     * dismiss it. It is reset to null when the user cancels, so the next alert gets a new
     * listener.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;
    /**
     * Created in onViewCreated and handed to the adapter as the header row, so it is null before
     * the view exists; the null checks in onFlowDataReady and setupAutoMention cover that window.
     */
    protected V viewHolder;
    protected ContextMenuRecyclerView recyclerView;
    protected FlowDetailsAdapter adapter;

    protected InputBoxHelper inputBoxHelper;
    protected BrandingStateImageView bookmarkView;
    protected ImageView moreButton;
    protected TextView todoTitleView;
    protected BrandingSwitch todoSwitch;
    protected ActionBarView actionBar;
    protected LinearLayout inputBoxLayout;
    protected LinearLayout editMessageBox;
    protected EmojiconAutoMentionedTextView messageInput;
    protected TextView saveButton;
    /**
     * Read from "arg_flow_show_is_half" in onCreate; when true, updateBookmarkState hides the
     * bookmark.
     */
    protected boolean showHalf = false;
    /**
     * Set by the send actions and used up by the next notifyItemsAdded, so only the first batch
     * that arrives after a send scrolls the list.
     */
    protected boolean scrollToBottomOnAdd = false;
    /**
     * Runs the delayed input focus that onFlowDataReady posts.
     */
    protected Handler handler = new Handler();
    /**
     * Comes from the "BinderFlowVO" argument and is given to the presenter in onCreate; when it is
     * null, no share helper or chat config is set up and the input box starts hidden.
     */
    protected BinderFlow initialFlow;
    /**
     * Null until the presenter's first onFlowDataReady. getReminderTime, isMarked and onCloseTodo
     * dereference it without a check, so they need flow data to have arrived first.
     */
    protected BinderFlow currentFlow;
    /**
     * Rebuilt on every onFlowDataReady with only the binder id set. Navigation, the controller
     * lookup by object id and the attachment screens all read it.
     */
    protected BinderObject binderObject;
    /**
     * Taken from the first non-null flow and then kept, so later flow updates do not replace it.
     */
    protected K baseObject;

    /**
     * Holds the binder members and bots added in reloadBinderMembers and reloadBots. Every text
     * send, edit and title update resolves mentioned user ids against its original values.
     */
    private ParticipantListAdapter mentionAdapter;
    protected ChatControllerImpl chatController;
    protected ChatConfig chatConfig;
    /**
     * Set when a context menu item is chosen. Copy, the default branch, clearEditState,
     * editComment and a completed deleteReply clear it, and deleteReply does nothing while it is
     * null.
     */
    protected BinderComment editingComment;
    /**
     * Set only when Edit (1001) is chosen and cleared only in onDestroy. submitEdit reads its type
     * to choose how the revision is saved.
     */
    public BinderFeed editingFeed = null;

    /**
     * True between onStartRecording and onStopRecording; while true, a playback that ends does not
     * unlock screen rotation.
     */
    protected boolean recording;
    private boolean scrolling;
    /**
     * Created on the first playback and released on pause and destroy, so each resume starts
     * without a player until something is played.
     */
    private VoiceFeedHelper voiceFeedHelper;
    protected FlowShareFileHelper shareFileHelper;
    /** The host's listener when the SDK's TodoController made this screen inside the host's own. */
    private TodoController.TodoDetailActionListener todoDetailActionListener;
    protected View workflowView;
    View rootView;
    /**
     * Registered in onViewCreated and removed in onDestroyView; each change of the activity's back
     * stack releases the input box helper.
     */
    private androidx.fragment.app.FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Builds the long-press menu. Position 0 is the header row and goes to the subclass's
     * populateContextMenu. Other rows get Copy, Edit or Delete items chosen by feed type, each in
     * group 18 with an item id that onContextMenuItemSelected switches on.
     */
    private View.OnCreateContextMenuListener contextMenuListener = (menu, v, menuInfo) -> {
        // Without the menu info there is no adapter position to act on, so no items are added.
        if (menuInfo == null) return;
        int pos = ((ContextMenuRecyclerView.ChildMenuInfo) menuInfo).position;
        if (pos == 0) {
            populateContextMenu(menu, v, menuInfo);
            return;
        }

        ChatItem item = adapter != null ? adapter.getItem(pos) : null;
        if (item == null) return;

        // The edit and delete windows default to 30 * 60 * 1000 = 1,800,000 ms, and chatConfig
        // replaces them when present. A value of -1 turns off the age check. For example, a
        // comment 20 minutes old has an age of 1,200,000 ms, which is within the window, so Edit
        // is offered; at 31 minutes the age is 1,860,000 ms and Edit is not offered.
        int editExpire = 30 * 60 * 1000;
        if (chatConfig != null) {
            editExpire = chatConfig.getModifyExpireTime();
        }
        int deleteExpire = 30 * 60 * 1000;
        if (chatConfig != null) {
            deleteExpire = chatConfig.getDeleteExpireTime();
        }
        // Unlike the other two windows, the file delete window defaults to -1, so without a chat
        // config the age of an attachment never hides its Delete item.
        int deleteFileExpire = -1;
        if (chatConfig != null) {
            deleteFileExpire = chatConfig.getFileDeleteExpireTime();
        }

        // Group 18 is the group handled in onContextItemSelected
        int feedType = item.getFeed().getType();
        // Every branch bases the time checks on the feed's created time compared with the current
        // clock, so the same item can lose its Edit or Delete entry simply by getting older
        // between long presses.
        switch (feedType) {
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
            case 102:
                // Audio comments have no text to copy or edit, so they can only be deleted.
                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed()))) {
                    menu.add(18, 1003, 0, getString(R.string.Copy));
                }
                // Edit and Delete are offered only for the user's own items and only while the
                // user can write. Delete also needs the enable_delete_binder_content flag.
                if (item.isSentByMe() && canWrite()) {
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed())) && (editExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= editExpire)) {
                        menu.add(18, 1001, 0, getString(R.string.Edit));
                    }
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpire)) {
                        menu.add(18, 1002, 0, getString(R.string.Delete));
                    }
                }
                break;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                // Attachment feeds offer only Delete (1012), and only when the user can write, the
                // reference is not already deleted and the item is inside the file delete window.
                // The user does not need to be the sender.
                if (canWrite() && !item.getFeed().getFlowReference().isDeleted() && (deleteFileExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteFileExpire)) {
                    menu.add(18, 1012, 0, getString(R.string.Delete));
                }
                break;
            case 606:
                // Item 1013 is not one of the ids that onContextMenuItemSelected switches on, so
                // it reaches the subclass through onExtraContextMenuItem.
                if (canWrite() && !item.getFeed().getTodoReference().isDeleted() && (deleteFileExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteFileExpire)) {
                    menu.add(18, 1013, 0, getString(R.string.Delete));
                }
                break;
            case 260:
                // These two feed types follow the same copy, edit and delete rules as the first
                // group but skip deleted items entirely. Their ids, 1017 to 1019 and 1020 to 1022,
                // are left to subclasses through onExtraContextMenuItem.
                if (!item.isDeleted()) {
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed()))) {
                        menu.add(18, 1017, 0, getString(R.string.Copy));
                    }
                    if (item.isSentByMe() && canWrite()) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed())) && (editExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= editExpire)) {
                            menu.add(18, 1018, 0, getString(R.string.Edit));
                        }
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpire)) {
                            menu.add(18, 1019, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 605:
                if (!item.isDeleted()) {
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed()))) {
                        menu.add(18, 1020, 0, getString(R.string.Copy));
                    }
                    if (item.isSentByMe() && canWrite()) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(item.getFeed())) && (editExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= editExpire)) {
                            menu.add(18, 1021, 0, getString(R.string.Edit));
                        }
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpire == -1 || System.currentTimeMillis() - item.getFeed().getCreatedTime() <= deleteExpire)) {
                            menu.add(18, 1022, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            default:
                break;
        }
    };

    public AbsFlowDetailsFragment() {
        super();
        // A retained instance keeps the presenter, helpers and flow fields across configuration
        // changes. Only the view callbacks run again, which is why onViewCreated rewires the date
        // pickers and the edit box each time.
        setRetainInstance(true);
    }

    private void ensureVoiceHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    /**
     * Leaves editingFeed in place; only editingComment marks an edit as active.
     */
    private void clearEditState() {
        if (messageInput != null) {
            messageInput.setText("");
        }
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        editingComment = null;
    }

    /**
     * Toggles the view first and then reads it back, so the presenter gets the state the user now
     * sees: an inactive bookmark becomes activated and setBookmarked(true) is sent.
     */
    private void onBookmarkClicked() {
        Log.d(TAG, "onBookmarkClicked");
        updateBookmarkState(!bookmarkView.isActivated());
        if (super.mPresenter != null) {
            super.mPresenter.setBookmarked(bookmarkView.isActivated());
        }
    }

    /**
     * Opens the picker on the current due date, or on today when there is none. The clear button
     * is offered only when a due date exists; it comes back through onCustomButtonClick with this
     * dialog's tag, which sets the due date to 0.
     */
    private void onDueDateClicked() {
        Log.d(TAG, "onDueDateClicked");
        TodoDatePickerDialog dpd = new TodoDatePickerDialog();
        Calendar c = Calendar.getInstance();
        if (getDueDate() > 0) {
            c.setTimeInMillis(getDueDate());
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dpd.setArguments(args);
        }
        dpd.setOnCustomButtonListener(this);
        dpd.initialize(
                (view, year, month, day) -> {
                    // Only the date fields change, so the stored time keeps the time of day of c.
                    // Moving a due date that was at 17:00 to another day keeps 17:00, and a new
                    // due date takes the time at which the dialog was opened.
                    c.set(year, month, day);
                    if (mPresenter != null) {
                        mPresenter.setDueDate(c.getTimeInMillis());
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // The minimum date is now, so days before today cannot be picked.
        Calendar cc = Calendar.getInstance();
        cc.setTime(new Date());
        dpd.setMinDate(cc);
        // The tag lets onViewCreated find a restored dialog and attach this fragment again as its
        // custom button listener.
        dpd.show(getActivity().getFragmentManager(), "FLOW_DUE_DATE_DLG");
    }

    abstract protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    protected abstract T createPresenter();

    /**
     * Returns 0 when there is no flow, which the > 0 checks treat as no due date.
     */
    protected long getDueDate() {
        return currentFlow != null ? currentFlow.getDueDate() : 0;
    }

    /**
     * Pan is the default mode; the focus listener on messageInput switches to resize while the
     * edit box has focus.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Activity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Activity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without this argument initialFlow stays null, which the rest of onCreate and
        // onViewCreated treat as having nothing to show.
        if (super.getArguments().containsKey("BinderFlowVO")) {
            BinderFlowVO vo = (BinderFlowVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"));
            initialFlow = vo.toBinderFlow();
        }
        showHalf = getArguments().getBoolean("arg_flow_show_is_half", false);
        mentionAdapter = new ParticipantListAdapter(getActivity(), new ArrayList<>());

        // The presenter must exist before onViewCreated, because that method calls canWrite and
        // the presenter's onViewCreate.
        super.mPresenter = createPresenter();
        super.mPresenter.initialize(initialFlow);
        if (initialFlow != null) {
            shareFileHelper = new FlowShareFileHelper(this, this, this);
            shareFileHelper.setLocation(initialFlow.getBinderId());

            // The chat controller is looked up by binder id. When none is registered, chatConfig
            // stays null and the defaults apply: 30-minute edit and delete windows, no file delete
            // limit, voice input on and writing allowed.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(initialFlow.getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }


    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (inputBoxHelper != null) {
            inputBoxHelper.setAddButtonSelected(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (inputBoxHelper != null) {
            inputBoxHelper.setAddButtonSelected(false);
        }
    }

    /**
     * Refreshes the audio player only if the item's row is on screen; rows outside the first and
     * last visible positions are not touched here.
     */
    @Override
    public void onPlayStateChanged(final ChatItem item) {
        AudioPlayerView ap = null;
        if (recyclerView != null && adapter != null) {
            int pos = adapter.indexOfItem(item);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int firstVisiblePos = llm.findFirstVisibleItemPosition();
                int lastVisiblePos = llm.findLastVisibleItemPosition();
                if (pos >= firstVisiblePos && pos <= lastVisiblePos) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null && viewHolder instanceof FlowItemsViewHolder) {
                        ap = ((FlowItemsViewHolder) viewHolder).audioPlayer;
                    }
                }
            }
        }
        // The identity check on the tag makes sure the player's view still shows this item and has
        // not been recycled for another one.
        if (ap != null && ap.itemView.getTag() == item) {
            ap.updateState(item);
        }
    }

    @Override
    public void onPlayCompleted(final ChatItem item) {
        onAudioPlayCompleted(item);
    }

    @Override
    public void onFlowDataReady(BinderFlow targetFlow) {
        // Refreshes the header holder with the flow, the entity, the binder and the write state,
        // then the list, the header views and the role-based views. The input gets focus one
        // second later when the user can write and the "arg_flow_detail_show_keyboard" argument
        // asks for it.
        currentFlow = targetFlow;

        if (currentFlow != null) {
            // The base object is set only once, from the first flow that arrives.
            if (baseObject == null) {
                baseObject = (K) currentFlow.getBaseObject();
            }

            binderObject = new BinderObject();
            binderObject.setObjectId(targetFlow.getBinderId());
        }
        if (viewHolder != null) {
            viewHolder.setFlow(targetFlow);
            viewHolder.setEntity(baseObject);
            viewHolder.setBinderObject(binderObject);
            viewHolder.setEnabled(canWrite());
            viewHolder.setActivity(getActivity());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateHeaderView();
        boolean hasWriteRole = binderObject.canWrite();
        updateViewsAfterRoleChange(hasWriteRole);
        if (hasWriteRole && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputBoxVisible(true);
                }
            }, 1000);
        }
    }

    /**
     * Shown only when the user can write and, if a chat config exists, writing is enabled in it.
     * For example, a writer in a chat whose config has writing turned off gets no input box.
     */
    protected void updateInputVisibility() {
        if (inputBoxLayout != null) {
            boolean show = canWrite();
            if (chatConfig != null) {
                show = show && chatConfig.isWriteableEnabled();
            }
            inputBoxLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateHeaderView() {
        boolean bookmarked = currentFlow != null && currentFlow.isBookmarked();
        updateBookmarkState(bookmarked);
        hideMoreButton();
        hideTodoViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: list, adapter and header come first, then the input box, the restored
        // date pickers and the edit box, and the presenter's onViewCreate is called last so that
        // its callbacks find the views in place.
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FlowDetailsAdapter(this);
        viewHolder = createViewHolder();
        viewHolder.setBinderNameVisible(shouldShowBinderName());
        adapter.setHeaderHolder(viewHolder);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Starting a drag closes the attachment selector.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (shareFileHelper != null) {
                        shareFileHelper.hideFileSelector();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolling = true;
            }
        });
        // Also gives the list the click listeners for the edit box's cancel and save buttons
        // further down.
        recyclerView.addOnLayoutChangeListener(new FlowLayoutChangeListener(this));

        recyclerView.setOnCreateContextMenuListener(contextMenuListener);

        inputBoxHelper = InputBoxHelper.newInstance().attach(getActivity(), view)
                .setAddButtonVisible(canShowExtras()).setVoiceButtonVisible(isVoiceInputEnabled())
                .setListener(this);
        inputBoxLayout = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // The box starts visible only when a flow was passed in, and updateInputVisibility can
        // still hide it based on the user's role and the chat config.
        inputBoxLayout.setVisibility(initialFlow != null ? View.VISIBLE : View.GONE);
        updateInputVisibility();

        // A date picker restored by the framework manager comes back without this fragment as its
        // custom button listener, so both known tags are looked up and their listeners set again.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog fragment = (TodoDatePickerDialog) fm.findFragmentByTag("FLOW_DUE_DATE_DLG");
                if (fragment != null) {
                    fragment.setOnCustomButtonListener(this);
                }
                TodoDatePickerDialog rmd = (TodoDatePickerDialog) fm.findFragmentByTag("REMIND_DATE_PICKER");
                if (rmd != null) {
                    rmd.setOnCustomButtonListener(this);
                }
            }
        }
        editMessageBox = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        // While the edit box has focus the window resizes for the keyboard; otherwise it pans.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        ((Activity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        ((Activity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for text that is not blank after trimming, so text made
                // only of spaces keeps it disabled.
                boolean enable = !TextUtils.isEmpty(s.toString().trim());
                if (saveButton != null) {
                    saveButton.setEnabled(enable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView) view.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        if (super.mPresenter != null) {
            super.mPresenter.onViewCreate(this);
        }

        // Any change to the activity's back stack releases the input box helper.
        backStackListener = new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (inputBoxHelper != null) {
                    inputBoxHelper.release();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    abstract protected V createViewHolder();

    /**
     * Defaults to true and is false only when the argument is present and set to false.
     */
    protected boolean shouldShowBaseInfo() {
        boolean ret = true;
        if (super.getArguments().containsKey("arg_flow_show_base_info")) {
            ret = super.getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return ret;
    }

    /**
     * Defaults to false and is true only when the argument is present and set to true.
     */
    protected boolean shouldShowBinderName() {
        boolean ret = false;
        if (super.getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            ret = super.getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and both helpers and drops the edit state. Because the instance
        // is retained, this runs only when the fragment is really destroyed, not on rotation.
        super.onDestroy();
        if (super.mPresenter != null) {
            super.mPresenter.cleanup();
        }
        if (shareFileHelper != null) {
            shareFileHelper.release();
            shareFileHelper = null;
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.release();
            voiceFeedHelper = null;
        }
        editingComment = null;
        editingFeed = null;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached from the view before the superclass tears the view down. The
        // back stack listener is removed only while an activity is still attached.
        if (super.mPresenter != null) {
            super.mPresenter.onViewDestroy();
        }
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setListData(@Nullable List allItems) {
        // A null list leaves the current rows alone, while an empty list clears them. Each element
        // is cast to BinderFeed, so the list must hold feeds only.
        if (allItems == null) return;
        List<ChatItem> datas = new ArrayList<>();
        // prevFeed is fixed to the list's first feed and is passed with every feed to
        // isCreatedSignatureActivity.
        BinderFeed prevFeed = allItems.isEmpty() ? null : (BinderFeed) allItems.get(0);
        for (Object obj : allItems) {
            BinderFeed feed = (BinderFeed) obj;
            if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getType());
                continue;
            }
            if (BinderFeedUtil.isCreatedSignatureActivity(prevFeed, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }
            datas.add(ChatItem.fromFeed(feed));
        }
        adapter.setItems(datas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Stopping playback also unlocks rotation, and the helper is released so the next play
        // creates a new one.
        super.onPause();
        if (voiceFeedHelper != null) {
            stopVoicePlayback();
            voiceFeedHelper.release();
            voiceFeedHelper = null;
        }
        if (inputBoxHelper != null) {
            inputBoxHelper.release();
        }
    }

    /**
     * Mentioned ids are taken from the text using the members loaded so far, and the flag makes
     * the next added items scroll into view.
     */
    @Override
    public void onSendText(String text) {
        scrollToBottomOnAdd = true;
        if (super.mPresenter != null) {
            super.mPresenter.sendTextMessage(text, MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues()));
        }
    }

    /**
     * Works on editingComment and then clears it, so a second call without a new context menu
     * selection passes null to the presenter.
     */
    public void editComment(String comment) {
        if (super.mPresenter != null) {
            super.mPresenter.updateComment(editingComment, comment, MentionedPeopleUtil.getMentionedUserIds(comment, mentionAdapter.getOriginalValues()));
        }
        editingComment = null;
    }

    public List getMentionedUserIds(String comment) {
        return MentionedPeopleUtil.getMentionedUserIds(comment, mentionAdapter.getOriginalValues());
    }

    /**
     * The localized word "Audio" is passed with the path and duration for the presenter to use
     * with the voice message.
     */
    @Override
    public void onSendVoice(String path, long duration) {
        scrollToBottomOnAdd = true;
        if (super.mPresenter != null) {
            super.mPresenter.sendVoiceMessage(path, duration, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void onStartRecording() {
        recording = true;
        stopVoicePlayback();
    }

    @Override
    public void onStopRecording() {
        recording = false;
    }

    /**
     * The presenter gets the first chance to handle the click; only if it returns false does the
     * attachment selector open, behind the 2FA check. The presenter must not be null here.
     */
    @Override
    public void onAddButtonClicked(View v) {
        if (!super.mPresenter.handleAddButtonClick()) {
            checkAndShowFileSelector(v);
        }
    }

    /**
     * Returns the negation of AndroidUtils.checkSelfPermission. When that returns true,
     * RECORD_AUDIO is requested with request code 104 and false is returned.
     */
    @Override
    public boolean onCheckAudioRecordPermission() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            return false;
        }
        return true;
    }

    @Override
    public void onCreateAudioFeed(String path) {
        Log.i(TAG, "onCreateAudioFeed: path={}", path);
        if (super.mPresenter != null) {
            super.mPresenter.createVoiceMessageFeed(path);
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.w(TAG, "The operation not supported!");
    }

    /**
     * Every permission result is passed on to the share helper, whatever its request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 104 && grantResults.length > 0) {
            int result = grantResults[0];
        }
        if (shareFileHelper != null) {
            shareFileHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Request code 100 is the assignee picker started by onSetAssignee. An OK result with a member
     * or team member VO assigns that person, and an OK result with no data assigns null. A
     * cancelled result does nothing. Every other request code goes to the share helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Object obj = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (obj instanceof BinderMemberVO) {
                        BinderMember bm = ((BinderMemberVO) obj).toBinderMember();
                        if (super.mPresenter != null) {
                            super.mPresenter.assignTo(bm);
                        }
                    } else if (obj instanceof TeamMemberVO) {
                        TeamMember tm = ((TeamMemberVO) obj).toTeamMember();
                        if (super.mPresenter != null) {
                            super.mPresenter.assignTo(tm);
                        }
                    }
                } else {
                    if (super.mPresenter != null) {
                        super.mPresenter.assignTo((UserObject) null);
                    }
                }
            }
        } else {
            if (shareFileHelper != null) {
                shareFileHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel throws the edit away. Save ignores blank text, just closes the edit when the text
        // equals the original comment, and otherwise submits.
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.iv_flow_book_mark == id) {
            onBookmarkClicked();
        } else if (R.id.btn_more == id) {
            onMoreClicked(view);
        } else if (id == R.id.tv_cancel) {
            clearEditState();
        } else if (id == R.id.tv_save) {
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                return;
            }
            String origin = BinderCommentUtil.getComment(editingComment);
            if (messageInput != null && StringUtils.equals(messageInput.getText().toString(), origin)) {
                clearEditState();
                return;
            }
            // submitEdit must run before clearEditState, because editComment still needs
            // editingComment.
            submitEdit();
            clearEditState();
        }
    }

    protected void enterEditMode() {
        // Fills the edit box with the raw text of the comment and puts the cursor at its end.
        // Focus and the keyboard follow 200 ms later from the decor view, after the box has become
        // visible.
        if (editingComment == null) return;
        String rawContent = BinderCommentUtil.getComment(editingComment);
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.VISIBLE);
        }
        if (messageInput != null) {
            messageInput.setText(rawContent);
            messageInput.setSelection(rawContent.length());
            ((Activity) getActivity()).getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageInput != null) {
                        messageInput.requestFocus();
                        UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                    }
                }
            }, 200);
        }
    }

    /**
     * Feeds of type 102 are saved through updateCommentOffline with the feed itself; other types
     * go through editComment, which uses editingComment. When editingFeed is null nothing is
     * saved, but the keyboard still hides.
     */
    protected void submitEdit() {
        if (messageInput == null) return;
        String revise = messageInput.getText().toString();

        if (editingFeed != null) {
            if (editingFeed.getType() == 102) {
                if (super.mPresenter != null) {
                    super.mPresenter.updateCommentOffline(editingFeed, revise, getMentionedUserIds(revise));
                }

            } else {
                editComment(revise);
            }
        }
        UIDevice.hideSoftKeyboard(messageInput.getContext(), messageInput);
    }

    protected void onMoreClicked(View view) {

    }

    @Override
    public void onClose() {
        // Event 194 tells whoever opened the flow (the mentions list) that it has closed.
        super.mPresenter.postFlowChangeEvent();
        // Embedded by a host, the host closes it: its screen is not this one's to finish.
        if (todoDetailActionListener != null) {
            todoDetailActionListener.onClose();
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener listener) {
        todoDetailActionListener = listener;
    }

    /**
     * Either hide check can hide the view, and nothing here shows it again. The activated state is
     * set even when the view is hidden, so onBookmarkClicked still reads a correct value.
     */
    protected void updateBookmarkState(boolean bookmarked) {
        if (bookmarkView != null) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_bookmark)) {
                bookmarkView.setVisibility(View.GONE);
            }
            if (showHalf) {
                bookmarkView.setVisibility(View.GONE);
            }
            bookmarkView.setActivated(bookmarked);
        }
    }

    protected boolean isEditable() {
        return canWrite();
    }

    /**
     * The dialog's tag decides what is cleared: the due date picker sets the due date to 0 and the
     * reminder picker sets the reminder to 0.
     */
    @Override
    public void onCustomButtonClick(String tag, View view) {
        if ("FLOW_DUE_DATE_DLG".equals(tag)) {
            if (super.mPresenter != null) {
                super.mPresenter.setDueDate(0L);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (super.mPresenter != null) {
                super.mPresenter.setRemindMe(0L);
            }
        }
    }

    protected void hideTodoViews() {
        if (todoTitleView != null) {
            todoTitleView.setVisibility(View.GONE);
        }
        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * False by default, so the input box's add button stays hidden unless a subclass returns true.
     */
    protected boolean canShowExtras() {
        return false;
    }

    /**
     * Voice input is on unless a chat config exists and turns it off.
     */
    protected boolean isVoiceInputEnabled() {
        if (chatConfig != null) {
            return chatConfig.isVoiceMessageEnabled();
        }
        return true;
    }

    protected void setInputBoxVisible(boolean show) {
        if (inputBoxHelper != null) {
            inputBoxHelper.setInputFocus(show);
        }
    }

    protected boolean shouldShowAttachments() {
        return true;
    }

    protected void clearVoiceFeedPlaceholder() {
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new FlowBarConfiguration(this);
    }

    /**
     * The back button shows unless "key_show_back" is present and false; with no arguments at all
     * the back button also shows.
     */
    protected void setupToolbar() {
        if (getArguments() != null && !getArguments().getBoolean("key_show_back", true)) {
            actionBar.hideLeftSwitcher();
        } else {
            actionBar.showBackButton(0);
        }
    }

    protected void initHeaderViews(View view) {
        bookmarkView = (BrandingStateImageView) view.findViewById(R.id.iv_flow_book_mark);
        bookmarkView.setOnClickListener(this);
        moreButton = (ImageView) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        todoTitleView = (TextView) view.findViewById(R.id.tv_todo);
        todoSwitch = (BrandingSwitch) view.findViewById(R.id.btn_switch);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // The title's colour follows the switch's starting state, and the listener below
                // keeps it in step.
                todoTitleView.setTextColor(todoSwitch.isChecked() ? ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setTodoEnabled(isChecked);
                    if (todoTitleView != null)
                        todoTitleView.setTextColor(isChecked ? ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
                }
            });

            // Returning false lets the switch handle the touch. Clearing titleAlertEnabled marks
            // the change as a user action.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    viewHolder.titleAlertEnabled = false;
                    return false;
                }
            });
        }
        initWorkflowView();
        updateHeaderView();
    }

    /**
     * Called by FlowBarConfiguration once the title bar and header are set up; screens that show a
     * title of their own set it here.
     */
    protected void onExtraSetup() {
    }

    /**
     * Shows the header's workflow strip when there is one. No flow layout of this tree has such a
     * strip, so workflowView stays null unless a screen supplies it.
     */
    protected void initWorkflowView() {
        if (workflowView != null) {
            workflowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createImageFiles(@NonNull List photoInfos) {
        Log.i(TAG, "createImageFiles");
        if (mPresenter != null) {
            mPresenter.createImagesWithGroup(photoInfos);
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (mPresenter != null) {
            // The name is the localized word for whiteboard, an underscore and the current local
            // date and time. The canvas takes the screen's width and height.
            String name = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] ret = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            mPresenter.createWhiteboardFile(ret[0], ret[1], name);
        }
    }

    @Override
    public void uploadFile(@Nullable BinderFolder targetFolder, @NonNull List files) {
        Log.i(TAG, "uploadFile");
        if (super.mPresenter != null) {
            super.mPresenter.uploadFiles(targetFolder, files);
        }
    }

    @Override
    public void createVideoFile(@NonNull MediaProcessTask.VideoInfo video) {
        Log.i(TAG, "createVideoFile");
        if (mPresenter != null) {
            mPresenter.createVideo(video);
        }
    }

    @Override
    public void createGeoLocation(@NonNull MediaProcessTask.PhotoInfo photo, @NonNull String url) {
        Log.i(TAG, "createGeoLocation");
        if (mPresenter != null) {
            mPresenter.createLocationFile(photo, url);
        }
    }

    @Override
    public void createUrlFile(@NonNull String url, @Nullable String filename) {
        Log.i(TAG, "createUrlFile");
        if (mPresenter != null) {
            mPresenter.createUrlFile(url, filename);
        }
    }

    @Override
    public void createWebNote(@NonNull String content, @Nullable String filename) {
        Log.i(TAG, "createWebNote");
        if (mPresenter != null) {
            // A web note is created with width 0, height 0 and a null final argument, so only its
            // content and name are set.
            mPresenter.createWebFile(content, filename, 0, 0, null);
        }
    }

    @Override
    public void onCopyBinderFiles(@Nullable String binderId, @NonNull List binderFiles) {
        Log.i(TAG, "onCopyBinderFiles");
        if (mPresenter != null) {
            mPresenter.copyFilesToBinder(binderId, binderFiles);
        }
    }

    @Override
    public void createRemoteDesktopFile(@Nullable DesktopAgent agent, @NonNull Entry deskEntry) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (mPresenter != null) {
            mPresenter.importDesktopFiles(agent, deskEntry);
        }
    }

    @Override
    public boolean onBack() {
        // The first back press closes an open attachment selector; otherwise the screen closes.
        // Both paths return true, so the host never handles the press itself.
        if (shareFileHelper != null && shareFileHelper.isFileSelectorShowing()) {
            shareFileHelper.hideFileSelector();
            return true;
        }
        onClose();
        return true;
    }

    @Override
    public void reloadBinderMembers(List members) {
        // Members and bots go into the same adapter, and setupAutoMention hands it out again after
        // each load.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
        setupAutoMention();
    }

    @Override
    public void reloadBots(List bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
        setupAutoMention();
    }

    /**
     * The input box, the header holder and the edit box all share one mention adapter, so loading
     * members once updates the suggestions in all three.
     */
    private void setupAutoMention() {
        if (inputBoxHelper != null) {
            inputBoxHelper.setMentionAdapter(mentionAdapter);
        }
        if (viewHolder != null) {
            viewHolder.setMentionAdapter(mentionAdapter);
        }
        if (messageInput != null) {
            messageInput.setAdapter(mentionAdapter);
            messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence filterString) {
                    // Filtering in the edit box puts the typed text into the shared adapter as its
                    // filter string.
                    if (mentionAdapter != null) {
                        ((FilterableArrayAdapter) mentionAdapter).setFilterString(filterString.toString());
                    }
                }
            });
        }
    }

    public ParticipantListAdapter getMentionAdapter() {
        return mentionAdapter;
    }

    @Override
    public void onItemClick(FlowDetailsAdapter.ItemAction type, ChatItem item, View view, Object extra) {
        switch (type) {
            case AUDIO:
                playVoiceFeed(item);
                break;
            case ATTACHMENT:
                onAttachmentClick(item);
                break;
            default:
                break;
        }
    }

    private void onAttachmentClick(final ChatItem item) {
        Log.i(TAG, "onAttachmentClick: feed={}", item);
        if (item == null) return;
        BinderFeed feed = item.getFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed != null) {
            if (feed.getType() == 606) {
                if (!feed.getTodoReference().isDeleted()) {
                    List<EntityBase> files = feed.getAttachedFiles();
                    if (files == null || files.isEmpty()) return;
                    EntityBase entity = files.get(0);
                    if (entity != null) {
                        Navigator.navigateToAttachmentsPageView(getContext(), binderObject, (BinderTodo) baseObject, entity);
                    }
                }
            } else {
                if (!feed.getFlowReference().isDeleted()) {
                    navigateToAttachment(feed.getAttachedFiles());
                }
            }
        }
    }

    /**
     * Only the first attached file is opened, and only when it is a page or a file and the binder
     * is known.
     */
    private void navigateToAttachment(@Nullable List<EntityBase> files) {
        if (files == null || files.isEmpty()) return;
        EntityBase entity = files.get(0);
        if (binderObject == null || entity == null) {
            return;
        }
        if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            return;
        }
        Navigator.navigateToAttachmentsPageView(getContext(), binderObject, currentFlow, entity);
    }

    /**
     * The helper is created on demand, and togglePlayback then starts or stops this item.
     */
    protected void playVoiceFeed(ChatItem item) {
        if (voiceFeedHelper == null) {
            ensureVoiceHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.togglePlayback(item);
        }
    }

    /**
     * Rotation is unlocked even when there is no helper to stop.
     */
    public void stopVoicePlayback() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stopPlayback();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    /**
     * Looks up the chat controller registered for this binder. With no controller, or no 2FA
     * listener, the selector opens at once. Otherwise it opens only if the 2FA flow completes with
     * true, and errors are only logged. binderObject must already be set by onFlowDataReady.
     */
    private void checkAndShowFileSelector(View v) {
        ChatControllerImpl controller = (ChatControllerImpl)
                ActionListenerManager.getInstance().getObject(binderObject.getObjectId(), "ChatController");

        if (controller == null || controller.get2FAActionListener() == null) {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (shareFileHelper != null) {
                shareFileHelper.showFileSelector(getChildFragmentManager(), binderObject.getObjectId());
            }
        } else {
            controller.get2FAActionListener().onAction(v, new ApiCallback<Boolean>() {

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }

                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                    Fragment fragment = AbsFlowDetailsFragment.this;
                    if (result && shareFileHelper != null) {
                        shareFileHelper.showFileSelector(fragment.getChildFragmentManager(), binderObject.getObjectId());
                    }
                }
            });
        }
    }

    /**
     * Playback moves on to the next item when it comes from the same actor, so three voice notes
     * in a row from one sender play one after another and the run stops at another actor's item.
     * Rotation is unlocked only at the end of the run and only while not recording.
     */
    private void onAudioPlayCompleted(ChatItem item) {
        ChatItem nextItem = adapter.getNextItem(item);
        if (nextItem != null && item != null) {
            BinderFeed nextFeed = nextItem.getFeed();
            BinderFeed currFeed = item.getFeed();
            if (TextUtils.equals(nextFeed.getActorId(), currFeed.getActorId())) {
                playVoiceFeed(nextItem);
                return;
            }
        }
        if (!recording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 18 items are handled here, and the superclass's answer is still returned.
        if (item.getGroupId() == 18) {
            onContextMenuItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    private void onContextMenuItemSelected(@NonNull MenuItem item) {
        ContextMenuRecyclerView.ChildMenuInfo info = (ContextMenuRecyclerView.ChildMenuInfo) item.getMenuInfo();
        ChatItem chatItem = adapter != null ? adapter.getItem(info.position) : null;
        if (chatItem == null) return;
        // The selected item's comment is stored for every choice. Copy and the default branch
        // clear it at once. Delete leaves it set, because deleteReply acts only while it is set,
        // including after the confirmation dialog.
        editingComment = BinderFeedUtil.getComment(chatItem.getFeed());
        switch (item.getItemId()) {
            case 1003:
                if (editingComment != null) {
                    String content = BinderCommentUtil.getNormalComment(editingComment);
                    ClipboardUtil.copyToClipboard(getActivity(), content);
                    editingComment = null;
                }
                break;
            case 1001:
                if (editingComment != null) {
                    editingFeed = chatItem.getFeed();
                    editMode = 1;
                    enterEditMode();
                }
                break;
            case 1002:
                // With the enable_show_delete_message flag a confirmation dialog is shown first;
                // without it the reply is deleted at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(chatItem.getFeed());
                } else {
                    deleteReply(chatItem.getFeed());
                }
                break;

            case 1012: {
                // The same 2FA gate as the attachment selector: the delete dialog opens at once
                // when no 2FA listener exists, and otherwise only after the flow completes with
                // true.
                ChatControllerImpl controller = (ChatControllerImpl)
                        ActionListenerManager.getInstance().getObject(binderObject.getObjectId(), "ChatController");

                if (controller == null || controller.get2FAActionListener() == null) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                    showDeleteAttachmentDialog(chatItem.getFeed().getFlowReference());
                } else {
                    controller.get2FAActionListener().onAction(recyclerView, new ApiCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }

                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                showDeleteAttachmentDialog(chatItem.getFeed().getFlowReference());
                            }
                        }
                    });
                }
            }
            break;
            default:
                // Every id not handled above, such as 1013 and 1017 to 1022, goes to the subclass
                // without an edit in progress.
                editingComment = null;
                onExtraContextMenuItem(item, chatItem);
                break;
        }
    }

    protected void onExtraContextMenuItem(@NonNull MenuItem item, @NonNull ChatItem chatItem) {

    }

    protected void onDeleteBaseObject() {

    }

    /**
     * Only the object id and the item id go into the dialog's extras; onClickPositive builds a
     * BinderFeed from just those two values.
     */
    protected void showDeleteReplyDialog(@Nullable BinderFeed feed) {
        if (feed == null) return;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String msg = ApplicationDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "delete_chat_reply_dlg");
    }

    protected void deleteReply(BinderFeed feed) {
        if (editingComment != null && super.mPresenter != null) {
            super.mPresenter.deleteComment2(feed);
            editingComment = null;
        }
    }

    /**
     * Callers check the presenter for null before calling this, since it uses mPresenter directly.
     */
    protected void deleteAttachment(FlowReference reference) {
        mPresenter.deleteFlowAttachment(reference);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The dialog tag decides the action. Both delete dialogs rebuild their target from the id
        // extras, and "delete_base_obj_dlg" goes to the onDeleteBaseObject hook, which is empty
        // here.
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (super.mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                FlowReference reference = new FlowReference();
                reference.setObjectId(objectId);
                reference.setId(itemId);
                deleteAttachment(reference);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (super.mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                deleteReply(feed);
            }
        } else if ("delete_base_obj_dlg".equals(tag)) {
            onDeleteBaseObject();
        }
    }

    protected void showDeleteAttachmentDialog(FlowReference reference) {
        if (reference != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String msg = ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", reference.getObjectId());
            bundle.putString("itemId", reference.getId());
            builder.setExtras(bundle);
            super.showDialog(builder.create(), "delete_flow_attachment_dlg");
        }
    }

    @Override
    public void navigateToBotAutoLink(String link) {
        // An empty or null link does nothing; otherwise the string goes through URL parsing before
        // it is opened.
        if (!TextUtils.isEmpty(link)) {
            URL url = null;
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed link leaves url null, and nothing opens.
            UIDevice.openURL(getActivity(), url != null ? url.toString() : null);
        }
    }

    @Override
    public void notifyItemsAdded(List items) {
        if (adapter == null) {
            return;
        }
        // A null or empty batch adds nothing but can still trigger the pending scroll.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
        }
        if (scrollToBottomOnAdd) {
            // The scroll runs 600 ms later, and the flag is reset right after posting, so later
            // batches do not scroll.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                }
            }, 600);
            scrollToBottomOnAdd = false;
        }
    }

    @Override
    public void notifyItemsUpdated(List items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            // Each element is cast to BinderFeed and updated on its own, so the list must hold
            // feeds only.
            for (Object obj : items) {
                BinderFeed feed = (BinderFeed) obj;
                adapter.updateFeed(feed);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            for (Object obj : items) {
                BinderFeed feed = (BinderFeed) obj;
                adapter.removeFeed(feed);
            }
        }
    }

    @Override
    public void notifyChecklistUpdate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyBaseObjectUpdate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyBaseObjectDelete() {
        onClose();
    }

    @Override
    public void showLargerFileUploadAlert() {
        // While an alert is up, the same listener is reused, which keeps
        // dismissLargerFileAlertDialog working on the alert that is showing.
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), largerFileAlertListener);
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(@Nullable BinderFile file) {
        // Opens the new whiteboard only when it has a first page of type 0. The local binderObject
        // holds only the flow's binder id and leaves the field untouched.
        if (currentFlow != null && file != null && file.getFirstPage() != null) {
            if (file.getFirstPage().getType() == 0) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(currentFlow.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, file);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean writeEnable) {
        updateHeaderView();
        updateInputVisibility();
        if (viewHolder != null) {
            viewHolder.setEditable(writeEnable);
        }

        if (!writeEnable) {
            clearEditState();
        }
    }

    @Override
    public void showBinderDeletedAlert() {
        if (getActivity() == null) return;
        String title = getString(R.string.Msg_flow_binder_deleted);
        // Whichever way the alert is cancelled, the screen closes.
        MXAlertDialog.showAlert(getContext(), title, R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                onClose();
            }
        });
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        // Only errors 2050 and 2040 show an alert, mapped to the file_not_support and
        // malware_detected messages; all other codes show nothing.
        if (errorCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Defaults to false when the argument is missing.
     */
    protected boolean shouldShowKeyboard() {
        boolean ret = false;
        if (super.getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            ret = super.getArguments().getBoolean("arg_flow_detail_show_keyboard");
        }
        return ret;
    }

    @Override
    public void onCompleteTodo(boolean complete) {
        Log.i(TAG, "onCompleteTodo");
        if (mPresenter != null) {
            mPresenter.completeTodo(complete);
        }
    }

    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (mPresenter != null) {
            // Sends the opposite of the current mark, so a marked flow is unmarked; currentFlow
            // must be set.
            mPresenter.flagTodo(!isMarked());
        }
    }

    @Override
    public void onUpdateTodoName(String title) {
        Log.i(TAG, "onUpdateTodoName {}", title);
        if (mPresenter != null) {
            mPresenter.updateFlow(title, getMentionedUserIds(title));
        }
    }

    @Override
    public void onUpdateTodoDes(String description) {
        Log.i(TAG, "onUpdateTodoDes {}", description);
        if (mPresenter != null) {
            mPresenter.updateFlowNote(description);
        }
    }

    @Override
    public void onDeleteAttachment(EntityBase base) {

    }

    @Override
    public void onSetAssignee() {
        Bundle extra = new Bundle();
        // The binder id is empty when no binder is known yet. Request code 100 ties the result to
        // the assignee branch of onActivityResult.
        extra.putString("binder_id", getBinderId());
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(Navigator.STACK_ACTIVITY), ReturnAssigneeFragment.class.getName(), extra);
    }

    @Override
    public void onSetReminderDate() {
        // Works like the due date picker, but the picked date goes to ReminderDateSetListener, and
        // the clear button resets the reminder through onCustomButtonClick.
        DatePickerDialog dpd = new TodoDatePickerDialog();
        Calendar c = Calendar.getInstance();
        long remindTime = getReminderTime();
        if (remindTime > 0) {
            c.setTimeInMillis(remindTime);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            dpd.setArguments(args);
        }
        ((TodoDatePickerDialog) dpd).setOnCustomButtonListener(this);
        dpd.initialize(new ReminderDateSetListener(this, c),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        Calendar cc = Calendar.getInstance();
        cc.setTime(new Date());
        dpd.setMinDate(cc);
        dpd.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    /**
     * Called by ReminderDateSetListener once both the date and the time of the reminder are
     * picked.
     */
    void onReminderTimeSet(long timeInMillis) {
        if (super.mPresenter != null) {
            super.mPresenter.setRemindMe(timeInMillis);
        }
    }

    @Override
    public void onChecklistClick() {
        openFlowEditor(currentFlow);
    }

    /**
     * The checklist editor gets a VO copy of the flow and this screen's edit permission, with this
     * fragment as its target.
     */
    private void openFlowEditor(BinderFlow flow) {
        if (flow == null) return;
        FlowChecklistFragment fragment = new FlowChecklistFragment();
        fragment.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        args.putBoolean("editable", isEditable());
        UIDevice.pushFragment(getActivity(), fragment, args, true, FlowChecklistFragment.TAG);
    }

    @Override
    public void onSetDueDate() {
        onDueDateClicked();
    }

    @Override
    public void onMakeTodo(String flowName) {
        if (super.mPresenter != null) {
            super.mPresenter.makeTodo(flowName, getMentionedUserIds(flowName));
        }
    }

    @Override
    public void onCloseTodo() {
        if (super.mPresenter != null) {
            if (!currentFlow.hasTodoFlag()) return;
            super.mPresenter.revertToFlow();
        }
    }

    @Override
    public void onAttachmentItemClick() {
        AttachmentsFragment fragment = new AttachmentsFragment();
        // Request code 256 marks this fragment as the attachments screen's target.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(currentFlow);
        args.putParcelable("arg_base_object", Parcels.wrap(vo));
        UIDevice.pushFragment(getActivity(), fragment, args, true, AttachmentsFragment.TAG);
    }

    /**
     * Without a presenter the screen is read-only.
     */
    protected boolean canWrite() {
        if (super.mPresenter != null) {
            return super.mPresenter.canWrite();
        }
        return false;
    }

    protected long getReminderTime() {
        return currentFlow.getReminderTime();
    }

    protected boolean isMarked() {
        return currentFlow.isMarked();
    }

    protected String getBinderId() {
        String ret = "";
        // Stays empty when no binder object exists yet.
        if (binderObject != null) {
            ret = binderObject.getUserBinder().getBinderId();
        }
        return ret;
    }

    public void setTodoEnabled(boolean enabled) {
        if (!enabled) {
            onCloseTodo();
        } else {
            if (currentFlow != null && !currentFlow.hasTodoFlag()) {
                if (currentFlow != null && !TextUtils.isEmpty(currentFlow.getName())) {
                    onMakeTodo(currentFlow.getName());
                }
                viewHolder.titleView.requestFocus();
                viewHolder.titleView.setSelection(viewHolder.titleView.getText().length());
                AndroidUtils.showSoftKeyboard(getActivity(), viewHolder.titleView);
            }
        }
        if (viewHolder.todoLayout != null) {
            viewHolder.todoLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBinderClick(View view) {
        // Opens the binder's chat with this flow passed under "BinderFlowVO"; binderObject and
        // currentFlow must both be set.
        UserBinderVO ubvo = new UserBinderVO();
        ubvo.copyFrom(binderObject.getUserBinder());
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(currentFlow);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        Navigator.navigateToChat(getActivity(), ubvo, bundle);
    }

    @Override
    public void updateOwnerCapTags() {
        if (inputBoxHelper != null) {
            inputBoxHelper.setAddButtonVisible(canShowExtras());
        }
        hideTodoViews();
    }

}

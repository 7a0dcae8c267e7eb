package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.actionsheet.ActionSheetFragment;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconTextView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

import app.binder.share.ContactItem;
import app.chooser.ForwardBinderFragment;
import app.todo3.TodoCommentsFragment;
import r1.TodoDetailPresenterImpl;
import tododescription.TodoDescriptionEditFragment;
import todo.assignee.AssignTodoFragment;

/**
 * Acts as the MVP view and also as the click, editor-action and action-sheet listener for its own
 * widgets, so onClick and onButtonClicked dispatch by view id or button index.
 */
public class TodoDetailFragment
extends MvpFragment<TodoDetailPresenter>
implements TodoDetailView, SimpleBarConfigurationFactory, View.OnClickListener, TodoAttachmentAdapter.OnActionsListener,
TextView.OnEditorActionListener, ActionSheetFragment.ActionSheetListener {

    private static final String TAG = TodoDetailFragment.class.getSimpleName();

    private TextView mDeleteTopicText;
    private View mDeleteItem;

    private TextView mDeleteDescriptionText;

    private TextView mCopyOrMoveText;

    private ListView mDetailsList;
    private View mFooterView;

    /*header of the todo*/
    private View mHeaderView;

    private TodoAttachmentAdapter mAttachmentAdapter;

    private EditText mTitleEdit;
    private TextView mTitleText;

    private TextView mAssigneeView;
    private MXAvatarImageView mAssigneeAvatar;

    private CheckBox mCompletedCheckBox;
    private CheckBox mFavoriteCheckBox;
    /**
     * Package-visible so DueDateLongClickListener can anchor its popup to this view.
     */
    TextView mDueDateView;
    /**
     * Package-visible so ReminderLongClickListener can anchor its popup to this view.
     */
    TextView mReminderView;
    private TextView mNoteView;

    private MXAvatarImageView mSenderAvatar;
    private TextView mSenderName;

    private EmojiconTextView mActivityDescription;
    private TextView mActivitiesNumber;
    private TextView mCreateDate;

    private View mAddCommentText;

    /**
     * In onCreate this is a placeholder holding only ids; showTodoDetails replaces it with the
     * full item. updateViewsEnabled, bindReminder, saveTitle and several click branches read it
     * directly, so they require it to be set.
     */
    private BinderTodo mTodo;


    /**
     * Write permission on the binder. It stays true until a BinderObject is built from mBinderId,
     * and updateViewsEnabled combines it with the completed flag.
     */
    private boolean mCanEdit = true;

    private BinderObject mBinder;

    /**
     * Receives onClose when hideTodoDetails runs; when null, hiding only saves the title.
     */
    private TodoController.TodoDetailActionListener mActionListener;
    /**
     * Notified from onCreateAnimation when non-null: of enter animations starting and of exit
     * animations ending.
     */
    private OnAnimationActionCallback mAnimationCallback;

    @State
    String mTodoId;
    @State
    String mTodoObjectId;
    @State
    String mBinderId;

    /**
     * Applies the edit rules. Title, assignee, reminder, favorite and due date need write access
     * and an open item. The completed box, delete controls and attachments need only write access,
     * so a completed item can still be reopened. The add-comment link is hidden rather than
     * disabled.
     */
    private void updateViewsEnabled() {
        if (mTitleText != null) {
            mTitleText.setEnabled(mCanEdit && !mTodo.isCompleted());
        }
        if (mTitleEdit != null) {
            mTitleEdit.setEnabled(mCanEdit && !mTodo.isCompleted());
        }
        if (mAssigneeAvatar != null) {
            mAssigneeAvatar.setEnabled(mCanEdit && !mTodo.isCompleted());
        }

        if (mAssigneeView != null) {
            mAssigneeView.setEnabled(mCanEdit && !mTodo.isCompleted());
        }

        if (mReminderView != null) {
            mReminderView.setEnabled(mCanEdit && !mTodo.isCompleted());
        }
        if (mCompletedCheckBox != null) {
            mCompletedCheckBox.setEnabled(mCanEdit);
        }

        if (mFavoriteCheckBox != null) {
            mFavoriteCheckBox.setEnabled(mCanEdit && !mTodo.isCompleted());
        }

        if (mDueDateView != null) {
            mDueDateView.setEnabled(mCanEdit && !mTodo.isCompleted());
        }

        if (mAttachmentAdapter != null) {
            mAttachmentAdapter.setReadOnly(!mCanEdit);
            // Redraws the existing rows so they pick up the new read-only flag.
            mAttachmentAdapter.notifyDataSetChanged();
        }

        if (mDeleteItem != null) {
            mDeleteItem.setEnabled(mCanEdit);
        }

        if (mDeleteTopicText != null) {
            mDeleteTopicText.setEnabled(mCanEdit);
        }

        if (mDeleteDescriptionText != null) {
            mDeleteDescriptionText.setEnabled(mCanEdit);
        }

        if (mAddCommentText != null)
            mAddCommentText.setVisibility(mCanEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the latest-activity block from one feed entry; a null feed leaves the block unchanged.
     * The name and description are only written when non-empty, so a blank value keeps the
     * previous text.
     */
    private void bindFeed(BinderFeed feed) {
        if (feed != null) {
            BinderMember actor = feed.getActor();
            String avatarUrl = actor != null ? actor.getPicture() : null;
            if (mSenderAvatar != null) {
                String initails = ContactItem.getUserInitials(actor);
                mSenderAvatar.loadAvatar(avatarUrl, initails);
            }

            String nameStr = UserNameUtil.getActorFirstName(actor);
            if (!TextUtils.isEmpty(nameStr)) {
                if (mSenderName != null) {
                    mSenderName.setText(nameStr);
                }
            }

            // Entries of type 605 show the text of their attached to-do comment; every other type
            // gets a description built by BinderUtil.
            if (feed.getType() == 605) {
                BinderComment comment = feed.getTodoComment();
                if (comment != null) {
                    String descriptionText = comment.getText();
                    if (!TextUtils.isEmpty(descriptionText)) {
                        if (mActivityDescription != null) {
                            mActivityDescription.setText(descriptionText);
                        }
                    }
                }
            } else {
                String descriptionText = BinderUtil.getTodoActivityDescription(feed);
                if (!TextUtils.isEmpty(descriptionText)) {
                    if (mActivityDescription != null) {
                        mActivityDescription.setText(descriptionText);
                    }
                }
            }

            if (mCreateDate != null) {
                mCreateDate.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
            }
        }
    }

    /**
     * Packs the three ids under the same keys onCreate reads from its own arguments. Requires
     * mTodo to be set.
     */
    private Bundle createArguments() {
        Bundle extras = new Bundle();
        extras.putString("todo_id", mTodo.getId());
        extras.putString("todo_object_id", mTodo.getObjectId());
        extras.putString("binder_id", mTodo.getBinderId());
        return extras;
    }

    /**
     * Offers Copy (id 0) and, with write access only, Move (id 1). On phones with the action-sheet
     * flag on, they appear as a sheet; otherwise as a popup at anchor. Both paths end in
     * onMenuAction, and onButtonClicked passes the sheet's button index as the id, so Copy must
     * stay first and Move second.
     */
    private void showCopyOrMoveMenu(View anchor) {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, R.string.Copy_to));
        if (mCanEdit) {
            items.add(new ActionItem(1, R.string.Move_to));
        }
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.addOtherButtons(items);
            // This tag lets onViewCreated find and remove a sheet left over after recreation.
            builder.setTag("action_sheet");
            builder.build();
        } else {
            PopupMenu popMenu = new PopupMenu(getActivity(), anchor);
            for (int index = 0; index < items.size(); index++) {
                ActionItem item = items.get(index);
                popMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
            }
            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onMenuAction(item.getItemId());
                    return false;
                }
            });
            popMenu.show();
        }
    }

    /**
     * Reached from onClick when the bar's right Close button (btn_right_text) is tapped.
     */
    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }

    private void showCurrentTodo() {
        Log.d(TAG, "showTaskDetails");
        if (mTodo == null) {
            return;
        }
        bindTodo(mTodo);
    }

    /**
     * Pushes every field of task into the views. The title text only changes for a non-empty name,
     * while the editor falls back to Unknown, so the editor never starts empty. Attachments are
     * read from mTodo; the only caller passes mTodo itself.
     */
    private void bindTodo(BinderTodo task) {
        if (task == null) {
            return;
        }
        String name = task.getName();

        if (mTitleText != null) {
            if (!TextUtils.isEmpty(name)) {
                mTitleText.setText(name);
            }
            // Strike-through marks a completed item. OR sets and AND-NOT clears only that flag,
            // keeping the other paint flags.
            if (task.isCompleted()) {
                mTitleText.setPaintFlags(mTitleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTitleText.setPaintFlags(mTitleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (mTitleEdit != null) {
            if (!TextUtils.isEmpty(name)) {
                mTitleEdit.setText(name);
            } else {
                mTitleEdit.setText(R.string.Unknown);
            }
        }

        // Created lazily here as well as in onViewCreated, so binding works whichever of the two
        // runs first.
        if (mAttachmentAdapter == null) {
            mAttachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (mDetailsList != null) {
            mDetailsList.setAdapter(mAttachmentAdapter);
        }

        mAttachmentAdapter.setAttachments(mTodo.getReferences());

        bindCreatedInfo(task);

        //show due date
        bindDueDate(task);

        //show reminder
        bindReminder(task.getReminderTime());

        bindNote(task);

        // The assignee views and checkboxes below are used without null checks, so this needs
        // onViewCreated to have run. A member with a non-empty id counts as assigned. Teams get
        // the fixed team avatar and team name; people get their picture or initials and their
        // name.
        mAssigneeView.setVisibility(View.GONE);
        BinderMember assignee = task.getAssignee();
        if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
            mAssigneeAvatar.setVisibility(View.GONE);

            if (assignee.isTeam()) {
                mAssigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                mAssigneeView.setText(assignee.getTeamName());
            } else {
                String avatorUrl = assignee.getPicture();
                String initails = ContactItem.getUserInitials(assignee);
                mAssigneeAvatar.loadAvatar(avatorUrl, initails);
                mAssigneeView.setText(assignee.getName());
            }

            mAssigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            // With no assignee, the label reads Assign to and the avatar is cleared and hidden.
            mAssigneeView.setText(R.string.Assign_to);
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }
        mAssigneeView.setVisibility(View.VISIBLE);
        // These enabled states are provisional; updateViewsEnabled at the end replaces them with
        // ones that also require write access.
        mAssigneeView.setEnabled(!mTodo.isCompleted());

        mCompletedCheckBox.setChecked(task.isCompleted());
        Log.d(TAG, "task.isCompleted()=" +task.isCompleted());

        mFavoriteCheckBox.setChecked(task.isMarked());
        mFavoriteCheckBox.setEnabled(!task.isCompleted());

        updateViewsEnabled();
    }

    private void bindNote(BinderTodo task) {
        if (task != null) {
            String note = task.getNote();
            if (mNoteView != null) {
                mNoteView.setText(note);
            }
        }
    }

    /**
     * Writes the Created_by line with the creator's first name and the creation time. Without a
     * creator the old text stays, but the view is still shown.
     */
    private void bindCreatedInfo(BinderTodo task) {

        String time = AndroidUtils.formatTimeStampString(ApplicationDelegate.getContext(), task.getCreatedTime(), false);
        if (task.getCreator() != null) {
            mDeleteDescriptionText.setText(ApplicationDelegate.getString(R.string.Created_by, UserNameUtil.getActorFirstName(task.getCreator()), time));
        }
        mDeleteDescriptionText.setVisibility(View.VISIBLE);
    }

    /**
     * A due date of 0 means none and shows Set due date. Long-press, which offers Remove, is only
     * enabled when a date exists and the item is open.
     */
    private void bindDueDate(BinderTodo task) {
        if (mDueDateView == null) {
            return;
        }
        if (task.getDueDate() != 0) {
            String due = AndroidUtils.formatDueDate(task.getDueDate());
            mDueDateView.setText(due);
        } else {
            mDueDateView.setText(R.string.Set_due_date);
        }
        mDueDateView.setVisibility(View.GONE);
        mDueDateView.setVisibility(View.VISIBLE);
        mDueDateView.setEnabled(!task.isCompleted());
        mDueDateView.setLongClickable(!task.isCompleted() && task.getDueDate()!=0);

    }

    /**
     * 0 means no reminder; any other time is shown relative to now. Long-press is enabled whenever
     * a reminder exists, even on a completed item, unlike the due date.
     */
    private void bindReminder(long time) {
        if (mReminderView == null) {
            return;
        }
        if (time != 0L) {
            String reminderDate = AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), time);
            mReminderView.setText(reminderDate);
        } else {
            mReminderView.setText(R.string.Remind_me);
        }
        mReminderView.setVisibility(View.GONE);
        mReminderView.setVisibility(View.VISIBLE);
        mReminderView.setEnabled(!mTodo.isCompleted());
        mReminderView.setLongClickable(time != 0L);
    }

    /**
     * Leaves title-edit mode. A hidden title text means the editor is open, so the editor is
     * hidden and saved before the text returns. Because the editor is hidden before saveTitle, an
     * empty title is simply dropped. onClick, both pickers and hideTodoDetails call this so a
     * pending title edit is saved first.
     */
    private void showTitleText() {
        if (mAttachmentAdapter != null) {
            mAttachmentAdapter.notifyDataSetChanged();
        }

        if (mTitleText != null && mTitleText.getVisibility() == View.GONE) {
            if (mTitleEdit != null) {
                mTitleEdit.setVisibility(View.GONE);
                saveTitle();
            }
            mTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims the editor text. From the Done key, an empty result returns early and the editor stays
     * open. Only a changed name reaches the presenter: for example, " Buy milk " trims to equal
     * "Buy milk", so nothing is sent.
     */
    private void saveTitle() {
        if (mTitleEdit == null) {
            return;
        }
        String title = mTitleEdit.getText().toString().trim();
        String oldTitle = mTodo.getName();

        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (!TextUtils.equals(oldTitle, title)) {
            mPresenter.updateName(title);
        }
        mTitleEdit.setVisibility(View.GONE);
        mTitleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(mTitleEdit.getContext(), mTitleEdit);
    }

    /**
     * Any id other than 1 counts as copy: 0 copies and 1 moves.
     */
    private void onMenuAction(int actionId) {
        boolean isMove = (actionId == 1);
        mPresenter.onCopyOrMove(isMove);
    }

    /**
     * Requires arguments to be set; getInt returns 0 when the key is absent.
     */
    private int getStartFromTag() {
        Bundle extra = getArguments();
        return extra.getInt("arg_start_from_tag");
    }

    public void setActionListener(TodoController.TodoDetailActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.d(TAG, "onCreate");

        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mBinderId = getArguments().getString("binder_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
        }

        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            mTodo = new BinderTodo();
            mTodo.setId(mTodoId);
            mTodo.setObjectId(mTodoObjectId);

            mBinder = new BinderObject();
            mBinder.setObjectId(mBinderId);
            mCanEdit = mBinder.canWrite();
        }

        // A new presenter is built on every onCreate; onViewCreated later attaches this view
        // through onViewCreate.
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(mTodo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-applies the enable rules each time the screen resumes, but only once an item exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mTodo != null) {
            updateViewsEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_details, container, false);
        // Also stores the root in the base class's mRootView.
        return mRootView = view;
    }

    /**
     * A nextAnim of 0 or less means there is no animation resource, so null keeps the default
     * transition. Otherwise the callback hears only enter starts and exit ends.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim <= 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                if (enter) {
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onEnterAnimationStarted();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                if (!enter) {
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onExitAnimationEnded();
                    }
                }
            }
        });
        return animation;
    }

    /**
     * Wires every view. Header and footer are inflated separately and added to the list, so their
     * views are looked up in those layouts, while title, checkboxes and last-activity views come
     * from the root. This must finish before bindTodo, which uses several of these fields without
     * null checks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mDetailsList = (ListView) view.findViewById(R.id.details_content);

        // Cancels Glide loads on recycled attachment rows so a reused row does not receive an old
        // thumbnail.
        mDetailsList.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.FileViewHolder holder = (TodoAttachmentAdapter.FileViewHolder) tag;
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.thumbnailView);
                }
            }
        });

        // Each long-pressed row offers Delete (group 2, item 0) only for an open, editable item;
        // onContextItemSelected handles the choice.
        mDetailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                if (!mTodo.isCompleted()&&mCanEdit) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mHeaderView = inflater.inflate(R.layout.task_detailview_header, null);
        mAssigneeView = (TextView) mHeaderView.findViewById(R.id.tv_set_assignee);
        mAssigneeAvatar = (MXAvatarImageView) mHeaderView.findViewById(R.id.riv_assignee_avatar);
        mAssigneeAvatar.onAvatarSizeChanged(1, -2236963);
        mAssigneeView.setOnClickListener(this);

        mDueDateView = (TextView) mHeaderView.findViewById(R.id.tv_task_due_date);
        mDueDateView.setOnClickListener(this);
        mDueDateView.setOnLongClickListener(new DueDateLongClickListener(this));

        mReminderView = (TextView) mHeaderView.findViewById(R.id.tv_reminder_me);
        mReminderView.setOnClickListener(this);
        mReminderView.setOnLongClickListener(new ReminderLongClickListener(this));

        // The header takes list position 0, which is why onContextItemSelected subtracts 1 to get
        // the attachment index.
        mDetailsList.addHeaderView(mHeaderView);

        mAddCommentText = view.findViewById(R.id.tv_add_comment);
        mAddCommentText.setOnClickListener(this);

        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mTitleText.setOnClickListener(this);

        mTitleEdit = (EditText) view.findViewById(R.id.title_edit);
        mTitleEdit.setOnEditorActionListener(this);

        mFooterView = inflater.inflate(R.layout.task_detailview_footer, null);

        mDetailsList.addFooterView(mFooterView, "FOOTER", true);

        mDeleteDescriptionText = (TextView) mFooterView.findViewById(R.id.tv_delete_description);

        mDeleteTopicText = (TextView) mFooterView.findViewById(R.id.tv_delete_topic);
        mDeleteItem = mFooterView.findViewById(R.id.delete_item);
        mDeleteItem.setOnClickListener(this);

        mNoteView = (TextView) mFooterView.findViewById(R.id.tv_task_note);
        mNoteView.setOnClickListener(this);

        mCopyOrMoveText = (TextView) mFooterView.findViewById(R.id.tv_task_copy_or_move);
        mCopyOrMoveText.setOnClickListener(this);

        mCompletedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        mFavoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        mFavoriteCheckBox.setOnClickListener(this);

        mCompletedCheckBox.setOnClickListener(this);

        mSenderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        mSenderName = (TextView) view.findViewById(R.id.tv_sender_name);

        mActivityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        mCreateDate = (TextView) view.findViewById(R.id.tv_create_date);
        mActivitiesNumber = (TextView) view.findViewById(R.id.tv_activities_number);

        if (mAttachmentAdapter == null) {
            mAttachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (mDetailsList != null) {
            mDetailsList.setAdapter(mAttachmentAdapter);
        }

        // Attaches the view to the presenter, then shows any item already known so the screen is
        // not blank while waiting.
        mPresenter.onViewCreate(this);
        if (mTodo != null) {
            showCurrentTodo();
        }

        //remove any action sheet left in the fragment manager
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheetFragment) {
            ((ActionSheetFragment) fragment).removeFromManager();
        }
    }

    /**
     * onClick maps the right button's id btn_right_text to onClose.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showBack) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.showRightTextRegular(R.string.Close);
            }
        };
    }

    /**
     * Opens on the current due date, or on today when there is none. Calendar.set keeps the time
     * of day, so a new date carries the current clock time or the old due time, and its
     * milliseconds go to the presenter.
     */
    public void showDueDatePicker() {
        if (mTodo == null || mTodo.isCompleted()) {
            return;
        }
        showTitleText();
        final Calendar calendar = Calendar.getInstance();
        if (mTodo.getDueDate() > 0) {
            calendar.setTimeInMillis(mTodo.getDueDate());
        }
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                mPresenter.setDueDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Starts the two-step reminder picker. The date is chosen here, the time through
     * ReminderDateSetListener, and ReminderTimeSetListener sends the result. One Calendar is
     * passed along, so both steps edit the same value. Unlike the due-date picker, this requires
     * mTodo to be set.
     */
    public void showReminderPicker() {
        if (mTodo.isCompleted()) {
            return;
        }
        showTitleText();
        final Calendar calendar = Calendar.getInstance();
        if (mTodo.getReminderTime() > 0L) {
            calendar.setTimeInMillis(mTodo.getReminderTime());
        }
        DatePickerDialog.newInstance(new ReminderDateSetListener(this, calendar), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Handles Delete from the row context menu by mapping list position to adapter index. The
     * first attachment at position 1 gives index 0. The header (position 0, index -1) and the
     * footer (index equal to the count) fall outside the range and are ignored. The call always
     * continues to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            switch (item.getItemId()) {
                case 0:
                    AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                    // get the index of current attachments in array
                    int dataPostion = adapterContextMenuInfo.position - 1;
                    Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPostion);
                    if (dataPostion >= 0 && dataPostion < mAttachmentAdapter.getCount()) {
                        BinderReference reference = (BinderReference) mAttachmentAdapter.getItem(dataPostion);
                        mPresenter.deleteAttachment(reference);
                    }
                    break;
                default:
                    break;
            }

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        //tapping any item closes the title editor
        showTitleText();

        if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle extras = createArguments();
            // Add comment opens the comments screen with the keyboard up; tapping the last comment
            // opens it without.
            if (id == R.id.tv_add_comment) {
                extras.putBoolean("openKeyboard", true);
            } else {
                extras.putBoolean("openKeyboard", false);
            }
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoCommentsFragment.class.getName(), extras);
        } else if (R.id.tv_set_assignee == id) {
            if (mTodo.isCompleted()) {
                return;
            }
            Bundle extras = createArguments();
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    AssignTodoFragment.class.getName(), extras);
        } else if (R.id.chk_task_completed == id) {
            // A CheckBox toggles before its click listener runs, so isChecked is already the new
            // state; the same holds for the favorite box.
            mPresenter.completeTodo(mCompletedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(mFavoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            showReminderPicker();
        } else if (R.id.tv_task_due_date == id) {
            showDueDatePicker();
        } else if (R.id.title_text == id) {
            showTitleEditor();
        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoDescriptionEditFragment.class.getName(), createArguments());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    /**
     * Opens the file chooser with action id 113 for this binder, keeping the start-from tag. Does
     * nothing for a missing or completed item.
     */
    @Override
    public void onAddFileClick(View v) {
        if (mTodo == null || mTodo.isCompleted()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("action_id", 113);
        extras.putString("binder_id", mBinderId);
        extras.putInt("arg_start_from_tag", getStartFromTag());
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectFilesFragment.class, extras);

    }

    /**
     * Reports false when no item is loaded.
     */
    @Override
    public boolean isCompleted() {
        if (mTodo != null) {
            return mTodo.isCompleted();
        }
        return false;
    }

    /**
     * Builds a fresh BinderObject from the saved binder id to open the page, replacing mBinder as
     * it does so.
     */
    @Override
    public void onItemClicked(BinderPage page) {
        Log.d(TAG, "onItemClicked: page = {}", page);
        mBinder = new BinderObject();
        mBinder.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), mBinder, page);
    }

    /**
     * Same as the page overload, but opens a file.
     */
    @Override
    public void onItemClicked(BinderFile file) {
        Log.d(TAG, "onItemClicked: file = {}", file);
        mBinder = new BinderObject();
        mBinder.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), mBinder, file);
    }

    /**
     * Swaps the title text for the editor, puts the cursor at the end and opens the keyboard.
     * Completed items cannot be renamed.
     */
    public void showTitleEditor() {
        if (mTodo.isCompleted()) {
            return;
        }
        if (mAttachmentAdapter != null) {
            mAttachmentAdapter.notifyDataSetChanged();
        }

        if (mTitleText != null) {
            mTitleText.setVisibility(View.GONE);
        }
        if (mTitleEdit != null) {
            mTitleEdit.setVisibility(View.VISIBLE);
            mTitleEdit.requestFocus();
            mTitleEdit.setSelection(mTitleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), mTitleEdit);
        }
    }

    /**
     * Saves on the done action and returns false, so the event is not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (UIDevice.isActionDone(actionId, event)) {
            saveTitle();
        }
        return false;
    }

    @Override
    public void onDismissed(final ActionSheetFragment actionSheet, boolean withAction) {

    }

    /**
     * The item is deleted only when the user confirms; cancelling does nothing. mPresenter is
     * checked again at confirm time.
     */
    @Override
    public void showDeleteConfirmDialog() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.deleteTodo();
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void showTodoDetails(BinderTodo task) {
        mTodo = task;

        mTodoId = mTodo.getId();
        mTodoObjectId = mTodo.getObjectId();
        mBinderId = mTodo.getBinderId();
        mBinder = new BinderObject();
        mBinder.setObjectId(mBinderId);
        mCanEdit = mBinder.canWrite();

        showCurrentTodo();
    }

    /**
     * Needs the adapter, which exists once onViewCreated or bindTodo has run.
     */
    @Override
    public void showReferences(List<BinderReference> refs) {
        mAttachmentAdapter.setAttachments(refs);
    }

    /**
     * number drives the plural choice and fills the text, e.g. 3 picks the plural form and shows
     * 3.
     */
    @Override
    public void showActivities(BinderFeed feed, int number) {
        bindFeed(feed);
        mActivitiesNumber.setText(ApplicationDelegate.getQuantityString(R.plurals.activities, number, number));
    }

    /**
     * Saves any open title edit, then asks the owner to close.
     */
    @Override
    public void hideTodoDetails() {
        //close the title editor
        showTitleText();
        if (mActionListener != null) {
            mActionListener.onClose();
        }
    }

    /**
     * Opens the binder chooser with action id 110, hiding the current binder and keeping the
     * start-from tag.
     */
    @Override
    public void showBinderSelectView() {
        Bundle extras = new Bundle();
        extras.putInt("action_id", 110);
        extras.putInt("arg_start_from_tag", getStartFromTag());
        extras.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ForwardBinderFragment.class, extras);

    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();

    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the saved ids, so a later save stores nulls and a recreated fragment leaves mTodo
     * null.
     */
    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    /**
     * The sheet's button index is used directly as the action id: index 0 copies and index 1
     * moves.
     */
    @Override
    public void onButtonClicked(ActionSheetFragment actionSheet, int buttonIndex) {
        onMenuAction(buttonIndex);
    }

    /**
     * Callback for opening a to-do, given the item and a tablet flag.
     */
    public interface OnOpenTodoListener {
        void openTodo(AbsTodo todo, boolean isTablet);
    }

    /**
     * Callback for the enter and exit animations of this fragment
     */
    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }



}

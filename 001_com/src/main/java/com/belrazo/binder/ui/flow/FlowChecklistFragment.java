/*
 * Shows a checklist attached to a flow and lets the user create one, view it, or edit it, talking
 * to FlowChecklistPresenterImpl in both directions. The mode field (new, view, edit) decides what
 * the action bar shows, which input areas are visible, and whether a change goes to the presenter
 * at once or waits for Create/Done. In view mode, added, renamed, completed and deleted tasks are
 * sent straight away. In new and edit mode, rows and deletions are kept in the adapter and
 * deletedTasks until saveChecklist. The presenter reports results back through the
 * FlowChecklistView callbacks, such as setChecklistAndTasks and the notify methods, which rebuild
 * the adapter rows and the action bar.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.meet.participant.meetingroom.ContextMenuRecyclerView;

import app.binder.share.ChecklistItem;
import members.ParticipantListAdapter;
import app.flow.checklist.FlowChecklistPresenterImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the click handler for the bar buttons and the delete and see-existing views, the row
 * callback target for FlowChecklistAdapter, a back-press listener for the host activity, and the
 * dismiss listener for its own alert dialogs.
 */
public class FlowChecklistFragment extends MvpFragment<FlowChecklistPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, FlowChecklistView,
        FlowChecklistAdapter.OnViewsClickListener, MXActivity.IBackPressedListener, AlertDialogFragment.OnDismissListener {

    /**
     * Passed as the fragment tag when the existing-checklist screen is pushed in pushBinderFlow.
     */
    public static final String TAG = "c";

    // Screen modes: creating a new checklist, viewing it, editing it
    private static final int MODE_NEW = 100;
    private static final int MODE_VIEW = 101;
    private static final int MODE_EDIT = 102;

    private LinearLayout checklistLayout, deleteLayout;
    private AutoMentionedTextView checklistNameEdit, addTaskEdit;
    private ContextMenuRecyclerView recyclerView;
    private TextView seeExistingView;
    private ActionBarView actionBar;
    private FlowChecklistAdapter adapter;
    private ParticipantListAdapter mentionAdapter;
    /**
     * Rows removed through the context menu while in edit mode; they are sent with Done and
     * cleared whenever setEditMode(false) leaves edit mode, including on cancel.
     */
    private List deletedTasks = new ArrayList();
    private BinderChecklist checklist;
    private BinderFlow flow;
    private int mode;
    /**
     * True only between this screen's own delete request and onDestroy, so the presenter's
     * deletion notice is not shown as a "has been deleted" dialog.
     */
    private boolean deleting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target fragment is the flow screen that opened the checklist. Its mention adapter
        // is shared by both text fields and the rows.
        Fragment targetFragment = getTargetFragment();
        // The target fragment must be an AbsFlowDetailsFragment, otherwise this cast throws; the
        // mention adapter it returns feeds both text fields and every row.
        mentionAdapter = ((AbsFlowDetailsFragment) targetFragment).getMentionAdapter();

        // The arguments must carry a Parcels-wrapped BinderFlowVO under this key, the same key
        // pushBinderFlow writes for the next screen.
        BinderFlowVO flowVO = (BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        flow = flowVO.toBinderFlow();

        // The presenter is created and given the flow here, before any view exists; onViewCreated
        // attaches the view later.
        mPresenter = new FlowChecklistPresenterImpl();
        mPresenter.initialize(flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);

        addTaskEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // The "editable" argument (see isEditable) hides and disables the add-task field for
        // read-only users.
        addTaskEdit.setEnabled(isEditable());
        addTaskEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        addTaskEdit.setAdapter(mentionAdapter);
        addTaskEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence searchTerm) {
                // Each search term typed into the field is pushed into the shared adapter's
                // filter; the cast requires the adapter to be a FilterableArrayAdapter.
                if (mentionAdapter != null) {
                    ((FilterableArrayAdapter) mentionAdapter).setFilterString(searchTerm.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        checklistNameEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameEdit.setEnabled(isEditable());
        checklistNameEdit.setAdapter(mentionAdapter);
        checklistNameEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence searchTerm) {
                if (mentionAdapter != null) {
                    ((FilterableArrayAdapter) mentionAdapter).setFilterString(searchTerm.toString());
                }
            }
        });

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FlowChecklistAdapter(this, mentionAdapter);
        // Task check boxes can only be toggled when the screen was opened as editable.
        adapter.setCheckEnabled(isEditable());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Visible at start so a new checklist shows its name field; setChecklistAndTasks hides it
        // again once an existing checklist loads outside edit mode.
        checklistLayout.setVisibility(View.VISIBLE);

        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        checklistNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus the "see existing" link comes back only if nothing has been
                    // started: new mode, an empty name and zero rows. Otherwise it stays hidden,
                    // and gaining focus always hides it.
                    if (mode == MODE_NEW && checklistNameEdit.length() == 0
                            && adapter.getItemCount() == 0) {
                        if (seeExistingView != null) {
                            seeExistingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (seeExistingView != null) {
                            seeExistingView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        checklistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every name change re-checks whether Create/Done may be enabled.
                updateRightButton();
            }
        });
        addTaskEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard Done action is handled. Whitespace-only text is ignored. In
                // view mode the task is created on the server with its mention ids, while in new
                // and edit mode it only becomes a local row that is sent later with Create/Done.
                // The field is cleared only when a task was submitted, and true consumes the
                // action either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String addString = addTaskEdit.getText().toString();
                    if (!TextUtils.isEmpty(addString.trim())) {
                        if (mode == MODE_VIEW) {
                            if (mPresenter != null) {
                                mPresenter.createSubTask(checklist, addString, getMentionedIds(addString));
                            }
                        } else {
                            addTask(addString);
                        }
                        addTaskEdit.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        addTaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text left in the add field also counts, because updateRightButton keeps
                // Create/Done disabled until that text is submitted or erased.
                updateRightButton();
            }
        });
        View space = view.findViewById(R.id.space);
        space.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the empty area moves focus onto it, which takes focus off the name
                // field and fires its focus listener. Returning false lets the touch carry on.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                return false;
            }
        });
        if (mPresenter != null) {
            // Attached only after the adapter and layouts exist, because callbacks such as
            // setChecklistAndTasks write to them.
            mPresenter.onViewCreate(this);
        }

        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // "Delete" menu
                menu.add(19, 1001, Menu.NONE, ApplicationDelegate.getString(R.string.Delete));
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        int i = v.getId();
        // The right bar button reads Edit in view mode and enters edit mode. In new and edit mode
        // it saves and then switches to view mode; updateRightButton only enables it when the name
        // is not blank.
        if (i == R.id.btn_right_text) {
            if (mode == MODE_VIEW) {
                setEditMode(true);
            } else {
                saveChecklist();
                setEditMode(false);
            }

        } else if (R.id.btn_left_text == i) {
            // Cancel in edit mode reverts the changes and stays on the screen, while in new mode
            // it closes the screen.
            if (mode == MODE_EDIT) {
                cancelEdit();
            } else {
                onClose();
            }

        } else if (R.id.layout_delete == i) {
            confirmDelete();

        } else if (R.id.tv_see_existing == i) {
            // Opens the existing-checklist screen for the current flow.
            pushBinderFlow(flow);
        }

        // Every click, whichever branch ran, hides the soft keyboard.
        UIDevice.hideSoftKeyboard(getActivity());
    }

    public void confirmDelete() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(ApplicationDelegate.getString(R.string.this_action_cannot_be_undone));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag is how onClickPositive recognises the confirmation when Delete is pressed.
        builder.create().show(getFragmentManager(), "delete_checklist_confirm");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        super.onClickPositive(dialogFragment);
        DialogFragment fragmentWrapper = dialogFragment;
        String tag = fragmentWrapper.getTag();
        // Both dialogs route their positive button here, and the tag tells them apart. Only the
        // delete confirmation acts, because the "deleted" notice closes the screen from onDismiss.
        if ("delete_checklist_confirm".equals(tag)) {
            deleteChecklist();

        } else if ("notify_delete_checklist_dlg".equals(tag)) {
            // closing is handled in onDismiss
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean b) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The bar reference is stored when the host configures it; until then
                // updateActionBar and updateRightButton do nothing.
                actionBar = actionBarView;
                updateActionBar();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        // Clears the own-delete flag set by deleteChecklist.
        deleting = false;
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void setChecklistAndTasks(BinderChecklist checklist, List tasks) {
        // A non-null checklist means one already exists, so the screen moves to view mode unless
        // the user is in edit mode, which keeps a reload from dropping out of editing. A null
        // checklist selects new mode and offers the see-existing link.
        if (checklist != null) {
            if (mode != MODE_EDIT) {
                mode = MODE_VIEW;
            }
            this.checklist = checklist;
            List newTasks = new ArrayList<>();
            if (tasks != null && !tasks.isEmpty()) {
                Iterator it = tasks.iterator();
                while (it.hasNext()) {
                    // Each ChecklistTask is converted to a ChecklistItem row, and the whole list
                    // replaces the adapter's rows.
                    newTasks.add(ChecklistItem.fromTask((ChecklistTask) it.next()));
                }
            }
            if (adapter != null && recyclerView != null) {
                adapter.setItems(newTasks);
                // The refresh is posted so it runs on the RecyclerView's next pass, not inside the
                // current call.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // The name area stays visible only in edit mode; in view mode the name appears as the
            // bar title instead.
            checklistLayout.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
            if (mode == MODE_EDIT) {
                updateActionBar();
            } else if (actionBar != null) {
                if (this.checklist != null) {
                    actionBar.setTitle(this.checklist.getName());
                }
                if (isEditable()) {
                    actionBar.showRightTextRegular(R.string.Edit);
                } else {
                    actionBar.hideRightFlipper();
                }
            }
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            mode = MODE_NEW;
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEditSuccess() {
    }

    @Override
    public void onEditFailed() {
    }

    @Override
    public void onDeleteSuccess() {
        // The presenter confirmed the delete this screen asked for, so the screen closes at once
        // without a notice.
        onClose();
    }

    @Override
    public void notifyChecklistUpdated() {
        if (actionBar != null && checklist != null) {
            actionBar.setTitle(checklist.getName());
        }
    }

    @Override
    public void notifyChecklistDeleted() {
        // A deletion this screen did not request shows a notice, and the screen closes when that
        // notice is dismissed.
        if (!deleting) {
            showDeletedDialog();
        }
    }

    @Override
    public void notifyChecklistTaskAdded(List tasks) {
        List newTasks = new ArrayList<>();
        if (tasks != null && !tasks.isEmpty()) {
            Iterator it = tasks.iterator();

            while (it.hasNext()) {
                newTasks.add(ChecklistItem.fromTask((ChecklistTask) it.next()));
            }
        }

        if (adapter != null) {
            // New tasks are appended after the existing rows rather than replacing them.
            adapter.addItems(newTasks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistTaskUpdated(List tasks) {
        if (adapter != null) {
            Iterator it = tasks.iterator();

            while (it.hasNext()) {
                ChecklistTask task = (ChecklistTask) it.next();
                adapter.updateTask(task);
            }

            // RecyclerView throws an IllegalStateException if notified while it is computing a
            // layout, so the refresh is skipped in that case.
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyChecklistTaskDeleted(List tasks) {
        if (adapter != null) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                ChecklistTask task = (ChecklistTask) it.next();
                adapter.removeTask(task);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 19) {
            int itemId = item.getItemId();
            if (itemId == 1001) {
                // ContextMenuRecyclerView supplies the long-pressed row's position.
                ContextMenuRecyclerView.ChildMenuInfo info = (ContextMenuRecyclerView.ChildMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    // The row leaves the adapter at once. In view mode it is deleted on the
                    // server, in edit mode it is queued for Done, and in new mode it is simply
                    // dropped. The refresh and the super call run even when no row was removed.
                    ChecklistItem itemToDelete = adapter.removeItemAt(info.position);
                    if (itemToDelete != null) {
                        if (mode == MODE_VIEW) {
                            if (mPresenter != null) {
                                mPresenter.deleteChecklistTask(checklist, itemToDelete);
                            }
                        } else if (mode == MODE_EDIT) {
                            deletedTasks.add(itemToDelete);
                        }

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCompletedTask(ChecklistItem item, boolean completed) {
        // Completion is ignored in new mode because the checklist does not exist yet; in view and
        // edit mode it is sent at once.
        if (mPresenter != null && mode != MODE_NEW) {
            mPresenter.completedChecklistTask(item, completed);
        }
    }

    @Override
    public void onUpdateTaskName(ChecklistItem item, String name) {
        if (item == null) {
            return;
        }
        // Only view mode saves a rename at once. Mention ids are computed from the item's current
        // name, not from the name argument.
        if (mode == MODE_VIEW) {
            item.setMentionedUserIds(getMentionedIds(item.getName()));
            if (mPresenter != null) {
                mPresenter.updateChecklistTask(item);
            }
        }
    }

    @Override
    public boolean onBack() {
        // In edit mode, back cancels the edit and consumes the event; returning false lets the
        // activity handle it.
        if (mode == MODE_EDIT) {
            cancelEdit();
            return true;
        }
        return false;
    }

    @Override
    public void setTemplateData(ChecklistTemplate data) {
        if (data == null) {
            return;
        }
        // A chosen template fills the name and replaces all rows. Each row is built from a
        // template task name with the same constructor argument addTask uses for locally added
        // rows.
        checklistNameEdit.setText(data.getName());
        List newTasks = new ArrayList<>();
        List tasks = data.getTasks();
        if (tasks != null && !tasks.isEmpty()) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                ChecklistItem item = new ChecklistItem(1);
                item.setName(name);
                newTasks.add(item);
            }
        }

        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems(newTasks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialogFragment) {
        // Closes the screen once the deletion notice goes away, whether through OK or any other
        // dismissal.
        if ("notify_delete_checklist_dlg".equals(((DialogFragment) dialogFragment).getTag())) {
            onClose();
        }
    }

    public List getMentionedIds(String text) {
        // Mention ids in the text are matched against the mention adapter's original value list.
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues());
    }

    private void cancelEdit() {
        // Leaving edit mode discards queued deletions. The presenter reload then comes back
        // through setChecklistAndTasks, restoring rows that were removed or added locally.
        setEditMode(false);
        if (mPresenter != null) {
            mPresenter.reload();
        }
        if (addTaskEdit != null) {
            addTaskEdit.setText("");
        }
    }

    private void addTask(String name) {
        // The row exists only in the adapter until saveChecklist gathers it through getNewTasks.
        ChecklistItem item = new ChecklistItem(1);
        item.setName(name);

        if (adapter != null) {
            adapter.addItem(item);
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteChecklist() {
        if (mPresenter != null) {
            // The flag is set before the request so the deletion notice the presenter sends back
            // is not shown as a dialog.
            deleting = true;
            mPresenter.deleteChecklist(checklist);
        }
    }

    private void saveChecklist() {
        String name = checklistNameEdit.getText().toString();
        // A blank name stops the save, and nothing is sent.
        if (TextUtils.isEmpty(name.trim())) {
            return;
        }
        checklistNameEdit.requestFocus();
        // New mode creates the checklist with the name, its mention ids and the locally added
        // rows.
        if (mode == MODE_NEW) {
            List newTasks = null;
            if (adapter != null) {
                newTasks = adapter.getNewTasks();
            }

            if (mPresenter != null) {
                mPresenter.createCheckList(name, getMentionedIds(name), resolveMentions(newTasks));
            }
        } else {
            if (mode == MODE_EDIT) {
                List newTasks = null;
                List existTasks = null;
                if (adapter != null) {
                    newTasks = adapter.getNewTasks();
                    existTasks = adapter.getCheckableTasks();
                    // After collecting them, the locally added rows are taken out of the adapter;
                    // newTasks still holds them for the presenter call below.
                    if (newTasks != null && !newTasks.isEmpty()) {
                        Iterator it = newTasks.iterator();
                        while (it.hasNext()) {
                            adapter.removeItem((ChecklistItem) it.next());
                        }
                    }
                }

                if (mPresenter != null) {
                    mPresenter.updateCheckListAndSubTask(checklist, name, getMentionedIds(name),
                            resolveMentions(newTasks), resolveMentions(existTasks), deletedTasks);
                }
            }
        }
    }

    private List resolveMentions(List tasks) {
        // Returns null rather than an empty list when there are no tasks. Otherwise each item's
        // mention ids are filled in place from its name, and the same list is returned.
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        for (Object task : tasks) {
            ChecklistItem item = (ChecklistItem) task;
            item.setMentionedUserIds(getMentionedIds(item.getName()));
        }
        return tasks;
    }

    /**
     * Switching modes also toggles the name and delete areas and the adapter's edit state.
     * Entering edit mode copies the current name into the field, and the bar is redrawn in both
     * cases.
     */
    private void setEditMode(boolean selected) {
        if (selected) {
            mode = MODE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            if (checklist != null) {
                checklistNameEdit.setText(checklist.getName());
            }
        } else {
            mode = MODE_VIEW;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            // Queued deletions are cleared on every exit from edit mode, both after Done and on
            // cancel.
            deletedTasks.clear();
        }
        updateActionBar();
    }

    private void updateActionBar() {
        if (actionBar == null) {
            return;
        }
        // View mode shows back, Edit (only when editable) and the checklist name. New and edit
        // mode show Cancel with Create or Done and then re-check that button.
        if (mode == MODE_VIEW) {
            actionBar.showBackButton(0);
            if (isEditable()) {
                actionBar.showRightTextRegular(R.string.Edit);
            } else {
                actionBar.hideRightFlipper();
            }
            if (checklist != null) {
                actionBar.setTitle(checklist.getName());
            }
        } else if (mode == MODE_NEW) {
            actionBar.showLeftText(R.string.Cancel);
            actionBar.showRightTextRegular(R.string.Create);
            actionBar.setTitle(getString(R.string.new_checklist));
            updateRightButton();
        } else if (mode == MODE_EDIT) {
            actionBar.showLeftText(R.string.Cancel);
            actionBar.showRightTextRegular(R.string.Done);
            actionBar.setTitle(getString(R.string.edit_checklist));
            updateRightButton();
        }
    }

    private void updateRightButton() {
        if (actionBar != null) {
            // Always enabled in view mode. Otherwise it needs a non-blank name and a completely
            // empty add field, untrimmed. For example, name "Launch" with add field "" enables it,
            // but add field " " disables it.
            if (mode == MODE_VIEW
                    || (!TextUtils.isEmpty(checklistNameEdit.getText().toString().trim())
                    && TextUtils.isEmpty(addTaskEdit.getText().toString()))) {
                actionBar.setRightButtonTextEnable(true);
            } else {
                actionBar.setRightButtonTextEnable(false);
            }
        }
    }

    private boolean isEditable() {
        // Without arguments the screen is treated as read-only.
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean("editable");
    }

    private void pushBinderFlow(BinderFlow flow) {
        if (flow == null) {
            return;
        }
        Bundle args = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);
        // Uses the same key and wrapping that onCreate reads, so the next screen receives the flow
        // the same way this one did.
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));

        UIDevice.pushFragment(getActivity(), new ExistChecklistFragment(), args,
                true, TAG);
    }

    private void showDeletedDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
        builder.setPositiveButton(R.string.OK, this);
        // The dismiss listener is what closes the screen after this notice, through onDismiss.
        builder.setOnDismissListener(this);
        super.showDialog(builder.create(), "notify_delete_checklist_dlg");
    }
}

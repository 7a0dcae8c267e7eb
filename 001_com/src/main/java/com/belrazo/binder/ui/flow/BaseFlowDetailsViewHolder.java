/*
 * Base view holder for a flow row that can also show a to-do. It looks up the to-do widgets once,
 * fills them from the BinderFlow on each bind, and turns user actions into OnItemClickListener
 * callbacks. Callers set the flow, entity, activity and editable state through setters before
 * bindItem runs. bindItem refreshes the to-do rows only when branding has to-dos, the to-do option
 * flag is on, the holder is flaggable and a flow is set. Title and description edits are committed
 * when their field loses focus, and an empty title posts an EmptyTitleRunnable instead of
 * committing.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

import app.binder.share.ContactItem;
import members.ParticipantListAdapter;

/**
 * Abstract: subclasses provide the item layout. The holder is itself the click listener for the
 * binder name, the to-do rows and the description text, and onClick tells them apart by view id.
 */
public abstract class BaseFlowDetailsViewHolder extends ItemViewHolder implements View.OnClickListener {

    /**
     * Fixed at construction; when true, updateEnabledState disables the completion box and
     * attaches no row click listeners, whatever editable says.
     */
    protected final boolean readOnly;
    /**
     * Fixed at construction; when false, updateTodoViews never fills the to-do rows, so the to-do
     * block stays hidden as initTodoLayout left it.
     */
    protected final boolean flaggable;

    /**
     * Source of the to-do fields and may be null; then updateTodoViews does nothing and onClick
     * skips its to-do gate.
     */
    protected BinderFlow flow;
    /**
     * When this is a BinderTodo, it wins over flow both for the binder id shown in bindItem and
     * for the note compared when the description loses focus.
     */
    protected EntityBase entity;
    protected BinderObject binderObject;

    /**
     * Used for strings and colors; onTitleFocusChanged casts it to Activity, so the holder has to
     * be built with an Activity context.
     */
    protected final Context context;

    protected NameAndTimeTextView nameAndTimeView;
    protected LinearLayout todoLayout;
    protected CheckBox completedCheckBox;
    public AutoMentionedTextView titleView;

    /**
     * Kept in a field so updateEnabledState can detach it while editing is off and reattach this
     * same instance later.
     */
    private final View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean z) {
            // Pan mode keeps the focused field visible above the keyboard without resizing the
            // window; it is skipped when setActivity was never called.
            if (z && activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            // The commit logic for the title lives in onTitleFocusChanged, which subclasses can
            // override.
            onTitleFocusChanged(view, z);
        }
    };
    protected LinearLayout todoOwnerInfoLayout;
    protected TextView todoActorNameView;
    protected TextView todoDateTimeView;
    protected ExpandableTextView descriptionView;
    protected EditText descriptionEditText;
    protected BrandingStateImageView descriptionIcon;

    protected RelativeLayout descriptionLayout;
    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityView;
    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateView;
    protected View assignLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assigneeAvatar;
    protected TextView assigneeNameView;
    protected View remindLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindView;
    protected ViewGroup checklistLayout;
    protected BrandingStateImageView checklistIcon;
    protected TextView checklistNameView;
    protected TextView checklistCountView;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentCountView;
    //binder name
    protected ViewGroup binderNameLayout;
    protected TextView binderNameView;
    protected Activity activity;

    // editable field for todo owner.
    protected boolean editable = true;
    // If true, the description was just expanded or shrunk, so the next click on it is ignored.
    protected boolean descriptionToggled = false;
    // If true, the binder name is visible.
    protected boolean binderNameVisible = false;
    // If true, an alert is shown when the title is left empty.
    public boolean titleAlertEnabled = true;
    // True while the title or description field has focus.
    protected boolean inputFocused = false;
    /**
     * Read by the filtering callback each time it runs, so replacing the adapter with
     * setMentionAdapter affects later filtering.
     */
    private ParticipantListAdapter mentionAdapter;
    /**
     * Receives every user action; each call site checks it for null, so a holder without a
     * listener just ignores input.
     */
    protected OnItemClickListener listener;

    /**
     * Editable and not flaggable, so the to-do rows are never filled.
     */
    public BaseFlowDetailsViewHolder(Context context, View view, OnItemClickListener onItemClickListener) {
        this(context, view, onItemClickListener, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View view,
                                     OnItemClickListener onItemClickListener, boolean isReadOnly) {
        this(context, view, onItemClickListener, isReadOnly, false);
    }

    /**
     * Views are looked up once here; listeners that depend on the editable state are attached
     * later by updateEnabledState.
     */
    public BaseFlowDetailsViewHolder(Context context, View view,
                                     OnItemClickListener onItemClickListener, boolean isReadonly, boolean isFlagable) {
        super(view, !isReadonly);
        this.context = context;
        readOnly = isReadonly;
        flaggable = isFlagable;
        listener = onItemClickListener;
        nameAndTimeView = (NameAndTimeTextView) view.findViewById(R.id.tv_name_and_time);
        binderNameLayout = (ViewGroup) view.findViewById(R.id.layout_binder_name);
        binderNameView = (TextView) view.findViewById(R.id.tv_binder_name);
        // The binder name is clickable in every mode, read-only included, because onClick handles
        // it before any other check.
        if (binderNameView != null) {
            binderNameView.setOnClickListener(this);
        }
        // This runs findViews, which subclasses may override, before the subclass constructor body
        // runs, so an override must not rely on subclass fields set there.
        initTodoLayout(view);
    }

    /**
     * Shows the last checklist's name and a completed/total count taken from the flow's totals,
     * for example 3 of 5 tasks done gives "3/5". With no checklist both texts are cleared and the
     * icon is disabled.
     */
    private void updateChecklist() {
        if (flow == null) return;
        BinderChecklist checklist = flow.getLastChecklist();
        // The row is made visible on every refresh, whether or not a checklist exists.
        if (checklistLayout != null)
            checklistLayout.setVisibility(View.VISIBLE);

        if (checklist == null) {
            checklistIcon.setEnabled(false);
            if (checklistNameView != null)
                checklistNameView.setText("");
            if (checklistCountView != null)
                checklistCountView.setText("");
        } else {
            checklistIcon.setEnabled(true);
            if (flow != null) {
                if (checklistNameView != null)
                    checklistNameView.setText(flow.getLastChecklist().getName());
                if (checklistCountView != null)
                    checklistCountView.setText(flow.getTotalCompletedTaskCount() + "/" + flow.getTotalTaskCount());
            }
        }

        // With a checklist the row stays enabled even when editing is off; without one it follows
        // isEnabled().
        checklistLayout.setEnabled(checklist == null ? isEnabled() : true);
    }

    private void initTodoLayout(View view) {
        findViews(view);
        todoLayout = (LinearLayout) view.findViewById(R.id.layout_flow_todo);
        if (todoLayout != null) {
            // Returning true consumes the long press, so no further long-click handling such as a
            // context menu runs for the to-do block.
            todoLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Hidden until updateTodoViews finds that the flow has a to-do flag.
            todoLayout.setVisibility(View.GONE);
        }
    }

    private void updateTodoViews() {
        // With the feature flag off, all to-do views keep their constructed state.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_todo_option))
            return;

        // if the flow is NULL, won't show BinderFlow specific info.
        if (flaggable && flow != null) {
            // Completion is applied before setPriority, so the priority row's final enabled state
            // comes from isEnabled(), not from completion.
            setCompleted(flow.isCompleted());

            setTodoLayoutVisible(flow.hasTodoFlag());
            setPriority(flow.isMarked());
            setDueDate(flow.getDueDate());
            setAssignee(flow.getAssignee());
            setReminderDate(flow.getReminderTime());
            setTitle(flow.getName());
            updateChecklist();
            // Only the number of references is shown; zero hides the attachment row.
            setAttachmentCount(flow.getReferences().size());
            setDescription(flow.getNote());
            // Runs last, so click listeners match the editable state after every row has been
            // refilled.
            updateEnabledState();
        }
    }

    /**
     * Only stores the flow; the views change at the next bindItem.
     */
    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public void setEntity(EntityBase entity) {
        this.entity = entity;
    }

    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    /**
     * position is not used; all content comes from the fields set beforehand.
     */
    @Override
    public void bindItem(int position) {
        if (Branding.getInstance().hasTodo()) {
            updateTodoViews();
        }
        if (binderNameVisible) {
            if (binderNameLayout != null) {
                binderNameLayout.setVisibility(View.VISIBLE);
            }
            if (binderNameView != null) {
                // A fresh BinderObject carrying only the id is passed to getDisplayTitle; if
                // neither a BinderTodo entity nor a flow is set, the id is left unset.
                BinderObject binder = new BinderObject();
                if (entity != null && entity instanceof BinderTodo) {
                    binder.setObjectId(((BinderTodo) entity).getBinderId());
                } else if (flow != null) {
                    binder.setObjectId(flow.getBinderId());
                }
                binderNameView.setText(BinderUtil.getDisplayTitle(binder));
            }
        } else {
            if (binderNameLayout != null) {
                binderNameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes effect at the next bindItem, which shows or hides the name row.
     */
    public void setBinderNameVisible(boolean isVisible) {
        this.binderNameVisible = isVisible;
    }

    /**
     * Returns the same value as editable, so setEnabled changes it without touching any view.
     */
    protected boolean isEnabled() {
        return editable;
    }

    /**
     * Each method reports a user action. The holder changes no flow data itself, so the views show
     * a change only after the caller updates the flow and binds again.
     */
    public interface OnItemClickListener {
        /**
         * checked is the box's state after the tap has toggled it.
         */
        void onCompleteTodo(boolean checked);

        void onCloseTodo();

        void onSetPriority();

        void onSetDueDate();

        void onSetAssignee();

        void onSetReminderDate();

        void onChecklistClick();

        void onAttachmentItemClick();

        /**
         * Called when a title is committed on a flow that has no to-do flag yet.
         */
        void onMakeTodo(String todoStr);

        /**
         * Called only when the committed title differs from getFlowName().
         */
        void onUpdateTodoName(String todoStr);

        /**
         * Called when the description text differs from the stored note at focus loss.
         */
        void onUpdateTodoDes(String todoStr);

        void onDeleteAttachment(EntityBase entity);

        /**
         * Fires for taps on the binder name even when the flow is not a to-do.
         */
        void onBinderClick(View v);

    }

    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * The timestamp is formatted by DateFormatUtil.formatTime; the name-and-time view may be
     * absent from the layout.
     */
    protected void setActorAndTime(UserObject actor, long timestamp) {
        String actorName = UserNameUtil.getActorFullName(actor);
        if (this.nameAndTimeView != null) {
            this.nameAndTimeView.setText(actorName, DateFormatUtil.formatTime(timestamp));
        }
    }

    /**
     * A count of zero or less hides the row but still writes the number, so the text is current if
     * the row is shown later.
     */
    public void setAttachmentCount(int count) {
        if (count > 0) {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (attachmentCountView != null) {
                attachmentCountView.setText(String.valueOf(count));
            }
        } else {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.GONE);
            }
            if (attachmentCountView != null) {
                attachmentCountView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Sets whether the to-do fields can be edited, true by default.
     *
     * @param paramBoolean
     */
    public void setEditable(boolean paramBoolean) {
        // Unlike setEnabled, this refreshes the title, the description field and the click
        // listeners at once.
        this.editable = paramBoolean;
        if (titleView != null) {
            titleView.setEnabled(isEnabled());
        }
        if (descriptionEditText != null) {
            descriptionEditText.setEnabled(isEnabled());
        }
        updateEnabledState();
    }

    /**
     * Only records the flag; views pick it up at the next setter or updateEnabledState call.
     */
    public void setEnabled(boolean paramBoolean) {
        this.editable = paramBoolean;
    }

    /**
     * Looks up every to-do widget; any id missing from the layout leaves its field null.
     */
    protected void findViews(View view) {
        completedCheckBox = ((CheckBox) view.findViewById(R.id.chk_task_completed));
        if (completedCheckBox != null) {
            // The box cannot be tapped until setCompleted runs, so a row without to-do data cannot
            // be checked.
            completedCheckBox.setClickable(false);
        }
        todoOwnerInfoLayout = ((LinearLayout) view.findViewById(R.id.layout_todo_owner_info));
        todoActorNameView = ((TextView) view.findViewById(R.id.tv_todo_actor_name));
        todoDateTimeView = ((TextView) view.findViewById(R.id.tv_todo_date_time));
        descriptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_description);
        descriptionIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_des_icon));
        descriptionEditText = ((EditText) itemView.findViewById(R.id.ed_todo_des));
        descriptionView = ((ExpandableTextView) itemView.findViewById(R.id.tv_todo_des));
        if (descriptionView != null) {
            descriptionView.setLongClickable(false);
            // Expanding or shrinking sets the flag, so the next click on the description counts as
            // part of the toggle and does not open the editor.
            descriptionView.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    descriptionToggled = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    descriptionToggled = true;
                }
            });
        }
        // The read-only text starts visible and the edit field hidden; a click on the text swaps
        // them in onClick.
        if (descriptionLayout != null) {
            descriptionLayout.setVisibility(View.VISIBLE);
        }
        if (descriptionView != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setOnClickListener(this);
        }
        if (descriptionEditText != null) {
            descriptionEditText.setVisibility(View.GONE);
            descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The description is committed only on focus loss.
                    if (!hasFocus) {
                        final String todoDes = descriptionEditText.getText().toString();
                        String today;

                        // A BinderTodo entity's note wins over the flow's note; with neither, the
                        // value compared is null.
                        if (entity != null && entity instanceof BinderTodo)
                            today = ((BinderTodo) entity).getNote();
                        else
                            today = flow != null ? flow.getNote() : null;

                        // TextUtils.equals treats null and "" as different. For example, leaving
                        // the field empty when the stored note is null compares "" with null and
                        // still calls onUpdateTodoDes("").
                        if (!TextUtils.equals(todoDes, today)) {
                            if (listener != null) {
                                listener.onUpdateTodoDes(todoDes);
                            }
                        } else {
                            // Unchanged text switches back to the read view; after a change the
                            // edit field is left visible here.
                            if (descriptionView != null) {
                                descriptionView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionEditText != null) {
                                descriptionEditText.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (hasFocus) {
                        inputFocused = true;
                    } else {
                        inputFocused = false;
                    }
                    if (hasFocus && activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }

        titleView = ((AutoMentionedTextView) view.findViewById(R.id.tv_todo_title));
        if (titleView != null) {
            titleView.setOnFocusChangeListener(titleFocusListener);
        }
        priorityLayout = view.findViewById(R.id.layout_priority);
        priorityIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_priority_icon));
        priorityView = ((TextView) view.findViewById(R.id.tv_priority));
        dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_due_date_icon));
        dueDateView = ((TextView) view.findViewById(R.id.tv_due_date));
        assignLayout = view.findViewById(R.id.layout_assign);
        assigneeIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_assignee_icon));
        assigneeAvatar = ((MXAvatarImageView) view.findViewById(R.id.iv_assign_avatar));
        assigneeNameView = ((TextView) view.findViewById(R.id.tv_assign_name));
        remindLayout = view.findViewById(R.id.layout_remind_me);
        remindIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_remind_icon));
        remindView = ((TextView) view.findViewById(R.id.tv_remind));
        checklistLayout = ((ViewGroup) view.findViewById(R.id.layout_add_checklist));
        checklistIcon = ((BrandingStateImageView) view.findViewById(R.id.iv_checklist_icon));
        checklistNameView = ((TextView) view.findViewById(R.id.tv_checklist_name));
        checklistCountView = ((TextView) view.findViewById(R.id.tv_checklist_count));
        attachmentLayout = ((ViewGroup) view.findViewById(R.id.layout_attachment));
        attachmentCountView = ((TextView) view.findViewById(R.id.tv_attachment_count));
    }

    /**
     * Returns at once when the layout has no completion checkbox. Otherwise it uses the other
     * to-do rows without null checks, so they must exist alongside the box.
     */
    public void updateEnabledState() {
        if (completedCheckBox == null)
            return;
        // For example, with readOnly false and editable false the box is disabled, the attachment
        // and checklist rows stay clickable, and the other rows lose their listeners.
        completedCheckBox.setEnabled(!readOnly && editable);
        if (!readOnly) {
            // The attachment and checklist rows stay clickable even when editing is off.
            attachmentLayout.setOnClickListener(this);

            if (editable) {
                completedCheckBox.setOnClickListener(this);
            } else {
                completedCheckBox.setOnClickListener(null);
            }
            checklistLayout.setOnClickListener(this);
            if (isEnabled()) {
                dueDateLayout.setOnClickListener(this);
                priorityLayout.setOnClickListener(this);
                assignLayout.setOnClickListener(this);
                remindLayout.setOnClickListener(this);
                titleView.setEnabled(true);
                // Reattaches the same listener instance that the disabled branch removes.
                titleView.setOnFocusChangeListener(titleFocusListener);
                descriptionEditText.setEnabled(true);
                descriptionView.setEnabled(true);
            } else {
                dueDateLayout.setOnClickListener(null);
                priorityLayout.setOnClickListener(null);
                assignLayout.setOnClickListener(null);
                remindLayout.setOnClickListener(null);
                titleView.setEnabled(false);
                // Once removed here, the title focus listener is set again when this method runs
                // with editing enabled.
                titleView.setOnFocusChangeListener(null);
                descriptionEditText.setEnabled(false);
                descriptionView.setEnabled(false);
            }
        }
    }

    /**
     * Every to-do action is dropped when the current flow lacks a to-do flag, but a null flow does
     * not block them.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Checked before the to-do gate so the binder link works on any flow.
        if (id == R.id.tv_binder_name) {
            if (listener != null) {
                listener.onBinderClick(v);
            }
            return;
        }

        if (flow != null && !flow.hasTodoFlag())
            return;

        if (id == R.id.chk_task_completed) {
            if (listener != null) {
                // CompoundButton toggles itself before calling the click listener, so isChecked()
                // is already the new state.
                listener.onCompleteTodo(completedCheckBox.isChecked());
            }
        } else if (id == R.id.layout_priority) {
            if (listener != null) {
                listener.onSetPriority();
            }
        } else if (id == R.id.layout_assign) {
            if (listener != null) {
                listener.onSetAssignee();
            }
        } else if (id == R.id.layout_remind_me) {
            if (listener != null) {
                listener.onSetReminderDate();
            }
        } else if (id == R.id.layout_due_date) {
            if (listener != null) {
                listener.onSetDueDate();
            }
        } else if (id == R.id.layout_add_checklist) {
            if (listener != null) {
                listener.onChecklistClick();
            }
        } else if (id == R.id.layout_attachment) {
            if (listener != null) {
                listener.onAttachmentItemClick();
            }
        } else if (id == R.id.tv_todo_des) {
            // Consumes the click that follows an expand or shrink without opening the editor.
            if (descriptionToggled) {
                descriptionToggled = false;
                return;
            }
            if (descriptionView != null) {
                descriptionView.setVisibility(View.GONE);
            }
            if (descriptionEditText != null) {
                // Swaps to the edit field, focuses it, puts the cursor after the last character
                // and opens the keyboard; the commit happens later in the focus listener.
                descriptionEditText.setVisibility(View.VISIBLE);
                descriptionEditText.requestFocus();
                descriptionEditText.setSelection(descriptionEditText.getText().length());
                AndroidUtils.showSoftKeyboard(descriptionEditText.getContext(), descriptionEditText);
            }
        }
    }

    /**
     * 设定Message的文本或者任务的描述文本
     *
     * @param paramString
     */
    public void setDescription(String paramString) {
        // Null or empty input becomes "", both views get the same text, and the icon is lit only
        // when there is text.
        if (descriptionView != null) {
            descriptionView.setText(TextUtils.isEmpty(paramString) ? "" : paramString);
            descriptionView.setEnabled(isEnabled());
        }
        if (descriptionEditText != null) {
            descriptionEditText.setText(TextUtils.isEmpty(paramString) ? "" : paramString);
            descriptionEditText.setEnabled(isEnabled());
        }
        if (descriptionIcon != null) {
            descriptionIcon.setEnabled(!TextUtils.isEmpty(paramString));
        }
    }

    /**
     * 设定任务是否完成的状态
     *
     * @param paramBoolean
     */
    public void setCompleted(boolean paramBoolean) {
        if (completedCheckBox != null) {
            completedCheckBox.setVisibility(View.VISIBLE);
            completedCheckBox.setChecked(paramBoolean);
            // Made tappable here; whether the box is enabled and routed to onClick is decided by
            // updateEnabledState.
            completedCheckBox.setClickable(true);
        }
        if (titleView != null) {
            if (paramBoolean) {
                // OR sets and AND-NOT clears only the strike-through bit, keeping the other paint
                // flags.
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        if (priorityLayout != null) {
            // A completed to-do disables the priority row.
            priorityLayout.setEnabled(!paramBoolean);
        }
    }

    protected void setTodoLayoutVisible(boolean isTodo) {
        if (isTodo) {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void setPriority(boolean isMark) {
        // Marked means important: the icon lights up and the label reads the Important string;
        // unmarked clears the label.
        if (isMark) {
            priorityIcon.setEnabled(true);
            priorityView.setText(context.getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityView.setText("");
        }
        // Overwrites any enabled state that setCompleted gave this row.
        priorityLayout.setEnabled(isEnabled());
    }

    protected void setDueDate(long date) {
        // date is an epoch-millisecond time, since DateUtils.isToday takes milliseconds; zero or a
        // negative value means no due date.
        if (date > 0) {
            dueDateIcon.setEnabled(true);
            dueDateView.setText(context.getString(R.string.due_x, AndroidUtils.formatDueDate(date)));
            // The normal color is used only for a date that is neither today nor passed. A due
            // time later today is therefore still shown in the danger color.
            if (!DateUtils.isToday(date) && !DateFormatUtil.isPassed(date)) {
                dueDateView.setTextColor(context.getResources().getColor(R.color.flow_text_color_1));
            } else {
                dueDateView.setTextColor(context.getResources().getColor(R.color.mxColorDanger));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateView.setText("");
        }
        dueDateLayout.setEnabled(isEnabled());
    }

    protected void setAssignee(BinderMember member) {
        if (member != null) {
            assigneeIcon.setEnabled(true);
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout while the avatar is
            // shown.
            assigneeIcon.setVisibility(View.INVISIBLE);
            assigneeAvatar.setVisibility(View.VISIBLE);
            // Teams get the fixed team avatar and just their team name; people get their picture
            // URL and initials passed to loadAvatar, and a formatted "assigned to" label.
            if (member.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeNameView.setText(member.getTeamName());
            } else {
                String avatarUrl = member.getPicture();
                assigneeAvatar.loadAvatar(avatarUrl, ContactItem.getUserInitials(member));
                assigneeNameView.setText(ApplicationDelegate.getString(R.string.Assigned_to_, member.getName()));
            }
        } else {
            // With no assignee the icon returns disabled, and the avatar is cleared with resource
            // 0 and removed from the layout.
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assigneeNameView.setText("");
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assignLayout.setEnabled(isEnabled());
    }

    public void setReminderDate(long paramLong) {
        // Any nonzero value counts as set, including a negative one, whereas setDueDate needs a
        // positive date.
        if (paramLong != 0L) {
            remindIcon.setEnabled(true);
            remindView.setText(context.getString(R.string.remind_me_on, AndroidUtils.formatRemindDate(paramLong)));
        } else {
            remindIcon.setEnabled(false);
            remindView.setText("");
        }
        remindLayout.setEnabled(isEnabled());
    }

    protected void setTitle(String title) {
        if (titleView != null) {
            // A null or empty title leaves whatever text the view already shows, including text
            // the user is typing.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            titleView.setEnabled(isEnabled());
        }
    }

    /**
     * onTitleFocusChanged compares the typed title against this; subclasses may override it.
     */
    protected String getFlowName() {
        return flow.getName();
    }

    protected void onTitleFocusChanged(final View view, boolean hasFocus) {
        // Commits only on focus loss, and not while the activity is finishing.
        if (!hasFocus && !((Activity) context).isFinishing()) {
            String todoStr = titleView.getText().toString();
            if (TextUtils.isEmpty(todoStr)) {
                // Posting defers the alert until the focus change has finished. The early return
                // skips the updates below, so inputFocused keeps its earlier value.
                new Handler().post(new EmptyTitleRunnable(BaseFlowDetailsViewHolder.this, view));
                return;
            } else {
                // A flow without a to-do flag becomes one through onMakeTodo; an existing to-do is
                // renamed only when its text changed.
                if (!flow.hasTodoFlag()) {
                    if (listener != null) {
                        listener.onMakeTodo(todoStr);
                    }
                } else if (!TextUtils.equals(todoStr, getFlowName())) {
                    if (listener != null) {
                        listener.onUpdateTodoName(todoStr);
                    }
                }
            }
        }
        if (hasFocus) {
            inputFocused = true;
        } else {
            inputFocused = false;
        }
        // Re-arms the alert for the next empty title after any commit or focus gain.
        titleAlertEnabled = true;
    }

    /**
     * The adapter must be a FilterableArrayAdapter, because filtering casts it; each constraint
     * typed in the title is passed on as a string.
     */
    public void setMentionAdapter(ParticipantListAdapter adapter) {
        this.mentionAdapter = adapter;
        if (titleView != null) {
            titleView.setAdapter(this.mentionAdapter);
            this.titleView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionAdapter != null) {
                        ((FilterableArrayAdapter) mentionAdapter).setFilterString(constraint.toString());
                    }
                }
            });
        }
    }

    /**
     * Only used to switch the soft-input mode when the title or description gains focus.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}

package app.todo3;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsPresenter;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import members.ParticipantListAdapter;
import r1.BaseTodoFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TodoCommentsFragment extends BaseTodoFragment<TodoCommentsPresenter> implements SimpleBarConfigurationFactory, View.OnClickListener, TodoCommentsView, View.OnLongClickListener {
    private static final String TAG = "b";
    private TodoActivityAdapter adapter;
    private ListView listView;
    private EmojiconAutoMentionedTextView commentInput;
    private ParticipantListAdapter mentionAdapter;
    private View sendCommentLayout;

    public TodoCommentsFragment() {
    }

    /**
     * Reads the openKeyboard argument; the result is false when there are no arguments or the key
     * is absent.
     */
    private boolean shouldOpenKeyboard() {
        return this.getArguments() == null ? false : this.getArguments().getBoolean("openKeyboard", false);
    }

    private void sendComment() {
        if (this.commentInput != null) {
            String comment = this.commentInput.getText().toString();
            if (!comment.isEmpty()) {
                if (this.todo == null) {
                    return;
                }

                this.mPresenter.createComment(comment);
                this.commentInput.setText("");
                UIDevice.hideSoftKeyboard(this.commentInput.getContext(), this.commentInput);
            }
        }
    }

    // only the commenter may edit, and only within 30 minutes of creation
    private boolean canEditComment(BinderComment comment) {
        if (comment != null) {
            // Compares the commenter's user id with the current user id reported by the SDK; a
            // null comment is never editable.
            if (!TextUtils.equals(comment.getCommenter().getUserId(), SdkFactory.getBinderSdk().getUserId())) {
                return false;
            } else {
                // For example, a comment created 10 minutes ago gives 600000 ms, within 1800000,
                // so it is editable. At 31 minutes the difference is 1860000 and the result is
                // false.
                return System.currentTimeMillis() - comment.getCreatedTime() <= 1800000L;
            }
        } else {
            return false;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.mentionAdapter = new ParticipantListAdapter(this.getActivity(), new ArrayList());
        this.mPresenter = new TodoCommentsPresenterImpl();
        this.mPresenter.initialize(this.todo);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return this.mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The ListView must carry the framework id android.R.id.list in the inflated layout.
        this.listView = view.findViewById(android.R.id.list);
        this.listView.setDivider(null);
        // The adapter starts with no rows; they arrive through showActivities. Passing this
        // fragment as the listener routes comment long-clicks to onLongClick.
        List teamAndMembers = new ArrayList();
        this.adapter = new TodoActivityAdapter(teamAndMembers, this.getActivity(), this);
        this.listView.setAdapter(this.adapter);
        final Button sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TodoCommentsFragment.this.sendComment();
            }
        });
        this.commentInput = view.findViewById(R.id.edt_send_comment);
        this.commentInput.setAdapter(this.mentionAdapter);
        // Names typed for a mention are passed to the mention adapter as its filter string, so the
        // suggestions narrow as the user types.
        this.commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            public void onPerformFiltering(CharSequence mentionedName) {
                if (TodoCommentsFragment.this.mentionAdapter != null) {
                    TodoCommentsFragment.this.mentionAdapter.setFilterString(mentionedName.toString());
                }

            }
        });
        this.commentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // The send button is hidden whenever the input is empty and shown as soon as
                    // it holds text.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // When canWrite is false, the whole input bar is hidden and comments cannot be sent from
        // here.
        this.sendCommentLayout.setVisibility(this.canWrite ? View.VISIBLE : View.GONE);
        // Registering with the presenter comes last, so the adapter and input already exist if the
        // presenter calls back into the view.
        this.mPresenter.onViewCreate(this);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so commentInput already exists when focus is
        // requested.
        if (this.shouldOpenKeyboard()) {
            this.commentInput.requestFocus();
            AndroidUtils.showSoftKeyboard(this.getActivity());
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Locks rotation here and unlocks it in onPause; the two calls must stay paired or the
        // lock outlives the fragment.
        AndroidUtils.lockScreenRotation(true, this.getActivity());
    }

    public void onPause() {
        super.onPause();
        AndroidUtils.lockScreenRotation(false, this.getActivity());
    }

    public SimpleBarConfiguration getBarConfiguration(boolean isPortrait) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionBar) {
                actionBar.hideLeftSwitcher();
                actionBar.showRightTextRegular(R.string.Close);
                actionBar.setTitle(R.string.Activities);
            }
        };
    }

    public void onClick(View v) {
        // Only the action bar's right text button, configured as Close, is handled; any other
        // click is ignored.
        if (v.getId() != R.id.btn_right_text) {
            return;
        }

        UIDevice.destroyAdaptiveUI(this.getActivity());
    }

    /**
     * Hands the feeds to the adapter, which copies them, sorts its copy and redraws.
     */
    public void showActivities(List feeds) {
        this.adapter.setFeeds(feeds);
    }

    /**
     * Rebuilds the mention suggestions from memberList. Each team is added followed by its
     * members, and the current user is left out both as a plain member and inside teams. For
     * example, [team T with members me and B, member C] gives T, B, C. The adapter is refreshed
     * once at the end.
     */
    public void setMentionedMemberList(List memberList) {
        if (this.mentionAdapter != null) {
            this.mentionAdapter.setNotifyOnChange(false);
            this.mentionAdapter.clear();
            if (memberList != null) {
                Iterator iterator = memberList.iterator();

                while (iterator.hasNext()) {
                    BinderMember member = (BinderMember) iterator.next();
                    if (member == null) {
                        // Null entries are removed from the caller's list itself, not only
                        // skipped.
                        iterator.remove();
                        continue;
                    }

                    if (member.isTeam()) {
                        this.mentionAdapter.addItem(member);
                        UserTeam userTeam = member.getTeam();
                        if (userTeam != null) {
                            List members = userTeam.getMembers();
                            if (members != null) {
                                Iterator it = members.iterator();

                                while (it.hasNext()) {
                                    TeamMember teamMember = (TeamMember) it.next();
                                    if (teamMember != null && !teamMember.isMyself()) {
                                        this.mentionAdapter.addItem(teamMember);
                                    }
                                }
                            }
                        }
                    } else if (!member.isMyself()) {
                        this.mentionAdapter.addItem(member);
                    }
                }
            }

            this.mentionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The clicked view's tag holds the BinderComment set by the adapter when it bound the
        // comment row. Edit (id 1) and Delete (id 2) are added only for the commenter and only
        // within 30 minutes of creation; otherwise the menu gets no items. The click is always
        // reported as handled.
        PopupMenu popupMenu = new PopupMenu(this.getContext(), v);
        final BinderComment comment = (BinderComment) v.getTag();
        if (this.canEditComment(comment)) {
            popupMenu.getMenu().add(0, 1, 0, R.string.Edit);
        }

        if (this.canEditComment(comment)) {
            popupMenu.getMenu().add(0, 2, 0, R.string.Delete);
        }

        popupMenu.setOnMenuItemClickListener(new CommentMenuListener(this, comment));
        popupMenu.show();
        return true;
    }
}

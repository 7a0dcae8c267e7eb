/*
 * Fragment screen where a user types a new to-do, with @-mention suggestions drawn from the
 * binder's members and bots. onCreate unpacks the binder from the arguments, builds the suggestion
 * adapter, and creates and initializes the presenter. onViewCreated wires the input, sort and send
 * views, then hands itself to the presenter, which later pushes members, bots and write permission
 * back through the view methods. Sending passes the trimmed text and the mentioned user ids to the
 * presenter and then clears the field.
 */
package todo2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.todo.creation.TodoCreationPresenter;
import com.belrazo.binder.ui.todo.creation.TodoCreationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;

import members.ParticipantListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {
    private UserBinder userBinder;
    private ViewGroup rootLayout;
    private AutoMentionedTextView inputView;
    private ImageView sortButton;
    private BrandingImageButton sendButton;
    private ParticipantListAdapter adapter;
    private View.OnClickListener sortClickListener;

    /**
     * Must be called before onViewCreated, since the listener is attached to the sort button only
     * there; a later call does not reach the button.
     */
    public void setSortClickListener(View.OnClickListener onClickListener) {
        this.sortClickListener = onClickListener;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects a Parceler-wrapped UserBinderVO under the key "UserBinderVO" in the arguments.
        this.userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        this.adapter = new ParticipantListAdapter(getActivity(), new ArrayList());
        TodoCreationPresenterImpl presenter = new TodoCreationPresenterImpl();
        this.mPresenter = presenter;
        // The presenter is initialized here, before onViewCreated calls its onViewCreate, which
        // relies on the binder set by initialize.
        presenter.initialize(this.userBinder);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_add_todo, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootLayout = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);
        this.sortButton = (ImageView) view.findViewById(R.id.iv_sort);
        AutoMentionedTextView autoMentionedTextView = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        this.inputView = autoMentionedTextView;
        autoMentionedTextView.setAdapter(this.adapter);
        this.inputView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence charSequence) {
                // Narrows the adapter's suggestions to the text the mention widget is currently
                // matching.
                if (TodoCreationFragment.this.adapter != null) {
                    TodoCreationFragment.this.adapter.setFilterString(charSequence.toString());
                }
            }
        });
        this.sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);
        this.sortButton.setOnClickListener(this.sortClickListener);
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TodoCreationFragment.this.sendButton != null) {
                    // Hides the send button whenever the text becomes empty, including after
                    // clearInput.
                    TodoCreationFragment.this.sendButton.setVisibility(!TextUtils.isEmpty(charSequence) ? View.VISIBLE : View.GONE);
                }
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (!TextUtils.isEmpty(TodoCreationFragment.this.inputView.getText())) {
                    // A text of only spaces passes the first check but trims to empty, so nothing
                    // is sent.
                    String trim = TodoCreationFragment.this.inputView.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim)) {
                        // Mentioned ids are resolved against the adapter's original values, which
                        // reloadBinderMembers and reloadBots fill.
                        TodoCreationFragment.this.mPresenter.addTodo(trim, MentionedPeopleUtil.getMentionedUserIds(trim, TodoCreationFragment.this.adapter.getOriginalValues()));
                        TodoCreationFragment.this.clearInput();
                    }
                }
            }
        });
        this.mPresenter.onViewCreate(this);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    @Override
    public void updateViews() {
        MvpPresenter presenter = this.mPresenter;
        // Writing is disallowed while no presenter exists. For example, canWrite true with empty
        // text shows the input but keeps send hidden.
        boolean canWrite = presenter != null && ((TodoCreationPresenter) presenter).canWrite();
        this.inputView.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        this.sendButton.setVisibility(canWrite && !TextUtils.isEmpty(this.inputView.getText()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reloadBinderMembers(List list) {
        MentionedPeopleUtil.addBinderMembers(this.adapter, list);
    }

    @Override
    public void reloadBots(List list) {
        MentionedPeopleUtil.addBots(this.adapter, list);
    }

    /**
     * Emptying the text fires onTextChanged, which hides the send button, before the keyboard is
     * closed.
     */
    private void clearInput() {
        this.inputView.setText("");
        AndroidUtils.hideSoftKeyboard(getContext(), this.inputView);
    }
}

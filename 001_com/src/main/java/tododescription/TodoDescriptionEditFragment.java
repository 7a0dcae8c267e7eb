package tododescription;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditPresenter;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import r1.BaseTodoFragment;

/**
 * Fragment for display/update the description of todo.
 */

public class TodoDescriptionEditFragment extends BaseTodoFragment<TodoDescriptionEditPresenter> implements
        TodoDescriptionEditView, SimpleBarConfigurationFactory, View.OnClickListener {
    private EditText commentEdit;
    private TextView commentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoDescriptionEditPresenterImpl();
        mPresenter.initialize(todo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentEdit = (EditText) view.findViewById(R.id.et_comment);
        commentText = (TextView) view.findViewById(R.id.tv_comment);

        if (canWrite && !todo.isCompleted()) {
            if (commentEdit != null) {
                final String oritext = todo.getNote();
                // An empty note just focuses the field; otherwise the caret goes to the end, so
                // for Buy milk it sits after index 8.
                if (TextUtils.isEmpty(oritext)) {
                    commentEdit.requestFocus();
                } else {
                    commentEdit.setText(oritext);
                    commentEdit.setSelection(oritext.length());
                    mRootView.requestFocus();
                    commentEdit.requestFocus();
                }
            }
            ((ViewSwitcher) view).setDisplayedChild(1);
        } else {
            commentText.setText(todo.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        }
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean left) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView ab) {
                ab.setTitle(R.string.Add_description);
                ab.showLeftText(R.string.Close);
                ab.showRightTextRegular(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // Done repeats the write check from onViewCreated, so a read-only screen simply
            // closes.
            if (!canWrite || todo.isCompleted()) {
                closeView();
                return;
            }

            // Trimming means "  hello " matches a stored "hello" and closes without an update; a
            // null note never equals the trimmed text, so an empty field still calls updateNote
            // with an empty string.
            String newNote = commentEdit.getText().toString().trim();
            if (!TextUtils.equals(newNote, todo.getNote())) {
                // The screen stays open here; the presenter closes it only after the update
                // completes.
                mPresenter.updateNote(newNote);
            } else {
                closeView();
            }
        } else if (id == R.id.btn_left_text) {
            closeView();
        }
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}

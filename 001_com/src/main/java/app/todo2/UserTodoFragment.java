/*
 * Shows a to-do list and a to-do creation panel as child fragments in two containers, both fed
 * this fragment's arguments, and routes the creation panel's sort clicks to the list.
 */
package app.todo2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;

import todo2.TodoCreationFragment;

import org.parceler.Parcels;

public class UserTodoFragment extends MXFragment {
    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    public UserTodoFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments holding a wrapped UserBinderVO under that key.
        UserBinderVO vo = (UserBinderVO) Parcels.unwrap(this.getArguments().getParcelable("UserBinderVO"));
        vo.toUserBinder();
        // Children are added only on first creation; after recreation the child manager restores
        // them, so they are found by container id instead.
        if (savedInstanceState == null) {
            this.todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(this.getChildFragmentManager(), this.todoListFragment, this.getArguments(), R.id.todo_list_container);
            this.todoCreationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(this.getChildFragmentManager(), this.todoCreationFragment, this.getArguments(), R.id.todo_creation_container);
        } else {
            this.todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(this.getChildFragmentManager(), R.id.todo_list_container);
            this.todoCreationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(this.getChildFragmentManager(), R.id.todo_creation_container);
        }

        // The creation fragment may be absent after a lookup; when present, its sort clicks go to
        // the list fragment.
        if (this.todoCreationFragment != null) {
            this.todoCreationFragment.setSortClickListener(this.todoListFragment);
        }

    }

    /**
     * Null until onViewCreated runs.
     */
    public TodoListFragment getTodoListFragment() {
        return this.todoListFragment;
    }
}

/*
 * Hosts the user's to-do list as a child fragment under an action bar and decides where a chosen
 * to-do opens. onCreate restores the ids of an open to-do, and onViewCreated builds the list,
 * reopens that to-do's detail when both ids survived, and looks up two controllers by name.
 * openTodo then hands the to-do to a registered controller listener or opens it itself. onBack
 * clears the stored ids so a later recreation does not reopen the detail.
 */
package app.todo2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import todo.TodoDetailsFragment;

import app.globalsearch.GlobalSearchFragment;

import org.parceler.Parcels;

public class MyTodosFragment extends MXFragment implements View.OnClickListener, MXActivity.IBackPressedListener, TodoDetailFragment.OnOpenTodoListener, SimpleBarConfigurationFactory {
    private ActionBarView actionBar;
    private TodoListFragment todoListFragment;
    private String openTodoObjectId;
    private String openTodoItemId;
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; the keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.openTodoItemId = savedInstanceState.getString("open_todo_itemId_key");
            this.openTodoObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return this.mRootView;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are saved together or not at all, since onViewCreated needs both to rebuild the
        // to-do.
        if (!TextUtils.isEmpty(this.openTodoItemId) && !TextUtils.isEmpty(this.openTodoObjectId)) {
            outState.putString("open_todo_itemId_key", this.openTodoItemId);
            outState.putString("open_todo_objectId_key", this.openTodoObjectId);
        }

    }

    public void onClick(View v) {
        int viewId = v.getId();
        // Only the Back text in the action bar is handled; it tears down the adaptive UI of the
        // host activity.
        if (viewId == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(this.getActivity());
        }

    }

    private void setupTodoList(Bundle savedInstanceState) {
        // On first creation a new list is added; after recreation the child manager has already
        // restored it, so it is looked up instead, avoiding a duplicate in the container.
        if (savedInstanceState == null) {
            this.todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(this.getChildFragmentManager(), this.todoListFragment, (Bundle) null, R.id.todo_list_container);
        } else {
            this.todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(this.getChildFragmentManager(), R.id.todo_list_container);
        }

        // Set on both paths so the list reaches openTodo even after recreation.
        this.todoListFragment.setOnOpenTodoListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarView titleView = this.actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The layout may lack an action bar, in which case its setup is skipped.
        if (titleView != null) {
            this.actionBar.showLeftSwitcher();
            this.actionBar.hideRightFlipper();
            this.actionBar.setTitle(R.string.My_To_Dos);
            this.actionBar.showLeftText(R.string.Back);
            this.actionBar.setOnClickListener(this);
        }

        this.setupTodoList(savedInstanceState);
        if (!TextUtils.isEmpty(this.openTodoObjectId) && !TextUtils.isEmpty(this.openTodoItemId)) {
            // A restored to-do carries only its object id and item id; the detail screen gets
            // nothing else.
            BinderTodo todo = new BinderTodo();
            todo.setObjectId(this.openTodoObjectId);
            todo.setId(this.openTodoItemId);
            this.showTodoDetail(todo);
        }

        // Controllers are fetched by name and may be null; openTodo checks each before use.
        this.globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        this.myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyTodosController");
    }

    private void showTodoDetail(BinderTodo todo) {
        Bundle data = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        data.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        data.putBoolean("extra_need_clear_focus_for_edittext", true);
        data.putInt("arg_start_from_tag", 1);
        // The to-do travels as a wrapped BinderTodoVO under the key BinderTodoVO, with a flag to
        // clear edit-text focus and start tag 1, shown through the adaptive UI on the stack
        // activity.
        UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoDetailsFragment.class.getName(), data, TodoDetailsFragment.TAG);
    }

    private void openFlow(BinderFlow todo) {
        Bundle data = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(todo);
        data.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        Navigator.navigateToFlow(this.getActivity(), todo, false, false, true);
    }

    public boolean onBack() {
        this.openTodoObjectId = null;
        this.openTodoItemId = null;
        return false;
    }

    /**
     * Order of choice: the global search listener, only inside MyTodoActivity or under a
     * GlobalSearchFragment; then the my-to-dos listener; then local handling, where a BinderTodo
     * opens its detail and anything else is treated as a BinderFlow.
     */
    public void openTodo(AbsTodo todo, boolean b) {
        if (this.isInTodoScreen() && this.globalSearchController != null && this.globalSearchController.getOpenTodoActionListener() != null) {
            this.globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else if (this.myTodosController != null && this.myTodosController.getOpenTodoActionListener() != null) {
            this.myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            // With no listener registered, the program's own screens open the to-do.
            if (todo instanceof BinderTodo) {
                this.showTodoDetail((BinderTodo) todo);
            } else {
                this.openFlow((BinderFlow) (Object) todo);
            }
        }
    }

    private boolean isInTodoScreen() {
        Activity activity = this.getActivity();
        Fragment fragment = this.getParentFragment();
        // True when hosted by MyTodoActivity or nested in a GlobalSearchFragment.
        return activity instanceof MyTodoActivity || fragment instanceof GlobalSearchFragment;
    }

    /**
     * isTablet does not change the result; the bar gets the same title and left controls that
     * onViewCreated sets.
     */
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.My_To_Dos);
                actionBarView.showLeftSwitcher();
                actionBarView.showLeftText(R.string.Back);
            }
        };
    }
}

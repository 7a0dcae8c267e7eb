package r1;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.util.Log;

public class BaseTodoListFragment<P extends MvpPresenter> extends BasePresenterFragment<P> {
    private static final String TAG = "c";

    protected String todoId;
    protected String todoObjectId;
    protected String binderId;
    protected BinderTodo todo;
    protected BinderObject binderObject;
    protected boolean canWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");
        todo = new BinderTodo();
        todo.setId(todoId);
        todo.setObjectId(todoObjectId);

        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
        // canWrite is read from a BinderObject that has only its object id set, once, when the
        // fragment is created.
        canWrite = binderObject.canWrite();

        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", todoId, todoObjectId, binderId, canWrite);
    }
}

package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowFragment;
import com.belrazo.binder.ui.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.sign.SignFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFragment;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import calrizo.PositionCommentFragment;
import garsatra.details.PureTodoDetailsFragment;
import todo.TodoDetailsFragment;

import org.parceler.Parcels;

public class TodoControllerImpl implements TodoController {
    private static final String TAG = TodoControllerImpl.class.getSimpleName();

    private final Todo todo;
    private final String chatId;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
        this.chatId = todo.getChat().getId();
        ActionListenerManager.getInstance().putObject(chatId, "TodoController", this);
    }

    @Override
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        Log.i(TAG, "createTodoDetailFragment() called with actionListener = {}", actionListener);
        if (todo == null) {
            return null;
        }

        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        Fragment fragment;
        if (absTodo instanceof BinderTodo) {
            fragment = createTodoFragment((BinderTodo) absTodo);
        } else {
            fragment = createFlowFragment((BinderFlow) absTodo);
        }
        // The action listener is attached only when the created fragment is an
        // AbsFlowDetailsFragment; any other result, including null, is returned as it is.
        if (fragment instanceof AbsFlowDetailsFragment) {
            ((AbsFlowDetailsFragment) fragment).setTodoDetailActionListener(actionListener);
        }
        return fragment;
    }

    private Fragment createTodoFragment(BinderTodo binderTodo) {
        Bundle bundle = new Bundle();
        BinderTodoVO binderTodoVO = new BinderTodoVO();
        binderTodoVO.copyFrom(binderTodo);
        // The view object is stored under its class's simple name as the bundle key.
        bundle.putParcelable(BinderTodoVO.class.getSimpleName(), Parcels.wrap(binderTodoVO));

        Fragment fragment = new TodoDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    private Fragment createFlowFragment(BinderFlow binderFlow) {
        Log.i(TAG, "navigateToFlow");

        if (binderFlow == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return null;
        }

        String clazzName = null;
        // This local TAG shadows the class TAG and is reassigned per case, so for an unsupported
        // type the warning below logs under AbsFlowDetailsFragment.TAG.
        String TAG = AbsFlowDetailsFragment.TAG;

        // Each listed base object type maps to one fragment class; a type not listed leaves
        // clazzName null, and the method returns null after building the bundle. For example, type
        // 50 selects SignFlowDetailsFragment, while type 0 selects PureTodoDetailsFragment and
        // keeps the default tag.
        switch (binderFlow.getBaseObjectType()) {
            case 0: { // pure todo
                clazzName = PureTodoDetailsFragment.class.getName();
                break;
            }
            case 30: { // comment flow chat message
                clazzName = PositionCommentFragment.class.getName();
                TAG = PositionCommentFragment.TAG;
                break;
            }
            case 20: { // comment flow page
                clazzName = PageFlowDetailsFragment.class.getName();
                TAG = PageFlowDetailsFragment.TAG;
                break;
            }
            case 70: {
                clazzName = FileFlowFragment.class.getName();
                TAG = FileFlowFragment.TAG;
                break;
            }
            case 40: {
                clazzName = TodoDetailsFragment.class.getName();
                TAG = TodoDetailsFragment.TAG;
                break;
            }
            case 50: {
                clazzName = SignFlowDetailsFragment.class.getName();
                TAG = SignFlowDetailsFragment.TAG;
                break;
            }
            case 10: { // text comment
                clazzName = TextMessageFragment.class.getName();
                TAG = TextMessageFragment.TAG;
                break;
            }

            case 60: { // flow meet
                clazzName = MeetFlowDetailsFragment.class.getName();
                TAG = MeetFlowDetailsFragment.TAG;
                break;
            }
        }

        Bundle bundle = new Bundle();
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(binderFlow);
        bundle.putParcelable(BinderFlowVO.class.getSimpleName(), Parcels.wrap(binderFlowVO));
        // The keyboard-show flag is set to false here, and the flag to clear edit-text focus is
        // set to true further down.
        bundle.putBoolean("arg_flow_detail_show_keyboard", false);

        binderFlowVO.copyFrom(binderFlow);
        // A flow with an empty id is sent to PositionCommentFragment only when the bundle also
        // holds the key "x".
        if (TextUtils.isEmpty(binderFlow.getId()) && bundle.containsKey("x")) { // temp comment flow
            clazzName = PositionCommentFragment.class.getName();
            TAG = PositionCommentFragment.TAG;
        }
        bundle.putParcelable(BinderFlowVO.class.getSimpleName(), Parcels.wrap(binderFlowVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);

        if (clazzName == null) {
            Log.w(TAG, "navigateToFlow: unsupported base object type!");
            return null;
        }
        // Fragment.instantiate creates the class by name with the bundle as its arguments, using
        // the application context from ApplicationDelegate.
        return Fragment.instantiate(ApplicationDelegate.getContext(), clazzName, bundle);
    }

    @Override
    public void cleanup() {
        // The chat id kept at registration is used, so removal finds the entry even
        // after the chat is gone.
        ActionListenerManager.getInstance().removeObject(chatId, "TodoController");
    }

}

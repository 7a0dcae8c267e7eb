package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.parceler.Parcels;

import app.todo2.MyTodosFragment;

/**
 * Implementation of {@link MyTodosController}.
 */
public class MyTodosControllerImpl implements MyTodosController {

    private ActionListener openTodoActionListener;

    public MyTodosControllerImpl() {
        // Registration uses a null scope, so cleanup passes the same null scope and key for the
        // removal to match this entry.
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    /**
     * Create a new instance of {@code MyTodosFragment} to show current user's todo list.
     */
    @Override
    public Fragment createMyTodosFragment() {

        // Only the current user's id and object id are copied into the view object; the fragment
        // receives them through its arguments under the "entity" key, wrapped with Parceler.
        UserObject currentUser = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();

        UserObjectVO userObjectVO = new UserObjectVO();
        userObjectVO.setItemId(currentUser.getId());
        userObjectVO.setObjectId(currentUser.getObjectId());
        Bundle initParams = new Bundle();
        initParams.putParcelable("entity", Parcels.wrap(userObjectVO));

        Fragment fragment = new MyTodosFragment();
        fragment.setArguments(initParams);
        return fragment;
    }

    /**
     * Set ActionListener to listen open todo action.
     */
    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }


}

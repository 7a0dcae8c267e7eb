package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;

/**
 * Makes the list of the current user's to-dos.
 */
public interface MyTodosController extends BaseController {

    Fragment createMyTodosFragment();

    /**
     * A set listener opens a tapped to-do instead of the SDK.
     */
    void setOpenTodoActionListener(ActionListener<Todo> actionListener);

    ActionListener<Todo> getOpenTodoActionListener();
}

package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.common.BaseController;

/**
 * Makes the detail screen of one to-do.
 */
public interface TodoController extends BaseController {

    /**
     * Hears the detail screen asking to be closed.
     */
    interface TodoDetailActionListener {
        void onClose();
    }

    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);
}

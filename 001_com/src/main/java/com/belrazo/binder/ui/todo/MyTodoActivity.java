/*
 * Hosts a single full-screen MyTodosFragment on the stack and gives that fragment the first chance
 * to handle the back key.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

import app.todo2.MyTodosFragment;

/**
 * The {@code MyTodoActivity} is the wrapper of {@link app.todo2.MyTodosFragment}.
 */
public class MyTodoActivity extends MXStackActivity {
    private MyTodosFragment myTodosFragment;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // On a fresh start the fragment is pushed; after recreation the restored one is found
        // again by the same tag, so both tag strings must match.
        if (savedInstanceState == null) {
            myTodosFragment = new MyTodosFragment();
            super.push(myTodosFragment, "tag_task_list");
        } else {
            myTodosFragment = (MyTodosFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        boolean processed = myTodosFragment != null && myTodosFragment.onBack();
        if (!processed) {
            super.onBackPressed();
        }
    }

}

/*
 * Shows a to-do detail fragment under an action bar whose right text button closes the screen. The
 * fragment receives the intent extras as its arguments and reports back through onClose, which
 * finishes with RESULT_OK. The Close button finishes without setting a result.
 */
package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.controller.TodoController;

public class TodoDetailActivity extends MXActivity implements View.OnClickListener,
        TodoController.TodoDetailActionListener {

    private ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);
        actionBar = findViewById(R.id.action_bar);
        actionBar.hideLeftSwitcher();
        actionBar.showRightFlipper();
        actionBar.showRightTextRegular(R.string.Close);
        actionBar.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        TodoDetailFragment fragment = (TodoDetailFragment) fm.findFragmentById(R.id.content_frame);
        // An existing fragment is reused after recreation; the title and listener are set for it
        // as well as for one created here.
        if (fragment == null) {
            Bundle bundle = getIntent().getExtras();
            // Without extras, no fragment is added and the title stays unset, leaving only the
            // action bar.
            if (bundle == null) {
                return;
            }
            actionBar.setTitle(R.string.ToDo_Info);

            fragment = new TodoDetailFragment();
            fragment.setActionListener(this);
            FragmentUtil.addFragmentById(fm, fragment, bundle, R.id.content_frame);
        } else {
            actionBar.setTitle(R.string.ToDo_Info);
            fragment.setActionListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the right text button, labelled Close, is handled.
        if (id == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        // The OK result lets the caller tell a close requested by the fragment apart from the
        // Close button, which returns the default cancelled result.
        setResult(Activity.RESULT_OK);
        finish();
    }
}

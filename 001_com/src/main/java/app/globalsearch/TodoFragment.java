/*
 * Shows the to-do list from MyTodosFragment in its own layout, under an action bar whose left
 * button pops the fragment back stack.
 */
package app.globalsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import app.todo2.MyTodosFragment;
import com.belrazo.binder.R;

/**
 * Shows the "My To-Dos" list under its own action bar with a back button.
 *
 */

public class TodoFragment extends MyTodosFragment {

    private void goBack() {
        this.getFragmentManager().popBackStack();
    }

    /**
     * The action bar stub is inflated and wired before the parent's onViewCreated runs, and the
     * fragment itself is the click listener for the left button.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View actionbar = stub.inflate();
        actionbar.findViewById(R.id.btn_left_text).setOnClickListener(this);
        ((TextView) actionbar.findViewById(R.id.tv_title)).setText(R.string.My_To_Dos);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return this.mRootView;
    }

    /**
     * Only the left button is handled and the parent's onClick is not called, so other clicks do
     * nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            this.goBack();
        }

    }
}

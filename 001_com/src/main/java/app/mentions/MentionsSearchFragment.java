/*
 * Mentions list opened over the search screen. It inflates an action bar from its stub, titles it
 * Mentions, and routes its left button here so that button pops the back stack.
 */
package app.mentions;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.R;

public class MentionsSearchFragment extends MentionedMeFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub actionbarStub = view.findViewById(R.id.stub_actionbar);
        View actionBar = actionbarStub.inflate();
        actionBar.findViewById(R.id.btn_left_text).setOnClickListener(this);
        TextView tvTitle = actionBar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Mentions);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the left button is handled. Other clicks are not passed on to the superclass.
        final int id = view.getId();
        if (id == R.id.btn_left_text) {
            onBack();
        }
    }

    private void onBack() {
        // Pops the back stack of the manager that holds this fragment.
        getFragmentManager().popBackStack();
    }
}

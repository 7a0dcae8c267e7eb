/*
 * Half-screen stack activity whose uncovered area is one of two blank views; tapping that view
 * closes it. The mini space is shown when the primary fragment's arguments contain
 * EXTRA_SHOW_MINI_SPACE, and the full blank space is shown otherwise.
 */
package com.belrazo.binder.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;

public class HalfFlowDetailActivity extends MXStackActivity implements View.OnClickListener {
    /**
     * Only the presence of this key in primary_fragment_args matters; its value is never read.
     */
    public static final String EXTRA_SHOW_MINI_SPACE = "extra_show_mini_space";

    private View miniBlankSpace;
    private View blankSpace;

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        miniBlankSpace = this.findViewById(R.id.mini_blank_space);
        miniBlankSpace.setOnClickListener(this);
        blankSpace = this.findViewById(R.id.blank_space);
        blankSpace.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.getBundleExtra("primary_fragment_args") != null && intent.getBundleExtra("primary_fragment_args").containsKey(EXTRA_SHOW_MINI_SPACE)) {
            miniBlankSpace.setVisibility(View.VISIBLE);
        } else
            blankSpace.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the transition animation as the activity pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both blank views close the activity; clicks on other views are ignored.
        if (v.getId() == R.id.mini_blank_space || v.getId() == R.id.blank_space)
            finish();
    }
}

package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The invite screen (Navigator activity 3): hosts InviteFragment. Callers hand the invite type
 * and its data either as the intent's extras or as the primary fragment's arguments.
 */
public class InviteActivity extends MXStackActivity {

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.addPrimaryFragmentToStack(savedInstanceState);
            return;
        }
        Intent intent = getIntent();
        Bundle args = intent == null ? null : intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
        if (args == null) {
            args = intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        }
        Fragment fragment = new InviteFragment();
        fragment.setArguments(args);
        push(fragment, InviteFragment.TAG);
    }
}

/*
 * Hosts the global search screen. createIntent targets this class directly, and onCreate inflates
 * the shared search layout. It adds a GlobalSearchFragment to content_frame only when none is
 * attached yet. Unlike the binder search screen, it passes no launch extras to the fragment as
 * arguments.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;

import app.globalsearch.GlobalSearchFragment;

public class GlobalSearchActivity extends MXActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        GlobalSearchFragment fragment = (GlobalSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        if (fragment == null) {
            // Create the search fragment and add it to the activity.
            fragment = new GlobalSearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }
}

/*
 * Activity that hosts a CategoryShelfFragment in the categories_fragment container. It adds the
 * fragment only when the container is empty, so a fragment the FragmentManager restores after
 * recreation is reused instead of being added a second time.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.FragmentUtil;

import app.category.CategoryShelfFragment;

public class CategoriesActivity extends MXActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // A non-null result means this is a recreation and the existing fragment stays in place.
        Fragment f = FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.categories_fragment);
        if (null == f) {
            Intent intent = getIntent();
            CategoryShelfFragment fragment;
            if (null != intent) {
                // A missing showBack extra defaults to false, which is the same value used when
                // there is no intent at all.
                boolean showBack = intent.getBooleanExtra("showBack", false);
                fragment = CategoryShelfFragment.newInstance(showBack);
            } else {
                fragment = CategoryShelfFragment.newInstance(false);
            }
            FragmentUtil.addFragmentById(getSupportFragmentManager(), fragment, null, R.id.categories_fragment);
        }
    }

}

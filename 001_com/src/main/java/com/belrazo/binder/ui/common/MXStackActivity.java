package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

/**
 * Host activity of a fragment stack. The intent names the primary fragment's class
 * (EXTRA_PRIMARY_FRAGMENT_CLASS), its arguments (EXTRA_PRIMARY_FRAGMENT_ARGS) and tag; it is
 * pushed as the root of R.id.layout_stack, and the title bar follows the fragment on top. Back
 * goes to the fragment below, and closes the activity at the root.
 */
public class MXStackActivity extends MXActivity {

    private static final String TAG = "MXStackActivity";

    public static final String EXTRA_PRIMARY_FRAGMENT_CLASS = "primary_fragment_clazz";
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";
    public static final String EXTRA_PRIMARY_FRAGMENT_TAG = "primary_fragment_tag";
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        mRootView = getLayoutInflater().inflate(R.layout.activity_stack, null);
        setContentView(mRootView);
        mActionBar = (ActionBarView) findViewById(R.id.action_bar);
        mViewStub = (ViewStub) findViewById(R.id.bottom_bar_stub);

        if (!isFullScreen() && AndroidUtils.isTablet(this)) {
            // A tablet shows the stack as a floating panel over the screen below.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
            lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
            getWindow().setAttributes(lp);
        }

        addPrimaryFragmentToStack(savedInstanceState);
    }

    /**
     * Whether the stack fills the screen; a tablet otherwise shows it as a panel.
     */
    protected boolean isFullScreen() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false);
    }

    /**
     * Pushes the fragment the intent names. After a re-creation the fragment manager has
     * restored the stack itself.
     */
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            attachConfiguration();
            return;
        }
        Intent intent = getIntent();
        String className = intent != null ? intent.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLASS) : null;
        if (TextUtils.isEmpty(className)) {
            Log.w(TAG, "addPrimaryFragmentToStack(): no fragment named");
            finish();
            return;
        }
        Bundle args = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
        String tag = intent.getStringExtra(EXTRA_PRIMARY_FRAGMENT_TAG);
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        if (args != null) {
            fragment.setArguments(args);
        }
        push(fragment, TextUtils.isEmpty(tag) ? className : tag);
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_stack);
    }

    @Override
    protected void onSystemBackStackChanged() {
        super.onSystemBackStackChanged();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // the root fragment was popped: nothing is left to show
            finish();
            return;
        }
        attachConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachConfiguration();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof IBackPressedListener && ((IBackPressedListener) top).onBack()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results asked for by the activity go on to the fragment on top.
        Fragment top = getTopFragment();
        if (top != null && (requestCode & 0xffff0000) == 0) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected View getRootView() {
        return mRootView;
    }
}

/*
 * Base activity that stops at startup unless the app and feature flags are initialized, hosts a
 * stack of fragments in R.id.layout_stack, and defers work that cannot run while paused. push adds
 * a fragment to the container and the back stack, and pop removes one. While paused, pop is
 * recorded and replayed in onResume, and so are dialogs passed to showDialog. attachConfiguration
 * lets the top fragment set up the action bar and bottom bar through the configuration-factory
 * interfaces. The class also shows progress with a HUD and errors with toasts, records itself as
 * the top activity with ApplicationDelegate, and stores the time of the last touch in shared
 * preferences.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import colorutil.ColorUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.ChatClient;
import com.belrazo.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MXActivity extends AppCompatActivity implements MvpView,AlertDialogFragment.OnClickListener {

    private static final String TAG = "MXActivity";

    static {
        // Runs once, when the class is first loaded, so the internal SDK is set up before any
        // subclass reaches onCreate.
        ApplicationDelegate.getInstance().initInternalSDK();
    }

    public static final int RUNNING = 1000;
    public static final int PAUSED = 1001;
    public static final int DESTROYED = 1002;

    // Dialogs
    public static final int FRAMEWORK_DLG_BASE = 100;
    /**
     * Dialog identifiers are offsets from FRAMEWORK_DLG_BASE, giving 100, 101 and 102.
     */
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE + 0;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    /** Constants for Bundle's key */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_UPDATE_LOCALE = "extra_update_locale";

    public static interface IBackPressedListener {
        boolean onBack();
    }

    public static interface IMenuPressedListener {
        boolean onMenu();
    }

    public interface IBackStackChangedListener {
        void onBackStackChanged();
    }

    /**
     * Set in onPause and cleared in onResume. showDialog and pop check it to decide whether to act
     * now or defer.
     */
    protected boolean mIsPaused;
    /**
     * Records a pop requested while paused. Because it is a flag, several pops made while paused
     * collapse into a single popBackStack on resume.
     */
    protected boolean mIsPop;

    protected ActionBarView mActionBar;
    protected ViewStub mViewStub;
    protected View mRootView;

    /**
     * The alert dialog callbacks are empty, so subclasses override only the buttons they handle.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dlg) {
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dlg) {
    }

    /**
     * The top fragment drives the action bar. If it implements View.OnClickListener, it receives
     * bar clicks. If it is a SimpleBarConfigurationFactory, a non-null configuration is applied
     * and the bar is shown, while a null configuration leaves the bar as it was. Any other
     * fragment, including null, hides the bar.
     */
    private void configureActionBar(Fragment fragment) {
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if (fragment instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfiguration config = ((SimpleBarConfigurationFactory) fragment).getBarConfiguration(isRootView());
            if (config != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(config);
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a SimpleBottomBarConfigurationFactory that returns a non-null configuration changes the
     * bottom bar, and that configuration is applied to mViewStub. In every other case the stub is
     * left as it is.
     */
    private void configureBottomBar(Fragment fragment) {
        if (fragment instanceof SimpleBottomBarConfigurationFactory) {
            SimpleBottomBarConfiguration config = ((SimpleBottomBarConfigurationFactory) fragment).getBottomBarConfiguration(isRootView());
            if (config != null) {
                config.configure(mViewStub);
            }
        }
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container beneath the new one.
     * Each add is its own back stack entry under the given tag, which may be null, and a null
     * fragment is ignored. As with any commit(), calling this after the activity state is saved
     * throws IllegalStateException.
     */
    private void addFragment(Fragment fragment, String tag, int resId) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Startup gate: if ApplicationDelegate or Flaggr is not initialized, the activity finishes
        // and returns, skipping the rest of setup. The later isFinishing check also stops setup
        // for an activity that is already finishing.
        if (!ApplicationDelegate.isInitialized() && !super.isFinishing()) {
            super.finish();
            return;
        }

        if (!Flaggr.getInstance().isInitialized()) {
            super.finish();
            return;
        }


        if (super.isFinishing()) {
            return;
        }

        // FLAG_SECURE is set when either of the two screenshot flags is disabled, so screenshots
        // are allowed only when both are enabled.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_take_screenshots)) {
            super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
            // Prevent screenshots of the window contents.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Registered here and removed in onDestroy. It forwards each back stack change to
        // onSystemBackStackChanged.
        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Phones are locked to portrait unless a subclass returns true from isAutoRotate. Other
        // devices keep their orientation.
        if (AndroidUtils.isPhone(this) && isAutoRotate() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if( isNeedSetStatusBarColor()) {
                final Window window = super.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar gets the organization's branding color darkened by 0.15.
                int brandingColor = OrgBranding.getInstance().getBrandingColor();
                window.setStatusBarColor(ColorUtils.darken(brandingColor, 0.15f));
            }
        }

        // The locale flag comes from the nested primary_fragment_args bundle. A missing bundle or
        // missing key gives true, while WebBrowserActivity.createIntent passes false. With no
        // intent, the field keeps its initial true.
        Intent i = super.getIntent();
        if (i != null) {
            Bundle bundle = i.getBundleExtra("primary_fragment_args");
            if (bundle != null) {
                updateLocale = bundle.getBoolean(EXTRA_UPDATE_LOCALE, true);
            } else {
                updateLocale = true;
            }
        }
    }

    protected boolean isAutoRotate() {
        return false;
    }
    protected boolean isNeedSetStatusBarColor(){
        return true;
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so any showDialog or pop call made during resume acts at
        // once.
        mIsPaused = false;

        super.onResume();

        // Dialogs queued while paused are shown now, in map iteration order. Both the map and the
        // tag set are then emptied, so each dialog is shown once.
        for (String fragTag: (Set<String>) pendingDialogs.keySet()) {
            DialogFragment df = (DialogFragment)pendingDialogs.get(fragTag);
            df.show(super.getSupportFragmentManager(), fragTag);
        }
        pendingDialogs.clear();
        pendingDialogTags.clear();

        // Replays the single pop that was requested while paused.
        if (mIsPop) {
            mIsPop = false;
            FragmentManager fm = super.getSupportFragmentManager();
            fm.popBackStack();
        }


        // Marks this activity as the top one. onDestroy clears the mark only if it still points
        // here.
        ApplicationDelegate.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        mIsPaused = true;

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    protected void attachConfiguration() {
        FragmentManager fm = super.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.layout_stack);
        configureActionBar(fragment);
        configureBottomBar(fragment);
    }

    /**
     * Counts as root when the back stack has zero or one entries. For example, after the first
     * push the count is 1 and this returns true; after a second push the count is 2 and it returns
     * false.
     */
    public boolean isRootView() {
        FragmentManager fm = super.getSupportFragmentManager();
        return fm.getBackStackEntryCount() <= 1;
    }

    /**
     * All push overloads end in addFragment. The Class forms instantiate the fragment by class
     * name with the given arguments, and the forms without resId target R.id.layout_stack.
     */
    public void push(Class<? extends Fragment> fragcls) {
        push(fragcls, null);
    }

    public void push(Class<? extends Fragment> fragcls, Bundle bundle) {
        push(Fragment.instantiate(this, fragcls.getName(), bundle));
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        addFragment(fragment, tag, R.id.layout_stack);
    }

    public void push(Class<? extends Fragment> fragcls, int resId) {
        push(fragcls, null, resId);
    }

    public void push(Class<? extends Fragment> fragcls, Bundle bundle, int resId) {
        push(Fragment.instantiate(this, fragcls.getName(), bundle), resId);
    }

    public void push(Fragment fragment, int resId) {
        addFragment(fragment, null, resId);
    }

    /**
     * True only when the fragment now in R.id.layout_stack is an instance of the given class or a
     * subclass of it. Returns false when the container is empty.
     */
    public boolean isTopView(Class<? extends Fragment> clazz) {
        FragmentManager fm = super.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.layout_stack);
        return fragment != null && clazz.isInstance(fragment);
    }

    /**
     * While paused, the pop is deferred to onResume and the fragment manager is not touched.
     */
    public void pop() {
        if (mIsPaused) {
            mIsPop = true;
            return;
        }

        mIsPop = false;
        FragmentManager fm = super.getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Hook called on every back stack change; empty by default.
     */
    protected void onSystemBackStackChanged() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases drawables under mRootView, which subclasses assign.
        AndroidUtils.unbindDrawables(mRootView);

        FragmentManager fm = super.getSupportFragmentManager();
        fm.removeOnBackStackChangedListener(backStackListener);


        // Leaves the reference alone if another activity has since become the top one.
        if (ApplicationDelegate.getTopActivity() == this) {
            ApplicationDelegate.setTopActivity(null);
        }
        MXProgressHUD.destory(this);
    }

    private WeakHashMap pendingDialogs = new WeakHashMap();
    // Strong references to the pending tags so their map entries stay until resume.
    private final Set<String> pendingDialogTags = new HashSet<>();

    /**
     * Shows the dialog through the activity's fragment manager. While paused, it queues the dialog
     * under its tag for onResume instead, and queuing a second dialog under the same tag replaces
     * the first.
     */
    public void showDialog(DialogFragment df, String fragTag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", fragTag, mIsPaused);
        if (mIsPaused) {
            pendingDialogTags.add(fragTag);
            pendingDialogs.put(fragTag, df);
        } else {
            df.show(super.getSupportFragmentManager(), fragTag);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d(TAG, "attachBaseContext()");
        // The base context first gets the stored locale and is then wrapped for custom inflation
        // before the framework attaches it. The optional ChatClient listener is notified
        // afterward.
        super.attachBaseContext(InflaterContextWrapper.wrap(LocaleManager.setLocale(newBase), this));
        if (ChatClient.getOnBaseContextAttachedListener() != null) {
            ChatClient.getOnBaseContextAttachedListener().onBaseContextAttached(this);
        }
    }

    protected Fragment findFragmentById(int id) {
        return super.getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentByTag(String tag) {
        return super.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every finger-down in the window stores the current time as last_active_timestamp before
        // normal dispatch. The event is never consumed here.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            SPUtils.put(this,"last_active_timestamp", System.currentTimeMillis());
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean updateLocale = true;

    /**
     * Kept in a field so that the same instance can be removed in onDestroy.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            MXActivity.this.onSystemBackStackChanged();
        }
    };
}

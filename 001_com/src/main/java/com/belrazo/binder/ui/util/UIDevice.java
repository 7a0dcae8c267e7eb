/*
 * Builds, starts and closes fragment-hosting screens, stacks fragments inside the current host,
 * and wraps the keyboard, display metrics, toasts, a call-failure alert and several outgoing
 * intents. Most screen starts share one path: a public overload rejects a null activity class
 * through checkClass, createAdaptiveUIIntent fills the extras, and start launches the intent.
 * Whether FLAG_ACTIVITY_NEW_TASK is added always depends on whether findActivity can reach an
 * Activity from the given context. Each toast method except showSingleLongToast goes through
 * showToast, which moves the work onto the main looper. The only mutable state is sSingleToast,
 * which only showSingleLongToast and cancelSingleLongToast touch.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.util.Log;

import app.meet.floating.FloatingMeetManager;

/**
 * Screen-level helpers. "Adaptive UI" is a fragment shown in its own host activity: the activity
 * class gets the fragment's class name, its arguments and a tag in the intent
 * (MXStackActivity.EXTRA_*), and shows that fragment as the root of its stack. pushFragment /
 * popFragment stack fragments inside the current host instead.
 */
public final class UIDevice {

    private static final String TAG = "UIDevice";

    /**
     * The toast that showSingleLongToast shows last, or null once it has been cancelled. It is
     * static, so any caller replaces or cancels the same toast.
     */
    private static Toast sSingleToast;

    private UIDevice() {
    }

    // ---- adaptive UI ----

    /**
     * The intent that starts the host activity with the given primary fragment.
     */
    public static Intent createAdaptiveUIIntent(Context context, Class activityClass, String fragmentClassName,
                                                Bundle args, String tag, boolean fullscreen) {
        Intent intent = new Intent(context, activityClass);
        // An empty class name or tag leaves its extra out entirely, and fullscreen false writes no
        // extra, so the host sees each as absent rather than empty.
        if (!TextUtils.isEmpty(fragmentClassName)) {
            intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLASS, fragmentClassName);
        }
        if (args != null) {
            intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        }
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_TAG, tag);
        }
        if (fullscreen) {
            intent.putExtra(MXStackActivity.EXTRA_FORCE_FULLSCREEN, true);
        }
        // Android requires NEW_TASK when an activity is started from a non-activity context, such
        // as the application or a service. findActivity unwraps wrappers, so a themed wrapper
        // around an activity does not get the flag.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Starts the activity itself, handing it the arguments as its extras.
     */
    public static void showAdaptiveUI(Context context, Class activityClass, Bundle args) {
        // A null class makes the call a logged no-op instead of a crash in the Intent constructor.
        if (!checkClass(activityClass)) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (args != null) {
            // Unlike the other overloads, the arguments become the intent's own top-level extras
            // rather than being nested under EXTRA_PRIMARY_FRAGMENT_ARGS.
            intent.putExtras(args);
        }
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, Class fragmentClass, Bundle args) {
        // A null fragment class becomes a null name, so the intent carries no primary fragment
        // class extra.
        showAdaptiveUI(context, activityClass, fragmentClass == null ? null : fragmentClass.getName(), args, null, false);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClassName, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClassName, args, null, false);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClassName, Bundle args,
                                      String tag) {
        showAdaptiveUI(context, activityClass, fragmentClassName, args, tag, false);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClassName, Bundle args,
                                      boolean fullscreen) {
        showAdaptiveUI(context, activityClass, fragmentClassName, args, null, fullscreen);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClassName, Bundle args,
                                      String tag, boolean fullscreen) {
        // A flags value of 0 means no extra flags are added.
        showAdaptiveUI(context, activityClass, fragmentClassName, args, tag, fullscreen, 0);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClassName, Bundle args,
                                      String tag, boolean fullscreen, int flags) {
        if (!checkClass(activityClass)) {
            return;
        }
        Intent intent = createAdaptiveUIIntent(context, activityClass, fragmentClassName, args, tag, fullscreen);
        if (flags != 0) {
            // The caller's flags are ORed on top of any NEW_TASK flag that createAdaptiveUIIntent
            // has already set.
            intent.addFlags(flags);
        }
        start(context, intent);
    }

    /**
     * The result comes back to the fragment when it is given and attached, else to the activity.
     */
    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode, Class activityClass,
                                               String fragmentClassName, Bundle args) {
        showAdaptiveUIForResult(context, fragment, requestCode, activityClass, fragmentClassName, args, null);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode, Class activityClass,
                                               String fragmentClassName, Bundle args, String tag) {
        if (!checkClass(activityClass)) {
            return;
        }
        Intent intent = createAdaptiveUIIntent(context, activityClass, fragmentClassName, args, tag, false);
        // isAdded guards the fragment call, because startActivityForResult on a fragment that is
        // not attached throws.
        if (fragment != null && fragment.isAdded()) {
            // The context passed in may not be an activity even though the fragment has one.
            // NEW_TASK is cleared because a result request launched into a new task comes back
            // cancelled at once.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivityForResult(intent, requestCode);
            return;
        }
        // createAdaptiveUIIntent was given this same context, so when an activity is found here
        // the intent never got NEW_TASK.
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            // With no activity, the screen is still shown but the result cannot come back to
            // anyone.
            Log.w(TAG, "showAdaptiveUIForResult(): no activity, started without result");
            start(context, intent);
        }
    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class activityClass,
                                               String fragmentClassName, Bundle args, String tag) {
        // The activity doubles as the context, so the intent never carries NEW_TASK and the result
        // can be delivered.
        if (!checkClass(activityClass) || activity == null) {
            return;
        }
        Intent intent = createAdaptiveUIIntent(activity, activityClass, fragmentClassName, args, tag, false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Closes the host the fragment was shown in.
     */
    public static void destroyAdaptiveUI(Activity activity) {
        // Skips activities that are already finishing, so repeated close calls stay harmless.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * A fragment pushed onto its host's stack goes back to the one below; the root fragment
     * closes the host.
     */
    public static void destroyAdaptiveUI(Activity activity, Fragment fragment) {
        if (activity instanceof FragmentActivity && fragment != null) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // Only a fragment owned by the host's own manager pops; a child fragment falls through
            // and closes the host. A count of 2 pops back to 1. A count of 1 is treated as the
            // root alone, so the host finishes instead.
            if (fragment.getFragmentManager() == fm && fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                return;
            }
        }
        destroyAdaptiveUI(activity);
    }

    public static void destroyAdaptiveUI(Activity activity, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        // The result is set before finish so that it is the one delivered when the activity goes
        // away.
        activity.setResult(resultCode, data);
        destroyAdaptiveUI(activity);
    }

    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Intent data) {
        destroyAdaptiveUI(activity, resultCode, data);
    }

    /**
     * The result data may also be given as a Bundle of extras.
     */
    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Object data) {
        Intent intent = null;
        // Data that is null, or neither an Intent nor a Bundle, finishes with a null result
        // intent.
        if (data instanceof Intent) {
            intent = (Intent) data;
        } else if (data instanceof Bundle) {
            // A Bundle is wrapped in a fresh intent as its extras, because setResult only takes an
            // Intent.
            intent = new Intent();
            intent.putExtras((Bundle) data);
        }
        destroyAdaptiveUI(activity, resultCode, intent);
    }

    /**
     * Shows the fragment on top of the current host's stack. Without a back stack entry the
     * fragment replaces what the host shows.
     */
    public static void pushFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack) {
        pushFragment(activity, fragment, args, addToBackStack, null);
    }

    public static void pushFragment(Activity activity, Class fragmentClass, Bundle args, boolean addToBackStack,
                                    String tag) {
        if (activity == null || fragmentClass == null) {
            return;
        }
        // The fragment is created without arguments; the overload it calls then sets the given
        // args.
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), null);
        pushFragment(activity, fragment, args, addToBackStack, tag);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle args, boolean addToBackStack,
                                    String tag) {
        if (activity == null || fragment == null) {
            return;
        }
        // Null args keep whatever arguments the fragment already has.
        if (args != null) {
            fragment.setArguments(args);
        }
        // Only a back-stacked push goes through MXActivity.push. An MXActivity with addToBackStack
        // false falls through to the FragmentActivity check.
        if (activity instanceof MXActivity && addToBackStack) {
            ((MXActivity) activity).push(fragment, tag);
        } else if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            // replace removes every fragment currently in R.id.layout_stack before adding the new
            // one.
            ft.replace(R.id.layout_stack, fragment, tag);
            if (addToBackStack) {
                // The tag doubles as the back stack entry name, and it may be null.
                ft.addToBackStack(tag);
            }
            // Allows a commit after the host saved its state without throwing, at the cost that
            // the change may be lost if that state is later restored.
            ft.commitAllowingStateLoss();
        } else {
            // Hosts that cannot hold fragments only log; nothing is shown.
            Log.w(TAG, "pushFragment(): {} cannot host fragments", activity);
        }
    }

    /**
     * Goes back one fragment in the host's stack; the last one closes the host.
     */
    public static void popFragment(Activity activity) {
        if (activity instanceof MXActivity) {
            MXActivity host = (MXActivity) activity;
            // The two host kinds use different thresholds. An MXActivity with 1 entry finishes,
            // but a plain FragmentActivity with 1 entry pops to 0 and stays open; it finishes only
            // at 0.
            if (host.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                host.pop();
            } else {
                host.finish();
            }
        } else if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                activity.finish();
            }
        } else if (activity != null) {
            // An activity without fragment support just closes, and a null one is ignored.
            activity.finish();
        }
    }

    // ---- keyboard ----

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still gives the window token that the input
            // method manager needs.
            focus = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, focus);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftKeyboardDelayed(final View view, final Context context, long delayMillis) {
        if (view == null) {
            return;
        }
        // The request runs on the view's UI thread after the delay. Note that the context comes
        // second in this method's parameters.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(context, view);
            }
        }, delayMillis);
    }

    /**
     * Whether an editor action means "done": the IME action, or the enter key going down.
     */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
            return true;
        }
        // Only the key-down of enter counts, so one press is not reported twice through its down
        // and up events.
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    // ---- metrics ----

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the truncating cast rounds to the nearest pixel. For example, 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5. For negative values the cast
        // truncates toward zero, so -3 dip gives -4.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getMetrics fills the metrics with the default display's size.
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // Without a window manager, the resources' metrics replace the empty object.
            metrics = context.getResources().getDisplayMetrics();
        }
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power manager reports the screen as on.
        return pm != null && !pm.isInteractive();
    }

    /**
     * Height of the status bar over the activity's window, in pixels; 0 when it is hidden.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        android.graphics.Rect frame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame starts below the status bar, so its top is the bar's height. A top of
        // 0 falls back to the system dimension resource, and 0 is returned only when that lookup
        // also fails.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- toasts ----

    public static void showShortToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT, false);
    }

    /**
     * A short toast of a ready-made message; center puts it in the middle of the screen.
     */
    public static void showShortToast(Context context, String message, boolean center) {
        showToast(context, message, Toast.LENGTH_SHORT, center);
    }

    public static void showLongToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_LONG, false);
    }

    public static void showToastMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG, false);
    }

    public static void showToastMessageCenter(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG, true);
    }

    /**
     * Replaces the previous single toast instead of queueing behind it.
     */
    public static void showSingleLongToast(Context context, int resId) {
        // The old toast is cancelled first so it disappears at once instead of queueing ahead of
        // the new one.
        cancelSingleLongToast();
        // Uses the application context, so the static field never keeps an activity alive.
        sSingleToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        sSingleToast.show();
    }

    public static void cancelSingleLongToast() {
        if (sSingleToast != null) {
            sSingleToast.cancel();
            sSingleToast = null;
        }
    }

    private static void showToast(final Context context, final String message, final int duration,
                                  final boolean center) {
        // A null context or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The toast is built inside the runnable so that it is created on the main thread,
                // which has the looper a toast needs.
                Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows immediately; any other thread posts it to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    // ---- dialogs ----

    public static void showCallFailedAlert(Context context) {
        Activity activity = findActivity(context);
        // A dialog needs a live activity window; without one the failure falls back to a long
        // toast.
        if (activity == null || activity.isFinishing()) {
            showToastMessage(context, context.getString(R.string.Call_Failed));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Call_Failed)
                .setMessage(R.string.Call_failed_please_try_again)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    // ---- opening things ----

    public static void openURL(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The flag goes on this intent because no wrapping intent is involved here.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void playVideo(Context context, Uri uri) {
        playMedia(context, uri, "video/*");
    }

    public static void playVideo(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            playMedia(context, Uri.parse(url), "video/*");
        }
    }

    public static void playAudio(Context context, Uri uri) {
        playMedia(context, uri, "audio/*");
    }

    private static void playMedia(Context context, Uri uri, String type) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Lets the receiving player read a content URI that it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK goes on the chooser, because the chooser is the intent actually started. The
        // null title leaves the system's default.
        Intent chooser = Intent.createChooser(intent, null);
        if (findActivity(context) == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, chooser);
    }

    /**
     * An image in rich text carries its address as the view's tag; it opens in the preview.
     */
    public static void tapOnBBCodeImage(Context context, View imageView) {
        // Only a String tag counts as an image address; any other tag is ignored.
        if (imageView == null || !(imageView.getTag() instanceof String)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("img_url", (String) imageView.getTag());
        // Opens the preview as the root of a new MXStackActivity, with no tag and not fullscreen.
        showAdaptiveUI(context, MXStackActivity.class, BBCodePreviewFragment.class.getName(), args);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Whether the system download manager is installed and not disabled.
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any of the three disabled states means the manager cannot be used. The default and
            // enabled states fall through to true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            // not installed under that name: ask for the service itself
            return context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager;
        }
        return true;
    }

    /**
     * Goes back to the full screen of the running meet or call, leaving its floating window if it
     * has one (without the overlay permission a left meet runs on with none).
     */
    public static void exitFloating() {
        // Delegates entirely to the floating meet manager's singleton.
        FloatingMeetManager.getInstance().switchToFullScreen();
    }

    // ---- helpers ----

    private static boolean checkClass(Class activityClass) {
        if (activityClass == null) {
            Log.w(TAG, "no activity registered for this screen");
            return false;
        }
        return true;
    }

    private static void start(Context context, Intent intent) {
        // A missing target activity is logged instead of thrown; other exceptions still reach the
        // caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "start(): {}", e.getMessage());
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps layers such as theme wrappers until an Activity is found. The application's
        // chain ends in a base context that is not a wrapper, so the result there is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

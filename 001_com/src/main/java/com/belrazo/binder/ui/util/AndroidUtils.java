/*
 * Static helpers for an Android UI layer: device-form and orientation checks read from boolean
 * resources, soft-keyboard and rotation control, date and clip-time formatting, permission checks
 * and requests, network checks that raise an alert dialog, dimming popup menus, and bitmap and
 * file I/O. The class holds no instance state. The one field written at runtime, savedOrientation,
 * is shared by every call of lockScreenRotation, so a lock call has to come before its matching
 * unlock. Some methods depend on a fixed call order: checkNetwork runs checkDeviceNetwork, which
 * relies on isNetworkAvailable, before checkBizConnection. The three readPictureDegree overloads
 * all end in the ExifInterface one, and the popup builders use backgroundAlpha to dim and restore
 * the window.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Every member is static, and savedOrientation is the only field that changes after class loading.
 */
public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Requested orientation that lockScreenRotation(false) puts back. It starts at -1, the value
     * of SCREEN_ORIENTATION_UNSPECIFIED, so unlocking before any lock leaves the orientation to
     * the system. Because it is static, every activity that uses the lock shares it.
     */
    private static int savedOrientation = -1;

    /**
     * Permissions that requestAllPermissions checks one by one: writing external storage,
     * recording audio and the camera. Only the ones not yet granted are requested.
     */
    private static final String REQUIRED_PERMISSIONS[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };

    /**
     * Request code handed to requestPermissions by requestAllPermissions. 0x00001000 is 4096, and
     * the activity's permission-result callback uses it to recognise this request.
     */
    public static final int REQUEST_CODE_ASK_ALL_PERMISSIONS = 0x00001000;

    /**
     * The negation of isTablet, except for a null context: both methods return false for null, so
     * a null context counts as neither phone nor tablet.
     */
    public static final boolean isPhone(Context context) {
        if (context == null)
            return false;
        return !isTablet(context);
    }

    /**
     * The customizer's force flag is checked before the resource, so a forced tablet answers true
     * even where the is_tablet resource is false.
     */
    public static final boolean isTablet(Context context) {
        if (context == null)
            return false;
        if (MXUICustomizer.isForceTablet()) {
            //will force to treat current device as an tablet device
            return true;
        }

        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Two panes need both a tablet answer and the is_two_panes resource. On a phone that is not
     * forced to tablet, the result is false whatever the resource says.
     */
    public static final boolean isTwoPaneMode(Context context) {
        if (context == null)
            return false;
        if (isTablet(context)) {
            return context.getResources().getBoolean(R.bool.is_two_panes);
        } else {
            return false;
        }
    }

    // ////////////////////////////Display////////////////////////////////////

    public static final boolean isLandscape(Context context) {
        // The result comes from the is_landscape boolean resource of the current configuration,
        // not from measuring the screen. isPortrait reads its own resource, so the two answers
        // come from separate values.
        if (context == null)
            return false;
        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    public static final boolean isPortrait(Context context) {
        if (context == null)
            return false;
        return context.getResources().getBoolean(R.bool.is_portrait);
    }

    /**
     * The view only supplies the window token, so any view attached to the focused window works.
     * HIDE_NOT_ALWAYS leaves the keyboard up when it was opened with SHOW_FORCED.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null)
            return;
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * SHOW_IMPLICIT is a soft request, and the input method shows for this particular view, so it
     * should be the view that is taking input.
     */
    public static void showSoftKeyboard(Context context, View view) {
        if (context == null)
            return;
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    //show keyboard
    public static void showSoftKeyboard(Activity activity){
        // No particular view is used: the window's soft-input mode is set to
        // SOFT_INPUT_STATE_VISIBLE, so the keyboard is requested through the window's input state.
        if (activity == null)
            return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Walks the view tree depth first. It clears each background's callback and each ImageView's
     * drawable so the drawables stop pointing back at the views, and it empties every ViewGroup
     * except adapter views after their children are done.
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        }
        // AdapterView does not support removeAllViews and throws if it is called. HListView's
        // AdapterView is handled the same way, so neither one is walked or emptied.
        boolean isAdapterLike = view instanceof AdapterView;
        if (!isAdapterLike && view instanceof it.sephiroth.android.library.widget.AdapterView)
            isAdapterLike = true;
        if (view instanceof ViewGroup && !isAdapterLike) {
            // Children are visited before removeAllViews runs. After removal getChildCount would
            // be zero, and nothing below this level would be unbound.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup)view).getChildAt(i));
            }
            ((ViewGroup)view).removeAllViews();
        }
    }

    /**
     * Locks the screen to the current orientation, or restores the saved orientation.
     * 
     * @param lock
     */
    public static void lockScreenRotation(boolean lock, Activity activity) {
        if (activity == null)
            return;

        // The current configuration orientation decides which sensor lock is applied. The screen
        // stays on the side the user is viewing but can still turn 180 degrees within landscape or
        // portrait.
        int displayOrientation = activity.getResources().getConfiguration().orientation;

        if (lock) {
            // Only an unpinned activity gets a new lock here, and savedOrientation becomes -1.
            // Example: with a portrait display the activity gets SENSOR_PORTRAIT, and a later
            // unlock sets -1 again, which frees rotation.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                savedOrientation = activity.getRequestedOrientation();
                if (displayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                // A lock already pinned here keeps the orientation saved before it, so unlocking
                // still restores that one.
                savedOrientation = activity.getRequestedOrientation();
            }
        } else {
            // Puts back whatever was last saved, even if lock was never called for this activity.
            // With nothing saved this is -1, which returns control of orientation to the system.
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Check whether the audio route is earphone or not. Only in MODE_IN_COMMUNICATION, the route should be
     * earphone
     * 
     * @param context
     * @return
     */
    public static boolean isAudioRouteToEarpiece(Context context) {
        boolean rst = false;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Outside communication mode the answer is false without looking at any output.
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            return false;
        }
        // Earpiece is reported only when Bluetooth A2DP, the speakerphone and a wired headset are
        // all off. Any one of them being on makes the result false.
        if (!audioManager.isBluetoothA2dpOn() && !audioManager.isSpeakerphoneOn() &&
                !audioManager.isWiredHeadsetOn()) {
            rst = true;
        }
        return rst;
    }

    /**
     * check whether the system version >= API 11.
     * 
     * @return
     */
    public static boolean isAndroid3AndAbove() {
        // Same test as isHoneycomb: API level 11 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Bring the application into the foreground
     * 
     * @param context
     */
    public static void bringAppToFront(Context context) {

        String packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();
        // Only the class name of the package's launcher activity is taken from this intent. A
        // fresh intent is built from it below.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        String launchActivity = launchIntent.getComponent().getClassName();

        Intent newAppIntent = new Intent();
        newAppIntent.setClassName(packageName, launchActivity);
        // NEW_TASK allows the start from a non-activity context. Together with
        // RESET_TASK_IF_NEEDED, it brings an existing task of the app forward, as a launcher tap
        // does, instead of adding a separate task.
        newAppIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newAppIntent);

    }

    /**
     * Finds this process by pid among the running app processes. Returns true only when the
     * process name ends with ":remote" or ":keep".
     */
    public static boolean isRemoteService(Context context) {
        boolean isRemoteService = false;
        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // A null or empty process list gives false before any name is examined.
        if (procInfos == null || procInfos.isEmpty()) {
            return false;
        }
        // The loop stops at the first pid match. A match with an empty name, or a name without
        // either suffix, leaves the result false.
        for (RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                if (!TextUtils.isEmpty(procInfo.processName)) {
                    if (procInfo.processName.endsWith(":remote") ||
                            procInfo.processName.endsWith(":keep")) {
                        isRemoteService = true;
                    }
                }
                break;
            }
        }

        return isRemoteService;

    }

    public static boolean hasTelephony(Context context) {
        boolean rst = false;
        // This string is the telephony feature name, so the result reports whether the device
        // declares phone hardware.
        rst = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
        return rst;
    }

    /**
     * Returns the display size in pixels as {width, height}. It follows the current rotation, so
     * the two values swap when the device turns.
     */
    public static int[] getWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return new int[] { point.x, point.y };
    }

    /**
     * Formats the date with abbreviated names; the year is added when it is not the current year.
     *
     * @param context
     * @param timeInMillis
     * @return the formatted date
     */
    public static String formatFileModifiedTime(Context context, long timeInMillis) {
        // Both Time values are filled in the local time zone, so the year comparison follows local
        // calendar years.
        Time t = new Time();
        t.set(timeInMillis);

        Time nowTime = new Time();
        nowTime.setToNow();

        int flags = DateUtils.FORMAT_SHOW_DATE;
        // A timestamp from an earlier or later year also shows its year. Any timestamp in the
        // current year shows only the abbreviated date, with no time of day.
        if (t.year != nowTime.year) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        }

        return DateUtils.formatDateTime(context, timeInMillis, flags | DateUtils.FORMAT_ABBREV_ALL);

    }

    public static String formatFileModifiedTimeAddYear(Context context, long timeInMillis) {
        // The time is always shown in 12-hour form, together with date and year, however recent
        // the timestamp is.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL;

        return DateUtils.formatDateTime(context, timeInMillis, flags);
    }

    /**
     * Shows the time for today, the date for other days of this year and the date with
     * the year for other years.
     *
     * @param context
     * @param timeStamp the time which displayed
     * @param showTime  whether display  the time information
     * @return the formatted time stamp
     */
    public static String formatTimeStampString(Context context, long timeStamp, boolean showTime) {
        Time thenTime = new Time();
        thenTime.set(timeStamp);

        Time nowTime = new Time();
        nowTime.setToNow();

        // These base flags hold in every case, and one branch below adds the visible parts.
        // Another year gets date and year, another day of this year gets the date, and the same
        // day gets only the time.
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
        if (thenTime.year != nowTime.year) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (thenTime.yearDay != nowTime.yearDay) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // showTime overrides the choice above by adding both time and date. Example: a stamp from
        // earlier today with showTime true shows the date as well as the time.
        if (showTime) {
            flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, timeStamp, flags);
    }

    /**
     * format duedate
     */
    public static String formatDueDate(long timestamp) {
        return DateFormatUtil.formatDate(timestamp, false, false);
    }

    /**
     * format remind time
     */
    public static String formatRemindDate(long timestamp) {
        return DateFormatUtil.formatDateTime(timestamp, false);
    }

    /**
     * Shows the time for today, a relative time for the neighbouring days and the full
     * date with time otherwise.
     */
    public static String formatRelativeTimeStampString(Context context, long timeStamp) {
        String result = null;

        final int baseFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL
                | DateUtils.FORMAT_CAP_AMPM;
        // isToday checks the local calendar day, so today's stamps show only the time.
        if (DateUtils.isToday(timeStamp)) {
            final int flags = baseFlags | DateUtils.FORMAT_SHOW_TIME;
            result = DateUtils.formatDateTime(context, timeStamp, flags);
        } else if (isTomorrow(timeStamp) || isYesterday(timeStamp)) {
            // 86400000 ms is one day. It is passed as the minimum resolution, and seven days as
            // the transition resolution, so the date part is phrased relative to now and followed
            // by the time.
            final long duration = 86400000; // 86400000, 1 day
            result = DateUtils.getRelativeDateTimeString(context, timeStamp, duration, duration * 7,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            // Any other day gets the full date with year and time.
            final int flags = baseFlags | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_TIME;
            result = DateUtils.formatDateTime(context, timeStamp, flags);
        }
        return result;
    }

    /**
     * Returns Size(line count, single-line height). The second value is the height of one line,
     * not of the wrapped block, so callers multiply if they need the total.
     */
    public static Size getTextHeight(String text, float width, float textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        int text_length = text.length();
        //line count
        int line = 0;
        //start position
        int start = 0;
        // breakText with measureForwards true returns how many characters from start fit within
        // width. Example: 25 characters with 10 fitting per line give counts 10, 10 and 5, so 3
        // lines. Empty text skips the loop and gives 0 lines.
        while (start <= text_length - 1) {
            int count = textPaint.breakText(text, start, text_length, true, width, null);
            // At least one character is taken per line, even when none fits the width.
            start += count > 0 ? count : 1;
            //statistics the total line
            ++line;
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text_length, bounds);
        int textHeight = bounds.height();
        // Height is at least 1.2 times the text size plus one pixel. Example: textSize 20 with
        // measured bounds of 18 gives (int)24.0 + 1 = 25. Bounds of 30 are kept unchanged.
        if (textHeight < (textSize * 1.2)) textHeight = (int)(textSize * 1.2) + 1;
        //Height of single line text and current view text
        return new Size(line, textHeight);
    }

    public static int getSystemHourFormat(Context context) {
        // Returns a DateUtils flag rather than a boolean, so callers can OR it straight into
        // formatDateTime flags.
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * @param timeStamp 输入时间戳
     */
    private static boolean isYesterday(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);
        int year = t.year;
        int month = t.month;
        // Only year, month and day of month are compared, so a pair of days on opposite sides of a
        // month or year end never matches. Example: a timestamp on day 10 with now on day 9 of the
        // same month gives 10 - 1 = 9 and true.
        int day = t.monthDay - 1;
        t.setToNow();
        return year == t.year && month == t.month && day == t.monthDay;
    }

    /**
     * @param timeStamp 输入时间戳
     */
    private static boolean isTomorrow(long timeStamp) {
        Time t = new Time();
        t.set(timeStamp);
        int year = t.year;
        int month = t.month;
        // Same month-bound comparison with one added. Example: a timestamp on day 8 with now on
        // day 9 gives 8 + 1 = 9 and true. formatRelativeTimeStampString uses this together with
        // isYesterday to cover one day on either side within a month.
        int day = t.monthDay + 1;
        t.setToNow();
        return year == t.year && month == t.month && day == t.monthDay;
    }

    //ComboBox related
    //------------------------------------------------------------------
    public static ArrayAdapter<String> createArrayAdapter(Context context, SparseIntArray list) {
        // -1 as the highlight id means no row is highlighted, unless a key in the list is itself
        // -1.
        return createArrayAdapter(context, list, -1);
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, SparseIntArray list, final int highlightItemId) {
        // Keys are copied in SparseIntArray index order, which is ascending key order. Values are
        // added below in the same order, so adapter position i pairs key i with the string
        // resource valueAt(i).
        final int[] id = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            id[i] = list.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                return id[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView)view.findViewById(android.R.id.text1);
                // The int highlight id is compared with the long item id, which is the key for
                // this position, not the position itself.
                if (highlightItemId == getItemId(position)) {
                    // The matching row takes the mxColorDanger color. Every other row is set to
                    // black explicitly because list rows are recycled, and a reused row would
                    // otherwise keep the highlight color.
                    tv.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        for (int i = 0; i < list.size(); ++i) {
            adapter.add(context.getString(list.valueAt(i)));
        }
        return adapter;
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, SparseArray<String> list) {
        // Same pairing of keys and positions as above, but the values are ready strings and no row
        // is highlighted.
        final int[] id = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            id[i] = list.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                return id[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView)view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        for (int i = 0; i < list.size(); ++i) {
            adapter.add(list.valueAt(i));
        }
        return adapter;
    }

    //------------------------------------------------------------------ComboBox related

    /**
     * Check if the current Thread is UI Thread
     *
     * @return
     */
    public static boolean isUIThread() {
        // Compares thread ids with the main looper's thread, and logs both ids at debug level on
        // every call.
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId =  Looper.getMainLooper().getThread().getId();
        Log.d(TAG, "isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, mainThreadId);
        return currentThreadId == mainThreadId;
    }

    public static HashCode hashFile(String path) {
        Log.d(TAG, "hashFile(), path={}", path);

        // The file is read whole into an MD5 hash. A missing or unreadable file throws
        // IOException, which is logged, and the method returns null, so callers must check for
        // null.
        File file = new File(path);
        try {
            HashFunction hashFunction = Hashing.md5();
            return Files.hash(file, hashFunction);
        } catch (IOException e) {
            Log.e(TAG, "hashFile()", e);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isVibrateOn(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        Log.d(TAG, "isVibrateOn(), ringerMode={}", ringerMode);
        // Only vibrate mode gives true. Silent and normal ringer modes both give false.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
            return true;
        else
            return false;
    }

    public static boolean isRingerOn(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        Log.d(TAG, "isRingerOn(), ringerMode={}", ringerMode);
        // Only normal ringer mode gives true. Vibrate and silent both give false.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
            return true;
        else
            return false;
    }

    /**
     * copy raw resource to file
     *
     * @param context
     * @param resId            - the raw resource Id
     * @param fileNameWithExt  - the file name with extension
     * @param folderName       - the folder name without prefixing or trailing "/"
     * @return the file name if success, otherwise null will be returned
     */
    public static String copyRawResTo(Context context, int resId, String fileNameWithExt, String folderName) {
        Log.d(TAG, "copyRawResTo(), resId={}, fileNameWithExt={}, folderName={}", resId, fileNameWithExt, folderName);

        File rootPath = context.getFilesDir();
        // A missing files directory or an empty file name gives null before any path is built.
        if (!rootPath.exists() || TextUtils.isEmpty(fileNameWithExt)) {
            return null;
        }
        // The path is filesDir, then folderName if it is non-empty, then the file name. Example:
        // folder "a" and name "b.mp3" give filesDir/a/b.mp3. The value returned is that absolute
        // path.
        StringBuffer sb = new StringBuffer();
        sb.append(rootPath.getAbsolutePath());
        if (!TextUtils.isEmpty(folderName)) {
            sb.append(File.separator).append(folderName);
        }
        sb.append(File.separator).append(fileNameWithExt);

        File file = new File(sb.toString());
        // An existing file is reused as is, without comparing its content with the raw resource.
        if (!file.exists()) {
            Resources res = context.getResources();
            try {
                // copyInputStreamToFile creates missing parent folders and closes the resource
                // stream. On failure the partial file is deleted, so a retry copies again instead
                // of finding a broken file.
                FileUtils.copyInputStreamToFile(res.openRawResource(resId), file);
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(file);
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * isHoneycomb and the checks below each test that the running API level is at or above the
     * named release.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    /**
     * Android 6.0 Marshmallow
     */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     *  Android 5.0 Lollipop
     */
    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Check the permission is not granted
     *
     * @param context the Context
     * @param permissionId the permission Id
     * @return true if the permission has not granted yet
     */
    public static boolean checkSelfPermission(Context context, String permissionId) {
        // Returns true when the permission is not granted, so if (checkSelfPermission(...)) reads
        // as "still has to be requested".
        return ContextCompat.checkSelfPermission(context, permissionId) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfPermission(Context context, String[] permissionIdArray) {
        boolean granted = true;
        for (String permissionId : permissionIdArray) {
            // Once one permission is missing, granted stays false, and && skips the platform check
            // for the rest. The result is true when any permission is missing. An empty array
            // gives false.
            if (granted && ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }
        return !granted;
    }


    public static String[] getReadStoragePermissions(){

        List<String> permissions = getReadStoragePermissionsList();
        return permissions.toArray(new String[0]);
    }

    /**
     * check storage related permissions
     * @return
     */
    public static ArrayList<String> getReadStoragePermissionsList(){
        // Below API 33 the list holds READ_EXTERNAL_STORAGE. From 33 on it holds only
        // READ_MEDIA_AUDIO.
        ArrayList<String> permissions = new ArrayList();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.addAll(Arrays.asList(Manifest.permission.READ_MEDIA_AUDIO));
        }
        return permissions;
    }

    /**
     * Check if we can draw over other apps
     */
    public static void requestSystemAlertPermission(Fragment caller){
        if(caller == null) {
            return;
        }
        // Drawing over other apps is a settings switch only from M on, so nothing is requested on
        // older releases.
        if (AndroidUtils.isAndroidM()) {
            try {
                if (!Settings.canDrawOverlays(caller.getContext())) {
                    // Opens the overlay settings screen for this package. The result comes back to
                    // the fragment's onActivityResult with request code 109. Any exception, such
                    // as a missing settings screen, is logged and ignored.
                    Intent settingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + ApplicationDelegate.getPackageName()));
                    caller.startActivityForResult(settingIntent, 109);
                }
            } catch (Exception e) {
                //Igonore the error
                Log.e(TAG, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    /**
     * Check if we have <RECORD_AUDIO> permission before test the speaker
     */
    public static boolean requestAudioRecordPermission(Activity activity, Fragment context, int requestCode){
        // Returns true when recording can go ahead now: below M, or with the permission already
        // granted. Returns false when a request was sent, or when an argument is null.
        if(activity == null || context == null){
            return false;
        }
        //6.0
        if (AndroidUtils.isAndroidM() && AndroidUtils.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            //Request permission of RECORD_AUDIO
            context.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, requestCode); //<-- in fragment
        }else {
            return true;
        }
        return false;
    }

    /**
     * Check the system alert permission is granted
     * @param context the Context
     * @return true if granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Below M the check short-circuits to true, and canDrawOverlays, which exists only from M,
        // is never called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static StateListDrawable selectorBackgroundDrawable(Drawable defaultColor, Drawable pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state. The pressed entry must therefore come first, or it would never show.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
        stateDrawable.addState(new int[] {}, defaultColor);
        return stateDrawable;
    }

    public static ColorStateList selectorText(Context context, int defaultColorId, int focusColorId) {
        int[][] states = new int[][] { new int[] { android.R.attr.state_pressed },
                new int[] {} };
        // These values go into the list as color ints without being resolved, so callers pass ARGB
        // colors, not resource ids. The focus color shows while pressed and the default color
        // otherwise.
        int[] colors = new int[] { focusColorId, defaultColorId };
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createTextColorSelector(int color, int disableColor) {

        int[][] states = new int[][] { new int[] { android.R.attr.state_enabled },
                new int[] {} };
        // Enabled views get color. Any state without state_enabled falls through to the empty set
        // and gets disableColor.
        int[] colors = new int[] { color, disableColor };
        return new ColorStateList(states, colors);
    }

    /**
     *
     * @param image base64 image string
     * @return Bitmap
     */
    public static Bitmap base64Decode(String image){
        if(TextUtils.isEmpty(image)){
            return null;
        }
        // Everything up to the first comma, such as a data URI header, is dropped. With no comma
        // indexOf gives -1, and -1 + 1 = 0 keeps the whole string. Bytes that are not an image
        // make decodeByteArray return null.
        String base64Str= image.substring(image.indexOf(",")+1);
        byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode,0,decode.length);
    }

    /**
     * Get path for the selected picture.
     *
     * @param context
     * @param data
     * @return
     */
    public static String getPathForAnnotationImage(Context context, Intent data) {

        Bitmap bitmap = null;
        InputStream is = null;
        OutputStream fOut = null;

        String path = null;

        try {
            is = context.getContentResolver().openInputStream(data.getData());

            // The picked content is decoded through ImageResizer with 1024 and 768 as the size
            // arguments. A null result ends the method with null, and the finally block still
            // closes the input stream.
            bitmap = ImageResizer.decodeInputStream(is, 1024, 768, false);

            if (bitmap == null) {
                Log.w(TAG, "getPathForAnnotationImage: cannot decode as bitmap!");
                return null;
            }

            // A random UUID name in the temp folder gives each pick its own file, so earlier picks
            // are never overwritten.
            path = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
            fOut = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            // The decoded bitmap is recycled once the PNG is written. The caller only receives the
            // file path.
            bitmap.recycle();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error when pick image", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error when pick image", e);
            return null;
        } finally {
            // Both streams are closed on every path, including the early null return. Errors while
            // closing are swallowed so they cannot replace the result.
            try {
                if (fOut != null) {
                    fOut.close();
                }

                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
            }
        }
        return path;
    }

    public static String getWeekName(int day){
        // Valid days are 1 to 7. Using | instead of || evaluates both sides but gives the same
        // answer.
        if(day<1 | day>7){
            return null;
        }

        String[] WEEK_OF_DAYS = DateFormatSymbols.getInstance().getWeekdays();
        // getWeekdays returns an array whose index 0 is unused and whose indexes 1 to 7 run Sunday
        // to Saturday in the default locale, matching the Calendar day constants. Example: 2 gives
        // Monday's name.
        return WEEK_OF_DAYS[day];

    }

    public static boolean isWifiConnected() {
        //获得全局唯一实例
        Context context = ApplicationDelegate.getContext();
        // Uses the application context, so it needs no caller context and can run before any
        // activity exists.
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo means no Wi-Fi network entry exists, and it is treated as
        // disconnected.
        if(info!=null){
            return info.isConnected();
        }
        return false;
    }

    /**
     * 格式化时间显示,输入单位：毫秒
     * @param millis
     * @return 11:11:11或11:11
     */
    public static String formatClipTime(long millis) {
        // Splits milliseconds into hours, minutes and seconds, dropping the leftover milliseconds.
        // Example: 3725000 ms is 3725 s, which gives 1 h, then 125 s, which gives 2 min and 5 s,
        // so "01:02:05". 65000 ms gives "01:05".
        long seconds = millis / 1000;
        long hourSeconds = 0;
        long minutes = 0;
        long leftSeconds = 0;
        if(seconds >= 3600) {
            hourSeconds = seconds / 3600;
            seconds = seconds - hourSeconds * 3600;
        }
        if(seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds - minutes * 60;
        }
        leftSeconds = seconds;
        return formatClipTime(hourSeconds, minutes, leftSeconds);
    }

    /**
     * 格式化时间显示,输入单位：秒
     * @param hourSeconds
     * @param minutes
     * @param leftSeconds
     * @return 11:11:11或11:11
     */
    public static String formatClipTime(long hourSeconds, long minutes, long leftSeconds) {
        String timeStr = "";
        // The hour part appears only when it is above zero. %02d sets a minimum width, so values
        // of 100 or more print in full, and minutes passed straight in are not limited to 59.
        if(hourSeconds > 0) {
            timeStr = String.format("%02d:%02d:%02d", hourSeconds, minutes, leftSeconds);
        }else {
            timeStr = String.format("%02d:%02d", minutes, leftSeconds);
        }
        return timeStr;
    }

    public static boolean isGif(String fileName) {
        // The MIME type looked up from the file name is compared with "image/gif", so the answer
        // depends on the name alone, not on the file content.
        return StringUtils.equals("image/gif", MimeUtil.getMimeType(fileName));
    }
    /**
     *  Saves a Bitmap object to the specified path.
     *
     * @param bitmap
     *            the bitmap to save
     * @param file
     *            the path the bitmap to be saved
     */
    public static void saveBitmapToPng(Bitmap bitmap, File file) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            // The compress result is not checked. In the finally block the bitmap is recycled
            // whether or not the write worked, so the caller must not use it after this call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "initResources: File not found.", e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     *  Saves a Bitmap object to the specified path.
     *
     * @param bitmap
     *            the bitmap to save
     * @param path
     *            the path the bitmap to be saved
     */
    public static void saveBitmapToPng(Bitmap bitmap, String path) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);
            // Same contract as the File overload: the caller gives up the bitmap, which is
            // recycled after the attempt, and a missing folder is only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "initResources: File not found.", e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Serialize InputStream to String.
     *
     * @param inputStream
     * @return the serialized String
     * @throws IOException
     */
    public static String inputStream2String(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads 1 KB chunks until read returns -1. The input is closed only after a complete read,
        // and the bytes are decoded with the platform default charset.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return byteArrayOutputStream.toString();
    }


    //返回true，表示当前网络是可用的，返回false则表示当前网络不可用。
    public static boolean isNetworkAvailable(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // unavailable. Otherwise only the CONNECTED state counts.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        return networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Check if there is any connectivity to a device network
     *
     * @param activity The current Context
     * @return True if there is any connectivity, otherwise false
     */
    public static boolean checkDeviceNetwork(final Context activity) {
        if (!isNetworkAvailable(activity)) {
            // On failure the user sees a no-network alert. The cancel callback does nothing, and
            // the caller gets false right away without waiting for the dialog.
            MXAlertDialog.showAlert(activity, activity.getString(R.string.No_network_connection_Please_try_again), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Check if there is any connectivity to binder service
     *
     * @param activity The current Context
     * @return True if there is any connectivity, otherwise false
     */
    public static boolean checkBizConnection(final Context activity) {
        boolean isConnected = false;
        // The binder SDK connection state must equal CONNECTED. Any other state shows the same
        // no-network alert and returns false.
        isConnected = SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED;
        if (!isConnected) {
            MXAlertDialog.showAlert(activity, activity.getString(R.string.No_network_connection_Please_try_again), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                }
            });
        }
        return isConnected;
    }

    /**
     * Check if there is any connectivity
     *
     * @param activity The current Context
     * @return True if there is any connectivity, otherwise false
     */
    public static boolean checkNetwork(final Context activity) {
        // The device network is checked first, and a failure there returns before the SDK check,
        // so at most one alert appears per call.
        if (!checkDeviceNetwork(activity)) {
            return false;
        }

        return checkBizConnection(activity);
    }

    public static PopupWindow getMeetPopupWindows(Activity activity, boolean showMeetNow, boolean scheduleMeetEnable, boolean joinMeetEnable, View.OnClickListener listener) {
        // Returns null when both meet-now and schedule are off, even if join is enabled.
        if (!showMeetNow && !scheduleMeetEnable) {
            Log.w(TAG, "Meet now and Schedule meet are not enable.");
            return null;
        }

        View contentView = activity.getLayoutInflater().inflate(R.layout.mx_layout_meet_menu, null);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // A transparent ColorDrawable gives the popup a background without any visible fill.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout itemMeetNow = (LinearLayout) contentView
                .findViewById(R.id.item_meet_now);
        // All three rows share one listener, which tells them apart by view id.
        itemMeetNow.setOnClickListener(listener);
        View itemDivider = contentView.findViewById(R.id.item_divider);
        LinearLayout itemScheduleMeet = (LinearLayout) contentView
                .findViewById(R.id.item_schedule_meet);
        itemScheduleMeet.setOnClickListener(listener);
        View itemDivider2 = contentView.findViewById(R.id.item_divider_2);
        LinearLayout itemJoinMeet = (LinearLayout) contentView
                .findViewById(R.id.item_join_meet);
        itemJoinMeet.setOnClickListener(listener);
        // Rows are hidden with GONE, so the wrap_content popup shrinks to fit the rows that
        // remain.
        if (!showMeetNow) {
            itemMeetNow.setVisibility(View.GONE);
            itemDivider.setVisibility(View.GONE);
        }
        if (!scheduleMeetEnable) {
            itemScheduleMeet.setVisibility(View.GONE);
            itemDivider.setVisibility(View.GONE);
        }
        if (!joinMeetEnable) {
            itemJoinMeet.setVisibility(View.GONE);
            itemDivider2.setVisibility(View.GONE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissal always restores full window alpha, whichever item was tapped.
                backgroundAlpha(activity, 1f);
            }
        });

        // The window is dimmed when the popup is built, not when it is shown, so the caller must
        // show or dismiss it. Otherwise the activity stays at half alpha.
        backgroundAlpha(activity, 0.5f);

        return popupWindow;
    }

    public static PopupWindow getAnonymousSignCancelPopupWindows(Activity activity, View.OnClickListener listener) {

        View contentView = activity.getLayoutInflater().inflate(R.layout.close_sign_view_menu, null);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        Button btn_decline = (Button) contentView
                .findViewById(R.id.btn_close_and_decline_to_sign);
        btn_decline.setOnClickListener(listener);
        Button btn_later = (Button) contentView
                .findViewById(R.id.btn_close_and_sign_later);
        btn_later.setOnClickListener(listener);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(listener);


        // Same transparent background as the meet menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // The window is dimmed here, but no dismiss listener is attached, so restoring alpha with
        // backgroundAlpha(activity, 1f) is left to the caller.
        backgroundAlpha(activity, 0.5f);

        return popupWindow;
    }
    /**
     *
     * @param activity
     * @param bgAlpha
     */
    public static void backgroundAlpha(Activity activity,float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window: 1f is opaque, and 0.5f lets half of
        // whatever lies behind show through.
        lp.alpha = bgAlpha;

        //make the background alpha to 1f or 0.5f
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Check if the phone is in VOICE CALL
     * @param context the Context to get system service
     * @return true if the phone is busy. otherwise false will be returned.
     */
    public static boolean isPhoneInUse(Context context){
        boolean busy = false;
        // checkSelfPermission returns true when READ_PHONE_STATE is missing. Without it the phone
        // is reported as not busy instead of the call state being read.
        if(AndroidUtils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)){
            //No permissions
            return false;
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            return false;
        }

        int callState = mTelephonyManager.getCallState();
        // Ringing and off-hook both count as busy. Idle, and any other value, leaves busy false.
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                busy = true;
                break;
        }
        return busy;
    }

    public static void requestAllPermissions(Activity context){
        List<String> permissions = new ArrayList<>();
        // Only the permissions not yet granted are collected. When all are granted no request is
        // made, so no permission callback arrives.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(context, permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_ALL_PERMISSIONS);
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A fully opaque drawable gets RGB_565 at 2 bytes per pixel, and anything else gets
        // ARGB_8888 at 4 bytes. createBitmap throws for non-positive sizes, such as the -1
        // intrinsic size of a drawable with no natural size.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints inside its bounds, so they are set to the full bitmap first. This also
        // changes the bounds of the drawable the caller passed in.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getLocalVersionName(Context ctx) {
        // Falls back to an empty string, not null, when the package is not found.
        String versionName = "";
        try {
            versionName = ctx.getApplicationContext().getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        return versionName;
    }

    //matchSkin
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null)
            return null;

        // mutate gives the wrapped drawable its own state, so the tint does not reach other
        // drawables loaded from the same resource. wrap makes the drawable tintable on older
        // releases.
        Drawable wr = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wr, color);
        return wr;
    }

    public static Drawable tint(Drawable drawable, ColorStateList color) {
       if (drawable == null)
           return null;

        Drawable wr = DrawableCompat.wrap(drawable);
        // This overload applies a state-dependent tint list through the wrapper, without calling
        // mutate.
        DrawableCompat.setTintList(wr, color);
        return wr;
    }

    //share plain text through a chooser
    public static void shareText(Context context, String shareText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        // A chooser is used, so the user picks the receiving app each time, under the Share title
        // string.
        context.startActivity(Intent.createChooser(shareIntent, ApplicationDelegate.getString(R.string.Share)));
    }

    /**
     * 使用Intent的目标Activity是否存在
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY matches the way startActivity resolves implicit intents, so an empty
        // list means starting this intent would throw ActivityNotFoundException.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static int getRotationSatus(Context context) {
        int result=0;
        try {
            // 1 means auto-rotate is on and 0 means off. A missing setting leaves the result at 0.
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isRotationOn(Context context){
        int status =0;
        try {
            status = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only an exact 1 counts as on. A missing setting reads as 0 and gives false.
        return  status == 1 ? true:false;
    }
    /**
     * lock rotation status or release it
     * @param locked
     */
    public static void lockRotationUtils(Context context, boolean locked){
        Uri currentRotation;
        int status = getRotationSatus(context);
        currentRotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // locked turns an on setting (1) to 0, and unlocking turns 0 to 1. Any other combination
        // keeps the value. It is written back either way, and observers of the setting's URI are
        // notified.
        if (status ==1&& locked){
            status=0;
        }else if(status==0&&!locked){
            status=1;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, status);
        context.getContentResolver().notifyChange(currentRotation, null);

    }

    /**
     * 跳转到谷歌商店
     * @param context
     * @param packageName
     */
    public static void goToMarket(Context context,String packageName) {
        try {
            // The market: URI opens the installed store app's detail page for packageName. When no
            // app handles it, the exception is caught and the brand test below picks a fallback.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            // 跳转三星的商店
            String brand = android.os.Build.BRAND;
            // The vendor store is tried only when the device brand contains the given string. On
            // other brands the failure is only printed.
            if (!TextUtils.isEmpty(brand) && brand.contains("samsung")) {
                goToSamsungappsMarket(context, packageName);
            }
        }
    }


    /**
     * 跳转到三星商店
     * @param context
     * @param packageName
     */
    public static void goToSamsungappsMarket(Context context,String packageName) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+packageName);
        Intent intent = new Intent();
        // An explicit component targets the vendor's store app, with the app-detail address as
        // data. If that app is not installed, the exception is printed and nothing opens.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 手机上没装三星的商店
            e.printStackTrace();
        }
    }

    /**
     * The ExifInterface constructor that takes an InputStream needs API 24, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int readPictureDegree(Context context, Uri uri) {
        int degree = 0;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            try {
                // The stream is closed in the inner finally even when EXIF parsing fails. Read
                // errors are logged, and the method falls back to 0 degrees.
                ExifInterface exifInterface = new ExifInterface(is);
                degree = readPictureDegree(exifInterface);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error when read piacture", e);
        }

        return degree;
    }

    public static int readPictureDegree(String path) {
        int degree = 0;

        try {
            // Reads EXIF from a file path. An unreadable file is logged and gives 0 degrees.
            ExifInterface exifInterface = new ExifInterface(path);
            degree = readPictureDegree(exifInterface);
        } catch (IOException e) {
            Log.e(TAG, "Error when read piacture", e);
        }

        return degree;
    }

    public static int readPictureDegree(ExifInterface exifInterface) {
        int degree = 0;
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations map to degrees. Example: ORIENTATION_ROTATE_90 gives 90.
        // Normal, undefined, flips and transposes all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    public static Bitmap rotateImage(int degree, Bitmap bitmap) {
        Bitmap newb = null;
        Matrix m = new Matrix();
        // 要转的角度
        m.postRotate(degree);
        try {
            // createBitmap applies the rotation and sizes the result to the rotated bounds.
            // Example: a 100x50 bitmap turned 90 degrees becomes 50x100. For 0 degrees the
            // platform may hand back the source bitmap itself.
            newb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);// 产生新的图片
        } catch (OutOfMemoryError ex) {
        }
        // If memory runs out, the original bitmap is returned unchanged and unrotated.
        if (null == newb) {
            newb = bitmap;
        }
        // The source is recycled only when a separate bitmap was produced, so callers must switch
        // to the returned bitmap and drop their old reference.
        if (newb != bitmap) {
            bitmap.recycle();
        }
        return newb;
    }

    public static void checkWebView(WebView webView){
        // onResume restarts this WebView. resumeTimers restarts layout, parsing and JavaScript
        // timers for all WebViews in the process, not only this one.
        if (null != webView) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

}

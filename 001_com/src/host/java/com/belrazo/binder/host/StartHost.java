package com.belrazo.binder.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host here: Robolectric stands in for the device. Like a device it makes the Application
 * that the manifest names, starts the launcher activity that the manifest declares with the
 * access token given in -Dstart.token, follows the activity the launcher starts, then prints
 * the texts the main screen shows and writes a PNG of it (-Dstart.png).
 * Run it with: bash tools/start.sh [token]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class StartHost {

    /** How long Glide's cross-fade of a loaded picture lasts (DrawableCrossFadeFactory's default). */
    private static final long FADE_MILLIS = 300;

    /** The screens started since the last boot. */
    private static final List<Activity> STARTED = new ArrayList<>();

    /**
     * Robolectric's own TabHost shadow puts the tab indicators on the TabHost instead of its
     * TabWidget; this empty shadow takes its place so that TabHost runs as on a device.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /** Likewise for the tab specs, whose indicator Robolectric's shadow would keep to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    /**
     * Boots the program with the given token and returns the activity it ends on. Each boot is a
     * first start: the core keeps its state for the process, so it is signed out, and the
     * stand-in server starts as new, holding only the user that the token signs in.
     */
    public static Activity boot(String token) throws ClassNotFoundException {
        // The screens of the earlier start go with its process: their presenters leave the event
        // buses that the process keeps.
        closeStarted();
        signOut();
        StandInServer.get().reset();
        Application app = RuntimeEnvironment.getApplication();
        preloadImageDecoding(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("access_token", token);
        Activity current = start(launch);
        Activity next = followStarted();
        return next != null ? next : current;
    }

    /** Closes the screens started since the last boot, as a device does when the user leaves the app. */
    public static void closeStarted() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : STARTED) {
            if (!screen.isDestroyed()) {
                instrumentation.callActivityOnPause(screen);
                instrumentation.callActivityOnStop(screen);
                instrumentation.callActivityOnDestroy(screen);
            }
        }
        STARTED.clear();
    }

    /**
     * Signed out, as a device starts: the core keeps its state for the process. A test that does
     * not boot signs out here.
     */
    public static void signOut() {
        if (ChatClient.isLinked()) {
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A device's zygote loads the image decoder on its main thread before any app runs. Here the
     * host's native graphics set up on the first decode, and set up from a worker thread (the page
     * viewer renders a page on its own thread) the host aborts; so a picture is decoded here first.
     */
    private static void preloadImageDecoding(Application app) {
        File png = new File(app.getCacheDir(), "preload.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + png, e);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), bounds);
        BitmapFactory.decodeFile(png.getPath());
    }

    /**
     * Starts, as a device would, each activity that the program asked for since the last call
     * (a click that opens a screen), and returns the last one, or null when none was asked for.
     */
    public static Activity followStarted() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // A request that names no class (a permission request, a settings page) goes to the
            // device's own apps, not to the program.
            if (next.getComponent() != null) {
                current = start(next);
            }
        }
        return current;
    }

    /**
     * Writes a PNG of the activity's window to the given file, as the screen shows it. A user
     * looks a moment after a screen shows: the pictures that worker threads decode have landed,
     * and a fade that starts at the first frame (Glide cross-fades a picture in over its white
     * placeholder) has ended, as a device draws frame after frame. Here a screen is drawn only
     * for its picture: so that moment passes, a first frame is drawn, then the fade's time.
     */
    public static void writePicture(Activity screen, String png) {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FADE_MILLIS));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + png, e);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        STARTED.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Activity screen = boot(System.getProperty("start.token", "start-token"));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("start.png", "start.png");
        writePicture(screen, png);
        System.out.println("PNG: " + png);
    }
}

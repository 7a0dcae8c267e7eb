package com.belrazo.binder.ui.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the call, ring and location walks share: a signed-out start, a user of each walk's own
 * (the core keeps its state for the process), and another member, whose requests the walk makes
 * on the stand-in server as that member.
 */
public final class CallSteps {

    private CallSteps() {
    }

    /** Signed out, as a device starts; microphone, camera and location allowed before. */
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
            idle();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The token a walk signs in with, its own. */
    public static String newToken() {
        return "user-" + System.nanoTime();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the requests of another member (named by its unique id) on the server, then hands the
     * server back to the signed-in user (signed in with the given token).
     */
    public static void asMember(String member, String myToken, Runnable requests) {
        StandInServer.get().signIn(member, null);
        requests.run();
        StandInServer.get().signIn(myToken, null);
        idle();
    }

    /** A binder that the member makes and shares with the signed-in user; its id. */
    public static String sharedBinder(String member, String myToken, final String name, final boolean conversation) {
        final String me = StandInServer.get().getUserId();
        final String[] id = new String[1];
        asMember(member, myToken, new Runnable() {
            @Override
            public void run() {
                id[0] = StandInBinders.createBinder(name, conversation, false).getBinderId();
                StandInBinders.addMember(id[0], me, StandInBinders.ROLE_EDITOR, true);
            }
        });
        return id[0];
    }

    /**
     * Opens the screen the program asked for, as a device does; its controller lets the walk
     * close it once it finished, as a device then destroys it (a ring screen lets its ring go only
     * then).
     */
    public static ActivityController<? extends Activity> openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        idle();
        return controller;
    }

    /** A screen that finished goes away. */
    public static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        idle();
    }

    /** The binder's screen, opened by a tap on its row (the row that shows its name) in the chat list. */
    public static Activity openBinder(Activity main, String name) throws Exception {
        View text = find(main.getWindow().getDecorView(), name);
        View row = text;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return StartHost.followStarted();
    }

    /** The shown view whose text is the given one. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

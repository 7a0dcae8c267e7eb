package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import binder.notification.BinderNotificationFragment;

/**
 * A tap on a binder's notification opens that binder's chat; from there the binder's
 * notification settings open as a screen of their own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class NotificationWalkTest {

    private final Object[] result = new Object[1];

    @Before
    public void signOut() {
        if (ChatClient.isLinked()) {
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void value) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            idle();
        }
        // The stand-in keeps its state for the process: each walk starts from an empty server.
        StandInServer.get().reset();
        // The user allowed the app to read media before, so the chat screen asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Two binders, a push about the second, and a tap on its notification. */
    private Activity tapNotification() throws Exception {
        Activity main = StartHost.boot("ann");
        UserBindersInteractorImpl binders = new UserBindersInteractorImpl();
        binders.createBinder("Orchard", keep());
        binders.createBinder("Harvest", keep());
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        Intent push = new Intent();
        push.putExtra("board_id", binderId);
        push.putExtra("action_loc_key", "BPA");
        push.putExtra("arg1", "bob");
        push.putExtra("board_name", "Harvest");
        push.putExtra("board_feed_unread_count", "1");
        MXNotificationHelper.handleIncomingMessage(main, push, false);

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        main.startActivity(shadowOf(notification.contentIntent).getSavedIntent());
        Activity chat = StartHost.followStarted();
        assertTrue(String.valueOf(chat), chat instanceof BinderActivity);
        UserBinderVO opened = Parcels.unwrap(chat.getIntent().getParcelableExtra("UserBinderVO"));
        assertEquals(binderId, opened.toUserBinder().getBinderId());
        return chat;
    }

    @Test
    public void aTapOnANotificationOpensItsBindersChat() throws Exception {
        Activity chat = tapNotification();
        StartHost.writePicture(chat, "/tmp/notification-tap-chat.png");
        // The bar names the binder (with the call button gone, search takes the right end).
        TextView title = chat.findViewById(R.id.tv_title);
        assertEquals("Harvest", title.getText().toString());
        assertTrue(title.getWidth() > 0);
        assertNotNull(chat.findViewById(R.id.btn_chat));
    }

    @Test
    public void theBindersNotificationSettingsStandAlone() throws Exception {
        Activity chat = tapNotification();
        chat.findViewById(R.id.layout_title).performClick();
        idle();
        Activity settings = StartHost.followStarted();
        View cell = byText(settings.getWindow().getDecorView(), settings.getString(R.string.Notifications));
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        idle();
        StartHost.writePicture(settings, "/tmp/notification-settings.png");

        // The notification screen lies over the settings screen in the same stack, covering it.
        Fragment top = ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertTrue(String.valueOf(top), top instanceof BinderNotificationFragment);
        View screen = top.getView();
        View stack = settings.findViewById(R.id.layout_stack);
        assertEquals(stack.getWidth(), screen.getWidth());
        assertEquals(stack.getHeight(), screen.getHeight());
        assertTrue(screen.getBackground() instanceof ColorDrawable);
        assertEquals(255, ((ColorDrawable) screen.getBackground()).getAlpha());
        assertNotNull(byText(screen, settings.getString(R.string.All_activities)));
    }

    private Interactor.Callback keep() {
        return new Interactor.Callback() {
            @Override
            public void onCompleted(Object value) {
                result[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        };
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.asMember;
import static todo.UserSteps.findText;
import static todo.UserSteps.grant;
import static todo.UserSteps.idle;
import static todo.UserSteps.keep;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.tap;
import static todo.UserSteps.tapNotification;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import binder.notification.BinderNotificationFragment;

/**
 * A tap on a binder's notification, the app left, opens that binder's chat with its messages;
 * from there the binder's notification settings open as a screen of their own. A notification of
 * a binder deleted since opens nothing and closes; one of an invitation brings the timeline
 * where the invitation waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class NotificationWalkTest {

    private final Object[] result = new Object[1];

    /** The user allowed the app to read media before, so the chat screen asks nothing. */
    @Before
    public void allow() {
        grant(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Two binders, a message in the second; the user leaves the app, a push about the second
     * arrives, and the user taps its notification.
     */
    private Activity openFromNotification() throws Exception {
        StartHost.boot("ann");
        UserBindersInteractorImpl binders = new UserBindersInteractorImpl();
        binders.createBinder("Orchard", keep(result));
        binders.createBinder("Harvest", keep(result));
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(new BinderObject(binderId, ""), null);
        feeds.sendTextMessage("hello there", null, null, null, keep(result));
        idle();
        StartHost.closeStarted();
        Activity chat = tapNotification(binderId, "bob", "Harvest");
        assertTrue(String.valueOf(chat), chat instanceof BinderActivity);
        UserBinderVO opened = Parcels.unwrap(chat.getIntent().getParcelableExtra("UserBinderVO"));
        assertEquals(binderId, opened.toUserBinder().getBinderId());
        return chat;
    }

    @Test
    public void aTapOnANotificationOpensItsBindersChat() throws Exception {
        Activity chat = openFromNotification();
        StartHost.writePicture(chat, "/tmp/notification-tap-chat.png");
        // The bar names the binder (with the call button gone, search takes the right end).
        TextView title = chat.findViewById(R.id.tv_title);
        assertEquals("Harvest", title.getText().toString());
        assertTrue(title.getWidth() > 0);
        assertNotNull(chat.findViewById(R.id.btn_chat));
        assertNotNull(findText(chat.findViewById(R.id.lv_chat_content_list), "hello there"));
    }

    @Test
    public void theBindersNotificationSettingsStandAlone() throws Exception {
        Activity chat = openFromNotification();
        chat.findViewById(R.id.layout_title).performClick();
        idle();
        Activity settings = StartHost.followStarted();
        tap(settings, settings.getString(R.string.Notifications));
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
        assertNotNull(findText(screen, settings.getString(R.string.All_activities)));
    }

    @Test
    public void aNotificationOfADeletedBinderCloses() throws Exception {
        Activity main = StartHost.boot("ann");
        new UserBindersInteractorImpl().createBinder("Orchard", keep(result));
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        // The binder is deleted (on another device) after its notification was posted.
        BinderInteractorImpl binder = new BinderInteractorImpl();
        binder.init(null);
        binder.load(binderId, null);
        binder.deleteBinder(null);
        idle();
        Activity notice = tapNotification(binderId, "bob", "Orchard");
        assertTrue(String.valueOf(notice), notice instanceof MXRemoteNotificationActivity);
        assertTrue(notice.isFinishing());
        assertFalse(main.isFinishing());
        StartHost.writePicture(main, "/tmp/notification-deleted.png");
    }

    /** The push arrives with the app left, and the user taps its notification: the screen that opens. */
    private static Activity tapPush(Intent push) throws Exception {
        StartHost.closeStarted();
        Context context = RuntimeEnvironment.getApplication();
        MXNotificationHelper.handleIncomingMessage(context, push, false);
        idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        context.startActivity(shadowOf(notification.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity opened = StartHost.followStarted();
        // The chat scrolls a moment after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return opened;
    }

    /**
     * Bob invites the user to Shed; the push of the invitation, tapped, brings the main screen,
     * whose timeline row of Shed waits for the user's Accept.
     */
    @Test
    public void aTapOnAnInvitationsNotificationShowsItOnTheTimeline() throws Exception {
        StartHost.boot("ann");
        InviteesVO user = new InviteesVO();
        user.setUserIds(Collections.singletonList(StandInServer.get().getUserId()));
        String[] binderId = new String[1];
        asMember("bob", "ann", () -> {
            binderId[0] = StandInBinders.createBinder("Shed", false, false).getBinderId();
            new BinderInteractorImpl(new BinderObject(binderId[0], "")).inviteMembers(user, StandInBinders.ROLE_EDITOR, null, true, null);
        });
        Intent push = new Intent();
        push.putExtra("belrazo", "1");
        push.putExtra("board_id", binderId[0]);
        push.putExtra("action_loc_key", "BIA");
        push.putExtra("arg1", "bob");
        Activity main = tapPush(push);
        StartHost.writePicture(main, "/tmp/notification-invitation.png");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        View row = rowOf(findText(main.getWindow().getDecorView(), "Shed"));
        row.findViewById(R.id.btn_accept).performClick();
        idle();
        row = rowOf(findText(main.getWindow().getDecorView(), "Shed"));
        assertTrue(row.findViewById(R.id.btn_accept) == null || !row.findViewById(R.id.btn_accept).isShown());
    }

    /** A push about an early message among many ("sent a message") carries its sequence; its tap shows that message. */
    @Test
    public void aTapOnAMessagesNotificationShowsThatMessage() throws Exception {
        StartHost.boot("ann");
        new UserBindersInteractorImpl().createBinder("Harvest", keep(result));
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(new BinderObject(binderId, ""), null);
        feeds.sendTextMessage("first kiwi", null, null, null, keep(result));
        idle();
        long sequence = ((BinderFeed) result[0]).getSequence();
        for (int i = 0; i < 30; i++) {
            feeds.sendTextMessage("later " + i, null, null, null, keep(result));
        }
        idle();
        Intent push = new Intent();
        push.putExtra("board_id", binderId);
        push.putExtra("action_loc_key", "BMA");
        push.putExtra("arg1", "bob");
        push.putExtra("board_name", "Harvest");
        push.putExtra("feed_sequence", String.valueOf(sequence));
        Activity chat = tapPush(push);
        List<String> texts = StartHost.visibleTexts(chat.findViewById(R.id.lv_chat_content_list));
        assertTrue(texts.toString(), texts.contains("first kiwi"));
    }

    /** A to-do's reminder names the to-do by its sequence; its tap opens the to-do. */
    @Test
    public void aTapOnAToDosReminderOpensTheToDo() throws Exception {
        StartHost.boot("ann");
        new UserBindersInteractorImpl().createBinder("Harvest", keep(result));
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(new BinderObject(binderId, ""), null);
        todos.createTodo("Pick kiwis", null, null, keep(result));
        idle();
        long sequence = ((AbsTodo) result[0]).getSequence();
        Intent push = new Intent();
        push.putExtra("belrazo", "1");
        push.putExtra("board_id", binderId);
        push.putExtra("action_loc_key", "TRMA");
        push.putExtra("arg2", "Pick kiwis");
        push.putExtra("request", "{\"object\":{\"board\":{\"id\":\"" + binderId + "\",\"todos\":[{\"sequence\":" + sequence + "}]}}}");
        Activity todo = tapPush(push);
        List<String> texts = StartHost.visibleTexts(todo.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("To-Do Info") && texts.contains("Pick kiwis"));
    }

    /** With binder notifications off for the account, a binder's greyed choices take no tap. */
    @Test
    public void aBindersGreyedChoicesTakeNoTap() throws Exception {
        Activity main = StartHost.boot("ann");
        new UserBindersInteractorImpl().createBinder("Harvest", keep(result));
        idle();
        MyProfileInteractorImpl.getInstance().setBinderNotificationLevel(20, null);
        idle();
        Activity settings = harvestNotifications(main);
        // A finger's touch, which a greyed row does not take.
        View nothing = settings.findViewById(R.id.line_nothing);
        nothing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        nothing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        StartHost.writePicture(settings, "/tmp/notification-greyed.png");
        assertTrue(((CheckBox) settings.findViewById(R.id.chk_all_activities)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.chk_nothing)).isChecked());
        assertEquals(0, ((UserBinder) result[0]).getNotificationLevel());
    }

    /** A tap on the shown, checked "All activities" box itself keeps that choice shown checked. */
    @Test
    public void aTapOnTheCheckedAllActivitiesBoxKeepsItChecked() throws Exception {
        Activity main = StartHost.boot("ann");
        new UserBindersInteractorImpl().createBinder("Harvest", keep(result));
        idle();
        Activity settings = harvestNotifications(main);
        CheckBox all = settings.findViewById(R.id.chk_all_activities);
        all.performClick();
        idle();
        assertTrue(all.isChecked());
        assertEquals(View.VISIBLE, all.getVisibility());
    }

    /** Harvest's settings (its title tapped), on its Notifications page. */
    private static Activity harvestNotifications(Activity main) throws Exception {
        todo.UserSteps.openBinder(main, "Harvest").findViewById(R.id.layout_title).performClick();
        idle();
        Activity settings = StartHost.followStarted();
        tap(settings, settings.getString(R.string.Notifications));
        return settings;
    }
}

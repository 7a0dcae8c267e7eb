/*
 * Tests the timeline in two ways. The first test connects presenters to proxy views made by
 * view(). Each call on a view lands in calls under its method name, so later steps read back what
 * a presenter told its view. A binder created through SelectBinderPresenterImpl must reach the
 * timeline's notifyItemsAdded, and a rename through BinderInfoEditPresenterImpl its
 * notifyItemsUpdated. The other tests boot the whole app with StartHost, act as Bob through
 * asMember, and check rows, buttons, tabs, the chat list and drawn pixels. The main looper is
 * idled after each asynchronous step so callbacks have run before the asserts.
 */
package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.asMember;
import static todo.UserSteps.findText;
import static todo.UserSteps.keep;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.tap;
import static todo.UserSteps.texts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditView;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.avatar.CircleTextDrawable;
import app.binder.edit.BinderInfoEditPresenterImpl;
import app.chooser.SelectBinderPresenterImpl;

import todo.UserSteps;

/**
 * The timeline tab lists the user's binders and hears of them live: a binder created elsewhere
 * is added to the list, and one renamed in its settings is updated there under its new title;
 * another member's invitations wait there for the user's Accept or Decline.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineListTest {

    /**
     * Every proxy writes here, and only the latest arguments per method name are kept. A second
     * call with the same name overwrites the first, so each read has to follow the step that
     * caused it.
     */
    private final Map<String, Object[]> calls = new HashMap<>();

    /**
     * Builds a java.lang.reflect.Proxy for a view interface that records each call's arguments,
     * storing an empty array for calls without arguments. A method returning a primitive boolean
     * gets FALSE, because a null returned from the handler can't be unboxed to boolean. All other
     * methods get null.
     */
    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.put(m.getName(), args == null ? new Object[0] : args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsBindersAndFollowsNewAndRenamedOnes() {
        // The presenters below are built and initialised with null, so they depend only on this
        // sign-in and on the server.
        UserSteps.signIn("timeline-token");
        TimelinePresenterImpl timeline = new TimelinePresenterImpl(null);
        timeline.initialize(null);
        timeline.onViewCreate(view(TimelineView.class));
        idle();
        // A recorded setListItems shows the initial load reached the timeline view.
        assertNotNull(calls.get("setListItems"));

        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class));
        select.createBinder("Fresh");
        idle();
        // SelectBinderPresenterImpl reports the created binder as the first argument of
        // onNewBinderCreateSuccess on its own proxy.
        UserBinder binder = (UserBinder) calls.get("onNewBinderCreateSuccess")[0];
        select.cleanup();
        // This is read from the same map but was recorded by the timeline's proxy, so the timeline
        // heard of the binder on its own, not through the select presenter.
        List<UserBinder> added = (List<UserBinder>) calls.get("notifyItemsAdded")[0];
        assertEquals(binder.getBinderId(), added.get(0).getBinderId());

        BinderInfoEditPresenterImpl edit = new BinderInfoEditPresenterImpl();
        edit.initialize(binder);
        edit.onViewCreate(view(BinderInfoEditView.class));
        idle();
        // The rename is followed by an idle so the timeline can receive the update before
        // notifyItemsUpdated is read.
        edit.updateBinderName("Fresh Name");
        idle();
        edit.cleanup();
        UserBinder updated = ((List<UserBinder>) calls.get("notifyItemsUpdated")[0]).get(0);
        assertEquals(binder.getBinderId(), updated.getBinderId());
        // getTitle on the updated binder must give the new name, not just the same binder id.
        assertEquals("Fresh Name", timeline.getTitle(updated));
        timeline.cleanup();
    }

    /** The Accept or Decline button on the timeline's row of this name. */
    private static void answer(Activity main, String name, int button) {
        // Finds the text anywhere in the window, climbs to its list row with rowOf, and clicks the
        // button inside that row. The row is found by text, so the name must be visible on the
        // current tab.
        rowOf(findText(main.getWindow().getDecorView(), name)).findViewById(button).performClick();
        idle();
    }

    private static void showTab(Activity main, int tab) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
        idle();
    }

    /**
     * Bob invites the user to Garden and Shed and to Planning, a meet he schedules for tomorrow:
     * each waits on the timeline with Accept and Decline, and the Meet tab leaves Planning out.
     * Accepted, Garden is an ordinary row that opens its chat, accepted in the SDK's chat list, and
     * Planning shows on the Meet tab; Shed, declined, goes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
    public void anotherMembersInvitationsWaitForAcceptOrDecline() throws Exception {
        Activity main = StartHost.boot("timeline-token");
        InviteesVO user = new InviteesVO();
        // The invitee list holds only the signed-in user, so each invitation below is addressed to
        // them.
        user.setUserIds(Collections.singletonList(StandInServer.get().getUserId()));
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow at hour 10, keeping the current minutes and seconds. The meet ends 3600000 ms,
        // one hour, after it starts.
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        UserMeetsInteractorImpl meets = new UserMeetsInteractorImpl();
        Object[] meet = new Object[1];
        // Bob schedules the meet, and keep(meet) puts the created meet in meet[0] for the
        // invitation below.
        asMember("bob", "timeline-token", () -> meets.scheduleMeet("Planning", tomorrow.getTimeInMillis(),
                tomorrow.getTimeInMillis() + 3600000L, null, null, false, null, keep(meet)));
        asMember("bob", "timeline-token", () -> {
            meets.inviteToMeet((UserBinder) meet[0], null, user, null);
            for (String name : new String[]{"Garden", "Shed"}) {
                // Bob creates Garden and Shed and invites the user to each with the editor role.
                String id = StandInBinders.createBinder(name, false, false).getBinderId();
                new BinderInteractorImpl(new BinderObject(id, "")).inviteMembers(user, StandInBinders.ROLE_EDITOR, null, true, null);
            }
        });
        StartHost.writePicture(main, "/tmp/timeline-invitations.png");
        for (String name : new String[]{"Garden", "Shed", "Planning"}) {
            View row = rowOf(findText(main.getWindow().getDecorView(), name));
            // All three invitations, both binders and the meet, must show both Accept and Decline.
            assertTrue(name, row.findViewById(R.id.btn_accept).isShown() && row.findViewById(R.id.btn_reject).isShown());
        }
        tap(main, main.getString(R.string.Meet));
        // While Planning is only an invitation, the Meet tab must not list it.
        assertFalse(texts(main).toString(), texts(main).contains("Planning"));

        // Returns to the first tab so the rows are on screen for answer to find them by text.
        showTab(main, 0);
        answer(main, "Garden", R.id.btn_accept);
        answer(main, "Planning", R.id.btn_accept);
        answer(main, "Shed", R.id.btn_reject);
        StartHost.writePicture(main, "/tmp/timeline-answered.png");
        // A declined invitation is removed from the timeline.
        assertFalse(texts(main).toString(), texts(main).contains("Shed"));
        // The SDK's chat list, which a host app shows, holds Garden as accepted.
        List<Chat> chats = new ArrayList<>();
        // The callback fills chats, and onError throws so that a failed fetch fails the test. The
        // list is only filled after the idle below.
        ChatClient.getClientDelegate().createChatRepo().fetchChats(new ApiCallback<List<Chat>>() {
            @Override
            public void onCompleted(List<Chat> result) {
                chats.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        idle();
        // Exactly one chat is listed, so neither the declined Shed nor the Planning meet is in
        // this list.
        assertEquals(1, chats.size());
        assertTrue(chats.get(0).getTopic(), chats.get(0).isAccepted());
        View garden = rowOf(findText(main.getWindow().getDecorView(), "Garden"));
        // Once accepted, Garden's row either has no Accept button or hides it.
        assertFalse(garden.findViewById(R.id.btn_accept) != null && garden.findViewById(R.id.btn_accept).isShown());
        Activity chat = UserSteps.openBinder(main, "Garden");
        StartHost.writePicture(chat, "/tmp/timeline-accepted-chat.png");
        assertTrue(texts(chat).toString(), texts(chat).contains("Garden"));

        // Accepted, Planning now has to show on the Meet tab.
        tap(main, main.getString(R.string.Meet));
        StartHost.writePicture(main, "/tmp/timeline-accepted-meet.png");
        assertTrue(texts(main).toString(), texts(main).contains("Planning"));
    }

    /** A new user's first start: a tip by the + says what it does, its white words on the branded bubble. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
    public void theFirstStartsTipShowsOnItsBubble() throws Exception {
        Activity main = StartHost.boot("tip-token");
        // Runs tasks due within the next second as well as those due now, before the latest popup
        // window is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View bubble = tip.getContentView();
        assertTrue(tip.isShowing() && StartHost.visibleTexts(bubble).contains(main.getString(R.string.Start_a_conversation_tip)));
        // Draws the bubble on its own at its laid-out size. The pixel at its horizontal middle, 2
        // pixels from the top, must equal the branding colour.
        Bitmap drawn = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(drawn));
        try (FileOutputStream out = new FileOutputStream("/tmp/timeline-tip.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the saved picture.
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(OrgBranding.getInstance().getBrandingColor(), drawn.getPixel(bubble.getWidth() / 2, 2));
    }

    /** Bob's 1:1 chat with the user: its row names Bob and shows his initials, not a team's avatar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
    public void aOneToOneChatsRowShowsTheOtherMembersInitials() throws Exception {
        // A new token gives a user who has never signed in before. The sharedBinder call with an
        // empty name and true makes the chat with Bob that this test treats as one-to-one.
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        String chat = UserSteps.sharedBinder("bob", token, "", true);
        asMember("bob", token, () -> StandInBinders.postComment(chat, "hi there", null));
        StartHost.writePicture(main, "/tmp/timeline-one-to-one.png");
        View row = rowOf(findText(main.getWindow().getDecorView(), "bob"));
        // The row's preview must name Bob as the sender of his latest comment.
        assertTrue(texts(main).toString(), StartHost.visibleTexts(row).contains("bob said: hi there"));
        ImageView avatar = row.findViewById(R.id.iv_thumbnail);
        // Bob's initials must be drawn as a CircleTextDrawable; any other drawable fails the
        // check.
        assertTrue(String.valueOf(avatar.getDrawable()), avatar.getDrawable() instanceof CircleTextDrawable);
    }

    /**
     * Runs only the main-looper tasks that are due now. Delayed tasks need idleFor, as the tip
     * test uses.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

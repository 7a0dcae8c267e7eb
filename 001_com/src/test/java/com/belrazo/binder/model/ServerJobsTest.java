/*
 * Drives three server-backed flows under Robolectric, with native graphics and the StartHost tab
 * shadows. The first test boots signed in, creates a binder through SelectBinderPresenterImpl and
 * invites a member by e-mail through BinderSettingsPresenterImpl. It then opens the chat, replies
 * to a message to reach its thread, and checks the assignee list. The other two tests sign out,
 * sign in directly on StandInServer and build binders with StandInBinders; they check that a reply
 * shares its message's flow and is counted there, and that fetching a folder's flow reports
 * ERR_NOT_FOUND. Presenter views are dynamic proxies that record only the callbacks a test reads.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsView;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.Collections;

import app.binder.edit.BinderSettingsPresenterImpl;
import app.chooser.SelectBinderPresenterImpl;
import todo.UserSteps;

/**
 * The jobs that rest on the stand-in server's answers, walked from the start: a thread's member
 * rows show their e-mail; a reply counts once in its message's thread, and a folder has no thread. The binder is made through the program's own
 * presenters (the main screen's new-binder is walked by its own screen's tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class ServerJobsTest {

    // Set only by the proxy view's onNewBinderCreateSuccess callback inside createBinder, and
    // returned at its end; it stays null if that callback has not fired by then.
    private UserBinder created;

    /** The user has let the app record and read audio (the chat asks for it). */
    @Before
    public void allow() {
        UserSteps.grant(android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.RECORD_AUDIO);
    }

    @SuppressWarnings("unchecked")
    private static <V> V view(Class<V> type, java.util.function.BiConsumer<String, Object[]> calls) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.accept(m.getName(), args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Creates a binder as the binder chooser does. */
    private UserBinder createBinder(String name) {
        // The presenter is initialized with null and then given a recording view before
        // createBinder runs, so the success callback has a view to land on.
        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class, (m, args) -> {
            if ("onNewBinderCreateSuccess".equals(m)) {
                created = (UserBinder) args[0];
            }
        }));
        select.createBinder(name);
        // Waiting comes before cleanup, so the create result can reach the recording view before
        // the presenter is torn down; created is read only after both steps.
        idle(5);
        select.cleanup();
        return created;
    }

    @Test
    public void aThreadsAssigneesShowTheirEmail() throws Exception {
        StartHost.boot("ann.lee");
        UserBinder binder = createBinder("Trip");
        // The settings presenter takes a UserBinderVO, so the binder made above is copied into
        // one.
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        // Bob is invited by e-mail as binder settings invites.
        BinderSettingsPresenterImpl settings = new BinderSettingsPresenterImpl();
        settings.initialize(vo);
        // This view ignores every callback; only the invite's effect on the server matters for the
        // later assignee list.
        settings.onViewCreate(view(BinderSettingsView.class, (m, args) -> {
        }));
        idle(5);
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@example.com"));
        settings.invite(invitees, false);
        idle(5);
        settings.cleanup();

        Bundle extras = new Bundle();
        // The chat is opened the way the app's open-chat listener does it, with a Parceler-wrapped
        // UserBinderVO under the key UserBinderVO; both constructor arguments are the binder id.
        extras.putParcelable("UserBinderVO", Parcels.wrap(new UserBinderVO(binder.getBinderId(), binder.getBinderId())));
        MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), extras);
        Activity chat = StartHost.followStarted();
        UserSteps.send(chat, "Pack for the trip");

        // The message's thread: long-press, Reply.
        findText(chat.getWindow().getDecorView(), "Pack for the trip").performLongClick();
        idle(5);
        UserSteps.choose(chat.getString(R.string.Reply));
        Activity thread = StartHost.followStarted();
        thread.findViewById(R.id.btn_todo_switch).performClick();
        idle(5);

        thread.findViewById(R.id.layout_assign).performClick();
        idle(5);
        Activity assignees = StartHost.followStarted();
        StartHost.writePicture(assignees, "/tmp/server-assignees.png");
        // The invitee's row is found by its e-mail text; the subtitle in that row's parent must
        // read the same e-mail.
        TextView bob = findText(assignees.getWindow().getDecorView(), "bob@example.com");
        TextView subtitle = (TextView) ((View) bob.getParent()).findViewById(R.id.tv_subtitle);
        assertEquals("bob@example.com", subtitle.getText().toString());
        assertNotNull("a member without an e-mail has no second line",
                findText(assignees.getWindow().getDecorView(), "ann lee"));
        // findText yields null when no view shows the text, so no row may display the literal word
        // null, which is what an absent e-mail would show if it were turned into text.
        assertTrue(findText(assignees.getWindow().getDecorView(), "null") == null);
    }

    /** A reply joins the message's thread; the thread counts its replies, not the message. */
    @Test
    public void aReplyJoinsTheMessagesFlowAndIsCountedOnce() {
        // Signs out of any earlier session and signs in directly on StandInServer, so the binder
        // and message come from StandInBinders instead of the UI.
        StartHost.signOut();
        StandInServer.get().signIn("ann.lee", null);
        UserBinder binder = StandInBinders.createBinder("Replies", true, false);
        BinderFeed message = StandInBinders.postComment(binder.getBinderId(), "Lunch?", null);
        assertNotNull("the Reply entry needs the message's flow", message.getFlow());
        assertEquals(0, BinderFeedUtil.getRepliesCommentCount(message));

        com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl feeds =
                new com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl();
        feeds.init(new com.belrazo.binder.model.entity.BinderObject(binder.getBinderId(), ""), null);
        Object[] sent = new Object[1];
        // Passing the base object of the message's flow makes the text a reply in that flow; the
        // test then reads the sent feed from sent[0].
        feeds.sendTextMessage("Yes", null, null, null, message.getFlow().getBaseObject(), UserSteps.keep(sent));
        idle(5);
        // The reply carries the message's own flow, and the message's reply count goes from 0 to
        // 1, so the reply is counted on the thread once.
        assertEquals(message.getFlow(), ((BinderFeed) sent[0]).getFlow());
        assertEquals("Yes", BinderFeedUtil.getComment((BinderFeed) sent[0]).getText());
        assertEquals(1, BinderFeedUtil.getRepliesCommentCount(message));
        feeds.cleanup();
    }

    /** A folder has no flow: the server refuses, as the page viewer's bookmark expects. */
    @Test
    public void aFolderHasNoFlow() {
        StartHost.signOut();
        StandInServer.get().signIn("ann.lee", null);
        UserBinder binder = StandInBinders.createBinder("Folders", false, false);
        BinderFolder folder = StandInBinders.createFolder(binder.getBinderId(), null, "Designs");
        BinderInteractorImpl interactor = new BinderInteractorImpl();
        // The interactor loads the binder by id before fetchFlow is called, and the wait lets that
        // load finish.
        interactor.load(binder.getBinderId(), null);
        idle(5);
        // A one-element array lets the anonymous callback store the error code; it starts at 0, so
        // a callback that never arrives leaves a value unequal to ERR_NOT_FOUND.
        final int[] code = {0};
        interactor.fetchFlow(folder, new Interactor.Callback<Object>() {
            @Override
            public void onCompleted(Object flow) {
                // Success fails the test at once, since a folder must not yield a flow.
                throw new AssertionError("a folder has no flow");
            }

            @Override
            public void onError(int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        idle(5);
        assertEquals(StandInServer.ERR_NOT_FOUND, code[0]);
    }
}

/*
 * Drives the binder chooser and binder settings presenters against dynamic-proxy views that record
 * every view call, then reads the results back from that record. createBinder signs in, creates a
 * binder and returns the binder passed to onNewBinderCreateSuccess. The test then opens settings
 * on that binder, invites one address and expects two members. It removes the member who is not
 * the signed-in user and expects one member to remain. idle() runs after each action so that
 * asynchronous work has reached the view before the record is read.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static todo.UserSteps.idle;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsView;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.binder.edit.BinderSettingsPresenterImpl;
import app.chooser.SelectBinderPresenterImpl;
import todo.UserSteps;

/**
 * Binder settings invite and remove members (BinderSettingsPresenterImpl), through the program's
 * presenters and the stand-in core.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** Each view call's last arguments, by method name. */
    private final Map<String, Object[]> calls = new HashMap<>();

    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type) {
        // Each call stores its arguments under the method name, replacing earlier ones. Boolean
        // methods answer false and all others answer null, so a view method returning another
        // primitive type would throw on unboxing.
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.put(m.getName(), args == null ? new Object[0] : args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Creates a binder as the binder chooser does. */
    private UserBinder createBinder(String name) {
        UserSteps.signIn("chat-token");
        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class));
        select.createBinder(name);
        idle();
        // The assertion needs the success callback to have been recorded; the message is the
        // failure entry turned into text, or "null" when there was none.
        assertNotNull(calls.get("onNewBinderCreateFailed") + "", calls.get("onNewBinderCreateSuccess"));
        select.cleanup();
        // The created binder is the first argument of the success callback.
        return (UserBinder) calls.get("onNewBinderCreateSuccess")[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMemberIsInvitedThenRemoved() {
        UserBinder binder = createBinder("Members");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        BinderSettingsPresenterImpl settings = new BinderSettingsPresenterImpl();
        settings.initialize(vo);
        settings.onViewCreate(view(BinderSettingsView.class));
        idle();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("colleague@example.com"));
        settings.invite(invitees, false);
        idle();
        assertNotNull(calls.get("onInviteSentFailed") + "", calls.get("onInviteSentSuccess"));
        // The list from the latest showMemberList call; a size of two means the signed-in owner
        // plus the one invitee.
        List<BinderMember> members = (List<BinderMember>) calls.get("showMemberList")[0];
        assertEquals(2, members.size());

        // The invitee is whichever of the two members is not the signed-in user.
        BinderMember colleague = members.get(0).isMyself() ? members.get(1) : members.get(0);
        settings.removeMember(colleague);
        idle();
        // After the removal, the latest showMemberList call holds only the signed-in user.
        assertEquals(1, ((List<BinderMember>) calls.get("showMemberList")[0]).size());
        settings.cleanup();
    }
}

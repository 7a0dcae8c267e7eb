/*
 * Checks InviteFragment.toInvitees, which sorts a list of ContactItems into an InviteesVO. A known
 * user goes in by user id, a typed local contact by its email address, and a team by its id. The
 * signed-in user's org id is expected as a key of the org ids map.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.LocalContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import app.binder.share.ContactItem;

@RunWith(RobolectricTestRunner.class)
// a plain application: the conversion needs none of the app's start
@Config(application = Application.class)
public class InviteFragmentTest {

    @Test
    public void knownUsersGoByIdOthersByMailTeamsById() {
        StandInServer.get().reset();
        // signIn returns the new user's id, which builds a UserObject for the signed-in user;
        // "org9" is the org expected later in getOrgIds.
        String me = StandInServer.get().signIn("bob", "org9");
        UserObject bob = new UserObject(me, "");
        UserTeam team = new UserTeam("t1", "");
        // A LocalContact made from just an address, as when one is typed, is expected to land in
        // emails rather than in user ids.
        ContactItem typed = new ContactItem(new LocalContact("carol@example.test", "carol@example.test", null));

        InviteesVO invitees = InviteFragment.toInvitees(Arrays.asList(
                new ContactItem(bob), typed, new ContactItem(team)));

        assertEquals(Collections.singletonList(bob.getUserId()), invitees.getUserIds());
        assertEquals(Collections.singletonList("carol@example.test"), invitees.getEmails());
        assertEquals(Collections.singletonList(team.getId()), invitees.getTeamIds());
        assertTrue(invitees.getOrgIds().containsKey("org9"));
    }
}

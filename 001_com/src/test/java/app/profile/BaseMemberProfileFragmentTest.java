/*
 * Each test empties the StandInServer and signs in two members of org1, then opens bob's profile
 * through profileOf. It clicks a view and drains the main looper before reading which activity the
 * click started. The chat test checks the started intent's action and invitee list. The call test
 * also completes a runtime permission round trip: it reads back the recorded CALL_PHONE request
 * and replays it, granted, into onRequestPermissionsResult.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.EntityVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * A member's profile: its Message button starts a new private chat with that member, and a tapped
 * phone number is dialled once the call permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMemberProfileFragmentTest {

    @Test
    public void messageStartsAPrivateChatWithTheMember() {
        // Every test reaches the server through StandInServer.get(), so reset comes first to keep
        // earlier sign-ins and records out of this one.
        StandInServer.get().reset();
        // signIn returns the user id that the profile is opened for and that the invitee list must
        // equal.
        String bob = StandInServer.get().signIn("bob", "org1");
        StandInServer.get().signIn("alice", "org1");

        DefaultProfileFragment profile = profileOf(bob);
        FragmentActivity activity = profile.getActivity();

        profile.getView().findViewById(R.id.btn_message).performClick();
        // The click may only post its work; without idling the main looper the chat intent might
        // not be started yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        // The invitees travel as a parcelable extra under InviteesVO.KEY; a list other than
        // exactly [bob] fails the next assertion.
        InviteesVO invitees = chat.getParcelableExtra(InviteesVO.KEY);
        assertEquals(Collections.singletonList(bob), invitees.getUserIds());
    }

    @Test
    public void aTappedWorkNumberIsDialledOnceTheCallPermissionIsGranted() {
        StandInServer.get().reset();
        String bob = StandInServer.get().signIn("bob", "org1");
        // The record for bob gets a work number, so the profile has a number behind
        // work_phone_holder to dial.
        StandInServer.get().record(bob, "").put("work_phone_num", "5550200");
        StandInServer.get().signIn("alice", "org1");

        DefaultProfileFragment profile = profileOf(bob);
        FragmentActivity activity = profile.getActivity();

        profile.getView().findViewById(R.id.work_phone_holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click first asks for CALL_PHONE; the recorded request supplies the request code and
        // permissions to answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result callback is invoked directly, with the same request code and a single GRANTED
        // entry matching the one permission asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before the call, so intents are skipped until an
        // ACTION_CALL one; running out yields null and fails the next assertion.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the number is dialled", call);
        assertEquals("tel:5550200", call.getDataString());
    }

    /** The member's profile, as a screen opens it for that user. */
    private static DefaultProfileFragment profileOf(String userId) {
        // setup() takes the host through create, start and resume, so a fragment can be committed
        // into it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DefaultProfileFragment profile = new DefaultProfileFragment();
        Bundle args = new Bundle();
        // The fragment reads its member from the "vo" argument, an EntityVO wrapped with Parcels
        // and holding the user id.
        args.putParcelable("vo", Parcels.wrap(new EntityVO(userId, "")));
        profile.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, profile).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }
}

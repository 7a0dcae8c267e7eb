/*
 * Drives the main screen's Call tab from end to end. A SIP configuration is set as a system
 * property before each test and cleared after it, together with the member numbers. The tests dial
 * a number, return to a running call from the Timeline, send keypad tones, and see the ended call
 * listed. They also receive and accept a call created through UserCallLogsInteractorImpl, pick
 * contacts into the dialpad, find a member from typed digits and call their profile numbers, call
 * voice mail, and see a missed call shown in red with a notification that reopens MainActivity.
 * Ringing is passed by idling the main looper for RING_MS.
 */
package com.belrazo.binder.ui.call.uc.logs;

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
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.call.uc.dialpad.SelectCalleeActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.sdk2.meet.model.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import todo.UserSteps;

/**
 * A user with a SIP account: the main screen has the Call tab; its keypad opens the dialpad, a
 * dialled number is called on the call screen, which the Timeline's RETURN opens again once Back
 * left it, and once ended the call is listed. A call that comes in opens the incoming call screen,
 * whose Accept answers it. A member's number typed on the dialpad offers the member, whose profile
 * calls their numbers; a contact picked on the Call tab's picker is dialled; the voice mail
 * button calls the voice mail box. A member's call left
 * unanswered is listed in red, and the tap on its missed-call notification brings the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class CallTabTest {

    @Before
    public void signOutWithASipAccount() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The JSON gives the user's SIP number, gateway address and voice mail number under
        // MyProfileInteractorImpl.SIP_CONFIGURATION; 8000 is the number the voice mail test later
        // sees dialled.
        System.setProperty(MyProfileInteractorImpl.SIP_CONFIGURATION,
                "{\"SipNumber\":\"1001\",\"SipGtwyAddr\":\"pbx.example.test\",\"SipVoicemail\":\"8000\"}");
    }

    @After
    public void noSipAccount() {
        // System properties last for the whole JVM, so both are cleared after every test;
        // otherwise a later test would start with a SIP account and member numbers.
        System.clearProperty(MyProfileInteractorImpl.SIP_CONFIGURATION);
        System.clearProperty(StandInBinders.MEMBER_NUMBERS);
    }

    @Test
    public void aDialledCallIsListedInTheCallTab() throws Exception {
        Activity main = StartHost.boot(UserSteps.newToken());
        // The tab host has the framework id android.R.id.tabhost, and the Call tab is found by its
        // label text.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        View callTab = UserSteps.withText(tabs.getTabWidget(), main.getString(R.string.Call));
        assertNotNull("the Call tab", callTab);
        callTab.performClick();
        UserSteps.idle();
        List<String> texts = StartHost.visibleTexts(main.getWindow().getDecorView());
        // A new user has no calls yet, so the tab shows its empty-list text.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.No_recent_calls)));

        main.findViewById(R.id.btn_right_image).performClick();
        Activity dialpad = StartHost.followStarted();
        assertTrue(((MXStackActivity) dialpad).getTopFragment() instanceof DialpadFragment);
        // Keys are touched at offset 10,10 inside each key instead of being clicked; the seven
        // keys spell 5551234.
        for (int key : new int[]{R.id.five, R.id.five, R.id.five, R.id.one, R.id.two, R.id.three, R.id.four}) {
            UserSteps.touch(dialpad.findViewById(key), 10, 10);
        }
        assertEquals("5551234", ((EditText) dialpad.findViewById(R.id.digits)).getText().toString());
        StartHost.writePicture(dialpad, "/tmp/call-dialpad.png");
        // The floating action button places the call, which must open MeetActivity hosting
        // PBXCallFragment.
        dialpad.findViewById(R.id.dialpad_floating_action_button).performClick();
        UserSteps.idle();

        Activity call = StartHost.followStarted();
        assertTrue(String.valueOf(call), call instanceof MeetActivity);
        assertTrue(((MeetActivity) call).getSupportFragmentManager().findFragmentById(R.id.meet_fragment_container)
                instanceof PBXCallFragment);
        texts = StartHost.visibleTexts(call.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("5551234") && texts.contains(main.getString(R.string.Calling_)));
        StartHost.writePicture(call, "/tmp/call-pbx.png");
        // The number rings a moment, then the PBX answers: the call's running time shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserCallLogsInteractorImpl.RING_MS));
        assertTrue(call.findViewById(R.id.tv_duration).isShown());
        assertTrue(!StartHost.visibleTexts(call.getWindow().getDecorView()).contains(main.getString(R.string.Calling_)));
        StartHost.writePicture(call, "/tmp/call-pbx-connected.png");
        // Back leaves the call running (no floating window without the overlay permission); the
        // Timeline's RETURN on the call's row opens the call again.
        call.onBackPressed();
        // After Back, the pause is delivered through the instrumentation, so the call screen goes
        // through onPause as it would when left.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        UserSteps.withText(tabs.getTabWidget(), main.getString(R.string.Timeline)).performClick();
        UserSteps.idle();
        // Tapping RETURN on the Timeline must open the call screen again, still showing the number
        // and a running duration.
        UserSteps.tap(main, main.getString(R.string.RETURN));
        call = StartHost.followStarted();
        assertTrue(String.valueOf(call), call instanceof MeetActivity);
        texts = StartHost.visibleTexts(call.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("5551234") && call.findViewById(R.id.tv_duration).isShown());
        StartHost.writePicture(call, "/tmp/call-pbx-returned.png");
        call.findViewById(R.id.btn_keypad).performClick();
        UserSteps.idle();
        // Touches 1, 2 and # on the in-call keypad, which must echo 12# in its digits field.
        for (int key : new int[]{R.id.one, R.id.two, R.id.pound}) {
            UserSteps.touch(call.findViewById(key), 10, 10);
        }
        assertEquals("12#", ((EditText) call.findViewById(R.id.digits)).getText().toString());
        // Each tone reaches the call's meet session once (the stand-in logs each one it sends).
        StringBuilder tones = new StringBuilder();
        // Each tone is logged under the tag MxSessionCoreImpl as DTMF followed by a space and the
        // digit; with those five characters first, charAt(5) is the digit. Collected in order, the
        // digits must equal 12#, so each tone was sent exactly once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MxSessionCoreImpl")) {
            if (item.msg.startsWith("DTMF ")) {
                tones.append(item.msg.charAt(5));
            }
        }
        assertEquals("12#", tones.toString());
        StartHost.writePicture(call, "/tmp/call-pbx-keypad.png");
        // After the floating button on the in-call keypad screen is pressed, the screen started
        // next is consumed before the Call tab is checked.
        call.findViewById(R.id.dialpad_floating_action_button).performClick();
        UserSteps.idle();
        StartHost.followStarted();

        callTab.performClick();
        UserSteps.idle();
        ListView logs = (ListView) main.findViewById(R.id.calllog_list);
        // The rows load asynchronously, so the list is polled until it has any entry, and only
        // then must the count be exactly 1.
        UserSteps.waitUntil(() -> logs.getAdapter().getCount() > 0);
        assertEquals(1, logs.getAdapter().getCount());
        texts = StartHost.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("5551234"));
        StartHost.writePicture(main, "/tmp/call-tab.png");
    }

    @Test
    public void anIncomingCallRingsAndAcceptAnswersIt() throws Exception {
        StartHost.boot(UserSteps.newToken());
        // The server records the call that a member places to the user.
        UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
        // A call record with status 100 and type 20, from a peer address that has a quoted display
        // name and a SIP URI; the display name is what the ringing screen must show.
        param.callStatus = 100;
        param.callType = 20;
        param.peerSipAddress = "\"Cole\" <sip:1002@pbx.example.test>";
        new UserCallLogsInteractorImpl().createCallLog(param, null);
        UserSteps.idle();

        // openStarted returns the controller of the started ringing screen, which is closed
        // explicitly once Accept has finished it.
        ActivityController<? extends Activity> ringingScreen = UserSteps.openStarted();
        Activity ringing = ringingScreen.get();
        assertTrue(String.valueOf(ringing), ringing instanceof IncomingCallActivity);
        List<String> texts = StartHost.visibleTexts(ringing.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cole"));
        StartHost.writePicture(ringing, "/tmp/call-incoming.png");

        // The second floating button on the ringing screen accepts the call.
        ringing.findViewById(R.id.dialpad_floating_action_button2).performClick();
        UserSteps.idle();

        Activity call = StartHost.followStarted();
        assertTrue(String.valueOf(call), call instanceof MeetActivity);
        assertTrue(ringing.isFinishing());
        UserSteps.close(ringingScreen);
        // The call screen's intent carries the accepted call as a parcelable under call_item.
        Call answered = call.getIntent().getParcelableExtra("call_item");
        assertNotNull(answered);
        // The PBX answers an accepted call at once: the call runs and its keypad is on.
        assertTrue(StartHost.visibleTexts(call.getWindow().getDecorView()).contains("Cole"));
        assertTrue(call.findViewById(R.id.tv_duration).isShown());
        assertTrue(call.findViewById(R.id.btn_keypad).isShown() && call.findViewById(R.id.btn_keypad).isEnabled());
        StartHost.writePicture(call, "/tmp/call-incoming-connected.png");
    }

    @Test
    public void aContactPickedOnTheCallTabIsDialled() throws Exception {
        // Member numbers are given as email=field:number pairs separated by semicolons: the first
        // member has ext_phone_num 1002 and the second phone_num 5550101. The third member of the
        // conversation has none, so the picker must leave that member out.
        System.setProperty(StandInBinders.MEMBER_NUMBERS, "bob@example.test=ext_phone_num:1002;carol@example.test=phone_num:5550101");
        Activity main = StartHost.boot(UserSteps.newToken());
        UserSteps.newConversation(main, "bob@example.test", "carol@example.test", "dave@example.test");
        UserSteps.withText(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget(), main.getString(R.string.Call)).performClick();
        UserSteps.idle();
        UserSteps.tap(main, main.getString(R.string.Pick_a_contact_to_call));
        Activity picker = StartHost.followStarted();
        List<String> texts = UserSteps.texts(picker);
        assertTrue(texts.toString(), texts.containsAll(List.of("bob@example.test", "1002", "carol@example.test", "5550101"))
                && !texts.contains("dave@example.test"));
        StartHost.writePicture(picker, "/tmp/call-pick-contact.png");
        // pickContact requires the picker to finish; its result then returns to the main screen,
        // and the dialpad that opens holds the picked extension.
        pickContact(picker, "bob@example.test");
        UserSteps.returnTo(main, picker);
        Activity dialpad = StartHost.followStarted();
        EditText digits = dialpad.findViewById(R.id.digits);
        assertEquals("1002", digits.getText().toString());
        StartHost.writePicture(dialpad, "/tmp/call-picked-dialpad.png");
        dialpad.findViewById(R.id.dialpad_floating_action_button).performClick();
        UserSteps.idle();
        Activity call = StartHost.followStarted();
        // The picked number rings for RING_MS and then connects, after which the call is ended and
        // the next started screen is consumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserCallLogsInteractorImpl.RING_MS));
        assertTrue(call.findViewById(R.id.tv_duration).isShown());
        call.findViewById(R.id.btn_end_meet).performClick();
        UserSteps.idle();
        StartHost.followStarted();

        // On the dialpad, Back from the picker keeps the digits typed; carol's row sets hers.
        main.findViewById(R.id.btn_right_image).performClick();
        dialpad = StartHost.followStarted();
        for (int key : new int[]{R.id.five, R.id.five}) {
            UserSteps.touch(dialpad.findViewById(key), 10, 10);
        }
        digits = dialpad.findViewById(R.id.digits);
        // Backing out of the picker must leave the typed 55 alone, while picking a contact
        // replaces the digits with that contact's number.
        dialpad.findViewById(R.id.contactsButton).performClick();
        picker = StartHost.followStarted();
        picker.onBackPressed();
        UserSteps.returnTo(dialpad, picker);
        assertEquals("55", digits.getText().toString());
        dialpad.findViewById(R.id.contactsButton).performClick();
        picker = StartHost.followStarted();
        pickContact(picker, "carol@example.test");
        UserSteps.returnTo(dialpad, picker);
        assertEquals("5550101", digits.getText().toString());

        // With calls listed, the contacts button atop the list opens the same picker.
        main.findViewById(R.id.btn_left_image).performClick();
        assertEquals(SelectCalleeActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Taps the row that holds the given name, at that row's list position, and requires the picker
    // to finish after the choice.
    private static void pickContact(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.list_callees);
        UserSteps.tapRow(list, list.getPositionForView(UserSteps.findText(list, name)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aMemberIsCalledFromTheDialpadAndFromTheirProfile() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        UserSteps.sharedBinder("bob.lee", token, "Talk", true);
        // The member's server record is keyed by u plus the hex of the user name's hash masked
        // with 0x7fffffff, which clears the sign bit so the hex has no leading sign digits; two
        // numbers are added so both profile holders can be called.
        Map<String, Object> bob = StandInServer.get().record("u" + Integer.toHexString("bob.lee".hashCode() & 0x7fffffff), "");
        bob.put("phone_num", "5550100");
        bob.put("work_phone_num", "5550200");
        UserSteps.withText(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget(), main.getString(R.string.Call)).performClick();
        UserSteps.idle();
        main.findViewById(R.id.btn_right_image).performClick();
        Activity dialpad = StartHost.followStarted();
        // Typing 55501 matches the start of the member's 5550100, so the dialpad must offer the
        // member; two more zeros then complete that number.
        for (int key : new int[]{R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one}) {
            UserSteps.touch(dialpad.findViewById(key), 10, 10);
        }
        UserSteps.idle();
        assertTrue(StartHost.visibleTexts(dialpad.getWindow().getDecorView()).contains("bob lee"));
        StartHost.writePicture(dialpad, "/tmp/call-dialpad-member.png");
        for (int key : new int[]{R.id.zero, R.id.zero}) {
            UserSteps.touch(dialpad.findViewById(key), 10, 10);
        }
        dialpad.findViewById(R.id.dialpad_floating_action_button).performClick();
        UserSteps.idle();
        // Ends the call and consumes the screen that follows before the next step starts.
        StartHost.followStarted().findViewById(R.id.btn_end_meet).performClick();
        UserSteps.idle();
        StartHost.followStarted();

        main.findViewById(R.id.iv_contact_button_type).performClick();
        UserSteps.idle();
        Activity profile = StartHost.followStarted();
        StartHost.writePicture(profile, "/tmp/call-member-profile.png");
        // Each phone holder in turn must open a call screen naming the member; that call is ended
        // before the next holder is tried.
        for (int number : new int[]{R.id.phone_holder, R.id.work_phone_holder}) {
            profile.findViewById(number).performClick();
            UserSteps.idle();
            Activity call = StartHost.followStarted();
            assertTrue(String.valueOf(call), call instanceof MeetActivity);
            List<String> texts = StartHost.visibleTexts(call.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("bob lee"));
            call.findViewById(R.id.btn_end_meet).performClick();
            UserSteps.idle();
            StartHost.followStarted();
        }
    }

    @Test
    public void theVoiceMailButtonCallsTheVoiceMailBox() throws Exception {
        Activity main = StartHost.boot(UserSteps.newToken());
        // The PBX has left two messages in the user's voice mail box.
        StandInServer.get().record(StandInServer.get().getUserId(), "").put("unread_voice_mail", 2);
        UserSteps.withText(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget(), main.getString(R.string.Call)).performClick();
        UserSteps.idle();
        StartHost.writePicture(main, "/tmp/call-voice-mail.png");

        // The voice mail button dials the 8000 from the SIP configuration, which rings and then
        // connects.
        main.findViewById(R.id.btn_voice_mail).performClick();
        UserSteps.idle();
        Activity call = StartHost.followStarted();
        assertTrue(String.valueOf(call), call instanceof MeetActivity);
        List<String> texts = StartHost.visibleTexts(call.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("8000") && texts.contains(main.getString(R.string.Calling_)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserCallLogsInteractorImpl.RING_MS));
        assertTrue(call.findViewById(R.id.tv_duration).isShown());
    }

    @Test
    public void aMissedCallIsListedAndItsNotificationBringsTheApp() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        UserSteps.sharedBinder("bob.lee", token, "Talk", true);
        StandInServer.get().record("u" + Integer.toHexString("bob.lee".hashCode() & 0x7fffffff), "").put("phone_num", "5550100");
        UserSteps.withText(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget(), main.getString(R.string.Call)).performClick();
        UserSteps.idle();
        // Bob calls; the user does not answer and the PBX gives up.
        UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
        param.callStatus = 100;
        param.callType = 20;
        param.peerSipAddress = "\"Bob\" <sip:5550100@pbx.example.test>";
        // keep(created) stores the created log, and updateCallLog needs it next.
        Object[] created = new Object[1];
        new UserCallLogsInteractorImpl().createCallLog(param, UserSteps.keep(created));
        UserSteps.idle();
        ActivityController<? extends Activity> ringingScreen = UserSteps.openStarted();
        // Updating the log to status 210 while the call is ringing must finish the ringing screen.
        new UserCallLogsInteractorImpl().updateCallLog((UserCallLog) created[0], 210, null);
        UserSteps.idle();
        assertTrue(ringingScreen.get().isFinishing());
        UserSteps.close(ringingScreen);

        // The Call tab looks up each listed call's peer on a worker thread (an AsyncTask), and
        // the row shows once that thread hands the call back to the main thread.
        View list = main.findViewById(R.id.calllog_list);
        UserSteps.waitUntil(() -> UserSteps.findText(list, "bob lee") != null);
        TextView row = UserSteps.findText(list, "bob lee");
        // An unanswered call's row text is drawn in Color.RED.
        assertEquals(Color.RED, row.getCurrentTextColor());
        StartHost.writePicture(main, "/tmp/call-missed.png");

        Context context = RuntimeEnvironment.getApplication();
        // The missed-call notification is the first one posted, and its text is the
        // Missed_call_from string filled with the member's display name.
        Notification missed = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.Missed_call_from, "bob lee"), shadowOf(missed).getContentText().toString());
        StartHost.closeStarted();
        // The notification's saved intent is started from the application context, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for activities started outside an activity; the activity
        // it opens must be MainActivity.
        context.startActivity(shadowOf(missed.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity opened = StartHost.followStarted();
        assertTrue(String.valueOf(opened), opened instanceof MainActivity);
        StartHost.writePicture(opened, "/tmp/call-missed-tapped.png");
    }
}

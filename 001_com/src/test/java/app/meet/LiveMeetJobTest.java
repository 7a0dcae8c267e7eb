/*
 * Runs meet flows end to end in Robolectric. Each test boots the app or opens a group chat through
 * shared helper steps, then starts or joins a meet from the Meet tab's popup menu or a chat's call
 * button. It checks both the screens the user sees and the state reported by
 * LiveMeetManager.getInst(). Actions by a second member run inside asMember blocks against the
 * same server, so that member's session calls happen as that user before the test continues as the
 * signed-in user. allow grants microphone and camera permission before each test, and endMeet runs
 * after each one.
 */
package app.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.asMember;
import static todo.UserSteps.choose;
import static todo.UserSteps.click;
import static todo.UserSteps.close;
import static todo.UserSteps.confirm;
import static todo.UserSteps.grant;
import static todo.UserSteps.idle;
import static todo.UserSteps.openStarted;
import static todo.UserSteps.sharedBinder;
import static todo.UserSteps.tap;
import static todo.UserSteps.tapEntry;
import static todo.UserSteps.tapPopupItem;
import static todo.UserSteps.tapRow;
import static todo.UserSteps.text;
import static todo.UserSteps.texts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.StandInTeams;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.chat.ChatWalk;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Meets from the Meet tab's menu, walked as a user does: meet now with its controls, join by ID,
 * and a personal room's lock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class LiveMeetJobTest {

    // The Robolectric application, set before each test. Meet sessions are joined against it, and
    // started activities and added windows are read from it.
    private Application app;
    // The group chat screen, kept by the helper so the chat tests can inspect it after the meet.
    private Activity chat;

    /** The microphone and camera, allowed before. */
    @Before
    public void allow() {
        app = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** A meet left running would refuse the next test's meet. */
    @After
    public void endMeet() {
        // Leaves or ends the meet only when one is still in progress, then runs the main looper so
        // the end completes before the next test.
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(true, null);
            idle();
        }
    }

    /** Boots, opens the Meet tab and its + menu entry. */
    private Activity fromMeetMenu(int item) throws Exception {
        // Every call boots with the same token, so all these tests act as the same user. The
        // returned activity is the screen that the menu entry started.
        Activity main = StartHost.boot("meet-token");
        tap(main, main.getString(R.string.Meet));
        tapPopupItem(main, R.id.btn_right_image, item);
        return StartHost.followStarted();
    }

    // True only when the view is shown and laid out with a non-zero width and height. A view that
    // is present but collapsed or hidden counts as not showing.
    private static boolean shows(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    @Test
    public void meetNowRunsAudioVideoShareChatRecordParticipantsAndEnd() throws Exception {
        // Registers a front-facing camera at index 0 so the Front Camera choice later has a camera
        // to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity now = fromMeetMenu(R.id.item_meet_now);
        assertTrue(shows(now, R.id.et_meet_number));
        // The meet-now screen shows a default topic built from the user's name, plus both the
        // Audio and Video options.
        assertTrue(texts(now).toString(), texts(now).contains("meet-token's Meet")
                && texts(now).contains(now.getString(R.string.Audio)) && texts(now).contains(now.getString(R.string.Video)));
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        assertNotNull("the meet screen opens", meet);
        // Each meet control must be shown and laid out; the resource entry name labels whichever
        // control fails.
        for (int id : new int[]{R.id.btn_voice, R.id.btn_speaker, R.id.btn_video, R.id.btn_sharing, R.id.btn_livechat,
                R.id.btn_end_meet, R.id.btn_more, R.id.tv_call_id}) {
            assertTrue(meet.getResources().getResourceEntryName(id), shows(meet, id));
        }
        assertTrue(texts(meet).toString(), texts(meet).contains("meet-token (Me)"));

        // Audio: joined through the voice option, then muted by the audio button.
        choose(meet.getString(R.string.Call_using_Internet_Audio));
        // These checks read the manager's roster for the user rather than the screen, so they test
        // the meet state itself.
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        click(meet, R.id.btn_voice);
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());

        // Video: the front camera starts the video panel.
        click(meet, R.id.btn_video);
        // The choice names the front camera registered above. After it, the manager must report
        // video started and the video container must be laid out.
        tap(meet, meet.getString(R.string.Front_Camera));
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());
        assertTrue(shows(meet, R.id.fl_video_container));

        // Share: Share Pages → Whiteboard puts the page on the share panel.
        click(meet, R.id.fl_video_container);
        click(meet, R.id.btn_sharing);
        tap(meet, meet.getString(R.string.Share_Pages));
        // Share Pages and then the Whiteboard entry in the latest dialog's file list start file
        // sharing and show the pager holder.
        tapEntry(ShadowDialog.getLatestDialog().findViewById(R.id.add_file_recyclerView), meet.getString(R.string.Whiteboard));
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        assertTrue(shows(meet, R.id.fl_pager_holder));
        // The share ends from the Share button's Stop Sharing; the panel offers no Close.
        assertFalse(texts(meet).toString(), texts(meet).contains(meet.getString(R.string.Close)));

        // Chat: two messages sent show in the chat window.
        click(meet, R.id.btn_livechat);
        // Each message is typed into the comment field and sent in turn; both must then be visible
        // inside the chat container.
        for (String message : new String[]{"Hello everyone", "Second message"}) {
            ((EditText) meet.findViewById(R.id.et_comments)).setText(message);
            click(meet, R.id.btn_send);
        }
        View chat = meet.findViewById(R.id.livechat_container);
        List<String> said = StartHost.visibleTexts(chat);
        assertTrue(said.toString(), said.contains("Hello everyone") && said.contains("Second message"));
        click(meet, R.id.livechat_holder);

        // Record from the more menu; its indicator shows.
        click(meet, R.id.btn_more);
        // Start Record from the more menu; the recording indicator must be laid out right away.
        choose(meet.getString(R.string.Start_Record));
        assertTrue(shows(meet, R.id.iv_rec_indication));

        // Participants from the more menu list me as host.
        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.Participants));
        // Participants opens its own screen, where the user's row has no space before (Me), unlike
        // on the meet screen.
        Activity participants = StartHost.followStarted();
        assertTrue(texts(participants).toString(), texts(participants).contains("meet-token(Me)"));
        click(participants, R.id.btn_left_text);

        // End.
        click(meet, R.id.btn_end_meet);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // In this test the end dialog's neutral button is clicked. After the looper runs, no meet
        // may remain in progress.
        idle();
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /**
     * A meet recorded and ended: the host app's recording URL callback gets its recording, and the
     * Meet tab's PLAY and its details' play open the device's video player on it.
     */
    @Test
    public void aRecordedMeetPlaysFromTheMeetTabAndItsDetails() throws Exception {
        // One-element array that captures the address given to the recording callback.
        final String[] handed = new String[1];
        MXUICustomizer.setOnRequestMeetRecordingUrlCallback(url -> handed[0] = url);
        // Starts from a meet scheduled through another test class's helper; the action button on
        // its row starts it.
        Activity main = MeetCalendarJobTest.scheduledFromTheMeetTab("meet-token");
        tap(main, R.id.btn_action);
        Activity meet = StartHost.followStarted();
        // The meet screen opens with the audio dialog, which is dismissed before the more menu is
        // used.
        ShadowDialog.getLatestDialog().dismiss();
        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.Start_Record));
        click(meet, R.id.btn_end_meet);
        // confirm accepts the end dialog, and the screen started afterwards is followed before the
        // Meet tab is pictured.
        confirm();
        StartHost.followStarted();
        StartHost.writePicture(main, "/tmp/meet-tab-recording.png");

        // PLAY on the Meet tab's row and the play icon on the details screen must both start the
        // player on the same address.
        tap(main, R.id.tv_play);
        String recording = played();
        click(main, R.id.meet_list_item_root_layout);
        Activity details = StartHost.followStarted();
        StartHost.writePicture(details, "/tmp/meet-details-recording.png");
        tap(details, R.id.iv_play);
        assertEquals(recording, played());
        // The address must also answer an HTTP GET with status 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(recording).openConnection()).getResponseCode());
        // The callback is unset, then the address it received must equal the one the player
        // opened.
        MXUICustomizer.setOnRequestMeetRecordingUrlCallback(null);
        assertEquals(recording, handed[0]);
    }

    /** The address the device's video player was last asked to open. */
    private static String played() {
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        return player.getDataString();
    }

    /** With the setting's call-in numbers, Participants → my row → Dial in shows the number and my participant number. */
    @Test
    public void dialInShowsTheCallInNumberAndMyParticipantNumber() throws Exception {
        // Call-in numbers are read from a system property given as name=number. The finally block
        // clears it so the other tests see no call-in numbers.
        System.setProperty(MxSessionCoreImpl.CALLIN_NUMBERS, "United States=+1 555 0100");
        try {
            Activity now = fromMeetMenu(R.id.item_meet_now);
            click(now, R.id.btn_right_text);
            Activity meet = StartHost.followStarted();
            // The audio dialog offers Dial in beside Internet audio; the user picks neither yet.
            text(meet.getString(R.string.Dial_in));
            ShadowDialog.getLatestDialog().dismiss();
            click(meet, R.id.btn_more);
            choose(meet.getString(R.string.Participants));
            Activity participants = StartHost.followStarted();
            // A tap on my row (or a long press) opens its menu.
            tap(participants, "meet-token(Me)");
            choose(meet.getString(R.string.Dial_in));
            Activity dialIn = StartHost.followStarted();
            StartHost.writePicture(dialIn, "/tmp/meet-dial-in.png");
            // The participant number comes from the manager's roster for the user. The dial-in
            // screen must show the country, its number and that participant number.
            String number = String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum());
            assertTrue(texts(dialIn).toString(), texts(dialIn).containsAll(Arrays.asList("United States", "+1 555 0100", number)));
        } finally {
            System.clearProperty(MxSessionCoreImpl.CALLIN_NUMBERS);
        }
    }

    /** Share → Stop Sharing ends the whiteboard share for bob, who watches it, too; Share offers Share Pages again. */
    @Test
    public void stopSharingEndsTheShareForEveryone() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        ShadowDialog.getLatestDialog().dismiss();
        click(meet, R.id.btn_sharing);
        tap(meet, meet.getString(R.string.Share_Pages));
        tapEntry(ShadowDialog.getLatestDialog().findViewById(R.id.add_file_recyclerView), meet.getString(R.string.Whiteboard));
        // Flag set by the other member's file-presenting listener; it must be true once the share
        // stops.
        final boolean[] bobStopped = new boolean[1];
        // As the other member, join the running meet by its id and then join the file
        // presentation. onFailed fails the test, and idle lets the join finish inside the block.
        asMember("bob", "meet-token", () -> {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = LiveMeetManager.getInst().getMeetId();
            MxSessionManager.getInstance().joinSessionWithAccountForApp(app, null, null, config, null,
                    new com.belrazo.meetsdk.ApiCallback<MxSessionCoreImpl>() {
                        @Override
                        public void onCompleted(MxSessionCoreImpl session) {
                            // The listener passed to joinFilePresenting is the one that sets the
                            // flag.
                            session.joinFilePresenting(provider -> bobStopped[0] = true, null);
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            throw new AssertionError(error.getErrorMessage());
                        }
                    });
            idle();
        });
        click(meet, R.id.btn_sharing);
        tap(meet, meet.getString(R.string.Stop_Sharing));
        // After Stop Sharing, the manager reports no share and the other member's listener must
        // have fired. The Share menu must then offer Share Pages again.
        assertFalse(LiveMeetManager.getInst().isFileSharingStarted());
        assertTrue("bob's share view closes", bobStopped[0]);
        click(meet, R.id.btn_sharing);
        text(meet.getString(R.string.Share_Pages));
    }

    /** Participants → Invite lists the user's team; inviting it invites its members. */
    @Test
    public void aTeamInvitedToTheMeetInvitesItsMembers() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        // Resolves the other member's user id, then creates a team holding the signed-in user and
        // that member.
        String bob = StandInBinders.userByEmail("bob@example.test");
        StandInTeams.createTeam("Design crew", StandInServer.get().getUserId(), bob);
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        ShadowDialog.getLatestDialog().dismiss();
        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.Participants));
        Activity participants = StartHost.followStarted();
        tap(participants, R.id.btn_right_text);
        Activity invite = StartHost.followStarted();
        ListView invitees = invite.findViewById(R.id.lv_invitees);
        // The team row is located by its visible name and tapped by its list position.
        tapRow(invitees, invitees.getPositionForView(text("Design crew")));
        StartHost.writePicture(invite, "/tmp/meet-invite-team.png");
        tap(invite, R.id.btn_right_text);
        String binderId = LiveMeetManager.getInst().getBinderObject().getObjectId();
        // Inviting the team must add the member to the meet's binder, checked on the server by the
        // member's item id.
        assertTrue(StandInServer.get().exists(binderId, StandInBinders.memberItemId(bob)));
    }

    /** A group chat's call button → Meet Now → Start; bob joins the meet from his device. The meet. */
    private Activity meetNowFromAGroupChatJoinedByBob() throws Exception {
        // Kept in the field for the two group-chat tests.
        chat = ChatWalk.openGroupChat();
        tapPopupItem(chat, R.id.btn_call, R.id.item_meet_now);
        click(StartHost.followStarted(), R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        ShadowDialog.getLatestDialog().dismiss();
        // As the other member, join the running meet by its id with no callback; the meet screen
        // must then list that member.
        asMember("bob", "chat-token", () -> {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = LiveMeetManager.getInst().getMeetId();
            MxSessionManager.getInstance().joinSessionWithAccountForApp(app, null, null, config, null, null);
        });
        assertTrue(texts(meet).toString(), texts(meet).contains("bob"));
        return meet;
    }

    /** The meet started from a group chat shows in it live, with Join. */
    @Test
    public void aMeetStartedFromAGroupChatShowsThereWithJoin() throws Exception {
        meetNowFromAGroupChatJoinedByBob();
        StartHost.writePicture(chat, "/tmp/meetlive-live.png");
        // The chat's meet entry must list both members and show its action button.
        assertTrue(texts(chat).toString(), texts(chat).contains("bob@example.test, ann@example.test"));
        assertTrue(shows(chat, R.id.btn_action));
    }

    /** End → End: the chat's meet reads ended. */
    @Test
    public void anEndedMeetReadsEndedInTheGroupChat() throws Exception {
        Activity meet = meetNowFromAGroupChatJoinedByBob();
        click(meet, R.id.btn_end_meet);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // In this test the end dialog's positive button is clicked. Once no meet is in progress,
        // the chat's entry must show the ended text, formatted with an empty argument, and its
        // action button must be gone.
        idle();
        assertFalse(LiveMeetManager.isMeetInProgress());
        StartHost.writePicture(chat, "/tmp/meetlive-ended.png");
        assertTrue(texts(chat).toString(), texts(chat).toString().contains(chat.getString(R.string.Ended_x, "")));
        assertFalse(shows(chat, R.id.btn_action));
    }

    @Test
    public void joinByIdRefusesAnUnknownIdAndJoinsAnotherMembersMeet() throws Exception {
        Activity join = fromMeetMenu(R.id.item_join_meet);
        assertTrue(shows(join, R.id.et_meet_number));
        assertTrue(texts(join).contains(join.getString(R.string.Join)));

        ((EditText) join.findViewById(R.id.et_meet_number)).setText("123456789");
        click(join, R.id.btn_join);
        // The error shows as a started alert activity, whose message extra must be the join-failed
        // text for the unknown id.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(join.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                alert.getStringExtra("@alert_dialog_param_message@"));

        // Another member starts a meet; its ID joins this user to it.
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(bobStartsAMeet().getSessionId());
        // The other member's live session id joins the user to that meet, and the meet screen must
        // then list both users.
        click(join, R.id.btn_join);
        Activity meet = StartHost.followStarted();
        assertNotNull("the meet screen opens", meet);
        assertTrue(texts(meet).toString(), texts(meet).contains("meet-token (Me)") && texts(meet).contains("bob"));
    }

    /** Bob starts a meet now: his session. */
    private MxSessionCoreImpl bobStartsAMeet() {
        // One-element array carries the session out of the member block. onFailed fails the test,
        // and idle lets the start finish before the block ends.
        final MxSessionCoreImpl[] started = new MxSessionCoreImpl[1];
        asMember("bob", "meet-token", () -> {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(app, null, null, null, null,
                    new com.belrazo.meetsdk.ApiCallback<MxSessionCoreImpl>() {
                        @Override
                        public void onCompleted(MxSessionCoreImpl session) {
                            started[0] = session;
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            throw new AssertionError(error.getErrorMessage());
                        }
                    });
            idle();
        });
        return started[0];
    }

    /** Bob locks the meet he started; its ID, joined from the Meet tab, tells the user the meet is locked. */
    @Test
    public void joinByIdIntoALockedMeetSaysItIsLocked() throws Exception {
        Activity join = fromMeetMenu(R.id.item_join_meet);
        MxSessionCoreImpl bobs = bobStartsAMeet();
        // The member locks the meet acting as themselves. Joining by its id must then start an
        // alert carrying the locked text.
        asMember("bob", "meet-token", () -> bobs.lockMeet(null));
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(bobs.getSessionId());
        click(join, R.id.btn_join);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNotNull("the user is told", alert);
        assertEquals(join.getString(R.string.meet_is_locked), alert.getStringExtra("@alert_dialog_param_message@"));
    }

    /** Bob starts a meet now in a binder he shares with the user: the Meet tab lists it with Join, which joins it. */
    @Test
    public void aMeetAnotherMemberStartedNowIsJoinedFromTheMeetTab() throws Exception {
        Activity main = StartHost.boot("meet-token");
        // A binder shared with the other member. The meet started in it, with a topic and an
        // original binder id, is what the Meet tab must list.
        String team = sharedBinder("bob", "meet-token", "Team", false);
        asMember("bob", "meet-token", () -> {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.topic = "Standup";
            config.originalBinderId = team;
            MxSessionManager.getInstance().joinSessionWithAccountForApp(app, null, null, config, null, null);
        });
        // Starting that meet rings the user. The started ring screen is opened, declined and
        // closed before the Meet tab is checked.
        ActivityController<? extends Activity> ring = openStarted();
        ring.get().findViewById(R.id.btn_decline).performClick();
        close(ring);
        tap(main, main.getString(R.string.Meet));
        StartHost.writePicture(main, "/tmp/meet-tab-live.png");
        assertTrue(texts(main).toString(), texts(main).contains("Standup"));
        // The row's action button opens the join screen, and its Join button enters the meet.
        tap(main, R.id.btn_action);
        Activity join = StartHost.followStarted();
        click(join, R.id.btn_join);
        Activity meet = StartHost.followStarted();
        assertTrue(texts(meet).toString(), texts(meet).contains("meet-token (Me)") && texts(meet).contains("bob"));
    }

    /** Another member's personal room that nobody is in yet: its ID opens the waiting room. */
    @Test
    public void joinByIdIntoAnotherMembersEmptyPersonalRoomWaits() throws Exception {
        Activity join = fromMeetMenu(R.id.item_join_meet);
        // The room's session key is read inside the member block after idle, so the room has been
        // created; the callback's url is not used.
        final String[] meetKey = new String[1];
        asMember("bob", "meet-token", () -> {
            MyProfileInteractorImpl profile = MyProfileInteractorImpl.getInstance();
            profile.createPersonalRoom(new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String url) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    throw new AssertionError(message);
                }
            }, "Bob's room");
            idle();
            meetKey[0] = profile.getPersonalRoom().getSessionKey();
        });
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(meetKey[0]);
        click(join, R.id.btn_join);
        // Joining an empty room that belongs to another member opens the waiting room. It must
        // show its title, the waiting text and that the owner was notified.
        Activity waiting = StartHost.followStarted();
        StartHost.writePicture(waiting, "/tmp/meet-waiting-room.png");
        assertTrue(shows(waiting, R.id.waiting_layout));
        assertTrue(texts(waiting).toString(), texts(waiting).contains(waiting.getString(R.string.waiting_room))
                && texts(waiting).contains(waiting.getString(R.string.Waiting_to_join))
                && texts(waiting).contains(waiting.getString(R.string.x_has_been_notified, "bob")));

        // The bar's minimize button leaves a floating button, whose tap opens the waiting room again.
        tap(waiting, R.id.btn_right_image);
        assertTrue(waiting.isFinishing());
        // The device destroys the finished screen; the one-minute timeout then fires without it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(waiting);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(waiting);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(waiting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        View bar = null;
        // Robolectric's window manager shadow lists the views added directly to the window
        // manager. The floating bar is the one containing the minimize status view, and the last
        // match wins.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.waiting_room_minimize_status) != null) {
                bar = window;
            }
        }
        assertNotNull("the waiting button floats", bar);
        bar.performClick();
        idle();
        // A tap on the floating bar must start the waiting room again.
        assertTrue(shows(StartHost.followStarted(), R.id.waiting_layout));
    }

    @Test
    public void aPersonalRoomMeetIsLockedFromTheMoreMenu() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.switch_personal_meet_on);
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        // No lock indicator shows before locking. After Lock meet access the manager reports
        // locked and the indicator is laid out, and UnLock clears the manager's locked state.
        assertFalse(shows(meet, R.id.iv_lock_indication));

        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.Lock_meet_access));
        assertTrue(LiveMeetManager.getInst().isMeetLocked());
        assertTrue(shows(meet, R.id.iv_lock_indication));
        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.UnLock_meet_access));
        assertFalse(LiveMeetManager.getInst().isMeetLocked());
    }

    /** Bob knocks on the user's personal room: the prompt, recreated with the meet screen (a rotation), still admits him. */
    @Test
    public void aKnockPromptRecreatedByARotationStillAdmits() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.switch_personal_meet_on);
        click(now, R.id.btn_right_text);
        // A controller for the started meet screen, so the screen can be recreated and later
        // closed.
        ActivityController<? extends Activity> meet = openStarted();
        BinderObject room = LiveMeetManager.getInst().getBinderObject();
        final String[] bob = new String[1];
        asMember("bob", "meet-token", () -> {
            // The waiting record's id is built from the member's user id as the server reports it
            // inside the block.
            bob[0] = "w" + StandInServer.get().getUserId();
            new BinderInteractorImpl(room).createRoomUser("bob", null);
        });
        // Recreating the meet screen, as a rotation does, rebuilds the knock prompt. Its approve
        // button must still set the member's waiting status to approved on the server, and no
        // approve prompt may stay showing.
        meet.recreate();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_approve).performClick();
        idle();
        assertEquals(Constants.WaitingStatus.approved, StandInServer.get().record(room.getObjectId(), bob[0]).get("waiting_status"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no prompt stays", shown.isShowing() && shown.findViewById(R.id.btn_approve) != null);
        }
        close(meet);
    }

    /** On a device with no app for text messages, such as a tablet, SMS Meet Link leaves the meet running. */
    @Test
    public void smsMeetLinkOnADeviceWithoutAnSmsAppLeavesTheMeetRunning() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        // With activity checking on, starting an intent that no installed app resolves throws, as
        // happens on a device without an SMS app.
        shadowOf(app).checkActivities(true);

        click(meet, R.id.btn_more);
        choose(meet.getString(R.string.SMS_Meet_Link));
        // The meet must still be running, and its screen must not be finishing, after the SMS
        // entry.
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertFalse(meet.isFinishing());
    }
    /**
     * Minimized, a running meet goes on in its floating window (the screen, finishing, is paused as
     * a device pauses it), which shows the meet's number; a tap on it opens the meet again.
     */
    @Test
    public void aMinimizedMeetFloatsAndItsWindowOpensItAgain() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        // Overlay permission is granted so the floating window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        click(meet, R.id.btn_switch_to_floating);
        assertTrue(meet.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(meet);
        idle();

        View floating = null;
        // The floating window is the added view that contains the mask layout; the last match
        // wins.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.layout_mask) != null) {
                floating = window;
            }
        }
        assertNotNull("the floating window shows", floating);
        // The floating window must show the meet id formatted as a session number, and a tap on
        // its mask must start the meet screen again.
        assertTrue(StartHost.visibleTexts(floating).toString(), StartHost.visibleTexts(floating)
                .contains(BinderUtil.formatSessionNumber(LiveMeetManager.getInst().getMeetId())));
        floating.findViewById(R.id.layout_mask).performClick();
        idle();
        assertTrue(StartHost.followStarted() instanceof MeetActivity);
    }
}

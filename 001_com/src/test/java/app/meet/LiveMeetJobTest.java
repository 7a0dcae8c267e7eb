package app.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Meets from the Meet tab's menu, walked as a user does: meet now with its controls, join by ID,
 * and a personal room's lock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class LiveMeetJobTest {

    private Application app;

    @Before
    public void signOut() {
        app = RuntimeEnvironment.getApplication();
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
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** A meet left running would refuse the next test's meet. */
    @After
    public void endMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(true, null);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static List<String> texts(View root) {
        return StartHost.visibleTexts(root);
    }

    private static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Taps the item with this text in the list dialog on top. */
    private static void pick(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))
                    || texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The visible view under root that shows this text, or null. */
    private static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button that shows this text (an action sheet's). */
    private static void tap(Activity screen, String text) {
        View button = withText(screen.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(screen), button);
        button.performClick();
        idle();
    }

    /**
     * Starts what the app asked for, as a device would; a system screen (permissions, overlay
     * settings) has no component here and is left alone.
     */
    private Activity follow() {
        Activity last = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                try {
                    last = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().visible().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                idle();
            }
        }
        return last;
    }

    /** Boots, opens the Meet tab and its + menu entry. */
    private Activity fromMeetMenu(int item) throws Exception {
        Activity main = StartHost.boot("meet-token");
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        idle();
        click(main, R.id.btn_right_image);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        idle();
        return StartHost.followStarted();
    }

    private static boolean shows(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    @Test
    public void meetNowRunsAudioVideoShareChatRecordParticipantsAndEnd() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity now = fromMeetMenu(R.id.item_meet_now);
        assertTrue(shows(now, R.id.et_meet_number));
        assertTrue(texts(now).toString(), texts(now).contains("meet-token's Meet")
                && texts(now).contains(now.getString(R.string.Audio)) && texts(now).contains(now.getString(R.string.Video)));
        click(now, R.id.btn_right_text);
        Activity meet = follow();
        assertNotNull("the meet screen opens", meet);
        for (int id : new int[]{R.id.btn_voice, R.id.btn_speaker, R.id.btn_video, R.id.btn_sharing, R.id.btn_livechat,
                R.id.btn_end_meet, R.id.btn_more, R.id.tv_call_id}) {
            assertTrue(meet.getResources().getResourceEntryName(id), shows(meet, id));
        }
        assertTrue(texts(meet).toString(), texts(meet).contains("meet-token (Me)"));

        // Audio: joined through the voice option, then muted by the audio button.
        pick(meet.getString(R.string.Call_using_Internet_Audio));
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        click(meet, R.id.btn_voice);
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());

        // Video: the front camera starts the video panel.
        click(meet, R.id.btn_video);
        tap(meet, meet.getString(R.string.Front_Camera));
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());
        assertTrue(shows(meet, R.id.fl_video_container));

        // Share: Share Pages → Whiteboard puts the page on the share panel.
        click(meet, R.id.fl_video_container);
        click(meet, R.id.btn_sharing);
        tap(meet, meet.getString(R.string.Share_Pages));
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.add_file_recyclerView);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            entries.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder entry = entries.findViewHolderForAdapterPosition(i);
            if (entry != null && texts(entry.itemView).contains(meet.getString(R.string.Whiteboard))) {
                entry.itemView.performClick();
                idle();
                break;
            }
        }
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        assertTrue(shows(meet, R.id.fl_pager_holder));

        // Chat: two messages sent show in the chat window.
        click(meet, R.id.btn_livechat);
        for (String message : new String[]{"Hello everyone", "Second message"}) {
            ((EditText) meet.findViewById(R.id.et_comments)).setText(message);
            click(meet, R.id.btn_send);
        }
        View chat = meet.findViewById(R.id.livechat_container);
        assertTrue(texts(chat).toString(), texts(chat).contains("Hello everyone") && texts(chat).contains("Second message"));
        click(meet, R.id.livechat_holder);

        // Record from the more menu; its indicator shows.
        click(meet, R.id.btn_more);
        pick(meet.getString(R.string.Start_Record));
        assertTrue(shows(meet, R.id.iv_rec_indication));

        // Participants from the more menu list me as host.
        click(meet, R.id.btn_more);
        pick(meet.getString(R.string.Participants));
        Activity participants = StartHost.followStarted();
        assertTrue(texts(participants).toString(), texts(participants).contains("meet-token(Me)"));
        click(participants, R.id.btn_left_text);

        // End.
        click(meet, R.id.btn_end_meet);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    @Test
    public void joinByIdRefusesAnUnknownIdAndJoinsAnotherMembersMeet() throws Exception {
        Activity join = fromMeetMenu(R.id.item_join_meet);
        assertTrue(shows(join, R.id.et_meet_number));
        assertTrue(texts(join).contains(join.getString(R.string.Join)));

        ((EditText) join.findViewById(R.id.et_meet_number)).setText("123456789");
        click(join, R.id.btn_join);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(join.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                alert.getStringExtra("@alert_dialog_param_message@"));

        // Another member starts a meet; its ID joins this user to it.
        StandInServer.get().signIn("bob", null);
        final String[] meetId = new String[1];
        MxSessionManager.getInstance().joinSessionWithAccountForApp(app, null, null, null, null,
                new com.belrazo.meetsdk.ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        meetId[0] = session.getSessionId();
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        throw new AssertionError(error.getErrorMessage());
                    }
                });
        idle();
        StandInServer.get().signIn("meet-token", null);
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(meetId[0]);
        click(join, R.id.btn_join);
        Activity meet = follow();
        assertNotNull("the meet screen opens", meet);
        assertTrue(texts(meet).toString(), texts(meet).contains("meet-token (Me)") && texts(meet).contains("bob"));
    }

    @Test
    public void aPersonalRoomMeetIsLockedFromTheMoreMenu() throws Exception {
        Activity now = fromMeetMenu(R.id.item_meet_now);
        click(now, R.id.switch_personal_meet_on);
        click(now, R.id.btn_right_text);
        Activity meet = follow();
        assertFalse(shows(meet, R.id.iv_lock_indication));

        click(meet, R.id.btn_more);
        pick(meet.getString(R.string.Lock_meet_access));
        assertTrue(LiveMeetManager.getInst().isMeetLocked());
        assertTrue(shows(meet, R.id.iv_lock_indication));
        click(meet, R.id.btn_more);
        pick(meet.getString(R.string.UnLock_meet_access));
        assertFalse(LiveMeetManager.getInst().isMeetLocked());
    }
}

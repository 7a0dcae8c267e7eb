/*
 * Shows the SDK's meet fragment in HostActivity and drives the meet controls there. embeddedMeet
 * boots through StartHost, grants RECORD_AUDIO, starts a meet through the delegate's MeetRepo and
 * adds the controller's meet fragment to the host's container. Every test calls it first and keeps
 * the session and controller in fields. The tests check that the roster and controls draw and that
 * a recording URL reaches the session's listener. They also check that a failing second-factor
 * check keeps the file selector closed and that turning annotation off ends annotation on the next
 * shared page.
 */
package com.belrazo.sdk.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveSharingActionPanel;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import todo.UserSteps;

/**
 * A host app of the public SDK starts a meet and shows the SDK's meet fragment in its own
 * activity: the roster and every meet control draw there, and a recording's address reaches the
 * session's listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class EmbeddedMeetFragmentTest {

    /** The host app's own screen: one container for the SDK's fragment. */
    public static class HostActivity extends AppCompatActivity {
        /**
         * Sets an AppCompat theme before super.onCreate and gives the FrameLayout a generated id,
         * which fragment transactions need as their container. The chat and to-do tests also use
         * this activity as their host.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
        }
    }

    // Set by embeddedMeet; tests use them to add listeners and change the config while the
    // fragment is showing.
    private MeetSession session;
    private MeetSessionController controller;

    /** Boots, starts a meet through the SDK and shows its meet fragment in the host's activity. */
    private HostActivity embeddedMeet() throws Exception {
        StartHost.boot("host-token");
        UserSteps.grant(Manifest.permission.RECORD_AUDIO);
        // A one-element array carries the session out of the anonymous callback.
        final MeetSession[] started = new MeetSession[1];
        ChatClient.getClientDelegate().createMeetRepo().startMeetWithTopic("Embedded meet", new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession session) {
                started[0] = session;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the meet starts", started[0]);
        session = started[0];

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        controller = ChatClient.getClientDelegate().createMeetSessionController(session);
        Fragment meetFragment = controller.createMeetFragment();
        // The content view's first child is the FrameLayout that HostActivity set; its generated
        // id receives the fragment.
        View container = ((FrameLayout) host.findViewById(android.R.id.content)).getChildAt(0);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), meetFragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theSdkMeetFragmentDrawsItsRosterAndControlsInAHostActivity() throws Exception {
        HostActivity host = embeddedMeet();
        List<String> texts = StartHost.visibleTexts(host.getWindow().getDecorView());
        // The roster must show the booted user's row with the text host-token (Me); all visible
        // texts go into the failure message.
        assertTrue(texts.toString(), texts.contains("host-token (Me)"));
        int[] controls = {R.id.btn_voice, R.id.btn_speaker, R.id.btn_video, R.id.btn_sharing, R.id.btn_livechat,
                R.id.btn_end_meet, R.id.btn_more};
        // Each control must be shown and laid out with positive width and height; its resource
        // entry name labels a failure.
        for (int id : controls) {
            View control = host.findViewById(id);
            assertTrue(host.getResources().getResourceEntryName(id), control.isShown()
                    && control.getWidth() > 0 && control.getHeight() > 0);
        }

        // More → Start Record: the host's session hears where the recording will be served.
        final String[] recording = new String[1];
        session.setOnRecordingUrlReadyEventListener(url -> recording[0] = url);
        UserSteps.click(host, R.id.btn_more);
        UserSteps.choose(host.getString(R.string.Start_Record));
        StartHost.writePicture(host, "/tmp/embedded-meet-recording.png");
        // String.valueOf turns a missing URL into the text null, so an unheard callback fails the
        // startsWith check instead of throwing.
        assertTrue(String.valueOf(recording[0]), String.valueOf(recording[0]).startsWith("http"));
    }

    /** A meet left running would refuse the next test's meet. */
    @After
    public void endMeet() {
        // Acts only when a meet is in progress, then idles so the end completes before the next
        // test starts a meet.
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(true, null);
            UserSteps.idle();
        }
    }

    /** The file selector on screen, if any. */
    private static View fileSelector() {
        // The latest dialog counts only while it is showing; its file list view stands for the
        // selector.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.add_file_recyclerView) : null;
    }

    /** The host's second factor fails: Share → Share Pages opens no file selector. */
    @Test
    public void sharePagesOpensNoFileSelectorWhenTheSecondFactorFails() throws Exception {
        HostActivity host = embeddedMeet();
        final int[] asked = new int[1];
        // Counts each check and answers false, so exactly one check must happen and the share must
        // stop there.
        controller.set2FAActionListener((view, result) -> {
            asked[0]++;
            result.onCompleted(false);
        });
        UserSteps.click(host, R.id.btn_sharing);
        UserSteps.tap(host, host.getString(R.string.Share_Pages));
        assertEquals(1, asked[0]);
        assertNull(fileSelector());
    }

    /** Sharing a whiteboard, the host's second factor then fails: Share → Add File opens no file selector. */
    @Test
    public void addFileOpensNoFileSelectorWhenTheSecondFactorFails() throws Exception {
        HostActivity host = embeddedMeet();
        // A mutable flag: the check passes while the whiteboard is shared, then is set to fail for
        // the next Add File.
        final boolean[] passes = {true};
        controller.set2FAActionListener((view, result) -> result.onCompleted(passes[0]));
        UserSteps.click(host, R.id.btn_sharing);
        UserSteps.tap(host, host.getString(R.string.Share_Pages));
        UserSteps.tapEntry((RecyclerView) fileSelector(), host.getString(R.string.Whiteboard));
        // File sharing must have started before the second factor is made to fail.
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        passes[0] = false;
        UserSteps.click(host, R.id.btn_sharing);
        UserSteps.tap(host, host.getString(R.string.Add_File));
        assertNull(fileSelector());
    }

    /** The host turns annotation off while the user annotates a whiteboard: the next page shared ends the annotation. */
    @Test
    public void annotationTurnedOffEndsTheAnnotationOnTheNextPage() throws Exception {
        HostActivity host = embeddedMeet();
        UserSteps.click(host, R.id.btn_sharing);
        UserSteps.tap(host, host.getString(R.string.Share_Pages));
        UserSteps.tapEntry((RecyclerView) fileSelector(), host.getString(R.string.Whiteboard));
        UserSteps.tap(host, R.id.page_annotation);
        LiveSharingActionPanel panel = UserSteps.find(host.getWindow().getDecorView(), LiveSharingActionPanel.class, v -> true);
        assertTrue(panel.isAnnotationActive());
        MeetSessionConfig config = new MeetSessionConfig();
        config.setAnnotationEnabled(false);
        // The config disabling annotation is applied while annotation is active on the shared
        // whiteboard.
        controller.setMeetSessionConfig(config);
        UserSteps.click(host, R.id.btn_sharing);
        UserSteps.tap(host, host.getString(R.string.Add_File));
        UserSteps.tapEntry((RecyclerView) fileSelector(), host.getString(R.string.Whiteboard));
        // After the next whiteboard is shared, the annotation button is gone and the panel reports
        // annotation inactive.
        assertEquals(View.GONE, host.findViewById(R.id.page_annotation).getVisibility());
        assertFalse(panel.isAnnotationActive());
    }
}

/*
 * Exercises HomePresenterImpl after a UserSteps sign-in. Starting a private chat twice must open
 * the same binder, and loading that binder by id must open it again. An unknown id must open
 * nothing and report an error. RecordingView keeps the last opened binder and the last error, and
 * the first test clears opened between calls so a stale value cannot satisfy a later check.
 */
package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

import todo.UserSteps;

/**
 * The main screen's jobs through the core: a private chat is started once and then reused; a
 * binder is found by id.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterImplTest {

    private final RecordingView view = new RecordingView();
    private HomePresenterImpl presenter;

    /**
     * Runs before each test, so every test starts with a freshly signed-in presenter already
     * attached to the recording view.
     */
    @Before
    public void signIn() {
        UserSteps.signIn("home-token");
        presenter = new HomePresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(view);
    }

    @Test
    public void aPrivateChatIsCreatedThenReusedAndFoundById() {
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("nobody-known"));
        Intent request = new Intent();
        // The same request intent is reused for both calls, so any difference between them comes
        // from the presenter, not the input.
        request.putExtra(InviteesVO.KEY, invitees);

        presenter.startPrivateChat(request);
        idle();
        UserBinder first = view.opened;
        // view.error is the failure message, so if no binder opens, the assertion shows whatever
        // error the presenter reported.
        assertNotNull(view.error, first);

        // Cleared so the next assertion sees only what the second call opened.
        view.opened = null;
        presenter.startPrivateChat(request);
        idle();
        // The same binder id both times shows that the second call reuses the existing chat
        // instead of creating another.
        assertEquals(first.getBinderId(), view.opened.getBinderId());

        view.opened = null;
        presenter.loadUserBinder(first.getBinderId(), new Bundle());
        idle();
        assertEquals(first.getBinderId(), view.opened.getBinderId());
    }

    @Test
    public void anUnknownBinderIdShowsAnError() {
        // Passes null extras here, unlike the empty Bundle used in the first test.
        presenter.loadUserBinder("no-such-binder", null);
        idle();
        assertNull(view.opened);
        assertNotNull(view.error);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static class RecordingView implements HomeView {
        UserBinder opened;
        String error;

        @Override
        public void openBinder(UserBinder binder, Bundle args) {
            opened = binder;
        }

        @Override
        public void showLogoutConfirm() {
        }

        @Override
        public void onLoggedOut(Intent data) {
        }

        @Override
        public void onMeetStarted() {
        }

        @Override
        public void onServerVersion(String version, boolean isCustomerDomain) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
            // Stores an empty string for a null message, so assertNotNull still sees that an error
            // was shown.
            this.error = error == null ? "" : error;
        }
    }
}

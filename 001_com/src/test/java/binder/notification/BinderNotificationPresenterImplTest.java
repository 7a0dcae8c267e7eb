/*
 * setUp empties the StandInServer, signs alice in and creates a binder through
 * UserBindersInteractorImpl, draining the main looper until its callback has set the field. The
 * test then calls initialize with the binder before onViewCreate, and the view is told the
 * binder's level. updateNotificationLevel is checked against the binder itself after each drain.
 * After cleanup, a further change must leave the level as it was.
 */
package binder.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a plain application: the presenter needs none of the app's start
@Config(application = Application.class)
public class BinderNotificationPresenterImplTest {

    private static class RecordingView implements BinderNotificationView {
        /**
         * -1 until setNotificationLevel is called; notify is a Boolean, so assertFalse on a
         * never-set null throws NullPointerException instead of passing.
         */
        int level = -1;
        Boolean notify;

        @Override
        public void setNotificationLevel(int level, boolean notify) {
            this.level = level;
            this.notify = notify;
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
        }
    }

    private UserBinder binder;

    @Before
    public void setUp() {
        StandInServer.get().reset();
        StandInServer.get().signIn("alice", "org1");
        // A raw Callback, so the result arrives as Object and is cast to UserBinder.
        new UserBindersInteractorImpl().createBinder("Project", new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                binder = (UserBinder) result;
            }

            @Override
            public void onError(int errorCode, String message) {
                // Throwing turns a failed create into a failure of the test itself.
                throw new AssertionError(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The callback runs during the drain above; a null here means it never completed.
        assertNotNull(binder);
    }

    @Test
    public void showsTheChatsLevelAndKeepsTheOneChosen() {
        BinderNotificationPresenterImpl presenter = new BinderNotificationPresenterImpl();
        presenter.initialize(binder);
        RecordingView view = new RecordingView();
        presenter.onViewCreate(view);
        // The view is given the binder's own current level, whatever value createBinder left.
        assertEquals(binder.getNotificationLevel(), view.level);
        assertFalse(view.notify);

        presenter.updateNotificationLevel(20);
        shadowOf(Looper.getMainLooper()).idle();
        // The change is visible on the same UserBinder object passed to initialize.
        assertEquals(20, binder.getNotificationLevel());

        // after cleanup a change is dropped
        presenter.cleanup();
        presenter.updateNotificationLevel(10);
        shadowOf(Looper.getMainLooper()).idle();
        // 10 is not applied; the level stays at the 20 set before cleanup.
        assertEquals(20, binder.getNotificationLevel());
    }
}

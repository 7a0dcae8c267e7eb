package app.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.ScheduleMeetView;
import com.belrazo.binder.ui.vo.MeetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.binder.share.ContactItem;

/**
 * Scheduling a meet from the schedule screen creates it, so that it shows in the user's meets
 * (the calendar), and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetPresenterImplTest {

    private static class RecordingView implements ScheduleMeetView {
        final List<String> calls = new ArrayList<>();
        MeetInfo shown;

        @Override public void onClose() { calls.add("close"); }
        @Override public void updateUI(MeetInfo meetInfo, String message) { shown = meetInfo; }
        @Override public void notifyAttendeeItemsAdded(List<ContactItem> attendeeItems) { }
        @Override public void notifyAttendeeItemsDeleted(List<ContactItem> attendeeItems) { }
        @Override public void addToCalendar(UserBinder account) { calls.add("addToCalendar"); }
        @Override public void onScheduleSuccess() { calls.add("success"); }
        @Override public void onScheduleFailed(int errorCode, String message) { calls.add("failed " + message); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { calls.add("error"); }
    }

    @Test
    public void scheduledMeetIsCreatedAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.getInstance().setApplication(app);
        StandInServer.get().signIn("planner@example.com", null);

        ScheduleMeetPresenterImpl presenter = new ScheduleMeetPresenterImpl();
        RecordingView view = new RecordingView();
        presenter.initialize(0L);
        presenter.onViewCreate(view);
        assertNotNull("the screen starts with default times", view.shown);

        MeetInfo meetInfo = view.shown;
        meetInfo.setTopic("Quarterly review");
        presenter.schedule(meetInfo, new ArrayList(), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success", view.calls.get(0));
        assertEquals("close", view.calls.get(1));

        final List<String> topics = new ArrayList<>();
        new UserMeetsInteractorImpl().subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meets) {
                for (UserBinder meet : meets) {
                    topics.add(meet.getName());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topics.toString(), topics.contains("Quarterly review"));
        presenter.cleanup();
    }
}

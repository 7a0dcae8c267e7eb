package app.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.click;
import static todo.UserSteps.confirm;
import static todo.UserSteps.grant;
import static todo.UserSteps.idle;
import static todo.UserSteps.newConversation;
import static todo.UserSteps.pressOk;
import static todo.UserSteps.returnTo;
import static todo.UserSteps.tap;
import static todo.UserSteps.tapPopupItem;
import static todo.UserSteps.texts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.chat.ChatWalk;
import todo.UserSteps;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The Meet tab from the start: its days, then a weekly meet scheduled from its menu (its topic
 * the user's by default), shown in its list and details, renamed (keeping its rule) and deleted;
 * and a meet scheduled from a group chat, whose move, rename and deletion the chat shows as rows;
 * two meets scheduled there, which the tab lists, each on its day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class MeetCalendarJobTest {

    private static List<UserBinder> meets() {
        final List<UserBinder> meets = new ArrayList<>();
        new UserMeetsInteractorImpl().subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                meets.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        idle();
        return meets;
    }

    @Test
    public void aWeeklyMeetIsScheduledShownRenamedWithItsRuleAndDeleted() throws Exception {
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity main = StartHost.boot("ann.lee");
        tap(main, main.getString(R.string.Meet));
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.No_Meets)));

        // + → Schedule Meet; the default topic carries the user's name.
        tapPopupItem(main, R.id.btn_right_image, R.id.item_schedule_meet);
        Activity schedule = StartHost.followStarted();
        StartHost.writePicture(schedule, "/tmp/meet-schedule.png");
        assertEquals("ann's Meet", ((TextView) schedule.findViewById(R.id.et_meet_title)).getText().toString());

        // Repeat → Weekly → Confirm, handed back to the schedule screen.
        click(schedule, R.id.layout_repeat);
        Activity repeat = StartHost.followStarted();
        click(repeat, R.id.title_container);
        ListView frequencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        frequencies.performItemClick(null, 2, 2);
        idle();
        click(repeat, R.id.btn_right_text);
        returnTo(schedule, repeat);
        String weekly = texts(schedule).get(texts(schedule).indexOf(schedule.getString(R.string.Repeat)) + 1);
        assertTrue(weekly, weekly.startsWith("Repeats weekly on "));

        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText("Weekly sync");
        click(schedule, R.id.btn_right_text);
        assertTrue(schedule.isFinishing());
        assertTrue(texts(main).toString(), texts(main).contains("Weekly sync"));

        // The row opens the details, whose Edit renames the meet.
        click(main, R.id.meet_list_item_root_layout);
        Activity details = StartHost.followStarted();
        click(details, R.id.btn_edit_meet);
        Activity edit = StartHost.followStarted();
        assertTrue(texts(edit).toString(), texts(edit).contains(weekly));
        ((EditText) edit.findViewById(R.id.et_meet_title)).setText("Weekly sync renamed");
        click(edit, R.id.btn_right_text);
        confirm();
        assertTrue(edit.isFinishing());
        assertTrue(texts(main).toString(), texts(main).contains("Weekly sync renamed"));
        List<UserBinder> meets = meets();
        assertEquals(1, meets.size());
        assertTrue(meets.get(0).getRRule(), meets.get(0).getRRule().startsWith("FREQ=WEEKLY"));
        assertTrue(meets.get(0).isRecurringMeet());

        // Opened again, the edit screen still shows the rule, and its Delete removes the meet.
        click(details, R.id.btn_edit_meet);
        Activity edit2 = StartHost.followStarted();
        assertTrue(texts(edit2).toString(), texts(edit2).contains(weekly));
        click(edit2, R.id.tv_delete);
        confirm();
        assertTrue(meets().isEmpty());
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.No_Meets)));
    }

    /**
     * A meet scheduled from the tab: its details name its host beside the attendees' avatars, and
     * show the share button by its link, which shares the link.
     */
    @Test
    public void aScheduledMeetsDetailsNameItsHostAndShareItsLink() throws Exception {
        Activity main = scheduledFromTheMeetTab("ann.lee");
        click(main, R.id.meet_list_item_root_layout);
        Activity details = StartHost.followStarted();
        StartHost.writePicture(details, "/tmp/meet-details-share.png");
        assertTrue(texts(details).toString(), texts(details).contains("by ann lee"));
        assertTrue(((ViewGroup) details.findViewById(R.id.layout_flow_avatar)).getChildCount() > 0);
        ImageView share = details.findViewById(R.id.iv_share_link);
        assertNotNull("the share button shows", share.getDrawable());
        click(details, R.id.iv_share_link);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(meets().get(0).getMeetUrl(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Signed in with the token, the Meet tab's + → Schedule Meet → Done: the main screen, the meet listed. */
    static Activity scheduledFromTheMeetTab(String token) throws Exception {
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity main = StartHost.boot(token);
        tap(main, main.getString(R.string.Meet));
        tapPopupItem(main, R.id.btn_right_image, R.id.item_schedule_meet);
        click(StartHost.followStarted(), R.id.btn_right_text);
        return main;
    }

    /** A group chat's meet "Plan the trip", scheduled from the chat's call button; its details, opened from its row. */
    private static Activity meetDetailsFrom(Activity chat) throws Exception {
        scheduleFrom(chat, "Plan the trip", 0);
        tap(chat, "Plan the trip");
        return StartHost.followStarted();
    }

    /** The chat's call button → Schedule Meet: the topic typed, its start moved the days on, Done. */
    private static void scheduleFrom(Activity chat, String topic, int days) throws Exception {
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        tapPopupItem(chat, R.id.btn_call, R.id.item_schedule_meet);
        Activity schedule = StartHost.followStarted();
        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText(topic);
        if (days > 0) {
            startDaysOn(schedule, days);
        }
        tap(schedule, R.id.btn_right_text);
    }

    /** Start → the date picker's day the days on → OK, then the time picker's OK. */
    private static void startDaysOn(Activity screen, int days) {
        click(screen, R.id.layout_start_time);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog")).onDayOfMonthSelected(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pressOk(screen, "Datepickerdialog");
        pressOk(screen, "Timepickerdialog");
    }

    /** "Alpha" tomorrow, then "Beta" in four days, from a group chat: the Meet tab, opened after, lists both, each on its day. */
    @Test
    public void twoMeetsScheduledFromAGroupChatAreListedInTheMeetTabEachOnItsDay() throws Exception {
        Activity main = ChatWalk.boot();
        Activity chat = newConversation(main, "ann@example.test", "bob@example.test");
        scheduleFrom(chat, "Alpha", 1);
        scheduleFrom(chat, "Beta", 4);
        chat.onBackPressed();
        idle();
        tap(main, main.getString(R.string.Meet));
        StartHost.writePicture(main, "/tmp/meetorder-tab.png");
        List<String> shown = texts(main);
        shown.retainAll(Arrays.asList("Alpha", "Beta"));
        assertEquals(Arrays.asList("Alpha", "Beta"), shown);
        // The day strip dots today, tomorrow and the day four days on, and no other day.
        List<String> days = new ArrayList<>();
        for (int on : new int[]{0, 1, 4}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, on);
            days.add(String.format("%td", day));
        }
        List<String> dotted = new ArrayList<>();
        ViewGroup strip = main.findViewById(R.id.list_calendar);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.iv_event_indicator).getVisibility() == View.VISIBLE) {
                dotted.add(((TextView) strip.getChildAt(i).findViewById(R.id.tv_day_number)).getText().toString());
            }
        }
        assertEquals(days, dotted);
    }

    /**
     * Its edit screen moves it two days on (its first start, the next hour, may already be
     * tomorrow) and renames it: the chat shows it rescheduled and renamed.
     */
    @Test
    public void aGroupChatsMeetMovedTwoDaysOnAndRenamedShowsBothInTheChat() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        Activity details = meetDetailsFrom(chat);
        click(details, R.id.btn_edit_meet);
        Activity edit = StartHost.followStarted();
        ((EditText) edit.findViewById(R.id.et_meet_title)).setText("Plan the journey");
        startDaysOn(edit, 2);
        click(edit, R.id.btn_right_text);
        assertTrue(edit.isFinishing());
        details.onBackPressed();
        idle();
        StartHost.writePicture(chat, "/tmp/meetsched-moved.png");
        List<String> shown = StartHost.visibleTexts(ChatWalk.chatList(chat));
        assertTrue(shown.toString(), shown.contains("Rescheduled [ICONTAG] Plan the journey")
                && shown.contains("Renamed [ICONTAG] Plan the journey"));
    }

    /** Its details' Edit → Delete (the owner's details hide their own Delete): the chat shows it removed. */
    @Test
    public void aGroupChatsMeetDeletedFromItsEditShowsRemovedInTheChat() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        tap(meetDetailsFrom(chat), R.id.btn_edit_meet);
        tap(StartHost.followStarted(), R.id.tv_delete);
        confirm();
        StartHost.writePicture(chat, "/tmp/meetsched-removed.png");
        assertTrue(StartHost.visibleTexts(ChatWalk.chatList(chat)).contains("Removed [ICONTAG] Plan the trip"));
    }

    /** The device's calendar app: one calendar, keeping the events and reminders written to it. */
    public static class DeviceCalendar extends UserSteps.DeviceProvider {
        static final List<ContentValues> written = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{CalendarContract.Calendars._ID, CalendarContract.Events.EVENT_LOCATION});
            if (uri.getPath().startsWith("/calendars")) {
                rows.addRow(new Object[]{1L, null});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            written.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(written.size()));
        }
    }

    /** Done on the schedule screen, the calendar allowed, puts the meet into the device's calendar with its alert. */
    @Test
    public void aMeetScheduledWithAddToCalendarGoesIntoTheDevicesCalendarWithItsReminder() throws Exception {
        Activity main = StartHost.boot("ann.lee");
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        DeviceCalendar.written.clear();
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        tap(main, main.getString(R.string.Meet));
        tapPopupItem(main, R.id.btn_right_image, R.id.item_schedule_meet);
        Activity schedule = StartHost.followStarted();
        click(schedule, R.id.btn_right_text);
        idle();

        assertTrue(schedule.isFinishing());
        assertEquals(2, DeviceCalendar.written.size());
        assertEquals("ann's Meet", DeviceCalendar.written.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(Integer.valueOf(10), DeviceCalendar.written.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));
    }
}

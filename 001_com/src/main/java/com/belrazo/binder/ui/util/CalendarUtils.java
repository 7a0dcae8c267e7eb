/*
 * Keeps device calendar events in step with the caller's own identifiers by storing each
 * identifier in the event's location field and finding events by that field. updateEvent looks up
 * the last event whose location matches, deletes it when found, then inserts a fresh event with a
 * ten-minute alert reminder. deleteEventByLocation runs the same lookup and deletes by the
 * resulting id. addEvent writes into the last row of the calendars table, falling back to
 * defaultCalendarId when that table has no rows. getGoogleCalendarID is a separate lookup that no
 * other method here calls.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.belrazo.util.Log;

import java.util.TimeZone;

/**
 * this class provide methods of calendar operations: add, update and delete events.
 */
public class CalendarUtils {

    private static final String TAG = "CalendarUtils";
    /**
     * Static and mutable, but the code here only reads it, in addEvent.
     */
    private static long defaultCalendarId = 1; // used when the calendar query returns no rows

    /**
     * Column order matters: getGoogleCalendarID reads column 0, which is Calendars._ID.
     */
    public static final String[] EVENT_PROJECTION = new String[]{
        Calendars._ID,
        Calendars.ACCOUNT_NAME,
        Calendars.CALENDAR_DISPLAY_NAME
    };

    /**
     * Returns the _ID of the first calendar whose account_type is com.google, or 0 when the query
     * returns null or no rows.
     */
    public static long getGoogleCalendarID(Context context) {
        long calId = 0L;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Calendars.CONTENT_URI, EVENT_PROJECTION, "(account_type = ?)",
            new String[]{"com.google"}, null);

        if (cursor == null) {
            return calId;
        }
        // No sort order is passed, so with several Google calendars the provider's default order
        // decides which one is returned.
        if (cursor.moveToNext()) {
            calId = cursor.getLong(0);
        }
        cursor.close();
        return calId;
    }

    /**
     * Replaces rather than edits: calendarEventId is stored as the new event's location, so the
     * next call with the same id finds and deletes this event before inserting again. The boolean
     * from addEvent is discarded.
     */
    public static void updateEvent(Context ctx, long startTime, long endTime, String title, String description, String calendarEventId,
                                   String rrule) {
        long eventId = getEventIDByLocation(ctx, calendarEventId);
        // -1 is the not-found value of getEventIDByLocation; with no match the method behaves as a
        // plain add.
        if (eventId != -1l) {
            deleteEvent(ctx, eventId);
        }

        addEvent(ctx, startTime, endTime, title, description, calendarEventId, rrule);
    }

    /**
     * Returns the _ID of the last matching row in cursor order, or -1 when the query returns null,
     * matches nothing or has no _ID column.
     */
    public static long getEventIDByLocation(final Context ctx, final String location) {
        Cursor cursor = ctx.getContentResolver().query(
            Events.CONTENT_URI,
            null,
            Events.EVENT_LOCATION + " = ?",
            new String[]{location},
            null);

        if (cursor == null) {
            Log.e(TAG, "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
            return -1l;
        }

        if (cursor.getCount() > 0) {
            // With duplicates the last row wins: if rows with _ID 7 and 9 both have location "X",
            // 9 is returned and only that event is replaced or deleted.
            cursor.moveToLast();
            int location_index = cursor.getColumnIndex(Events.EVENT_LOCATION);
            String findId = cursor.getString(location_index);
            if (location.equals(findId)) {
                int id_index = cursor.getColumnIndex(Events._ID);
                if (id_index != -1) {
                    long result = cursor.getLong(id_index);
                    cursor.close();
                    return result;
                }
            }
        }
        cursor.close();
        return -1l;
    }

    private static boolean addEvent(final Context ctx, final long startTime, final long endTime, final String title, final String description,
                                     final String location, final String rrule) {
        long calendarId = defaultCalendarId;
        Cursor cursor = ctx.getContentResolver().query(
            Uri.parse("content://com.android.calendar/calendars"),
            null, null, null, null);

        if (cursor == null) {
            Log.e(TAG, "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
            return false;
        }

        // The target is the last calendar row of any account type, not the Google calendar found
        // by getGoogleCalendarID.
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            int idIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID);
            calendarId = cursor.getLong(idIndex);
        }
        cursor.close();
        final TimeZone tz = TimeZone.getDefault();
        final ContentValues cv = new ContentValues();
        cv.put(Events.DTSTART, startTime);
        cv.put(Events.DTEND, endTime);
        cv.put(Events.TITLE, title);
        cv.put(Events.DESCRIPTION, description);
        cv.put(Events.CALENDAR_ID, calendarId);
        cv.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        cv.put(Events.EVENT_LOCATION, location);
        cv.put(Events.HAS_ALARM, 1);
        cv.put(Events.EVENT_TIMEZONE, tz.getID());
        cv.put(Events.RRULE, rrule);

        final Uri newEvent = ctx.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv);
        if (newEvent != null) {
            try {
                // The inserted row's URI ends in the new event id, so a URI ending in /42 gives
                // 42, which ties the reminder row to that event.
                long id = Long.parseLong(newEvent.getLastPathSegment());
                final ContentValues values = new ContentValues();
                values.put(Reminders.EVENT_ID, id);
                // The reminder fires 10 minutes before DTSTART as an alert; HAS_ALARM set to 1
                // above marks the event as having reminders.
                values.put(Reminders.MINUTES, 10);
                values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                ctx.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
            } catch (SQLiteException e) {
                Log.e(TAG, "addEvent()", e);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the events/<id> URI and deletes that row; any Throwable is logged and swallowed, so
     * callers cannot tell whether a row was removed.
     */
    private static void deleteEvent(final Context context, final long eventID) {
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
        try {
            int rows = context.getContentResolver().delete(deleteUri, null, null);
            Log.d(TAG, "Rows deleted: " + rows);
        } catch (Throwable e) {
            Log.e(TAG, "deleteEvent()", e);
        }
    }

    /**
     * Deletes the last event whose location equals the given value, as found by
     * getEventIDByLocation.
     */
    public static void deleteEventByLocation(Context ctx, String location) {
        long eventId = getEventIDByLocation(ctx, location);
        deleteEvent(ctx, eventId);
    }
}

/*
 * Completes the start-time pick. It sets hour and minute in the shared calendar and shows and
 * stores the new start, then moves the end to exactly one hour later.
 */
package com.belrazo.binder.ui.calendar;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final StartDateSetListener dateListener;

    StartTimeSetListener(StartDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);

        dateListener.fragment.setStartTimeText(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setStartTime(dateListener.calendar.getTime());
        }

        // follow to adjust end time: startTime + 1hour
        dateListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
        // The calendar was advanced in place and now holds the end time, which replaces any end
        // chosen earlier. For example, a start of 14:05 gives an end of 15:05, and a start of
        // 23:30 gives an end of 00:30 the next day.
        dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}

/*
 * Completes the end-time pick. It writes the hour and minute into the calendar shared with
 * EndDateSetListener, shows the formatted time on the fragment, and stores it as the meeting end
 * when meeting info exists.
 */
package com.belrazo.binder.ui.calendar;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final EndDateSetListener dateListener;

    EndTimeSetListener(EndDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The picker's second value is ignored, so the calendar keeps whatever seconds it already
        // held.
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);

        dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.mMeetInfo != null) {
            dateListener.fragment.mMeetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}

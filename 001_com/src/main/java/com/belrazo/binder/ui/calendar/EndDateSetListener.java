/*
 * Handles the date picked for a meeting's end. It writes that date into the shared Calendar, then
 * opens a time picker. The picker's EndTimeSetListener reads this listener's calendar and fragment
 * fields to finish the end time. The earliest time the picker allows depends on whether the chosen
 * day is the meeting's start day.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.util.DateFormatUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final Calendar calendar;
    final ScheduleMeetFragment fragment;

    EndDateSetListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here, so the calendar keeps its previous hour and
        // minute, and these become the time picker's initial values.
        calendar.set(year, monthOfYear, dayOfMonth);

        TimePickerDialog dpd = TimePickerDialog.newInstance(
                new EndTimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );

        dpd.enableSeconds(false);
        dpd.setTimeInterval(1, 5);
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeInMillis(fragment.mMeetInfo.getStartTime().getTime());
        // On the start day, times before the start's hour, minute and second are disabled, so a
        // same-day end cannot come before the start. Any later day allows times from midnight.
        if (DateFormatUtil.isSameDay(fragment.mMeetInfo.getStartTime().getTime(), calendar.getTimeInMillis())) {
            dpd.setMinTime(startTimeCalendar.get(Calendar.HOUR_OF_DAY), startTimeCalendar.get(Calendar.MINUTE), startTimeCalendar.get(Calendar.SECOND));
        } else {
            dpd.setMinTime(0, 0, 0);
        }
        dpd.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}

/*
 * Handles the date picked for a meeting's start and chains to a time picker. The picker's
 * StartTimeSetListener finishes the update using this listener's calendar and fragment.
 */
package com.belrazo.binder.ui.calendar;

import android.text.format.DateUtils;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ScheduleMeetFragment fragment;
    final Calendar calendar;

    StartDateSetListener(ScheduleMeetFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date changes, so the time picker opens at the calendar's previous hour and
        // minute.
        calendar.set(year, monthOfYear, dayOfMonth);

        TimePickerDialog dpd = TimePickerDialog.newInstance(
                new StartTimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );

        dpd.enableSeconds(false);
        dpd.setTimeInterval(1, 5);

        Calendar now = Calendar.getInstance();
        // For today, times earlier than the current moment are disabled so a start cannot lie in
        // the past. Other days allow times from midnight.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            dpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            dpd.setMinTime(0, 0, 0);
        }
        dpd.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}

/*
 * Final step of the reminder flow. The chosen hour and minute go into the calendar already holding
 * the picked date, and its epoch milliseconds reach the presenter's setRemindMe. The seconds
 * argument is ignored.
 */
package com.belrazo.binder.ui.todo.detail;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/*
 * Listener for the time set by user
 */
class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final ReminderDateSetListener dateSetListener;

    ReminderTimeSetListener(ReminderDateSetListener t) { dateSetListener = t; }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
        dateSetListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateSetListener.calendar.set(Calendar.MINUTE, minute);

        dateSetListener.fragment.mPresenter.setRemindMe(dateSetListener.calendar.getTimeInMillis());
    }
}

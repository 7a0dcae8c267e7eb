package com.belrazo.binder.ui.flow;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Reminder picker of the flow screen: the picked date goes into the shared calendar, then a time
 * picker asks for the hour and minute, and the combined time is set as the reminder.
 */
class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AbsFlowDetailsFragment fragment;
    final Calendar calendar;

    ReminderDateSetListener(AbsFlowDetailsFragment f, Calendar c) {
        fragment = f;
        calendar = c;
    }

    /**
     * The time picker starts at the calendar's current hour and minute (the old reminder, or now),
     * steps minutes by five and hides seconds, like the to-do detail screen's picker.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        if (fragment.getActivity() == null) {
            return;
        }
        TimePickerDialog tpd = TimePickerDialog.newInstance((picker, hourOfDay, minute, second) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            fragment.onReminderTimeSet(calendar.getTimeInMillis());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        tpd.enableSeconds(false);
        tpd.setTimeInterval(1, 5);
        tpd.show(fragment.getActivity().getFragmentManager(), "REMIND_TIME_PICKER");
    }
}

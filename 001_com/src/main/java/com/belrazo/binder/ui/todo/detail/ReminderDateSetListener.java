/*
 * First step of setting a reminder. The picked date is written into the Calendar shared with the
 * fragment's picker call, and a time picker then opens on that calendar's hour and minute.
 * ReminderTimeSetListener completes the value.
 */
package com.belrazo.binder.ui.todo.detail;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/*
 * Listener for the date set by user
 */
class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener {

  final TodoDetailFragment fragment;
  final Calendar calendar;

  ReminderDateSetListener(TodoDetailFragment f, Calendar c) {
    fragment = f;
    calendar = c;
  }

  @Override
  public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    // Calendar.set(year, month, day) leaves the hour and minute unchanged, so the time picker
    // starts on the old reminder time or on the current time.
    calendar.set(year, monthOfYear, dayOfMonth);

    TimePickerDialog tpd = TimePickerDialog.newInstance(new ReminderTimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
    tpd.enableSeconds(false);
    // The time picker uses 12-hour mode without seconds, steps hours by 1 and minutes by 5.
    tpd.setTimeInterval(1, 5);
    tpd.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
  }
}

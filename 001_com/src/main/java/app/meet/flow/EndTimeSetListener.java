/*
 * Finishes choosing an end time by putting the picked hour and minute onto the calendar that the
 * date step already set, then shows the result and stores it as the meet's end time.
 */
package app.meet.flow;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final EndDateSetListener dateListener;

    EndTimeSetListener(EndDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        // The label is updated even when meetInfo is null; only the stored end time depends on it.
        dateListener.fragment.setMeetEndTimes(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}

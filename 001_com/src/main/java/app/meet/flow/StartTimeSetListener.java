/*
 * Finishes choosing a start time and also moves the end time, so any start change gives the meet a
 * default length of one hour.
 */
package app.meet.flow;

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
        dateListener.fragment.setMeetStartTimes(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setStartTime(dateListener.calendar.getTime());
        }

        // The shared calendar is moved forward in place, so after this line it holds the end time;
        // for example, a 23:30 start gives an end of 00:30 on the next day.
        dateListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
        dateListener.fragment.setMeetEndTimes(dateListener.calendar.getTimeInMillis());
        if (dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setEndTime(dateListener.calendar.getTime());
        }
    }
}

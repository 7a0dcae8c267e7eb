/*
 * Mirrors the end-date flow for the start: the picked date goes into the shared Calendar, and a
 * time picker opens with StartTimeSetListener, which reads this object's calendar and fragment.
 */
package app.meet.flow;

import android.text.format.DateUtils;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar calendar;
    final MeetFlowEditFragment fragment;

    StartDateSetListener(MeetFlowEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog picker = TimePickerDialog.newInstance(
                new StartTimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );
        picker.enableSeconds(false);
        picker.setTimeInterval(1, 5);

        Calendar c = Calendar.getInstance();
        // On today's date, earlier times are blocked using the current clock; on any later day the
        // picker allows times from midnight, since the date picker already forbids past days.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            picker.setMinTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        } else {
            picker.setMinTime(0, 0, 0);
        }

        picker.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}

/*
 * Runs the second half of choosing an end time. Once the date picker returns, it writes the date
 * into the shared Calendar, which still holds the previous end hour and minute. It then opens a
 * time picker whose callback, EndTimeSetListener, reads this object's calendar and fragment
 * fields.
 */
package app.meet.flow;

import com.belrazo.binder.ui.util.DateFormatUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

    final Calendar calendar;
    final MeetFlowEditFragment fragment;

    EndDateSetListener(MeetFlowEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog picker = TimePickerDialog.newInstance(
                new EndTimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );
        picker.enableSeconds(false);
        picker.setTimeInterval(1, 5);


        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(fragment.meetInfo.getStartTime().getTime());
        // When the chosen day is the start day, times before the start are blocked; for example, a
        // 14:20 start makes the picker begin at 14:20. Any other day allows times from midnight.
        if (DateFormatUtil.isSameDay(fragment.meetInfo.getStartTime().getTime(), calendar.getTimeInMillis())) {
            picker.setMinTime(start.get(Calendar.HOUR_OF_DAY),
                    start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
        } else {
            picker.setMinTime(0, 0, 0);
        }
        picker.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}

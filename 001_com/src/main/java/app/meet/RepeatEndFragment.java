/*
 * Lets the user choose when a repeating meet stops: never, or on a date. The arguments carry a
 * wrapped RepeatEntity and the meet start time. onCreate turns the start time into the start day's
 * last millisecond, which serves as both the picker's minimum and the default end date. Clicks on
 * the two options call updateEndType, and the picker's onDateSet callback sets the end date. Both
 * edit the entity in place. Confirm returns the re-wrapped entity as RESULT_OK through UIDevice,
 * and Cancel closes without a result.
 */
package app.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment implements
        View.OnClickListener, SimpleBarConfigurationFactory,
        DatePickerDialog.OnDateSetListener {

    /**
     * Display pattern for the chosen end date: four-digit year, then two-digit month and day,
     * joined by hyphens.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    private Calendar endCalendar;
    private RepeatEntity repeatEntity;

    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private TextView dateView;

    private ImageView neverSelectIcon;
    private ImageView onDateSelectIcon;

    /**
     * The same tag is used to show the picker and to find it again in onResume.
     */
    private final String datePickerTag = "Datepickerdialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "RepeatEntity" key is the same one returnResult writes back.
        repeatEntity = Parcels.unwrap(getArguments().getParcelable("RepeatEntity"));

        // the earliest selectable end date is the end of the meet's start day
        endCalendar = new GregorianCalendar();
        endCalendar.setTimeInMillis(getArguments().getLong("extra_schedule_meet_start_time"));
        // A meet starting at 09:30 gives 23:59:59.999 on that same day in the device's time zone.
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_repeat_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscapeMode) {
        // onClick treats btn_left_text as close and btn_right_text as confirm.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.End_Repeat);
                actionBarView.showLeftText(R.string.Cancel);
                actionBarView.showRightTextRegular(R.string.Confirm);
            }
        };
    }

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * With no entity, nothing happens and the screen stays open.
     */
    private void returnResult() {
        if (repeatEntity == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void showDatePicker() {
        // The picker opens on the current end date, or on the earliest selectable date if none.
        Calendar calendar = Calendar.getInstance();
        if (repeatEntity != null && repeatEntity.getEndDate() != null) {
            calendar.setTime(repeatEntity.getEndDate());
        } else {
            calendar.setTime(endCalendar.getTime());
        }
        // The month is Calendar's zero-based value. onDateSet feeds the picker's month straight
        // back into Calendar.set, keeping the two in step.
        DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datepickerdialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        // Days before the meet's start day cannot be picked.
        datepickerdialog.setMinDate(endCalendar);

        // Uses the activity's fragment manager, the same one onResume searches with datePickerTag.
        datepickerdialog.show(getActivity().getFragmentManager(), datePickerTag);
    }

    private void showDate(Date date) {
        // Formats in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = sdf.format(date);
        dateView.setText(dateStr);
    }

    private void initViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);

        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);

        dateView = (TextView) view.findViewById(R.id.date_tv);
        dateView.setOnClickListener(this);

        neverSelectIcon = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIcon = (ImageView) view.findViewById(R.id.on_date_select_iv);

        updateEndType(repeatEntity.getEndType());
    }

    /**
     * Writes the type into the entity before updating the UI. An end type other than these two
     * changes no views. Choosing never leaves any stored end date in place.
     */
    private void updateEndType(int endType) {
        repeatEntity.setEndType(endType);
        if (endType == RepeatEntity.END_TYPE_NEVER) {
            neverSelectIcon.setVisibility(View.VISIBLE);
            onDateSelectIcon.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        } else if (endType == RepeatEntity.END_TYPE_ON_DATE) {
            neverSelectIcon.setVisibility(View.GONE);
            onDateSelectIcon.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            if (repeatEntity != null && repeatEntity.getEndDate() != null) {
                showDate(repeatEntity.getEndDate());
            } else {
                // Without an end date, the earliest allowed date is shown and stored, so
                // confirming without opening the picker still returns a date.
                Date endDate = endCalendar.getTime();
                showDate(endDate);
                repeatEntity.setEndDate(endDate);
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            returnResult();
        } else if (R.id.never_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_NEVER);
        } else if (R.id.on_date_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_ON_DATE);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set with year through second leaves the milliseconds from the current time, so
        // 999 is set explicitly to give the same end-of-day shape as endCalendar.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showDate(calendar.getTime());
        if (repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // re-attach the listener to a picker restored after recreation
        DatePickerDialog datepickerdialog = (DatePickerDialog) getActivity()
                .getFragmentManager().findFragmentByTag(datePickerTag);
        if (datepickerdialog != null) {
            datepickerdialog.setOnDateSetListener(this);
        }
    }
}

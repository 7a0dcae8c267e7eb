/*
 * Hosts the calendar meetings screen in an activity. After base setup and the layout are in place,
 * it adds a CalendarMeetFragment to R.id.calendar_fragment with lazy-load and show-back flags in
 * its arguments. It adds the fragment only when that container is empty, so recreating the
 * activity does not stack a second copy on top of the one the fragment manager restores.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.FragmentUtil;

import app.meet.CalendarMeetFragment;

public class CalendarActivity extends MXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_calendar);

        AppCompatActivity activity = (AppCompatActivity) this;
        if (FragmentUtil.findFragmentById(activity.getSupportFragmentManager(), R.id.calendar_fragment) == null) {
            getIntent();
            CalendarMeetFragment calendarFragment = new CalendarMeetFragment();
            Bundle bundle = new Bundle();
            // These keys are how the fragment learns to load lazily and show a back control.
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            bundle.putBoolean("show_back", true);

            // add fragment
            FragmentUtil.addFragmentById(activity.getSupportFragmentManager(), calendarFragment, bundle, R.id.calendar_fragment);
        }
    }
}

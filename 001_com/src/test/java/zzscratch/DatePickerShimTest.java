package zzscratch;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DatePickerShimTest {
    @Test
    public void classesLink() throws Exception {
        for (String n : new String[]{"com.wdullaer.materialdatetimepicker.date.DayPickerView",
                "com.wdullaer.materialdatetimepicker.date.SimpleDayPickerView",
                "com.wdullaer.materialdatetimepicker.date.MonthAdapter",
                "com.wdullaer.materialdatetimepicker.date.SimpleMonthAdapter",
                "com.wdullaer.materialdatetimepicker.GravitySnapHelper",
                "com.wdullaer.materialdatetimepicker.GravitySnapHelper$1",
                "com.wdullaer.materialdatetimepicker.date.MonthView",
                "com.wdullaer.materialdatetimepicker.date.MonthView$MonthViewTouchHelper",
                "com.wdullaer.materialdatetimepicker.date.DayPickerView$2",
                "com.wdullaer.materialdatetimepicker.date.DatePickerDialog"}) {
            Class.forName(n, true, getClass().getClassLoader());
        }
        android.support.v7.widget.RecyclerView rv = new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(RuntimeEnvironment.getApplication(), 1, false));
        new com.wdullaer.materialdatetimepicker.GravitySnapHelper(android.view.Gravity.TOP).attachToRecyclerView(rv);
    }

    @Test
    public void datePickerShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            }
        }, 2026, 11, 15);
        dialog.show(activity.getFragmentManager(), "d");
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertNotNull(dialog.getDialog());
    }
}

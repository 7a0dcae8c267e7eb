/*
 * Lets the user edit a meeting's repeat rule and hands the edited rule back to the hosting
 * activity. onCreate unwraps the RepeatEntity from the "RepeatEntity" argument. onViewCreated
 * binds the views and posts the first layout pass. After that, the frequency row, the interval
 * row, the weekly list and the monthly grid write directly into that one entity, and each change
 * refreshes the description text. Confirm wraps the entity under the same key and closes with
 * RESULT_OK. Cancel closes without a result.
 */
package app.meet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Both listeners are used from here: the two containers wired in bindViews, and the action bar
 * buttons handled in onClick, all route through onClick. getBarConfiguration supplies the bar's
 * labels.
 */
public class RepeatFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    // Frequency layout
    private RelativeLayout titleContainer;
    /**
     * Shows the current frequency name; updateFrequencyViews rewrites it whenever the type
     * changes.
     */
    private TextView frequencyTv;
    /**
     * Holds the text built by BinderUtil from the entity; it is cleared and then refilled on every
     * update.
     */
    private TextView infoTv;
    // Daily layout
    private RelativeLayout dailyContainer;
    /**
     * Interval label for daily and weekly rules, e.g. "Day" for 1 or the number_Days text for 3.
     */
    private TextView dayTv;
    // Weekly layout
    private ListView weeklyListView;
    private WeeklyAdapter weeklyAdapter;
    /**
     * Backing rows for the weekly list in Sunday-to-Saturday order; clicks toggle these objects in
     * place.
     */
    private List<SelectItem> weeklyItems;

    // Monthly layout
    private GridView monthlyGridView;
    private MonthlyListAdapter monthlyAdapter;
    /**
     * Backing cells for the monthly grid, labelled "1" to "31"; labels are stored as strings so
     * they match the entries in selectDays.
     */
    private List<SelectItem> monthlyItems;

    /**
     * Shared layout constants: seven cells per grid row, with 1dp gaps between columns and between
     * rows.
     */
    private static int columnCount = 7;
    private static int spacingDp = 1;

    /**
     * The rule being edited; every dialog and click handler mutates this instance, and
     * returnResult sends it back as it stands.
     */
    private RepeatEntity repeatEntity;
    private int selectedFreqType;

    /**
     * One selectable weekday or day of the month. The label is both what is shown and the value
     * written into selectDays.
     */
    public class SelectItem {
        public String label;
        public boolean selected;

        public SelectItem(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    /**
     * Must run before any fill or update method, because they all use these fields; only the two
     * containers get click listeners here.
     */
    private void bindViews(View contentView) {
        frequencyTv = (TextView) contentView.findViewById(R.id.frequency_tv);
        infoTv = (TextView) contentView.findViewById(R.id.info_tv);


        titleContainer = (RelativeLayout) contentView.findViewById(R.id.title_container);
        titleContainer.setOnClickListener(this);

        dailyContainer = (RelativeLayout) contentView.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);

        dayTv = (TextView) contentView.findViewById(R.id.day_tv);


        weeklyListView = (ListView) contentView.findViewById(R.id.weekly_list_view);

        monthlyGridView = (GridView) contentView.findViewById(R.id.monthly_grid_view);
    }

    /**
     * The first fill is posted to the grid rather than run directly. fillMonthlyGrid sizes its
     * columns from titleContainer.getWidth(), which is still 0 before the first layout pass.
     */
    private void scheduleFrequencyUpdate() {
        // Force a frequency layout update.
        monthlyGridView.post(new Runnable() {

            @Override
            public void run() {
                if (repeatEntity != null) {
                    updateFrequencyViews(repeatEntity.getFreqType());
                }
            }
        });
    }

    /**
     * Rebuilds the 31 day cells and then fixes the grid height to cover every row. For example,
     * with a 720px title row and 1dp equal to 2px, the grid width is 720 - 2*6 = 708 and each
     * column is 708/7 = 101px; ceil(31/7) gives 5 rows. No cells are added when selectDays is
     * null.
     */
    private void fillMonthlyGrid() {

        if (monthlyItems == null) {
            monthlyItems = new ArrayList<SelectItem>();
        }
        monthlyItems.clear();
        for (int i = 1; i <= 31; i++) {
            if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthlyItems.add(new SelectItem(String.valueOf(i), repeatEntity.getSelectDays().contains(String.valueOf(i))));
            }
        }
        int rows = (int) Math.ceil((double) monthlyItems.size() / columnCount);
        int gridWidth = titleContainer.getWidth()
                - UIDevice.dip2px(getActivity(), spacingDp) * (columnCount - 1);
        int columnWidth = gridWidth / columnCount;

        // Set adapter
        if (monthlyAdapter == null) {
            // The column width is only used when the adapter is first created; later refills reuse
            // that adapter with its original width.
            monthlyAdapter = new MonthlyListAdapter(getActivity(), columnWidth);
        }
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthlyItems);
        monthlyGridView.setAdapter(monthlyAdapter);

        // Set item click listener
        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped day, then rebuilds selectDays from every cell in day order,
                // so tapping "5" with "3" already on yields ["3","5"].
                if (monthlyItems != null) {
                    monthlyItems.get(position).selected = !monthlyItems.get(position).selected;
                    if (monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }
                    List<String> selectDays = new ArrayList<String>();
                    for (SelectItem item : monthlyItems) {
                        if (item.selected) {
                            selectDays.add(item.label);
                        }
                    }
                    repeatEntity.setSelectDays(selectDays);
                    updateDescription();
                }
            }
        });

        // Set layout requirement
        int h = 0;
        // The first cell's measured height stands in for every row. Height = cellHeight*rows +
        // spacing*(rows-1); for example, 40px cells, 5 rows and 2px spacing give 200 + 8 = 208px.
        if (monthlyAdapter.getCount() > 0) {
            View listItem = monthlyAdapter.getView(0, null, monthlyGridView);
            listItem.measure(0, 0);
            h = listItem.getMeasuredHeight() * rows;
        }

        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        int spacingNum = rows - 1;
        params.height = h + UIDevice.dip2px(getActivity(), spacingDp) * spacingNum;
        monthlyGridView.setLayoutParams(params);
    }

    /**
     * Rebuilds the seven weekday rows, marking a row selected when its localized week name appears
     * in selectDays. The list is left empty when selectDays is null. Afterwards the list height is
     * set to the sum of the row heights plus the dividers.
     */
    private void fillWeeklyList() {
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clear();
        if (weeklyItems == null) {
            weeklyItems = new ArrayList<SelectItem>();
        }
        weeklyItems.clear();
        if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.SUNDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.SUNDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.MONDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.MONDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.TUESDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.TUESDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.WEDNESDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.WEDNESDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.THURSDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.THURSDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.FRIDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.FRIDAY))));
            weeklyItems.add(new SelectItem(AndroidUtils.getWeekName(Calendar.SATURDAY), repeatEntity.getSelectDays().contains(
                    AndroidUtils.getWeekName(Calendar.SATURDAY))));
        }
        weeklyAdapter.addAll(weeklyItems);
        weeklyListView.setAdapter(weeklyAdapter);
        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (weeklyItems != null) {
                    // Same toggle-and-rebuild step as the monthly grid; selectDays ends up holding
                    // week names in Sunday-first order.
                    weeklyItems.get(position).selected = !weeklyItems.get(position).selected;
                    if (weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }
                    List<String> selectDays = new ArrayList<String>();
                    for (SelectItem item : weeklyItems) {
                        if (item.selected) {
                            selectDays.add(item.label);
                        }
                    }
                    repeatEntity.setSelectDays(selectDays);

                    updateDescription();
                }
            }
        });

        // Measures every row separately; for example, 7 rows of 48px with a 1px divider give 336 +
        // 6 = 342px.
        int h = 0;
        for (int i = 0; i < weeklyAdapter.getCount(); i++) {
            View listItem = weeklyAdapter.getView(i, null, weeklyListView);
            listItem.measure(0, 0);
            h += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
        params.height = h + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
        weeklyListView.setLayoutParams(params);
    }

    private void showFrequencyDialog() {
        // The chosen index is stored directly as the frequency type, so this order must match the
        // FREQUENCY_TYPE values; the current type is also used as the checked index.
        final String[] items = new String[4];    // [Never, Daily, Weekly, Monthly]
        items[0] = getString(R.string.Never);
        items[1] = getString(R.string.Daily);
        items[2] = getString(R.string.Weekly);
        items[3] = getString(R.string.Monthly);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(getString(R.string.Frequency));
        builder.setSingleChoiceItems(items, repeatEntity.getFreqType(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFreqType = which;
                // Picking the current type again only dismisses the dialog. A new type clears the
                // entity, seeds today's day through resetSelectDays and redraws the views for that
                // type.
                if (selectedFreqType != repeatEntity.getFreqType()) {
                    repeatEntity.setFreqType(selectedFreqType);
                    // Clear the repeat entity
                    repeatEntity.clear();
                    resetSelectDays();
                    updateFrequencyViews(repeatEntity.getFreqType());
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Offers intervals 1 to 30, with the current interval preselected at index interval-1. The
     * title is set only for daily and weekly rules; those are the only types that show
     * dailyContainer, which opens this dialog.
     */
    private void showIntervalDialog() {
        String[] days = new String[30];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            builder.setTitle(getString(R.string.Daily));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            builder.setTitle(getString(R.string.Weekly));
        }

        builder.setSingleChoiceItems(days, repeatEntity.getInterval() - 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                repeatEntity.setInterval(which + 1);
                updateIntervalText();
                updateDescription();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The dialog window wraps its content when the display height is below 60% of the screen
        // size; otherwise its height is capped at that 60% value.
        int heightMax = (int) (UIDevice.getScreenSize(getActivity()).height * 0.6);

        if (outMetrics.heightPixels < heightMax) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, heightMax);
        }

        dialog.show();
    }

    /**
     * Singular text for an interval of 1; otherwise a formatted count, e.g. interval 3 weekly
     * gives number_Weeks with "3". For never and monthly rules the label is left unchanged.
     */
    private void updateIntervalText() {
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Day));
            } else {
                dayTv.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            if (repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Week));
            } else {
                dayTv.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }
    }

    /**
     * Shows only the controls for the given type and fills the list or grid that the type needs.
     * updateDescription runs last, so infoTv ends up with the new description. An unknown type
     * leaves the visibility unchanged but still refreshes the text.
     */
    private void updateFrequencyViews(int freqType) {
        infoTv.setText("");
        if (freqType == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Never));
        } else if (freqType == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Daily));
            updateIntervalText();
        } else if (freqType == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Weekly));
            updateIntervalText();
            fillWeeklyList();
        } else if (freqType == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);
            frequencyTv.setText(getString(R.string.Monthly));
            fillMonthlyGrid();
        }
        updateDescription();
    }

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Weekly and monthly rules with no selected day are not returned, and the screen stays open.
     * Otherwise the entity is wrapped with Parceler under the same "RepeatEntity" key that
     * onCreate reads, and the screen closes with RESULT_OK.
     */
    private void returnResult() {
        if (repeatEntity == null) {
            return;
        }

        if ((repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY
                || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY)
                && repeatEntity.getSelectDays().size() == 0) {
            // Need to select at least one day.
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void updateDescription() {
        String description = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
        infoTv.setText(description);
    }

    /**
     * Seeds the selection after a type change with today's value: the week name for weekly, or the
     * day of the month as a string for monthly (the 15th gives "15"). Never and daily rules get an
     * empty list.
     */
    private void resetSelectDays() {
        Calendar calendar = new GregorianCalendar();
        List<String> selectDays = new ArrayList<String>();
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            selectDays.add(AndroidUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            selectDays.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        repeatEntity.setSelectDays(selectDays);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = super.getArguments();
        // Requires the fragment's arguments to carry a Parceler-wrapped RepeatEntity under
        // "RepeatEntity".
        repeatEntity = Parcels.unwrap(args.getParcelable("RepeatEntity"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        scheduleFrequencyUpdate();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNarrowScreen) {
        // Cancel is shown as the left text button and Confirm as the right one; onClick maps
        // btn_left_text to closing and btn_right_text to returning the result.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.Repeat);
                view.showLeftText(R.string.Cancel);
                view.showRightTextRegular(R.string.Confirm);
            }
        };
    }

    /**
     * Dispatches by view id: the title row opens the frequency dialog, the interval row opens the
     * interval dialog, the left bar text closes without a result, and the right bar text tries to
     * return the result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_container) {
            showFrequencyDialog();
        } else if (id == R.id.daily_container) {
            showIntervalDialog();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            returnResult();
        }
    }
}

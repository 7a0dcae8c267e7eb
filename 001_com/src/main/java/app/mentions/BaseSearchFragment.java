/*
 * Base screen for a keyword search with an optional date range. Subclasses supply the tab
 * fragments, their title ids and the search itself. This class handles input, validation, date
 * picking and opening child lists. The search button and the keyboard search action both run
 * performSearch, which validates the keyword, turns the picked days into millisecond bounds and
 * calls search. The two date fields share fromDate and toDate, and the end date is held within
 * thirty days after the start and never after today.
 */
package app.mentions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.common.ApiCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

import app.globalsearch.TodoFragment;
import app.todo2.MyTodosFragment;

public abstract class BaseSearchFragment<T extends EntityBase> extends MXFragment implements ClearableEditText.OnEventListener, View.OnClickListener {
    protected ViewPager viewPager;

    protected TabLayout tabLayout;

    protected ListView resultList;
    private Button cancelButton;

    private TextView errorHintView;

    protected ClearableEditText keywordInput;
    private TextView fromTimeView;
    private TextView toTimeView;
    /**
     * Both stay null until picked. A null date means no bound and is passed to search as 0.
     */
    private Calendar fromDate;
    private Calendar toDate;
    private ImageButton searchButton;
    /**
     * Set by subclasses through setEntity. Only a UserObject or a BinderObject produces
     * child-screen arguments.
     */
    private EntityBase entity;

    /**
     * Child 0 is shown when the keyword is cleared, and child 1 when a search is attempted.
     */
    private ViewSwitcher resultSwitcher;

    /**
     * Returns false for an empty keyword, so the editor action is not consumed. Before returning
     * it shows the error hint and hides the tabs. The switcher moves to child 1 before validation,
     * so it changes even when the keyword is empty.
     */
    private boolean performSearch() {
        String keyword = keywordInput.getText().toString();
        resultSwitcher.setDisplayedChild(1);
        boolean isValid = !TextUtils.isEmpty(keyword);
        updateErrorState(isValid, R.string.please_provide_a_search_text);
        if (!isValid) {
            return false;
        } else {
            UIDevice.hideSoftKeyboard(getContext(), keywordInput);
            long fromTime = 0;
            long toTime = 0;
            if (fromDate != null) {
                fromTime = fromDate.getTimeInMillis();
            }

            // Moves a copy of the end date to 23:59:59.999 so the whole chosen day is included.
            // Without this, the bound would be that day's midnight and would leave out everything
            // later that day. toDate itself stays at midnight.
            if (toDate != null) {
                Calendar end = (Calendar) toDate.clone();
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                toTime = end.getTimeInMillis();
            }
            search(keyword, fromTime, toTime, 0);
            return true;
        }
    }

    protected abstract void search(String keyword, long fromTime, long toTime, int from);

    /**
     * Opens the picker on defaultDate, or on today when defaultDate is null, with optional lower
     * and upper bounds. The picked day reaches the callback as a Calendar at local midnight with
     * zero milliseconds. Calendar months are zero-based, and they pass through unchanged in both
     * directions.
     */
    private void showDatePicker(Calendar minDate, Calendar maxDate, Calendar defaultDate, final ApiCallback callback) {
        if (defaultDate == null) {
            defaultDate = Calendar.getInstance();
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance((datePickerDialog, year, month, day) -> {
            if (callback != null) {
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, day, 0, 0, 0);
                selected.set(Calendar.MILLISECOND, 0);
                callback.onCompleted(selected);
            }
        }, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));

        if (minDate != null) {
            dialog.setMinDate(minDate);
        }
        if (maxDate != null) {
            dialog.setMaxDate(maxDate);
        }
        // getActivity must be non-null here, so the picker can only open while the fragment is
        // attached.
        dialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultList = view.findViewById(R.id.main_search_result_listview);
        tabLayout = view.findViewById(R.id.main_search_result_tabs);

        cancelButton = view.findViewById(R.id.btn_cancel);
        // Cancel hides the keyboard first, then closes the whole hosting activity, not just this
        // fragment.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIDevice.hideSoftKeyboard(getActivity());
                getActivity().finish();
            }
        });
        searchButton = view.findViewById(R.id.search_btn);
        fromTimeView = view.findViewById(R.id.msb_from_time);
        toTimeView = view.findViewById(R.id.msb_to_time);
        searchButton.setOnClickListener(this);
        fromTimeView.setOnClickListener(this);
        toTimeView.setOnClickListener(this);

        errorHintView = view.findViewById(R.id.tv_error_hint);
        errorHintView.setText(R.string.please_provide_a_search_text);

        keywordInput = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        keywordInput.setOnEventListener(this);
        // The keyboard search action takes the same path as the search button. Other actions
        // return false and keep their default handling.
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return performSearch();
                }
                return false;
            }
        });

        viewPager = view.findViewById(R.id.vp_pager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        // getTabFragments and getTabTitleIds are called once, here. They must line up by index,
        // because titles are looked up by page position.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getTabFragments(), getTabTitleIds());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        resultSwitcher = view.findViewById(R.id.search_result_container);
    }

    private SearchPagerAdapter pagerAdapter;

    protected abstract List getTabFragments();

    protected abstract int[] getTabTitleIds();

    protected void setEntity(EntityBase entity) {
        this.entity = entity;
    }

    /**
     * Each open method hides the keyboard, then adds a child screen over the search view in
     * stack_container. The add goes on the back stack, so Back or the child's own back button pops
     * it. commitAllowingStateLoss lets the commit go through even after state is saved, in which
     * case the transaction is not restored.
     */
    protected void openMentions() {
        AndroidUtils.hideSoftKeyboard(getContext(), keywordInput);
        Bundle args = buildEntityArguments();
        // Fragment.instantiate builds a MentionsSearchFragment, which extends MentionedMeFragment,
        // so the cast holds. args may be null.
        MentionedMeFragment fragment = (MentionedMeFragment) Fragment.instantiate(getContext(), MentionsSearchFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    protected void openBookmarks() {
        AndroidUtils.hideSoftKeyboard(getContext(), keywordInput);
        Bundle args = buildEntityArguments();
        FavoritesFragment fragment = (FavoritesFragment) Fragment.instantiate(getContext(), BookmarksSearchFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    protected void openChildScreen() {
        AndroidUtils.hideSoftKeyboard(getContext(), keywordInput);
        Bundle args = buildEntityArguments();
        MyTodosFragment fragment = (MyTodosFragment) Fragment.instantiate(getContext(), TodoFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null when the entity is null or of any other type, since instanceof is false in both
     * cases. Otherwise the entity's id and object id are copied into a view object and stored
     * through Parcels under the key "entity".
     */
    protected Bundle buildEntityArguments() {
        Bundle args = null;
        if (entity instanceof UserObject) {
            args = new Bundle();
            UserObjectVO vo = new UserObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderObject) {
            args = new Bundle();
            BinderObjectVO vo = new BinderObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        return args;
    }

    @Override
    public void onTextCleared() {

    }

    @Override
    public void onTextChanged(String text) {
        // Clearing the keyword returns the switcher to child 0. Non-empty text changes nothing
        // until a search runs.
        if (TextUtils.isEmpty(text)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.search_btn) {
            performSearch();
        } else if (id == R.id.msb_from_time) {
            // Start date: the latest day allowed is today. After a pick, the end date is set
            // thirty days later, capped at today. Example: a start 10 days ago gives an end of
            // today, and a start 40 days ago gives an end 10 days ago.
            final Calendar today = Calendar.getInstance();
            showDatePicker(null, today, null, new ApiCallback<Calendar>() {
                @Override
                public void onCompleted(Calendar result) {
                    onDateSelected(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                public void onDateSelected(Calendar result) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String fromTimeStr = format.format(result.getTime());
                    fromTimeView.setText(fromTimeStr);
                    // fromDate takes a copy because result is then moved forward to work out the
                    // end date.
                    fromDate = (Calendar) result.clone();
                    result.add(Calendar.DAY_OF_YEAR, 30);
                    // today keeps the time the picker was opened, but performSearch moves the end
                    // to that day's last millisecond anyway.
                    if (result.getTimeInMillis() > today.getTimeInMillis()) result = today;
                    String toTimeStr = format.format(result.getTime());
                    toTimeView.setText(toTimeStr);
                    toDate = (Calendar) result.clone();
                }
            });
        } else if (id == R.id.msb_to_time) {
            // End date: the earliest day allowed is fromDate. The latest is fromDate plus thirty
            // days, capped at now; with no start date, only now limits it. min holds that upper
            // bound and is passed as maxDate. The picker opens on the current toDate when one is
            // set.
            Calendar now = Calendar.getInstance();
            Calendar min = now;
            if (fromDate != null) {
                min = (Calendar) fromDate.clone();
                min.add(Calendar.DAY_OF_YEAR, 30);
            }
            if (min.getTimeInMillis() > now.getTimeInMillis()) {
                min = now;
            }
            showDatePicker(fromDate, min, toDate, new ApiCallback<Calendar>() {
                @Override
                public void onCompleted(Calendar result) {
                    onDateSelected(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                public void onDateSelected(Calendar result) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String toTimeStr = format.format(result.getTime());
                    toTimeView.setText(toTimeStr);
                    // Picking an end date never changes the start date.
                    toDate = result;
                }
            });
        }
    }

    /**
     * A valid state shows the pager and tabs and hides the hint; an invalid state does the
     * reverse. The hint text is set in both cases.
     */
    protected void updateErrorState(boolean valid, int errorStringId) {
        errorHintView.setVisibility(valid ? View.GONE : View.VISIBLE);
        errorHintView.setText(errorStringId);
        viewPager.setVisibility(valid ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(valid ? View.VISIBLE : View.GONE);
    }

    /**
     * Serves the subclass's tab fragments. A null list becomes an empty one, which gives zero
     * pages.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        private List fragments;
        private int[] titleResIds;

        public SearchPagerAdapter(FragmentManager fm, List fragments, int[] titlesIds) {
            super(fm);
            this.fragments = fragments;
            if (fragments == null) {
                this.fragments = new ArrayList<>();
            }
            this.titleResIds = titlesIds;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without title ids, the pager's default title is used. With them, titleResIds needs
            // an entry for every page position.
            if (titleResIds == null) {
                return super.getPageTitle(position);
            }
            return ApplicationDelegate.getString(titleResIds[position]);
        }
    }
}

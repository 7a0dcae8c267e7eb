/*
 * Hosts the highlights screen: a pager of Mentions, Bookmarks and, when branding allows, To-Dos,
 * plus a dropdown list of the same names that switches pages. onCreate registers the page classes
 * by position and builds a per-user preferences name. onCreateContent then inflates the layout,
 * wires the views and restores the last chosen position. Every selection, whether from the
 * dropdown or at start, goes through selectTab, which moves the pager, saves the raw index and
 * updates the label. The label list and the page map use the same hasTodo check, so list row i
 * names pager page i.
 */
package app.highlights;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.highlights.HighLightsFragmentView;
import com.belrazo.binder.ui.highlights.HighLightsPresenter;
import com.belrazo.binder.ui.highlights.bookmark.BookmarksFragment;
import com.belrazo.binder.ui.highlights.mention.MentionFragment;
import com.belrazo.binder.ui.highlights.todo.FlowTodosFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HighlightsFragment extends BaseFragment implements View.OnClickListener, HighLightsFragmentView {

    private static final String LOG_TAG = "b";

    /**
     * Base name for the preference file. onCreate appends the current user's id, so each user
     * keeps a separate saved position; this has to happen before any load or save.
     */
    public String prefsName = "highlight_select_position_";

    private HighLightsPresenter mPresenter;

    private ViewPager viewPager;
    private HighlightsPagerAdapter pagerAdapter;

    /**
     * Keys 0 to 2 are pager positions. getCount returns this map's size, so the pager has three
     * pages when Branding allows To-Dos and two otherwise.
     */
    private SparseArray tabFragmentClasses = new SparseArray(3);
    private HighlightFilterAdapter filterAdapter;

    private boolean fragmentVisible;

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();
        if (fragmentVisible != getUserVisibleHint()) {
            fragmentVisible = true;
        }
    }

    @Override
    protected void onFragmentHidden() {
        super.onFragmentHidden();
        fragmentVisible = getUserVisibleHint();
    }


    /**
     * Positions here must match the order of the filter labels built in initViews.
     */
    private void registerTabFragments() {
        tabFragmentClasses.put(0, MentionFragment.class.getName());
        tabFragmentClasses.put(1, BookmarksFragment.class.getName());
        if (Branding.getInstance().hasTodo()) {
            tabFragmentClasses.put(2, FlowTodosFragment.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on a configuration change, so the user id is
        // appended to prefsName once per instance.
        super.setRetainInstance(true);
        registerTabFragments();

        mPresenter = new HighLightsPresenterImpl();
        // The presenter gets null here and is attached to this fragment later, in onCreateContent,
        // once the views exist.
        mPresenter.initialize(null);

        prefsName += MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        super.setContentView(R.layout.fragment_highlights);
        initViews();

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    TextView filterLabel;

    ImageView dropdownArrow;
    ViewGroup filterLayout;


    ListView filterList;

    public void initViews() {
        filterLabel = (TextView) super.findViewById(R.id.highlights_filter);
        filterLabel.setOnClickListener(this);

        dropdownArrow = (ImageView) super.findViewById(R.id.iv_binder_dropdown);
        dropdownArrow.setOnClickListener(this);

        filterList = (ListView) super.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterItemClick(parent, view, position, id);
            }
        });

        // Row order here is the page order: 0 Mentions, 1 Bookmarks, and 2 To-Dos when branding
        // has them, the same as registerTabFragments.
        List<String> filters = new ArrayList<String>();
        filters.add(getString(R.string.Mentions));
        filters.add(getString(R.string.Bookmarks));

        if (Branding.getInstance().hasTodo()) {
            filters.add(getString(R.string.To_Dos));
        }

        filterAdapter = new HighlightFilterAdapter(getActivity());
        filterAdapter.addAll(filters);
        filterList.setAdapter(filterAdapter);

        filterLayout = (ViewGroup) super.findViewById(R.id.filter_layout);
        // A tap on the filter layout itself hides it and turns the arrow back to its closed
        // position.
        filterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                updateDropdownArrow();
            }
        });

        viewPager = (ViewPager) super.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new HighlightsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Each page change, whether by swipe or by selectTab moving to a different page,
            // refreshes the page the adapter now records as primary.
            @Override
            public void onPageSelected(int i) {
                refreshCurrentFragment();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Restores the last saved index; when nothing has been saved this is 0, the Mentions page.
        selectTab(loadSelectedPosition());
    }


    /**
     * Calls the refresh method that matches the page type. Before the adapter has recorded a
     * primary page, f is null and nothing happens.
     */
    public void refreshCurrentFragment() {
        Log.i(LOG_TAG, "refreshCurrentFragment");
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.getCurrentFragment();
            if (f instanceof BookmarksFragment) {
                ((BookmarksFragment) f).refresh();
            } else if (f instanceof MentionFragment) {
                ((MentionFragment) f).refreshList();
            } else if (f instanceof FlowTodosFragment) {
                ((FlowTodosFragment) f).refreshTodos();
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.highlights_filter || id == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
            } else {
                filterLayout.setVisibility(View.VISIBLE);
                // Opening the list highlights the saved index. notifyDataSetChanged is needed
                // because setSelectedPosition alone does not redraw the rows.
                filterAdapter.setSelectedPosition(loadSelectedPosition());
                filterAdapter.notifyDataSetChanged();
            }
            // Runs after either branch, so the arrow rotation follows the new visibility of the
            // list.
            updateDropdownArrow();
        }
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectTab(position);
    }

    private void selectTab(final int index) {
        // Posted to the pager's message queue, so the work runs later on the UI thread rather than
        // inside initViews or the click handler.
        viewPager.post(new Runnable() {
            @Override
            public void run() {

                if (filterLayout != null) {
                    filterLayout.setVisibility(View.GONE);
                }
                updateDropdownArrow();
                viewPager.getCurrentItem();
                int tab = 0;
                // Any index outside 0 to 2 shows the first page. The raw index is still the one
                // saved, and used for the label when the filter list holds it.
                switch (index) {
                    case 0:
                        tab = 0;
                        break;
                    case 1:
                        tab = 1;
                        break;
                    case 2:
                        tab = 2;
                        break;
                    default:
                        tab = 0;
                        break;
                }
                viewPager.setCurrentItem(tab, false);
                saveSelectedPosition(index);

                if (filterLabel != null) {
                    // Example: a saved index of 5 with three rows shows page 0 and, since 5 is not
                    // below 3, takes the label from the pager's current page 0, which is Mentions.
                    // An index of 2 with no To-Dos gives two rows, so the label likewise comes
                    // from the page the pager shows.
                    int labelIndex = index < filterAdapter.getCount() ? index : viewPager.getCurrentItem();
                    filterLabel.setText((String) filterAdapter.getItem(labelIndex));
                }

            }
        });

    }

    private void updateDropdownArrow() {
        // isDown is true while the list is open; the arrow then turns to 180 degrees, and back to
        // 0 once the list is closed.
        boolean isDown = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (dropdownArrow != null) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dropdownArrow.animate().rotation(isDown ? 180 : 0).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // Only the link to the view is dropped here; the presenter itself lives until
            // onDestroy.
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            // Nulled so that later lifecycle calls skip the presenter.
            mPresenter = null;
        }
    }


    public void saveSelectedPosition(int position) {
        // The preferences come from getActivity(), so callers run while the fragment is attached.
        SharedPreferences settings = getActivity().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("select_position", position);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following loadSelectedPosition already sees the new index.
        editor.apply();
    }

    /**
     * Returns 0 when no index has been saved for this user, which selects the Mentions page.
     */
    public int loadSelectedPosition() {
        SharedPreferences settings = getActivity().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        if (settings != null) {
            return settings.getInt("select_position", 0);
        } else {
            return 0;
        }
    }

    /**
     * Builds pages from the class names in tabFragmentClasses and records the page currently
     * shown, which refreshCurrentFragment reads.
     */
    public class HighlightsPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment currentFragment;

        public HighlightsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The page class is looked up by position. Pages live in the child fragment manager, so
            // each page reaches this fragment through getParentFragment.
            return Fragment.instantiate(HighlightsFragment.this.getContext(), (String) tabFragmentClasses.get(i), null);
        }

        @Override
        public int getCount() {
            return tabFragmentClasses.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page it now shows, and refreshCurrentFragment reads
            // the visible fragment from here.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }
    }
}

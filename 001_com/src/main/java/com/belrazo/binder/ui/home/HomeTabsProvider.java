/*
 * Decides which main tabs exist, and answers by tab index for their fragment, icon, title and tag.
 * initialize fills tabClasses under indexes 0..n-1: on tablets from its own fixed order and
 * feature flags, on phones from the first five tabs that PhoneTabsFactory builds. Icons and titles
 * are picked by the fragment class at an index, not taken from PhoneTabsFactory.TabInfo. tabTags
 * is filled only through onTabCreated, so getFragmentTag can answer for a class only after that
 * class's fragment was created.
 */
package com.belrazo.binder.ui.home;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.logs.TabCallLogsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.provider.MainTabsProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.webapp.EmbeddedAppFragment;
import com.belrazo.core.webapp.WebAppManagerFactory;

import app.category.CategoryShelfFragment;
import app.highlights.HighlightsFragment;
import app.meet.CalendarMeetFragment;
import maintabs.TabBindersFragment;

import java.util.List;

public class HomeTabsProvider implements MainTabsProvider {
    /**
     * Maps tab index to fragment class; 5 is only the initial capacity, not a limit.
     */
    protected SparseArray tabClasses = new SparseArray(5);
    /**
     * Maps tab index to the fragment tag reported through onTabCreated.
     */
    protected SparseArray tabTags = new SparseArray(5);

    public void initialize() {
        boolean isTablet = AndroidUtils.isTablet(ApplicationDelegate.getContext());
        boolean isSipConfigured = MyProfileInteractorImpl.getInstance().isSIPConfigured();
        boolean enableCategories = Flaggr.getInstance().isEnabled(R.bool.enable_categories);
        boolean isPortalEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_portal);
        boolean isEmbeddedAppEnabled = WebAppManagerFactory.getInstance().getEmbeddedAppManager().isEnabled();

        // Tablet order: binders, highlights, then portal, call logs and embedded app when enabled,
        // then meet, then categories when enabled. With portal off and SIP on, call logs gets
        // index 2. There is no cap on the count here, unlike on phones.
        if (isTablet) {
            int index = 0;
            this.tabClasses.put(index++, TabBindersFragment.class);
            this.tabClasses.put(index++, HighlightsFragment.class);
            if (isPortalEnabled) {
                this.tabClasses.put(index++, PortalFragment.class);
            }
            if (isSipConfigured) {
                this.tabClasses.put(index++, TabCallLogsFragment.class);
            }
            if (isEmbeddedAppEnabled) {
                this.tabClasses.put(index++, EmbeddedAppFragment.class);
            }
            this.tabClasses.put(index++, CalendarMeetFragment.class);
            if (enableCategories) {
                this.tabClasses.put(index++, CategoryShelfFragment.class);
            }
        } else {
            // Phones take both the set and the order of tabs from PhoneTabsFactory, which rebuilds
            // its list in populateTabs and hands out at most five.
            PhoneTabsFactory tabsFactory = PhoneTabsFactory.getInstance();

            tabsFactory.populateTabs();

            int index = 0;
            for (PhoneTabsFactory.TabInfo tabInfo : (List<PhoneTabsFactory.TabInfo>) tabsFactory.getVisibleTabs()) {
                // Only the fragment class is kept; the TabInfo icon, title and starter are not
                // used here.
                this.tabClasses.put(index++, tabInfo.getFragmentClass());
            }
        }
    }

    public Fragment getTabFragment(int index) {
        Class<?> clazz = (Class) this.tabClasses.get(index);
        // Categories must be built with newInstance(false) instead of by class name, so it is
        // checked before the generic path.
        if (CategoryShelfFragment.class == clazz) {
            return CategoryShelfFragment.newInstance(false);
        }
        if (clazz == null) {
            // An index with no tab, for example one at or past getTabCount.
            return null;
        }


        // Every other tab class is built by name through its no-argument constructor.
        Fragment fragment = Fragment.instantiate(ApplicationDelegate.getContext(), clazz.getName());

        return fragment;
    }

    /**
     * Linear search over the index-to-class pairs; returns null when the class has no tab or its
     * fragment was never passed to onTabCreated.
     */
    public String getFragmentTag(Class clazz) {
        int size = this.tabClasses.size();
        for (int i = 0; i < size; i++) {
            int tabId = this.tabClasses.keyAt(i);
            if (this.tabClasses.get(tabId) == clazz) {
                return (String) this.tabTags.get(tabId);
            }
        }
        return null;
    }

    public int getTabView(int index) {
        // Every tab uses the same indicator layout.
        return R.layout.tab_custom;
    }


    @Override
    public int getTabIcon(int index) {
        Class clazz = (Class) this.tabClasses.get(index);
        if (clazz == TabBindersFragment.class) {
            return R.drawable.tab_timeline;
        } else if (clazz == HighlightsFragment.class) {
            return R.drawable.tab_flow;
        } else if (clazz == TabCallLogsFragment.class) {
            return R.drawable.tab_call;
        } else if (clazz == EmbeddedAppFragment.class) {
            return R.drawable.tab_portal;
        } else if (clazz == CategoryShelfFragment.class) {
            return R.drawable.tab_categories;
        } else if (clazz == PortalFragment.class) {
            return R.drawable.tab_portal;
        } else if (clazz == CalendarMeetFragment.class) {
            return R.drawable.tab_calendar;
        }

        // 0 means no icon; MainActivity then leaves the image unset.
        return 0;
    }

    public Class getTabClass(int index) {
        return (Class) this.tabClasses.get(index);
    }

    @Override
    public CharSequence getTabTitle(int index) {
        Class clazz = (Class) this.tabClasses.get(index);
        if (clazz == TabBindersFragment.class) {
            return ApplicationDelegate.getString(R.string.Timeline);
        } else if (clazz == HighlightsFragment.class) {
            return ApplicationDelegate.getString(R.string.HighLights);
        } else if (clazz == TabCallLogsFragment.class) {
            return ApplicationDelegate.getString(R.string.Call);
        } else if (clazz == EmbeddedAppFragment.class) {
            return ApplicationDelegate.getString(R.string.Embedded_App);
        } else if (clazz == CategoryShelfFragment.class) {
            return ApplicationDelegate.getString(R.string.Categories);
        } else if (clazz == PortalFragment.class) {
            return ApplicationDelegate.getString(R.string.Portal);
        } else if (clazz == CalendarMeetFragment.class) {
            return ApplicationDelegate.getString(R.string.Meet);
        }

        // An unknown class gives an empty title rather than null.
        return "";
    }

    public int getTabCount() {
        return this.tabClasses.size();
    }

    public void onTabCreated(int index, Fragment fragment) {
        // A null fragment, as getTabFragment returns for an index with no class, records no tag.
        if (fragment != null)
            this.tabTags.put(index, fragment.getTag());
    }
}

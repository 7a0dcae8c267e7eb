/*
 * Builds, for phones, the ordered list of main tabs from the same feature checks that
 * HomeTabsProvider uses for tablets, and hands out at most the first five. One shared instance is
 * made in the static block, together with three Starter objects that open contacts, calendar or
 * categories through Navigator. populateTabs must run before getVisibleTabs, since the list starts
 * empty and each call rebuilds it from scratch.
 */
package com.belrazo.binder.ui.home;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.logs.TabCallLogsFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.webapp.EmbeddedAppFragment;
import com.belrazo.core.webapp.WebAppManagerFactory;

import app.category.CategoryShelfFragment;
import app.highlights.HighlightsFragment;
import app.meet.CalendarMeetFragment;
import maintabs.TabBindersFragment;

import java.util.ArrayList;
import java.util.List;

public class PhoneTabsFactory {
    private static final PhoneTabsFactory instance;
    private static final Starter contactsStarter;
    private static final Starter calendarStarter;
    private static final Starter categoriesStarter;
    /**
     * Raw list of TabInfo in insertion order, held by the single shared instance.
     */
    private final List tabs;

    public interface Starter {
        void start(Context context, Bundle bundle);
    }

    /**
     * An inner, non-static class, so each TabInfo is tied to an outer PhoneTabsFactory; owner
     * keeps that reference.
     */
    public class TabInfo implements Comparable {
        final PhoneTabsFactory owner;
        private int iconRes;
        /**
         * 0 when not given, as with the four-argument constructor.
         */
        private int settingIconRes;

        private CharSequence title;
        private Class fragmentClass;
        private Starter starter;
        /**
         * Defaults to 0; in populateTabs only meet (100) and categories (200) set it.
         */
        private int priority;

        TabInfo(int iconRes, CharSequence title, Class fragmentClass, Starter starter) {
            this(iconRes, 0, title, fragmentClass, starter);
        }

        TabInfo(int iconRes, int settingIconRes, CharSequence title, Class fragmentClass, Starter starter) {
            this(iconRes, settingIconRes, title, fragmentClass, starter, 0);
        }

        TabInfo(int iconRes, int settingIconRes, CharSequence title, Class fragmentClass, Starter starter, int priority) {
            this.owner = PhoneTabsFactory.this;
            this.iconRes = iconRes;
            this.settingIconRes = settingIconRes;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.starter = starter;
            this.priority = priority;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }

        // Higher priority sorts first
        public int comparePriority(TabInfo tabInfo) {
            // Subtracting this priority from the other's puts higher first:
            // meet(100).comparePriority(categories(200)) is 200 - 100 = 100, above 0, so meet
            // sorts after categories.
            return tabInfo.priority - priority;
        }

        @Override
        public int compareTo(Object o) {
            return comparePriority((TabInfo) o);
        }
    }

    private PhoneTabsFactory() {
        tabs = new ArrayList();
    }

    static {
        instance = new PhoneTabsFactory();
        contactsStarter = new Starter() {
            // The contacts starter passes extras on; the calendar and categories starters ignore
            // theirs.
            public void start(Context context, Bundle extras) {
                Navigator.navigateToContacts(context, extras);
            }
        };
        calendarStarter = new Starter() {
            public void start(Context context, Bundle extras) {
                Navigator.navigateToCalendar(context, false);
            }
        };
        categoriesStarter = new Starter() {
            public void start(Context context, Bundle extras) {
                Navigator.navigateToCategories(context, true);
            }
        };
    }

    public static PhoneTabsFactory getInstance() {
        return instance;
    }

    void populateTabs() {
        boolean isSipConfigured = MyProfileInteractorImpl.getInstance().isSIPConfigured();
        boolean enableCategories = Flaggr.getInstance().isEnabled(R.bool.enable_categories);
        boolean isPortalEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_portal);

        boolean isEmbeddedAppEnabled = WebAppManagerFactory.getInstance().getEmbeddedAppManager().isEnabled();

        // Cleared first so that a second call does not append duplicate tabs.
        tabs.clear();
        tabs.add(new TabInfo(R.drawable.tab_timeline, ApplicationDelegate.getString(R.string.Timeline), TabBindersFragment.class, null));
        tabs.add(new TabInfo(R.drawable.tab_flow, ApplicationDelegate.getString(R.string.HighLights), HighlightsFragment.class, null));
        // Phone order: timeline, highlights, then call, portal and embedded app when enabled, then
        // meet, then categories when enabled. On tablets portal comes before call logs instead.
        if (isSipConfigured) {
            tabs.add(new TabInfo(R.drawable.tab_call, ApplicationDelegate.getString(R.string.Call), TabCallLogsFragment.class, null));
        }
        if (isPortalEnabled) {
            tabs.add(new TabInfo(R.drawable.tab_portal, ApplicationDelegate.getString(R.string.Portal), PortalFragment.class, null));
        }

        if (isEmbeddedAppEnabled) {
            // The embedded app reuses the portal icon and title here; HomeTabsProvider keeps only
            // the class and chooses its own icon and title.
            tabs.add(new TabInfo(R.drawable.tab_portal, ApplicationDelegate.getString(R.string.Portal), EmbeddedAppFragment.class, null));
        }
        tabs.add(new TabInfo(R.drawable.tab_calendar, R.drawable.setting_meet, ApplicationDelegate.getString(R.string.Meet), CalendarMeetFragment.class, calendarStarter, 100));
        if (enableCategories) {
            tabs.add(new TabInfo(R.drawable.tab_categories, R.drawable.setting_categories, ApplicationDelegate.getString(R.string.Categories), CategoryShelfFragment.class, categoriesStarter, 200));
        }
    }

    // At most the first five tabs are shown
    List getVisibleTabs() {
        // The list is not sorted by priority here, so the cut follows insertion order: with every
        // flag on there are seven tabs, and meet and categories fall off.
        if (tabs.size() > 5) {
            // A copy, so callers cannot change tabs through the returned list.
            return new ArrayList(tabs.subList(0, 5));
        }
        return new ArrayList(tabs);
    }
}

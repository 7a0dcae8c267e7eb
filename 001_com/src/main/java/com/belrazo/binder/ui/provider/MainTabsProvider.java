package com.belrazo.binder.ui.provider;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

/**
 * the provider to provide the fragments of tab items.
 */
public interface MainTabsProvider {
	/**
	 * Every per-tab method is keyed by the same position, so for one position the fragment, class,
	 * view, icon and title describe one tab; getFragmentTag instead takes a fragment class, such
	 * as one returned by getTabClass.
	 */
	void initialize();

	/**
	 *
	 * @param position the position in which the tab item will be displayed
	 * @return the fragment of the specified position.
	 */
	Fragment getTabFragment(int position);

	/**
	 *
	 * @return the fragment tag
	 */
	String getFragmentTag(Class<? extends Fragment> fragmentClass);

	/**
	 *
	 * @param position the tab position
	 * @return the tab view resource id
	 */
	@LayoutRes
	int getTabView(int position);

	/**
	 *
	 * @param position the tab position
	 * @return the tab icon resource id
	 */
	@DrawableRes
	int getTabIcon(int position);

	/**
	 *
	 * @param position the tab position
	 * @return the fragment class of the tab
	 */
	Class<? extends Fragment> getTabClass(int position);

	/**
	 *
	 * @param position the tab position
	 * @return the tab title
	 */
	CharSequence getTabTitle(int position);

	/**
	 *
	 * @return the tab item count
	 */
	int getTabCount();

	/**
	 * called when the tab has been created.
	 *
	 * @param position the tab position
	 * @param customView the fragment of the tab
	 */
	void onTabCreated(int position, Fragment customView);
}

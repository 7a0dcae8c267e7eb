package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import items.IndexPath;

/**
 * Listener for taps on a cell's accessory view, with its IndexPath.
 */
public interface OnCellAccessoryClickListener
{
	/**
	 * called when the accessory is being tapped.
	 * */
	void onCellAccessoryClick(final View cellView, final IndexPath indexPath);
}

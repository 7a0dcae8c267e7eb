package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import items.IndexPath;

/**
 * Listener for taps on a cell row, with the row's IndexPath.
 */
public interface OnCellClickListener
{
	/**Called when a cell row has been tapped */
	void onCellClick(final View cellView, final IndexPath indexPath);
}

/*
 * Receives taps and long taps on a cell's accessory view, with that cell's index path.
 */
package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.view.View;

import items.IndexPath;

public interface UITableViewInternalAccessoryListener {
	void onCellAccessoryClick(View cellView, IndexPath indexPath);
	boolean onCellAccessoryLongClick(View cellView, IndexPath indexPath);
}

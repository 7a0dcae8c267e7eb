package com.belrazo.binder.ui.widget.uitableview.listener;

import items.IndexPath;

/**
 * Listener for long taps on a cell row, identified only by IndexPath.
 */
public interface OnCellLongClickListener
{
	/**Called when a cell row has been long tapped */
	boolean onCellLongClick(IndexPath indexPath);
}

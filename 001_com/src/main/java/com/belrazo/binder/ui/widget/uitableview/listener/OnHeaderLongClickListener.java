package com.belrazo.binder.ui.widget.uitableview.listener;

import items.IndexPath;

/**
 * Listener for long taps on a section header, identified by IndexPath.
 */
public interface OnHeaderLongClickListener
{
	/**
	 * called when the header is being long tapped
	 * */
	boolean onHeaderLongClick(IndexPath indexPath);
}

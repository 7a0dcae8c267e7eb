package com.belrazo.binder.ui.widget.uitableview.listener;

import items.IndexPath;

/**
 * Listener for taps on a section header, identified by IndexPath.
 */
public interface OnHeaderClickListener
{
	/**
	 * called when the header is being tapped
	 * */
	void onHeaderClick(IndexPath indexPath);
}

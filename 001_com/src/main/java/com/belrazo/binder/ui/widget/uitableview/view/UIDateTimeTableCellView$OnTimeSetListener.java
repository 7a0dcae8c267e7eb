package com.belrazo.binder.ui.widget.uitableview.view;

/**
 * Callback carrying the hour and minute picked in a time cell.
 */
public interface UIDateTimeTableCellView$OnTimeSetListener
{
	/**
	 * Called when a time is set.
	 */
	void onTimeSet(int hour, int minute);
}

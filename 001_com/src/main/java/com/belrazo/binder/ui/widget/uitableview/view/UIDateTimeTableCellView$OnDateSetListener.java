package com.belrazo.binder.ui.widget.uitableview.view;

/**
 * Callback carrying the year, month and day picked in a date cell.
 */
public interface UIDateTimeTableCellView$OnDateSetListener
{
	/**Called when date set finished */
	void onDateSet(int year, int monthOfYear, int dayOfMonth);
}

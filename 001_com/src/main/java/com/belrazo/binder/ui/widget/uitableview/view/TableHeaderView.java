/*
 * Section header row that inflates table_header and exposes one title label, which is hidden when
 * the title is null.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import items.IndexPath;

public class TableHeaderView extends BaseTableCellView {
	/**
	 * This field has no initializer, so the value set by initViews during the base constructor is
	 * kept.
	 */
	private TextView titleView;

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.table_header;
	}
	
	public TextView getTitleView() {
		return titleView;
	}

	/** Gets the title of the header row */
	public String getTitle() {
		return titleView.getText().toString();
	}

	/** Sets the title of the header row.*/
	public void setTitle(String title) {
		// An empty string keeps the label visible with no text, and only null hides it.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}

		// The text is set in both branches, so null also clears any earlier title.
		titleView.setText(title);
	}

	public TableHeaderView(Context context, IndexPath indexPath) {
		super(context, indexPath);
	}
}

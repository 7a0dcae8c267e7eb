/*
 * Abstract row view whose constructor stores the row's index path and resolves the shared colours
 * on first use. It then inflates the subclass's layout into itself and calls initViews so the
 * subclass can find its child views. The background drawable depends on where the row sits in its
 * section.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import items.IndexPath;

/**
 * Base view for TableCellView and TableHeaderView.
 */
public abstract class BaseTableCellView extends LinearLayout {
	protected IndexPath indexPath;
	/**
	 * Integer.MIN_VALUE marks the colours as not yet resolved, and the field is static, so only
	 * the first instance loads them.
	 */
	protected static int borderColor = Integer.MIN_VALUE;

	/**
	 * Each array holds a start and an end colour. They are public static, so a change affects
	 * every cell that later calls refreshBackground.
	 */
	public static int[] normalColors;
	public static int[] pressedColors;
	protected UITableViewInternalAccessoryListener internalAccessoryListener;

	public BaseTableCellView(Context context, IndexPath indexPath){
		super(context);

		this.indexPath = indexPath;
		// Only borderColor is checked, so all three values are loaded together in this block.
		if (borderColor == Integer.MIN_VALUE) {
			borderColor = resolveColor(R.color.cell_border);
			normalColors = new int[]{
			getResources().getColor(R.color.base_start_color_line_default),
			getResources().getColor(R.color.base_end_color_line_default)
			};
			pressedColors = new int[]{
			getResources().getColor(R.color.base_start_color_line_pressed),
			getResources().getColor(R.color.base_end_color_line_pressed)
			};
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater!=null) {
			// Passing this as the root attaches the inflated views as children. If no inflater is
			// returned, initViews still runs, but it finds no children.
			inflater.inflate(getLayoutId(),this);
		}
		// This runs inside the base constructor, before the subclass's field initializers, which
		// then overwrite any field that has one.
		initViews();
	}
	
	protected abstract void initViews();
	
	/*
	 * return layout resource id
	 */
	protected abstract int getLayoutId();

	protected int resolveColor(int resId){
		return getResources().getColor(resId);
	}

	public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener internalAccessoryListener){
		this.internalAccessoryListener = internalAccessoryListener;
	}
	
	public UITableViewInternalAccessoryListener getInternalAccessoryListener(){
		return internalAccessoryListener;
	}
	
	public void setIndexPath(IndexPath indexPath){
		this.indexPath = indexPath;
	}
	
	public IndexPath getIndexPath(){
		return indexPath;
	}
	
	public void refreshBackground(){
		updateBackground(normalColors, pressedColors);
	}
	
	public void updateBackground(int[] normalColors, int[] pressedColors){
		// set background
		Drawable bg;
		// Needs a non-null indexPath. For three rows, row 0 gets cell_top and rows 1 and 2 get
		// cell_bottom.
		int rowCount = indexPath.getRowCount();
		if(rowCount==1) {
			bg = super.getResources().getDrawable(R.drawable.cell);
		} else if(indexPath.isFirstRow()) {
			// first row
			if (pressedColors != null && pressedColors.length != 0) {
				bg = super.getResources().getDrawable(R.drawable.cell_top);
			} else {
				bg = super.getResources().getDrawable(R.drawable.cell_top);
			}
		}
		else {
			// other rows
			bg = super.getResources().getDrawable(R.drawable.cell_bottom);
		}
		int leftSideMargin = 0;
		int rightSideMargin = 0;
		int bottomLineWidth = 0;

		indexPath.isLast();
		
		// All insets are zero, so the drawable fills the whole view.
		bg = new InsetDrawable(bg, leftSideMargin, 0, rightSideMargin, bottomLineWidth);
		setBackgroundDrawable(bg);
	}

}

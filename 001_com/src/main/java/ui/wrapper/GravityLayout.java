/*
 * Lays out a single first child across the full width, pinned to the top or bottom of its own
 * height. Gravity.TOP places it at the top, and any other value places it at the bottom.
 */
package ui.wrapper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class GravityLayout extends ViewGroup {
	private int gravity = Gravity.TOP;

	public GravityLayout(Context context) {
		super(context);
		// WRAP_CONTENT is negative, so an unconstrained onMeasure falls back to the child's
		// height.
		LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getGravity() {
		return gravity;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final View child = getChildAt(0);

		if (child == null) {
			return;
		}
		if (gravity == Gravity.TOP) {
			child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			// The child's bottom meets this layout's bottom; a 500-tall layout with a 200-tall
			// child puts the child's top at 300.
			child.layout(0, getMeasuredHeight()-child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int mode = MeasureSpec.getMode(heightMeasureSpec);

		final View child = getChildAt(0);
		if (child == null) {
			setMeasuredDimension(width, 0);
			return;
		}

		int h = 0;

		// Let the content be as tall as it wants.
		measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// EXACTLY and AT_MOST both take the full spec size; only UNSPECIFIED uses a positive fixed
		// height, or else the child's height.
		if (mode == MeasureSpec.UNSPECIFIED) {
			final LayoutParams lp = getLayoutParams();
			if (lp.height > 0) {
				h = lp.height;
			} else {
				h = child.getMeasuredHeight();
			}
		} else {
			h = height;
		}

		setMeasuredDimension(width, h);
	}
}

/*
 * A LinearLayout that reserves room for a divider drawable and paints it itself, and can
 * re-measure weighted children to the size of the largest child. The constructor reads the
 * divider, show-dividers mode, divider padding and largest-child flag from XML attributes. While
 * measuring, measureChildWithMargins writes the divider thickness into the margins of the children
 * that hasDividerBeforeChild selects, and onDraw later paints the drawable into those margin gaps.
 * When measure-with-largest-child is on, onMeasure adds a second pass after the normal
 * LinearLayout measure.
 */
package divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base {@link LinearLayout} that draws its own divider-drawable and can optionally give all weighted children the size
 * of the largest child.
 */
public abstract class DividerLinearLayout extends LinearLayout {
	/**
	 * The constructor reads the TypedArray by position in this array (0 divider, 1
	 * measureWithLargestChild, 2 showDividers, 3 dividerPadding), so reordering it changes which
	 * value each read gets.
	 */
	private static final int[] ATTRS = { android.R.attr.divider, android.R.attr.measureWithLargestChild,
			android.R.attr.showDividers, android.R.attr.dividerPadding };
	/**
	 * Below Honeycomb, ColorDrawable dividers are painted by clipping the canvas instead of
	 * setting bounds.
	 */
	private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Divider thickness taken from the drawable's intrinsic size, 0 without a drawable; used both
	 * as the reserved margin and as the painted thickness.
	 */
	protected int dividerWidth;
	protected int dividerHeight;

	private Drawable dividerDrawable;
	private int showDividers;
	private int dividerPadding;
	private boolean dividerIsColor;
	private boolean measureWithLargestChild;

	public DividerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

		// Goes through the setter so the divider size, the color flag and willNotDraw are set
		// along with the drawable.
		setDividerDrawable(a.getDrawable(0));
		// A value of 0 has no show-divider bits set, so hasDividerBeforeChild returns false for
		// every index and no space is reserved.
		showDividers = a.getInt(2, 0);
		dividerPadding = a.getDimensionPixelSize(3, 0);
		measureWithLargestChild = a.getBoolean(1, false);

		a.recycle();
	}

	@Override
	public void setShowDividers(int showDividers) {
		// Layout is needed as well as a redraw, because the mode decides which child margins get
		// divider space.
		if(showDividers != this.showDividers) {
			requestLayout();
			invalidate();
		}
		this.showDividers = showDividers;
	}

	@Override
	public int getShowDividers() {
		return showDividers;
	}

	public void setDividerDrawable(Drawable dividerDrawable) {
		// Passing the same instance again skips the re-layout.
		if(dividerDrawable == this.dividerDrawable) {
			return;
		}
		this.dividerDrawable = dividerDrawable;
		this.dividerIsColor = (dividerDrawable instanceof ColorDrawable);
		if(dividerDrawable != null) {
			this.dividerWidth = dividerDrawable.getIntrinsicWidth();
			this.dividerHeight = dividerDrawable.getIntrinsicHeight();
		} else {
			this.dividerWidth = 0;
			this.dividerHeight = 0;
		}
		// A view with willNotDraw set has its onDraw skipped, so it is cleared only when there is
		// a drawable to paint.
		this.setWillNotDraw(dividerDrawable == null);
		requestLayout();
	}

	/**
	 * The padding shortens each divider at both ends across the orientation axis.
	 */
	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
	}

	public int getDividerPadding() {
		return dividerPadding;
	}

	public int getDividerWidth() {
		return dividerWidth;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
			int heightUsed) {

		// The margin is assigned, not added, so when a divider applies it replaces any margin the
		// child had on that side.
		final int index = indexOfChild(child);
		final int orientation = getOrientation();
		final LayoutParams params = (LayoutParams) child.getLayoutParams();

		if(hasDividerBeforeChild(index)) {
			if(orientation == LinearLayout.VERTICAL) {
				params.topMargin = dividerHeight;
			} else {
				params.leftMargin = dividerWidth;
			}
		}

		final int count = getChildCount();
		// Only the last child gets the end divider; passing the child count makes
		// hasDividerBeforeChild test the END flag.
		if(index == count - 1) {
			if(hasDividerBeforeChild(count)) {
				if(orientation == LinearLayout.VERTICAL) {
					params.bottomMargin = dividerHeight;
				} else {
					params.rightMargin = dividerWidth;
				}
			}
		}

		// Measured after the margins are set so LinearLayout counts the divider space in its
		// totals.
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(dividerDrawable != null) {
			if(getOrientation() == LinearLayout.VERTICAL) {
				drawDividersVertical(canvas);
			} else {
				drawDividersHorizontal(canvas);
			}
		}
		super.onDraw(canvas);
	}

	void drawDividersVertical(Canvas canvas) {
		final int count = getChildCount();
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if(child != null && child.getVisibility() != GONE) {
				if(hasDividerBeforeChild(i)) {
					final LayoutParams params = (LayoutParams) child.getLayoutParams();
					// The divider fills the top margin reserved during measure, e.g. a child top
					// of 50 with a topMargin of 2 draws from 48 to 50.
					final int top = child.getTop() - params.topMargin;
					drawHorizontalDivider(canvas, top);
				}
			}
		}

		// The end divider sits in the last child's bottom margin, starting at its bottom edge;
		// with no children getChildAt returns null and it is placed above the bottom padding, e.g.
		// height 100, paddingBottom 10, dividerHeight 2 gives 88.
		if(hasDividerBeforeChild(count)) {
			final View child = getChildAt(count - 1);
			int bottom = 0;
			if(child == null) {
				bottom = getHeight() - getPaddingBottom() - dividerHeight;
			} else {
				bottom = child.getBottom();
			}
			drawHorizontalDivider(canvas, bottom);
		}
	}

	void drawDividersHorizontal(Canvas canvas) {
		final int count = getChildCount();
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if(child != null && child.getVisibility() != GONE) {
				if(hasDividerBeforeChild(i)) {
					final LayoutParams params = (LayoutParams) child.getLayoutParams();
					// Mirrors the vertical case: the divider fills the left margin set during
					// measure.
					final int left = child.getLeft() - params.leftMargin;
					drawVerticalDivider(canvas, left);
				}
			}
		}

		if(hasDividerBeforeChild(count)) {
			final View child = getChildAt(count - 1);
			int position = 0;
			if(child == null) {
				position = getWidth() - getPaddingRight() - dividerWidth;
			} else {
				position = child.getRight();
			}
			drawVerticalDivider(canvas, position);
		}
	}

	void drawHorizontalDivider(Canvas canvas, int top) {
		// The clip path leaves the drawable's bounds untouched and limits painting to the divider
		// strip; save and restore keep the clip from affecting later drawing.
		if(dividerIsColor && !HONEYCOMB_OR_LATER) {
			canvas.save();
			canvas.clipRect(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding, top
					+ dividerHeight);
			dividerDrawable.draw(canvas);
			canvas.restore();
		} else {
			// Spans the width inside padding, inset by dividerPadding, e.g. width 200, padding 10
			// each side and dividerPadding 5 gives x from 15 to 185.
			dividerDrawable.setBounds(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding,
					top + dividerHeight);
			dividerDrawable.draw(canvas);
		}
	}

	void drawVerticalDivider(Canvas canvas, int left) {
		if(dividerIsColor && !HONEYCOMB_OR_LATER) {
			canvas.save();
			canvas.clipRect(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom()
					- dividerPadding);
			dividerDrawable.draw(canvas);
			canvas.restore();
		} else {
			dividerDrawable.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom()
					- dividerPadding);
			dividerDrawable.draw(canvas);
		}
	}

	/**
	 * Determines whether a divider should be drawn before this child view. If the index equals the child count this
	 * checks if we're supposed to show a divider after the last child. True if a divider should be drawn.
	 */
	protected boolean hasDividerBeforeChild(int childIndex) {

		// The first index depends only on the BEGINNING flag, whatever the visibility of the
		// children.
		if(childIndex == 0) {// first child
			return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
		}
		if(childIndex == getChildCount()) {// after the last child
			return (showDividers & SHOW_DIVIDER_END) != 0;
		}
		// A middle divider needs at least one earlier non-GONE child, e.g. with child 0 GONE,
		// child 1 gets none; the child's own visibility is left to the callers.
		if((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
			boolean hasVisibleViewBefore = false;
			for(int i = childIndex - 1; i >= 0; i--) {
				if(getChildAt(i).getVisibility() != GONE) {
					hasVisibleViewBefore = true;
					break;
				}
			}
			return hasVisibleViewBefore;
		}
		return false;
	}

	public boolean isMeasureWithLargestChildEnabled() {
		return measureWithLargestChild;
	}

	public void setMeasureWithLargestChildEnabled(boolean enabled) {
		this.measureWithLargestChild = enabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so every child already has a measured size for the second pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(!measureWithLargestChild) {
			return;
		}

		final int orientation = getOrientation();
		switch(orientation) {
		case LinearLayout.HORIZONTAL:
			measureHorizontal();
			break;
		case LinearLayout.VERTICAL:
			measureVertical();
			break;
		}
	}

	/**
	 * Finds the largest measured height of non-GONE children, re-measures weighted children to
	 * exactly that height keeping their width, and sums heights, margins (which include divider
	 * space) and padding; e.g. heights 30 weighted and 50 unweighted, no margins, padding 4 and 4
	 * give 50+50+8=108.
	 */
	private void measureVertical() {
		final int count = getChildCount();

		// Find largest child element
		int maxHeight = 0;
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final int childHeight = child.getVisibility() != GONE ? child.getMeasuredHeight() : 0;
			maxHeight = Math.max(childHeight, maxHeight);
		}

		int totalHeight = 0;
		// Give weighted children the height of the largest child
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if(child != null && child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if(lp.weight > 0) {
					child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
					totalHeight += maxHeight;
				} else {
					totalHeight += child.getMeasuredHeight();
				}
				totalHeight += lp.topMargin + lp.bottomMargin;
			}
		}

		totalHeight += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(getMeasuredWidth(), totalHeight);
	}

	/**
	 * The same two passes along the width, keeping each weighted child's measured height.
	 */
	private void measureHorizontal() {
		final int count = getChildCount();

		// Find largest child element
		int maxWidth = 0;
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getVisibility() != GONE ? child.getMeasuredWidth() : 0;
			maxWidth = Math.max(childWidth, maxWidth);
		}

		int totalWidth = 0;
		// Give weighted children the width of the largest child
		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if(child != null && child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if(lp.weight > 0) {
					child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
					totalWidth += maxWidth;
				} else {
					totalWidth += child.getMeasuredWidth();
				}
				totalWidth += lp.leftMargin + lp.rightMargin;
			}
		}

		totalWidth += getPaddingLeft() + getPaddingRight();

		setMeasuredDimension(totalWidth, getMeasuredHeight());
	}
}

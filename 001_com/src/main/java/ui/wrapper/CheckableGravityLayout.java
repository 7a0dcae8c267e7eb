/*
 * Makes a gravity layout checkable by passing each Checkable call to its first child. When that
 * child is missing or not Checkable, isChecked returns false and setChecked and toggle do nothing.
 */
package ui.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

public class CheckableGravityLayout extends GravityLayout implements Checkable {

	public CheckableGravityLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		View view = getChildAt(0);
		if (view instanceof Checkable) {
			return ((Checkable)view).isChecked();
		}
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		View view = getChildAt(0);
		if (view instanceof Checkable) {
			((Checkable)view).setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		View view = getChildAt(0);
		if (view instanceof Checkable) {
			((Checkable)view).toggle();
		}
	}
}

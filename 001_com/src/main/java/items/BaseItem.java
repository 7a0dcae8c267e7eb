package items;

import android.text.TextUtils;

import java.util.Observable;

/**
 * Base-Class for list-items.
 * <p>
 * The setters mark the item as changed when a value differs, so registered observers get notified on the next
 * {@link #notifyObservers()}.
 * 
 */
public abstract class BaseItem extends Observable {

	private String title;
	private String subtitle;
	private int indent;
	private int spacing;

	public BaseItem(String title) {
		this.title = title;
	}

	/**
	 * Leaves the title null, the same as BaseItem(null).
	 */
	public BaseItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// TextUtils.equals treats two nulls as equal, so null to null is no change. setChanged()
		// only sets a flag; observers hear nothing until notifyObservers().
		if(!TextUtils.equals(this.title, title)) {
			super.setChanged();
		}
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		if(!TextUtils.equals(this.subtitle, subtitle)) {
			super.setChanged();
		}
		this.subtitle = subtitle;
	}

	/**
	 * @return the indent
	 */
	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		if(this.indent != indent) {
			super.setChanged();
		}
		this.indent = indent;
	}

	public int getSpacing() {
		return spacing;
	}
}

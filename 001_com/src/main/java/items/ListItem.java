/*
 * Holds the data of a list row: accessory type, section and row indices, detail and hint text, and
 * selected and enabled flags on top of the title fields of BaseItem. Only setSelected marks the
 * item changed for observers, and only when the value differs; the other setters here just assign.
 */
package items;

/**
 * A list-row with an optional trailing accessory.
 * 
 */
public class ListItem extends BaseItem {

	/**
	 * New items start with a disclosure accessory and enabled.
	 */
	private AccessoryType accessoryType = AccessoryType.DISCLOSURE;
	private int sectionIndex;
	private int rowIndex;
	private String detailText;
	private String hintText;
	private boolean selected;
	private boolean enabled = true;

	/**
	 * @return the AccessoryType
	 */
	public AccessoryType getAccessoryType() {
		return accessoryType;
	}

	/**
	 * Sets the AccessoryType
	 * 
	 * @param accessoryType
	 *            - the new AccessoryType
	 */
	public void setAccessoryType(AccessoryType accessoryType) {
		this.accessoryType = accessoryType;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getDetailText() {
		return detailText;
	}

	public String getHintText() {
		return hintText;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if(this.selected != selected) {
			super.setChanged();
		}
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}

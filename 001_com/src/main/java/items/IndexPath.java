package items;

/**
 * An IndexPath defines a position of a group-header or a row within a grouped list.
 * 
 */
public class IndexPath {

	/**
	 * Read only by toString().
	 */
	private final int position;
	private final int group;
	private final int row;
	private final int groupCount;
	private final int rowCount;
	private final int flags;

	/**
	 * Initializes an IndexPath pointing to a group-header.
	 * 
	 * @param position
	 *            - the item-position
	 * @param group
	 *            - the group-position
	 * @param groupCount
	 *            - the total group-count
	 */
	public IndexPath(int position, int group, int groupCount) {
		// Row -1 marks a header for isHeader(). With rowCount 0, isLastRow() is also true here,
		// because -1 == 0 - 1, while isFirstRow() stays false.
		this(position, group, -1, groupCount, 0);
	}

	/**
	 * Initializes an IndexPath pointing to a group or a row inside an
	 * existing group.
	 * 
	 * @param position
	 *            - the item-position
	 * @param group
	 *            - the group-position
	 * @param row
	 *            - the row inside the group
	 * @param groupCount
	 *            - the total group-count
	 * @param rowCount
	 *            - the total row-count inside the group
	 */
	public IndexPath(int position, int group, int row, int groupCount, int rowCount) {
		this(position, group, row, groupCount, rowCount, 0);
	}

	public IndexPath(int position, int group, int row, int groupCount, int rowCount, int flags) {
		this.position = position;
		this.group = group;
		this.row = row;
		this.groupCount = groupCount;
		this.rowCount = rowCount;
		this.flags = flags;
	}

	/**
	 * @return the group-position
	 */
	public int getGroup() {
		return group;
	}

	/**
	 * @return - the row-position inside the group, or -1 for group-positions
	 */
	public int getRow() {
		return row;
	}

	/**
	 * @return - the total number of rows in the group, or 0 for group-positions
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return true if the position points to a group-header
	 */
	public boolean isHeader() {
		return row == -1;
	}

	/**
	 * @return true if the position points into the last group
	 */
	public boolean isLastGroup() {
		// Holds for a header as well as for the rows of the last group.
		return group == groupCount - 1;
	}

	/**
	 * @return true if the position points to the first row inside a group
	 */
	public boolean isFirstRow() {
		return row == 0;
	}

	/**
	 * @return true if the position points to the last row inside a group
	 */
	public boolean isLastRow() {
		// When rowCount is 1, the single row is both first and last.
		return row == rowCount - 1;
	}

	/**
	 * @return true if the position points to the last row in the last group
	 */
	public boolean isLast() {
		// The header of the last group also counts as last, because a header's isLastRow() is
		// true.
		return isLastGroup() && isLastRow();
	}

	/**
	 * @return true if the given {@link IndexPath} lies in the same region (first, middle or last row) as this one
	 */
	public boolean isSameRegionAs(IndexPath otherIndexPath) {
		if(otherIndexPath == null) {
			return false;
		}
		if(otherIndexPath == this) {
			return true;
		}
		if(isFirstRow() && !otherIndexPath.isFirstRow()) {
			return false;
		}
		if(isLastRow() && !otherIndexPath.isLastRow()) {
			return false;
		}
		if(!otherIndexPath.isFirstRow() && !otherIndexPath.isLastRow()) {
			return true;
		}
		return isFirstRow() == otherIndexPath.isFirstRow() && isLastRow() == otherIndexPath.isLastRow();
	}

	@Override
	public String toString() {
		return "IndexPath [position=" + position + ", group=" + group + "/" + groupCount + ", row=" + row + "/" + rowCount
				+ "]";
	}
}

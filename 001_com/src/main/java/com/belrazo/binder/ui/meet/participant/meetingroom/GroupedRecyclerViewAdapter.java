/*
 * Flattens a list of groups into RecyclerView positions. Each group takes an optional header row,
 * its child rows and an optional footer row, and a position is found by walking the groups from
 * the first and summing their row counts. getItemViewType packs the row kind with the subclass's
 * own sub-type, so onCreateViewHolder can pick the header, footer or child layout from the view
 * type alone. onBindViewHolder works out the group and child index again and calls the matching
 * bind method. Every lookup starts from group 0, so its cost grows with the number of groups.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter of groups, each laid out as an optional header, its children and an
 * optional footer, flattened into adapter positions. Subclasses give the counts, layouts and
 * bindings per group.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {

    /**
     * Row kinds. They are stored above bit 16 of the view type, so they stay apart even when a
     * subclass returns the same sub-type for headers and children.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_CHILD = 2;

    /**
     * Item view types carry the position type in the high bits and the subclass's own view type
     * in the low 16 bits, so a layout can be chosen per kind of row.
     */
    private static final int TYPE_SHIFT = 16;
    /**
     * Keeps the low 16 bits of a sub-type. Example: a header of sub-type 3 packs to (0 << 16) | 3
     * = 3, and a child of sub-type 3 packs to (2 << 16) | 3 = 131075. A sub-type above 0xFFFF
     * loses its high bits.
     */
    private static final int SUB_TYPE_MASK = 0xFFFF;

    public interface OnChildClickListener {
        /**
         * The group and child index passed here are the ones worked out when the row was last
         * bound.
         */
        void onChildClick(GroupedRecyclerViewAdapter adapter, ParticipantViewHolder holder,
                          int groupPosition, int childPosition, View v);
    }

    protected final Context context;
    private OnChildClickListener onChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    /**
     * The layout methods get the sub-type, not a group position, because a view holder is made
     * from the view type alone.
     */
    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(ParticipantViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(ParticipantViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(ParticipantViewHolder holder, int groupPosition, int childPosition);

    /**
     * The default sub-types equal the kind constants; that is harmless, since the kind is packed
     * separately.
     */
    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    /**
     * Rows a group takes: header, children and footer.
     */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        // A group index at or past the group count takes no rows.
        if (groupPosition < getGroupCount()) {
            if (hasHeader(groupPosition)) {
                count++;
            }
            count += getChildrenCount(groupPosition);
            if (hasFooter(groupPosition)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rows taken by the groups from start, counting count groups.
     */
    public int countGroupRangeItem(int start, int count) {
        int total = 0;
        int size = getGroupCount();
        // Stops at the last group, so a range running past the end counts only the groups that
        // exist; a count of 0 gives 0.
        for (int i = start; i < size && i < start + count; i++) {
            total += countGroupItem(i);
        }
        return total;
    }

    @Override
    public int getItemCount() {
        // Total rows of all groups.
        return countGroupRangeItem(0, getGroupCount());
    }

    /**
     * TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for an adapter position; -1 beyond the last row.
     */
    public int getPositionType(int position) {
        // Example with group 0 = header, 2 children, footer (4 rows) and group 1 = 3 children, no
        // header: position 5 passes group 0 (count 4), falls in group 1 (count 7), and
        // positionInGroup = 5 - (7 - 3) = 1, so it is a child.
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
            if (position < count) {
                int itemCount = countGroupItem(i);
                // count minus this group's rows is the group's first adapter position.
                int positionInGroup = position - (count - itemCount);
                if (hasHeader(i) && positionInGroup == 0) {
                    return TYPE_HEADER;
                }
                // Position 3 in the example is row 3 of group 0, its last row, so it is the
                // footer. A group with header and footer but no children has rows 0 (header) and 1
                // (footer).
                if (hasFooter(i) && positionInGroup == itemCount - 1) {
                    return TYPE_FOOTER;
                }
                return TYPE_CHILD;
            }
        }
        // getItemViewType treats -1 as a child, since it falls to the last branch.
        return -1;
    }

    public int getGroupPositionForPosition(int position) {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
            if (position < count) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The child index within groupPosition of an adapter position; -1 when that row is not a
     * child of the group.
     */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return -1;
        }
        // Rows up to and including the group; less the group's own rows, this gives the group's
        // first position. Example: group 1 above starts at 7 - 3 = 4, so position 5 is child 1.
        int itemCount = countGroupRangeItem(0, groupPosition + 1);
        int groupItemCount = countGroupItem(groupPosition);
        int positionInGroup = position - (itemCount - groupItemCount);
        if (hasHeader(groupPosition)) {
            positionInGroup--;
        }
        // The header (now -1) and the footer (equal to the child count) fall outside the children
        // and give -1.
        if (positionInGroup < 0 || positionInGroup >= getChildrenCount(groupPosition)) {
            return -1;
        }
        return positionInGroup;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call walks the groups up to three times.
        int type = getPositionType(position);
        int groupPosition = getGroupPositionForPosition(position);
        int subType;
        if (type == TYPE_HEADER) {
            subType = getHeaderViewType(groupPosition);
        } else if (type == TYPE_FOOTER) {
            subType = getFooterViewType(groupPosition);
        } else {
            subType = getChildViewType(groupPosition, getChildPositionForPosition(groupPosition, position));
        }
        // The kind goes in the high bits and the masked sub-type in the low bits;
        // onCreateViewHolder splits them the same way.
        return (type << TYPE_SHIFT) | (subType & SUB_TYPE_MASK);
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The kinds are 0 to 2, so the shift brings back exactly the kind that getItemViewType
        // packed.
        int type = viewType >> TYPE_SHIFT;
        int subType = viewType & SUB_TYPE_MASK;
        int layout;
        if (type == TYPE_HEADER) {
            layout = getHeaderLayout(subType);
        } else if (type == TYPE_FOOTER) {
            layout = getFooterLayout(subType);
        } else {
            layout = getChildLayout(subType);
        }
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ParticipantViewHolder holder, int position) {
        // A position past the last row (type -1) binds nothing.
        int type = getPositionType(position);
        final int groupPosition = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else if (type == TYPE_CHILD) {
            final int childPosition = getChildPositionForPosition(groupPosition, position);
            // A new click listener is set on each bind, capturing the indexes of this bind. Rows
            // must be rebound (through a notify call) after the groups change, or clicks report
            // the old indexes.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still hears
                    // clicks.
                    if (onChildClickListener != null) {
                        onChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder,
                                groupPosition, childPosition, v);
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows of count groups from groupPosition.
     */
    public void notifyGroupRangeChanged(int groupPosition, int count) {
        // start is the number of rows before groupPosition. Example: with the groups above,
        // notifyGroupRangeChanged(1, 1) gives start 4 and itemCount 3, so positions 4 to 6 are
        // redrawn.
        int start = countGroupRangeItem(0, groupPosition);
        int itemCount = countGroupRangeItem(groupPosition, count);
        // When the range has no rows (empty groups, or past the end), everything is redrawn.
        if (itemCount > 0) {
            notifyItemRangeChanged(start, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }
}

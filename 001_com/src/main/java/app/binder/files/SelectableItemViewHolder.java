/*
 * Stores a holder's selection state for SelectionManager. Activation lives on the item view
 * itself, so any activated-state styling follows it, while selectability is kept in a plain field.
 */
package app.binder.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A base {@link RecyclerView.ViewHolder} that supports the
 * {@link com.belrazo.binder.ui.files.SelectableHolder} interface. Uses
 * {@link View#setActivated(boolean)} underneath.
 */
public abstract class SelectableItemViewHolder extends SelectableViewHolder {

    /**
     * Starts false; SelectionManager overwrites it on each bind through applyHolderState.
     */
    private boolean selectableFlag = false;

    public SelectableItemViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView, selectionManager);
    }

    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    @Override
    public boolean isSelectable() {
        return selectableFlag;
    }

    @Override
    public void setSelectable(boolean selectable) {
        selectableFlag = selectable;
    }
}

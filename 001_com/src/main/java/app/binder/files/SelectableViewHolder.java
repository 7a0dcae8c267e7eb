/*
 * Base holder that reports each rebind to its SelectionManager, which caches the holder under its
 * position and reapplies selectable and activated state; a null manager turns the reporting off.
 */
package app.binder.files;

import android.view.View;

import androidx.recyclerview.widget.RebindReportingHolder;

import com.belrazo.binder.ui.files.SelectableHolder;

public abstract class SelectableViewHolder extends RebindReportingHolder implements SelectableHolder {
    protected final SelectionManager selectionManager;

    public SelectableViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView);
        this.selectionManager = selectionManager;
    }

    public void reportRebind() {
        if (selectionManager != null) {
            selectionManager.onHolderBound(this, getPosition(), getItemId());
        }
    }

    @Override
    protected void onRebind() {
        reportRebind();
    }
}

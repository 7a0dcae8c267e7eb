/*
 * Base RecyclerView holder that forwards every click on its item view to the subclass's
 * onItemClick, while subclasses fill their views through bind.
 */
package app.meet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Clickable ViewHolder
 *
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it may be NO_POSITION (-1) after the item
                // is removed.
                onItemClick(v, getAdapterPosition());
            }
        });
    }

    public abstract void bind(Object data, int position, int count);

    public abstract void onItemClick(View v, int position);

}

/*
 * Fills the row a list shows when it has nothing left to display. An integer type fixed at
 * construction picks the icon and the message. The views are looked up once in the constructor,
 * and bindItem applies the pair each time the row is bound.
 */
package app.highlights;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ItemViewHolder;


public class HighLightsEmptyViewHolder extends ItemViewHolder {
    private ImageView iconView;
    private TextView infoView;
    /**
     * Selects the row content: 0 is highlights, 1 is mentions, 2 is to-dos and 3 is bookmarks. Any
     * other value leaves the icon and text as the layout inflated them.
     */
    private int emptyType;

    public HighLightsEmptyViewHolder(View view, RecyclerView.Adapter adapter, int _emptyType) {
        super(view);
        this.emptyType = _emptyType;
        // findViewById returns null when the inflated layout lacks the id, so bindItem checks both
        // views before using them.
        this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        this.infoView = (TextView) view.findViewById(R.id.tv_info);
    }

    /**
     * Tapping an empty row does nothing.
     */
    @Override
    public void onItemClick(View view, int adapterPosition) {
    }

    @Override
    public void bindItem(int position) {
        // position is not read, so the row looks the same wherever it sits.
        if (this.emptyType == 0) {
            ImageView imageView = this.iconView;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.tab_flow);
            }
            TextView textView = this.infoView;
            if (textView != null) {
                textView.setText(R.string.No_more_highlights);
            }
        } else if (this.emptyType == 1) {
            ImageView imageView2 = this.iconView;
            if (imageView2 != null) {
                imageView2.setImageResource(R.drawable.ic_mentions);
            }
            TextView textView2 = this.infoView;
            if (textView2 != null) {
                textView2.setText(R.string.No_more_mentions);
            }
        } else if (this.emptyType == 2) {
            ImageView imageView3 = this.iconView;
            if (imageView3 != null) {
                imageView3.setImageResource(R.drawable.ic_flow_todo_completed);
            }
            TextView textView3 = this.infoView;
            if (textView3 != null) {
                textView3.setText(R.string.No_more_to_dos);
            }
        } else if (this.emptyType == 3) {
            ImageView imageView4 = this.iconView;
            if (imageView4 != null) {
                imageView4.setImageResource(R.drawable.ic_bookmark);
            }
            TextView textView4 = this.infoView;
            if (textView4 != null) {
                textView4.setText(R.string.No_more_bookmarks);
            }
        }
    }
}

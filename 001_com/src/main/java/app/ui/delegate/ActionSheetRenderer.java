/*
 * Abstract contract for a sectioned list renderer. Subclasses report the item count and view
 * types, and create and bind header and cell views addressed by IndexPath, with creation and
 * binding as separate calls.
 */
package app.ui.delegate;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

public abstract class ActionSheetRenderer {
    public abstract int getItemCount();
    public abstract int getItemViewType(int position);
    public abstract PlaceholderItem createHeaderView(Context context, IndexPath indexPath);
    public abstract ListItem createCellView(Context context, IndexPath indexPath);
    public abstract TableHeaderView bindHeaderView(Context context, IndexPath indexPath, PlaceholderItem placeholderItem, TableHeaderView headerView);
    public abstract Object bindCellView(Context context, IndexPath indexPath, ListItem listItem, Object convertView);

}

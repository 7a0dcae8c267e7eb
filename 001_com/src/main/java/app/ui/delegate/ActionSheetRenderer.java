package app.ui.delegate;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

/**
 * Header views pair createHeaderView with bindHeaderView and cells pair createCellView with
 * bindCellView, each addressed by an IndexPath.
 */
public abstract class ActionSheetRenderer {
    public abstract int getItemCount();
    public abstract int getItemViewType(int paramInt);
    public abstract PlaceholderItem createHeaderView(Context paramContext, IndexPath paramIndexPath);
    public abstract ListItem createCellView(Context paramContext, IndexPath paramIndexPath);
    public abstract TableHeaderView bindHeaderView(Context paramContext, IndexPath paramIndexPath, PlaceholderItem paramPlaceholderItem, TableHeaderView localTableHeaderView);
    public abstract Object bindCellView(Context paramContext, IndexPath paramIndexPath, ListItem paramListItem, Object paramObject);

}

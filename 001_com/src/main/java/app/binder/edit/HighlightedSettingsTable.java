/*
 * Variant of the binder settings table that keeps all of its parent's row styling and also draws
 * the title of item type 9 rows in red.
 */
package app.binder.edit;

import android.content.Context;
import android.graphics.Color;

import com.belrazo.binder.ui.conversation.settings.BinderSettingsProvider;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

import items.IndexPath;
import items.ListItem;

public class HighlightedSettingsTable extends BinderSettingsTable {

    public HighlightedSettingsTable(BinderSettingsProvider settingsProvider) {
        super(settingsProvider);
    }

    @Override
    public TableCellView getRowView(Context context, IndexPath indexPath, ListItem row, TableCellView reuseView) {
        // Parent styling runs first, so this override only adds to it.
        TableCellView cell = super.getRowView(context, indexPath, row, reuseView);
        switch (super.getItemType(indexPath)) {
            case 9:
                cell.getTitleView().setTextColor(Color.RED);
                break;
        }
        return cell;
    }

}

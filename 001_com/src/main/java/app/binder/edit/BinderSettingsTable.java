/*
 * Table adapter for binder settings that styles each row cell by its item type and sends toggles
 * back out. getRowView tags check boxes and switches with the row's IndexPath. The shared
 * listeners in this class use that tag to look up the item type of whichever reused cell fired.
 * Only switches of item type 13 reach the settings provider, as the owner-delegate flag. Checked
 * changes on type 3 go to the onCheckedStateChanged hook.
 */
package app.binder.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsProvider;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

import items.AccessoryType;
import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

public class BinderSettingsTable extends BinderSettingsTableAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ListItem ownerRow;
    private ListItem guestRow;

    public BinderSettingsTable(BinderSettingsProvider settingsProvider) {
        super(settingsProvider);
    }

    @Override
    public void initSections() {

    }

    /**
     * A non-null row gets a disclosure accessory and is enabled when enabled is true; it is
     * disabled with no accessory when false. Rows still null are skipped.
     */
    public void updateRowAccessories(boolean enabled) {
        if (ownerRow != null) {
            ownerRow.setEnabled(enabled);
            ownerRow.setAccessoryType(enabled ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        if (guestRow != null) {
            guestRow.setEnabled(enabled);
            guestRow.setAccessoryType(enabled ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    @Override
    public PlaceholderItem createHeaderView(Context context, IndexPath indexPath) {
        return new PlaceholderItem();
    }

    @Override
    public TableCellView getRowView(Context context, IndexPath indexPath, ListItem row, TableCellView reuseView) {
        // The base adapter builds or reuses the cell. The steps below set its enabled state from
        // the row and then apply the styling for its item type.
        TableCellView cell = super.getRowView(context, indexPath, row, reuseView);
        cell.setEnabled(row.isEnabled());
        switch (super.getItemType(indexPath)) {
            case 10:
                cell.getCheckBox().setTag(indexPath);
                cell.getCheckBox().setOnCheckedChangeListener(this);
                cell.setChecked(row.isSelected());
                break;
            // Types 3 and 4 show the check box, with the check drawable as its button, only for a
            // selected row. Unselected rows hide it with GONE, so it takes no space.
            case 3:
            case 4:
                cell.getCheckBox().setTag(indexPath);
                cell.getCheckBox().setOnCheckedChangeListener(this);
                if (row.isSelected()) {
                    cell.getCheckBox().setVisibility(View.VISIBLE);
                    cell.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cell.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 13:
                // A click listener fires on taps but not on programmatic setChecked calls, so only
                // a tap reaches onClick.
                cell.getSwitchView().setTag(indexPath);
                cell.getSwitchView().setOnClickListener(this);
                break;
            case 8:
                cell.getTitleView().setTextColor(Color.RED);
                break;
        }
        return cell;
    }

    public void onCheckedStateChanged(boolean checked) {

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The tag set in getRowView gives the row's IndexPath; of the types wired here, only type
        // 3 is forwarded.
        final IndexPath indexPath = (IndexPath) button.getTag();
        switch (super.getItemType(indexPath)) {
            case 3:
                onCheckedStateChanged(checked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final IndexPath indexPath = (IndexPath) view.getTag();
        switch (super.getItemType(indexPath)) {
            case 13:
                if (super.settingsProvider != null) {
                    // The switch has already toggled when the click arrives, so isChecked is the
                    // new value.
                    super.settingsProvider.setOwnerDelegateEnabled(((SwitchCompat) view).isChecked());
                }
                break;
        }
    }
}

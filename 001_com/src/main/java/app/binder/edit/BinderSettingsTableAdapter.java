/*
 * Builds the row model of a binder settings table and renders its header and cells through the
 * ActionSheetRenderer overrides. The constructor calls the subclass's initSections first, then
 * adds a primary section (Notifications, an optional Category row, Email Address) and an approval
 * section that starts empty. sections is a list of ListItem lists indexed by IndexPath group and
 * row, and each item's rowIndex serves as the row type that getRowView switches on. The setters at
 * the end change only this model; none of them redraws the table.
 */
package app.binder.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import app.ui.delegate.ActionSheetRenderer;
import items.AccessoryType;
import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BinderSettingsTableAdapter extends ActionSheetRenderer {
    protected List sections = new ArrayList();
    protected List primarySection;
    protected List approvalSection;
    private ListItem categoryItem;
    private ListItem emailItem;
    private ListItem notificationsItem;
    private ListItem approveMembersItem;
    protected BinderSettingsProvider settingsProvider;

    /**
     * Runs from the superclass constructor, so subclass field initializers and constructor body
     * have not run yet. primarySection and approvalSection are still null, though sections is
     * already an empty list.
     */
    protected abstract void initSections();

    public BinderSettingsTableAdapter(BinderSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.initSections();
        this.buildPrimarySection();
        this.buildApprovalSection();
    }

    private void buildPrimarySection() {
        this.primarySection = new ArrayList();
        this.notificationsItem = new ListItem();
        // Row types: 12 is Notifications, 2 is Category, 11 is Email and 13 is Approve New
        // Members. setIndent takes a string resource that getRowView uses as the title.
        this.notificationsItem.setRowIndex(12);
        this.notificationsItem.setIndent(R.string.Notifications);
        this.primarySection.add(this.notificationsItem);
        // True for conversations or when the show_binder_category flag is off; then there is no
        // Category row and categoryItem stays null. A conversation, for example, gets two rows:
        // Notifications, then Email.
        boolean isFlaggremaBinder = this.settingsProvider.isConversation()
                || !Flaggr.getInstance().isEnabled(R.bool.show_binder_category);
        if (!isFlaggremaBinder) {
            this.categoryItem = new ListItem();
            this.categoryItem.setRowIndex(2);
            this.categoryItem.setIndent(R.string.Category);
            this.primarySection.add(this.categoryItem);
        }
        this.emailItem = new ListItem();
        this.emailItem.setRowIndex(11);
        this.emailItem.setIndent(R.string.Binder_Email_Address);
        this.primarySection.add(this.emailItem);
        this.sections.add(this.primarySection);
    }

    private void buildApprovalSection() {
        this.approvalSection = new ArrayList();
        this.sections.add(this.approvalSection);
    }

    private ListItem itemAt(IndexPath indexPath) {
        // Header and null paths give null, and so does an empty section, instead of an index
        // lookup.
        if (indexPath != null && !indexPath.isHeader()) {
            int groupIndex = indexPath.getGroup();
            int rowIndex = indexPath.getRow();
            List section = (List) this.sections.get(groupIndex);
            return section != null && !section.isEmpty() ? (ListItem) section.get(rowIndex) : null;
        } else {
            return null;
        }
    }

    /**
     * The same lookup as itemAt, but returns the item's rowIndex, or -1 where itemAt would give
     * null.
     */
    public int getItemType(IndexPath indexPath) {
        if (indexPath != null && !indexPath.isHeader()) {
            int groupIndex = indexPath.getGroup();
            int rowIndex = indexPath.getRow();
            List section = (List) this.sections.get(groupIndex);
            return section != null && !section.isEmpty() ? ((ListItem) section.get(rowIndex)).getRowIndex() : -1;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // Counts sections, not rows: the two added here plus any that initSections added.
        return this.sections.size();
    }
    @Override
    public int getItemViewType(int section) {
        // Returns the row count of the given section; the approval section reports 0 until
        // setApprovalEnabled(true) adds its row.
        List sections = (List) this.sections.get(section);
        return sections == null ? 0 : sections.size();
    }

    @Override
    public ListItem createCellView(Context context, IndexPath indexPath) {
        return this.itemAt(indexPath);
    }

    @Override
    public TableHeaderView bindHeaderView(Context context, IndexPath indexPath, PlaceholderItem placeholderItem, TableHeaderView headerView) {
        // A passed-in header is reused; either way its title, color and size are set again on
        // every call.
        if (headerView == null) {
            headerView = new TableHeaderView(context, indexPath);
        }

        headerView.setTitle(placeholderItem.getTitle());
        headerView.getTitleView().setTextColor(ApplicationDelegate.getColor(R.color.mxCommon4));
        headerView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ApplicationDelegate.getDimen(R.dimen.settings_text_size_small));
        return headerView;
    }

    /**
     * The table asks for a row's cell through bindCellView; the rows are built by getRowView.
     */
    @Override
    public Object bindCellView(Context context, IndexPath indexPath, ListItem listItem, Object convertView) {
        return getRowView(context, indexPath, listItem, (TableCellView) convertView);
    }

    public TableCellView getRowView(Context context, IndexPath indexPath, ListItem listItem, TableCellView cellView) {
        // The type comes from the IndexPath lookup, not from listItem, so the two have to refer to
        // the same row.
        int type = this.getItemType(indexPath);
        if (cellView == null) {
            cellView = new TableCellView(context, indexPath);
        }

        int indent = listItem.getIndent();
        // Title, second subtitle and right image are set only when the item reports a change; a
        // reused cell otherwise keeps what it showed before. A non-zero indent is used as a string
        // resource, otherwise the plain title is used.
        if (listItem.hasChanged()) {
            if (indent != 0) {
                cellView.setTitle(indent);
            } else {
                cellView.setTitle(listItem.getTitle());
            }

            cellView.setSubtitle2(listItem.getSpacing());
            // The hint text is passed to MXImageLoader as the cover to load on the right; with no
            // hint the right image is cleared.
            if (TextUtils.isEmpty(listItem.getHintText())) {
                cellView.setRightImage(0);
            } else {
                cellView.getRightImageView().setVisibility(View.VISIBLE);
                MXImageLoader.loadSmallBinderCover(cellView.getRightImageView(), listItem.getHintText(), false);
            }
        }

        // Type 1 gets a subtitle and a cover image: the team or default thumbnail when there is no
        // hint, otherwise one loaded from the detail text. Type 2 sets the category subtitle and
        // falls through to the shared branch. Type 13 copies the switch and enabled state from
        // approveMembersItem. Types 3 to 7 set nothing, and Notifications (12) and Email (11) get
        // only the styling below.
        switch(type) {
            case 1:
                cellView.setSubtitle2(listItem.getSubtitle());
                if (TextUtils.isEmpty(listItem.getHintText())) {
                    cellView.setImage(this.settingsProvider.isTeamBinder() ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image);
                } else {
                    cellView.getRightImageView().setVisibility(View.VISIBLE);
                    MXImageLoader.loadSmallBinderCover(cellView.getImageView(), listItem.getDetailText(), this.settingsProvider.isTeamBinder());
                }
                break;
            case 2:
                cellView.setSubtitle(this.categoryItem.getSubtitle());
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            default:
                if (type == 13 && this.approveMembersItem != null) {
                    cellView.setSwitchOn(this.approveMembersItem.isSelected());
                    cellView.setEnabled(this.approveMembersItem.isEnabled());
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
        }

        // Accessory and text styling are applied to every row, whether or not the item changed.
        cellView.setAccessory(listItem.getAccessoryType());
        cellView.getTitleView().setTextColor(ApplicationDelegate.getColor(R.color.mxCommon9));
        cellView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ApplicationDelegate.getDimen(R.dimen.settings_text_size_medium));
        cellView.getSubtitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ApplicationDelegate.getDimen(R.dimen.settings_text_size_medium));
        return cellView;
    }

    public void onDescriptionChanged(String description) {
        // The Category row reads this subtitle in case 2; without that row this does nothing.
        if (this.categoryItem != null) {
            this.categoryItem.setSubtitle(description);
        }

    }

    public void updateApprovalState(boolean enabled, boolean selected) {
        // Does nothing until setApprovalEnabled(true) has created the item.
        if (this.approveMembersItem != null) {
            this.approveMembersItem.setEnabled(enabled);
            this.approveMembersItem.setSelected(selected);
        }
    }

    public void setApprovalEnabled(boolean enabled) {
        if (this.approvalSection != null) {
            // Enabling creates the item once and adds it only if it is absent, so repeated calls
            // add no duplicate. Disabling removes the row but keeps the object, so its switch and
            // enabled state return when the row is enabled again.
            if (enabled) {
                if (this.settingsProvider != null && this.approveMembersItem == null) {
                    this.approveMembersItem = new ListItem();
                    this.approveMembersItem.setAccessoryType(AccessoryType.NONE);
                    this.approveMembersItem.setRowIndex(13);
                    this.approveMembersItem.setIndent(R.string.Approve_New_Members);
                }

                if (!this.approvalSection.contains(this.approveMembersItem) && this.approveMembersItem != null) {
                    this.approvalSection.add(this.approveMembersItem);
                }
            } else {
                this.approvalSection.remove(this.approveMembersItem);
            }

        }
    }

    public void setEmailItemVisible(boolean visible) {
        // Only hides the row: passing true does nothing, and this method never puts the row back.
        if (!visible && this.primarySection != null) {
            this.primarySection.remove(this.emailItem);
        }

    }
}

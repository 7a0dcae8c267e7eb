/*
 * Holds an ordered list of desktop agents and renders each one as a table row in an action sheet.
 * The add, remove and clear methods edit the list directly. createCellView builds a ListItem for a
 * row index, and configureCell (reached through bindCellView) copies it onto a TableCellView. Each
 * row takes its icon from the agent's OS and passcode state and is enabled only while the agent is
 * online.
 */
package cysalin;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import app.ui.delegate.ActionSheetRenderer;
import items.AccessoryType;
import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

import java.util.ArrayList;
import java.util.List;

public class AgentListAdapter extends ActionSheetRenderer {

    /**
     * Starts empty; addAgent and addAgents accept duplicates and null elements because nothing is
     * checked.
     */
    private List agents = null;

    public AgentListAdapter() {
        agents = new ArrayList<DesktopAgent>();
    }

    public void addAgent(DesktopAgent agent) {
        if (agents != null) {
            agents.add(agent);
        }
    }

    /**
     * A null or empty argument is ignored; otherwise every agent is appended in order.
     */
    public void addAgents(List agents) {
        if (agents != null && !agents.isEmpty()) {
            this.agents.addAll(agents);
        }
    }

    public void removeAgent(DesktopAgent agent) {
        if (this.agents != null) {
            agents.remove(agent);
        }
    }

    public void clearAgents() {
        if (this.agents != null) {
            this.agents.clear();
        }
    }

    public int getAgentCount() {
        if (this.agents != null) {
            return agents.size();
        }

        return 0;
    }

    @Override
    public PlaceholderItem createHeaderView(Context context, IndexPath indexPath) {
        return new PlaceholderItem();
    }

    /**
     * Rows outside the list yield a blank ListItem rather than an error. The icon resource id is
     * stored through setSectionIndex, which configureCell later reads back as the image. A
     * supported OS uses the Windows icon, locked when passcode-protected; a legacy OS uses
     * selector_computer_mac when unlocked; anything else uses the cloud icon.
     */
    @Override
    public ListItem createCellView(Context context, IndexPath indexPath) {
        int row = indexPath.getRow();
        ListItem item = new ListItem();
        if (row >= 0 && row < agents.size()) {
            DesktopAgent agent = (DesktopAgent) agents.get(row);
            if (AgentOsUtils.isSupportedOs(agent)) {
                final int locked = agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_win;
                item.setSectionIndex(locked);
            } else if (AgentOsUtils.isLegacyOs(agent)) {
                int locked = agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_mac;
                item.setSectionIndex(locked);
            } else {
                item.setSectionIndex(R.drawable.selector_computer_cloud);
            }

            // Offline agents are disabled and show no disclosure arrow.
            item.setEnabled(agent.isOnline());
            item.setTitle(agent.getName());
            item.setAccessoryType(agent.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }

        return item;
    }

    @Override
    public TableHeaderView bindHeaderView(Context context, IndexPath indexPath, PlaceholderItem placeholder, TableHeaderView cellView) {
        if (cellView == null) {
            cellView = new TableHeaderView(context, indexPath);
        }
        return cellView;
    }

    /**
     * Reuses the given view when there is one, so every field is overwritten on a recycled cell.
     */
    public TableCellView configureCell(Context context, IndexPath indexPath, ListItem item, TableCellView cellView) {
        if (cellView == null) {
            cellView = new TableCellView(context, indexPath);
        }
        cellView.setTitle(item.getTitle());
        cellView.setImage(item.getSectionIndex());
        cellView.setEnabled(item.isEnabled());
        cellView.setAccessory(item.getAccessoryType());
        return cellView;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return agents.size();
    }

    /**
     * Returns null for any index outside the list, including negative ones.
     */
    public DesktopAgent getAgent(int position) {
        if (position > -1 && position < agents.size()) {
            return (DesktopAgent) agents.get(position);
        }
        return null;
    }

    @Override
    public Object bindCellView(Context context, IndexPath indexPath, ListItem e, Object convertView) {
        return configureCell(context, indexPath, e, (TableCellView) convertView);
    }
}

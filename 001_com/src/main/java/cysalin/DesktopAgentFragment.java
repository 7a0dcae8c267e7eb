/*
 * Shows the user's desktop agents, switching between a list and an empty-state child. The fragment
 * creates its own presenter in onCreate and attaches itself in onViewCreated, after the switcher,
 * table and adapter exist, so the presenter's callbacks find them. The first result replaces the
 * adapter contents; later callbacks add or remove agents, reload the table and choose the switcher
 * child from the adapter count. Tapping an online agent opens the agent file transfer screen, and
 * an offline one shows a toast. The action bar's Cancel leaves the adaptive UI, and the hidden
 * email button asks the presenter for a download link to send by mail.
 */
package cysalin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.binder.ui.xeagent.DesktopAgentPresenter;
import com.belrazo.binder.ui.xeagent.DesktopAgentView;

import items.IndexPath;

import java.util.List;

public class DesktopAgentFragment extends MvpFragment<DesktopAgentPresenter> implements DesktopAgentView,
        View.OnClickListener, SimpleBarConfigurationFactory,
        OnCellClickListener {
    private ViewSwitcher switcher = null;
    /**
     * Created only when null, so the same adapter and its agents are reused if the view is created
     * again.
     */
    private AgentListAdapter agentAdapter = null;
    private DesktopAgentPresenter presenter;
    private UITableView agentListView = null;

    private void exitAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    // Child 1 shows the agent list, child 0 the empty state.
    private void showSwitcherChild(boolean flag) {
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(flag ? 1 : 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists; initialize is given a null parent.
        presenter = new DesktopAgentPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain layout_switcher, btn_email_download_link and lv_computers; each
        // lookup below is null-checked.
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switcher = view.findViewById(R.id.layout_switcher);
        View emailDownloadLink = view.findViewById(R.id.btn_email_download_link);
        if (emailDownloadLink != null) {
            emailDownloadLink.setOnClickListener(this);
            // Hidden, but the listener is attached, so showing the button is enough to enable it.
            emailDownloadLink.setVisibility(View.GONE);
        }
        agentListView = view.findViewById(R.id.lv_computers);
        if (agentListView != null) {
            agentListView.setOnCellClickListener(this);
            if (agentAdapter == null) {
                agentAdapter = new AgentListAdapter();
            }
            agentListView.setAdapter(agentAdapter);
        }

        // Attached last so the presenter's first callbacks see the switcher, table and adapter
        // already set up.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean force) {
        // A new configuration is returned on every call, whatever the value of force.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbarView) {
                actionbarView.setTitle(R.string.Desktops);
                actionbarView.hideLeftSwitcher();
                actionbarView.showRightTextRegular(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // btn_right_text is the Cancel text placed on the action bar by getBarConfiguration.
        if (id == R.id.btn_right_text) {
            exitAdaptiveUi();
        } else if (id == R.id.btn_email_download_link) {
            if (presenter != null) {
                presenter.requestDownloadLink();
            }
        }
    }

    @Override
    public void onShareDownloadLink(String downloadLink) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        // The link is formatted into the body string, and the mail goes out with a null recipient.
        String text = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, downloadLink);
        LocalMailClient.send(ApplicationDelegate.getContext(), null, subject, text);
    }

    @Override
    public void onCellClick(View view, IndexPath ip) {
        if (agentAdapter == null) {
            return;
        }
        // The table row index doubles as the adapter's agent index.
        DesktopAgent agent = agentAdapter.getAgent(ip.getRow());
        if (agent == null) {
            return;
        }

        if (agent.isOnline()) {
            // Route file transfers through the selected agent and open the transfer screen.
            TransferManager manager = TransferManager.getInstance();
            // Set both before pushing. The transfer screen gets its name and API from
            // DesktopAgentFilesManager, and getAPI binds to the agent held at that moment.
            manager.setTransferManagerInterface(DesktopAgentFilesManager.getInstance());
            DesktopAgentFilesManager.getInstance().setAgent(agent);
            UIDevice.pushFragment(getActivity(), new com.belrazo.binder.ui.transfer.AgentFilesFragment(), getArguments(), true);
        } else {
            UIDevice.showToastMessage(getActivity(), getString(R.string.This_computer_is_offline));
        }
    }

    @Override
    public void setListItems(List items) {
        if (items == null || items.isEmpty()) {
            // The adapter keeps its old agents here; only the empty-state child is shown.
            showSwitcherChild(false);
        } else {
            showSwitcherChild(true);

            if (agentAdapter != null) {
                // Clear then add, so the first result replaces the contents rather than adding to
                // them.
                agentAdapter.clearAgents();
                agentAdapter.addAgents(items);
                if (agentListView != null) {
                    agentListView.reloadData();
                }
            }
        }
    }

    @Override
    public void notifyItemsAdded(List items) {
        if (items == null) {
            return;
        }
        for (Object obj : items) {
            if (agentAdapter != null) {
                // Each element is cast to DesktopAgent, so any other type throws ClassCastException.
                // Null entries are skipped.
                DesktopAgent desktopAgent = (DesktopAgent) obj;
                if (desktopAgent != null) {
                    agentAdapter.addAgent(desktopAgent);
                }
            }
        }
        if (agentListView != null) {
            agentListView.reloadData();
        }
        // The child follows the adapter's total rather than the batch: adding one agent to an
        // empty adapter gives a count of 1, so the list is shown.
        showSwitcherChild(agentAdapter.getAgentCount() > 0);
    }

    @Override
    public void notifyItemsUpdated(List items) {
        if (agentListView != null) {
            agentListView.reloadData();
        }
        showSwitcherChild(agentAdapter.getAgentCount() > 0);
    }

    @Override
    public void notifyItemsDeleted(List items) {
        if (items == null) {
            return;
        }
        for (Object obj : items) {
            if (agentAdapter != null) {
                // Uses the same cast and null-skip rules as notifyItemsAdded.
                DesktopAgent desktopAgent = (DesktopAgent) obj;
                if (desktopAgent != null) {
                    agentAdapter.removeAgent(desktopAgent);
                }
            }
        }
        if (agentListView != null) {
            agentListView.reloadData();
        }
        showSwitcherChild(agentAdapter.getAgentCount() > 0);
    }
}

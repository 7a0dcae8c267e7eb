package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View of the remote desktop agent list; the lists hold DesktopAgent items.
 */
public interface DesktopAgentView extends MvpView {

    void setListItems(List items);

    void notifyItemsAdded(List items);

    void notifyItemsUpdated(List items);

    void notifyItemsDeleted(List items);

    void onShareDownloadLink(String downloadLink);
}

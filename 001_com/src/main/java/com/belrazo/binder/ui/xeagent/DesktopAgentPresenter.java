package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the remote desktop agent list of a user.
 */
public interface DesktopAgentPresenter extends MvpPresenter<DesktopAgentView, UserObject> {

    /**
     * Asks for the link to download the desktop agent, handed to the view to share.
     */
    void requestDownloadLink();
}

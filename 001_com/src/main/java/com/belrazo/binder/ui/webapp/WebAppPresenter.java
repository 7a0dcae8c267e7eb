/*
 * Holds one screen's ViewData and WebAppManager and passes the c_user and token values straight
 * from the manager. It also builds the PostMessageListener that routes page messages to the view.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.core.webapp.WebAppManager;

public class WebAppPresenter implements WebAppContract.Presenter {
    private final WebAppContract.ViewData viewData;
    private final WebAppManager appManager;
    private PostMessageListener postMessageListener;

    public WebAppPresenter(WebAppContract.ViewData viewData, WebAppManager appManager) {
        this.viewData = viewData;
        this.appManager = appManager;
    }

    @Override
    public WebAppContract.ViewData getViewData() {
        return viewData;
    }

    /**
     * The listener is created before setPresenter is called, so the view's new presenter already
     * returns a listener bound to that view. getPostMessageListener returns null until setView
     * runs.
     */
    @Override
    public void setView(WebAppContract.View view) {
        postMessageListener = new PostMessageListener(view);
        view.setPresenter(this);
    }

    @Override
    public String getCuser() {
        return appManager.getCuser();
    }

    @Override
    public String getToken() {
        return appManager.getToken();
    }

    @Override
    public PostMessageListener getPostMessageListener() {
        return postMessageListener;
    }
}

package com.belrazo.binder.ui.pageview;

/**
 * What the action panel tells its host about its own state, and asks it about which page actions
 * the current page allows.
 */
public interface ActionPanelCallback {

    boolean canRotatePage();

    boolean canForwardPage();

    boolean canDeletePage();

    boolean canAddPage();

    boolean canCreateToDo();

    /**
     * The recording indicator is to be shown (true) or hidden.
     */
    void showRecIndicator(boolean display);
}

package com.belrazo.binder.ui.pageview;

import annotation.tools.ActiveTool;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Display the active tool list in the action panel
 */

public interface ActionPanelView extends MvpView {
    /**
     * Receives the active tools to list in the panel.
     */
    void setActiveTools(List<ActiveTool> tools);
}

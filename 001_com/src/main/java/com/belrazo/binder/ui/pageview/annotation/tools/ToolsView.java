/*
 * View contract whose one call receives the ActiveTool list to show as items.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

import annotation.tools.ActiveTool;

public interface ToolsView extends MvpView {

    void setListItems(List<ActiveTool> activeToolList);
}

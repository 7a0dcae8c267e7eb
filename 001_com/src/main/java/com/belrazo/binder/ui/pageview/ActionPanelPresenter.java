/*
 * Presenter contract for the action panel, supplying the list of active tools to display.
 */
package com.belrazo.binder.ui.pageview;

import annotation.tools.ActiveTool;
import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView, Context> {
    List<ActiveTool> getActiveTools();
}

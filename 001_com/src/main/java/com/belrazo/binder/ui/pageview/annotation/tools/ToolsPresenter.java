/*
 * Presenter contract bound to a ToolsView and a Context, adding one call that saves an ActiveTool
 * list.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

import annotation.tools.ActiveTool;

public interface ToolsPresenter extends MvpPresenter<ToolsView, Context> {

    void save(List<ActiveTool> activeToolList);
}

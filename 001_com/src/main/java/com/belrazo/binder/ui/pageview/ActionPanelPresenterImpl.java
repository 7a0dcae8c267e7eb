/*
 * Keeps an action panel's list of active annotation tools in step with stored preferences.
 * initialize creates a ToolsPreferenceInteractor and starts listening to the "annotation_tools"
 * preference file. onViewCreate loads the current tools through the interactor and hands them to
 * the view. Later changes to the "ids" key are parsed here and pushed to the view directly. The
 * view is held only between onViewCreate and onViewDestroy, and toolsInteractor is set only
 * between initialize and cleanup.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import annotation.tools.ActiveTool;
import annotation.tools.ToolsPreferenceInteractor;

public class ActionPanelPresenterImpl implements ActionPanelPresenter, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "c";

    private ActionPanelView actionPanelView;
    private Context context;
    private ToolsInteractor toolsInteractor;

    @Override
    public void initialize(Context context) {
        this.context = context;
        toolsInteractor = new ToolsPreferenceInteractor();
        toolsInteractor.initialize(context);

        SharedPreferences preferences = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (null != preferences) {
            // Registered here but removed in onViewDestroy; cleanup only releases the interactor.
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (null != toolsInteractor) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        this.actionPanelView = view;
        List<ActiveTool> activeTools = toolsInteractor.load();
        actionPanelView.setActiveTools(activeTools);
    }

    @Override
    public void onViewDestroy() {
        actionPanelView = null;
        SharedPreferences preferences = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (null != preferences) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // The constant-first equals also copes with a null key. Example: "ids" = "3;7" yields
        // tools 3 and 7, both marked active, and a trailing ";" adds nothing. An empty or missing
        // value yields an empty list, which clears the view's tools. Every piece between
        // semicolons must parse as an int.
        if ("ids".equals(key)) {
            List<ActiveTool> tools = new ArrayList<>();

            String ids = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(ids)) {
                String[] array = ids.split(";");
                if (null != array && array.length > 0) {
                    for (String id : array) {
                        tools.add(new ActiveTool(Integer.valueOf(id), true));
                    }
                }
            }

            if (null != actionPanelView) {
                actionPanelView.setActiveTools(tools);
            }
        }
    }

    @Override
    public List getActiveTools() {
        return toolsInteractor.load();
    }

}

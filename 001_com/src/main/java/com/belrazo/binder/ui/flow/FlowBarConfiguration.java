package com.belrazo.binder.ui.flow;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Title bar of a flow screen: the back button (unless the arguments hide it) and, on the right,
 * the flow's header controls (bookmark, more menu, to-do switch). The host hands the bar's
 * clicks to the fragment, which handles them.
 */
class FlowBarConfiguration implements SimpleBarConfiguration {
    final AbsFlowDetailsFragment fragment;

    FlowBarConfiguration(AbsFlowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void configure(ActionBarView actionBarView) {
        fragment.actionBar = actionBarView;
        fragment.setupToolbar();

        View header = LayoutInflater.from(actionBarView.getContext()).inflate(R.layout.layout_flow_header_bar, null, false);
        actionBarView.setRightCustomizeLayout(header);
        // The title a screen above left (a checklist's name) goes; a flow that has one sets it below.
        actionBarView.setTitle(null);
        fragment.initHeaderViews(header);
        fragment.onExtraSetup();
    }
}

/*
 * Callback for a binder click on a tracking-list row, receiving the clicked view and its flow.
 */
package com.belrazo.binder.ui.trackinglist;

import android.view.View;

import com.belrazo.binder.model.entity.UserFlow;

public interface ViewHolder$OnBinderListener {
   void onBinderClick(View view, UserFlow flow);
}

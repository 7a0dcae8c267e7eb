/*
 * Callback for a due-date click on a tracking-list row, receiving the view and its flow.
 */
package com.belrazo.binder.ui.trackinglist;

import android.view.View;

import com.belrazo.binder.model.entity.UserFlow;

public interface ViewHolder$OnDueDateListener {
   void onDueDateClick(View view, UserFlow flow);
}

/*
 * Callback for a checklist toggle on a tracking-list row, receiving the view, the flow and the new
 * checked state.
 */
package com.belrazo.binder.ui.trackinglist;

import android.view.View;

import com.belrazo.binder.model.entity.UserFlow;

public interface ViewHolder$OnChecklistListener {
   void onChecklistClick(View view, UserFlow flow, boolean checked);
}

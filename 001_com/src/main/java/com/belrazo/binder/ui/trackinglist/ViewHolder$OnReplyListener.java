/*
 * Callback for a reply click on a tracking-list row, receiving the view, the flow and a flag.
 */
package com.belrazo.binder.ui.trackinglist;

import android.view.View;

import com.belrazo.binder.model.entity.UserFlow;

public interface ViewHolder$OnReplyListener {
   void onReplyClick(View view, UserFlow flow, boolean flag);
}

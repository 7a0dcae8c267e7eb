/*
 * When the empty-title alert is cancelled, puts focus back on the holder's title field and opens
 * the soft keyboard for the view that lost focus.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;

class EmptyTitleAlertListener implements MXAlertDialog.OnAlertDialogListener
{
    final EmptyTitleRunnable runnable;
    
    EmptyTitleAlertListener(EmptyTitleRunnable runnable)
    {
        this.runnable = runnable;
    }
    
    @Override
    public void onCancelled()
    {
         runnable.holder.titleView.requestFocus();
         AndroidUtils.showSoftKeyboard(runnable.view.getContext(),
         runnable.view);    
    }
    
}

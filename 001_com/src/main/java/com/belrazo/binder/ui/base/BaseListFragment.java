/*
 * Base list fragment that gives subclasses default MVP view behaviour: a progress HUD, long toasts
 * for errors, and empty handlers for alert dialog buttons. It records whether the fragment is
 * paused. Dialogs requested between onPause and onResume are held in a map keyed by tag and shown
 * on resume instead of right away. Destroying the view releases drawables under mRootView, which
 * subclasses assign.
 */
package com.belrazo.binder.ui.base;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.HashMap;

public abstract class BaseListFragment extends ListFragment
        implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    private static final String TAG = "f";

    protected View mRootView;
    // Dialogs requested while paused, keyed by tag; shown on resume
    private HashMap pendingDialogs = new HashMap();
    private boolean mPaused;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after the superclass pause, so showDialog defers any dialog requested from here on
        // until onResume.
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Shows each deferred dialog under its own tag. The map keeps one dialog per tag, so a
        // later request with the same tag replaces an earlier one, and the order follows HashMap
        // iteration rather than request order.
        Iterator pendingDialog = pendingDialogs.keySet().iterator();
        while (pendingDialog.hasNext()) {
            String tag = (String) pendingDialog.next();
            ((DialogFragment) pendingDialogs.get(tag)).show(super.getFragmentManager(), tag);
        }
        // Cleared after the loop so the same dialogs are not shown again on the next resume.
        pendingDialogs.clear();
    }

    /**
     * Default button handlers do nothing; subclasses override the ones they react to.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Returning null supplies no custom content view for the dialog.
        return null;
    }


    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }


    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        // While paused the dialog is only stored, and onResume shows it.
        if (mPaused) {
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }
}

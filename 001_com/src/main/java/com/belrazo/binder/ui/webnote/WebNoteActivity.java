/*
 * Hosts the web editor fragment tagged "WEditorFragment" and guards back navigation. Back first
 * saves the editor HTML synchronously. If htmlChanged is then set, a confirm dialog tagged
 * "discard_changes_confirm" opens and the activity waits; otherwise the fragment's
 * finishWithUpdate runs and the activity leaves. Screen rotation is locked at the start of back
 * handling and unlocked when leaving or when either dialog button is tapped.
 */
package com.belrazo.binder.ui.webnote;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

public class WebNoteActivity extends MXStackActivity {
    private static final String TAG = "WebNoteActivity";

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onBackPressed() {
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment fragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (fragment != null) {
            // Saving comes before reading htmlChanged, so the flag is checked after the save.
            fragment.saveHtmlSync();
            final boolean isDirty = fragment.htmlChanged;
            if (isDirty) {
                Log.d(TAG, "The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setMessage(ApplicationDelegate.getString(R.string.discard_changes_confirm));
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.Cancel, this);
                // The activity is the listener for both buttons; the handlers below match on this
                // tag.
                super.showDialog(builder.create(), "discard_changes_confirm");
                return;
            } else {
                fragment.finishWithUpdate();
            }
        }
        AndroidUtils.lockScreenRotation(false, this);
        exitWithoutConfirm();
    }

    /**
     * Runs the base back handling directly, skipping the dirty check.
     */
    public void exitWithoutConfirm() {
        super.onBackPressed();
    }

    @Override
    public void onClickPositive(AlertDialogFragment alertDialogFragment) {
        String tag = ((DialogFragment) alertDialogFragment).getTag();
        if ("discard_changes_confirm".equals(tag)) {
            exitWithoutConfirm();
            AndroidUtils.lockScreenRotation(false, this);
            WEditorFragment fragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (fragment != null) {
                fragment.finishWithUpdate();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment alertDialogFragment) {
        String tag = ((DialogFragment) alertDialogFragment).getTag();
        // Cancel only unlocks rotation; the editor stays open.
        if ("discard_changes_confirm".equals(tag)) {
            AndroidUtils.lockScreenRotation(false, this);
        }
    }
}

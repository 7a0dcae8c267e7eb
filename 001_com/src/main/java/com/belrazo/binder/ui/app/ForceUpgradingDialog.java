/*
 * Dialog fragment built from two values, whether the upgrade is forced and an upgrade url, kept in
 * the fragment's arguments so they survive recreation. onCreateDialog reads them back to choose
 * the message and the buttons. A forced upgrade gets only the upgrade button; a normal one adds a
 * later button. Each button looks up the hosting activity at click time and calls it only if it
 * implements the listener.
 */
package com.belrazo.binder.ui.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;

/**
 * Asks the user to upgrade the app. A forced upgrade can only be accepted; a normal one can be
 * put off. The answer goes to the hosting activity, which implements OnForceUpgradingListener.
 */
public class ForceUpgradingDialog extends DialogFragment {

    private static final String ARG_FORCE = "force_upgrade";
    private static final String ARG_URL = "upgrade_url";

    /**
     * Receives the upgrade choice; only the normal-upgrade callback carries a url.
     */
    public interface OnForceUpgradingListener {
        void onVersionUpgradeNow();

        void onNormalVersionUpgradeNow(String url);

        void onVersionUpgradeLater();
    }

    public static ForceUpgradingDialog newInstance(boolean forceUpgrade, String url) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FORCE, forceUpgrade);
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        // a forced upgrade cannot be dismissed
        dialog.setCancelable(!forceUpgrade);
        return dialog;
    }

    private OnForceUpgradingListener getListener() {
        // Looked up on each click rather than stored, so a recreated activity is reached. It
        // returns null when the fragment is detached or the activity does not implement the
        // listener, and the click then does nothing beyond closing the dialog.
        return getActivity() instanceof OnForceUpgradingListener ? (OnForceUpgradingListener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is read, which gives a normal upgrade with a null url.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final boolean force = args.getBoolean(ARG_FORCE);
        final String url = args.getString(ARG_URL);
        // Only the message depends on force; the title and the positive button are the same for
        // both kinds.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.New_version_available)
                .setMessage(force ? R.string.Upgrade_required_message : R.string.Upgrade_available_message)
                .setPositiveButton(R.string.Upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnForceUpgradingListener listener = getListener();
                        if (listener == null) {
                            return;
                        }
                        if (force) {
                            listener.onVersionUpgradeNow();
                        } else {
                            listener.onNormalVersionUpgradeNow(url);
                        }
                    }
                });
        // The later button exists only for a normal upgrade. A forced dialog is also not
        // cancelable, so Upgrade now is its only way out.
        if (!force) {
            builder.setNegativeButton(R.string.Later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnForceUpgradingListener listener = getListener();
                    if (listener != null) {
                        listener.onVersionUpgradeLater();
                    }
                }
            });
        }
        return builder.create();
    }
}

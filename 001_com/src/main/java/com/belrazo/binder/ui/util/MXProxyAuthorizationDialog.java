/*
 * Shows alert, confirm, menu and customized dialogs from any Context by launching this activity in
 * a new task, which hosts one MXProxyAuthorizationDialogFragment. Each static show method writes a
 * dialog type (0 alert, 1 confirm, 2 menu, 3 customized) and its texts into Intent extras.
 * Listeners and views cannot travel in an Intent, so they go into static collections and only
 * their hashCode is passed along. The fragment builds the dialog for that type, and its button
 * handlers look the listener up by hashCode and call it; closeDialog then finishes the activity
 * and drops the listener and view entries. A second request arriving while a dialog is showing
 * comes through onNewIntent and recreates the activity to show the new one.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MXProxyAuthorizationDialog extends MXActivity {
    private static final String tag = MXProxyAuthorizationDialog.class.getSimpleName();

    /**
     * Bundle keys shared by the static show methods, which write them, and the fragment's create
     * methods, which read them; changing one string on only one side breaks the handoff.
     */
    private static final String V_ALERT_DIALOG_TYPE = "@alert_dialog_type@";
    private static final String V_ALERT_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String V_ALERT_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG = "@alert_dialog_param_positive_msg@";
    private static final String V_ALERT_DIALOG_PARAM_NEGATIVE_DIALOG = "@alert_dialog_param_negative_msg@";
    private static final String V_ALERT_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";
    /**
     * Holds listener.hashCode(), the only link from a dialog back to its entry in listeners.
     */
    private static final String M_ALERT_ACTIVITY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    /**
     * Holds view.hashCode(), the key under which the view sits in customViews.
     */
    private static final String M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    /**
     * Set by onNewIntent so that onCreate shows a dialog even though recreate() supplies a saved
     * state.
     */
    private static final String M_EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    private static int theme = R.style.MXAlertDialog;

    /**
     * Listeners of launched dialogs, matched by hashCode. The show methods add entries;
     * closeDialog, dismissAlertByListener and the trimming in onCreate remove them.
     */
    private static Vector listeners = new Vector();

    /**
     * The live activity, set in onCreate and cleared in onDestroy, so that dismissAlertByListener
     * can close it from outside.
     */
    private static MXProxyAuthorizationDialog instance = null;

    /**
     * Views for menu and customized dialogs, keyed by their hashCode. closeDialog and
     * dismissAlertByListener remove them.
     */
    private static HashMap customViews = new HashMap();

    /**
     * Finishes the currently shown dialog activity, whichever listener it belongs to, and drops
     * its stored view, then removes the given listener from listeners. With no live instance, only
     * the listener is removed.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        MXProxyAuthorizationDialog activity;
        if ((activity = instance) != null) {
            Intent intent = activity.getIntent();
            // Only menu and customized dialogs carry a view hash in the intent, so other dialog
            // types skip this step.
            if (intent != null && intent.hasExtra(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID)) {
                removeCustomView(intent.getIntExtra(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID, 0));
            }
            activity.finish();
            instance = null;
        }
        Vector<OnAlertDialogListener> listeners;
        if ((listeners = MXProxyAuthorizationDialog.listeners) != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A btnOkId of 0 falls back to android.R.string.ok in createAlertDialog.
     */
    public static void showAlert(Context context, String message, int btnOkId, OnAlertDialogListener listener) {
        showDialog3(context, 0, null, message, btnOkId, listener);
    }

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        showDialog3(context, 0, null, message, 0, listener);
    }

    /**
     * Builds the type-0 alert intent. Title and message are written only when non-null, so absent
     * keys read back as null. Without a listener no hash extra is set, and onCreate then reads 0.
     */
    private static void showDialog3(Context context, int type, String title, String message, int btnOkId,
                                    OnAlertDialogListener listener) {
        Log.d(tag, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        {
            args.putInt(V_ALERT_DIALOG_TYPE, type);
            if (title != null) {
                args.putString(V_ALERT_DIALOG_PARAM_TITLE, title);
            }
            if (message != null) {
                args.putString(V_ALERT_DIALOG_PARAM_MESSAGE, message);
            }
            args.putInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG, btnOkId);
        }
        intent.putExtras(args);

        // The listener object stays in the static vector; only its hashCode crosses the Intent,
        // and findListener maps it back to the object.
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Passes -1 to mean no custom cancel label; createConfirmDialog turns that into
     * R.string.Cancel.
     */
    public static void showConfirmDialog(Context context, String title, String message, int okBtnId, OnConfirmDialogListener listener) {
        showConfirmDialog(context, title, message, okBtnId, -1, listener);
    }

    public static void showConfirmDialog(Context context, String title, String message, int okBtnId, int cancelBtnId, OnConfirmDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        {
            args.putInt(V_ALERT_DIALOG_TYPE, 1);
            args.putString(V_ALERT_DIALOG_PARAM_TITLE, title);
            args.putString(V_ALERT_DIALOG_PARAM_MESSAGE, message);
            args.putInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG, okBtnId);
            // -1 is the sentinel for the default label, so it is not written; the reader uses
            // getInt with a default of -1.
            if (cancelBtnId != -1) {
                args.putInt(V_ALERT_DIALOG_PARAM_NEGATIVE_DIALOG, cancelBtnId);
            }
        }
        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Items are string resource ids and are shown as their strings; the chosen id is what
     * onItemClicked receives.
     */
    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        {
            args.putInt(V_ALERT_DIALOG_TYPE, 2);
            args.putString(V_ALERT_DIALOG_PARAM_TITLE, title);
            args.putIntegerArrayList(V_ALERT_DIALOG_PARAM_ITEMS, items);
        }
        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);

    }

    /**
     * Menu whose title area is the given view. The view is parked in customViews under its
     * hashCode because a View cannot be put into a Bundle.
     */
    public static void showMenuDialog(Context context, View view, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        {
            args.putInt(V_ALERT_DIALOG_TYPE, 2);
            args.putIntegerArrayList(V_ALERT_DIALOG_PARAM_ITEMS, items);
            customViews.put(view.hashCode(), view);
            args.putInt(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID, view.hashCode());
        }
        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);

    }

    /**
     * Uses the given view as the dialog body, with an OK button labelled okBtnId and a Cancel
     * button. createCustomizedDialog finds the view again in customViews by its hash.
     */
    public static void showCustomizedDialog(Context context, String title, View view, int okBtnId, OnCustomizedDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        {
            args.putInt(V_ALERT_DIALOG_TYPE, 3);
            if (title != null) {
                args.putString(V_ALERT_DIALOG_PARAM_TITLE, title);
            }
            args.putInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG, okBtnId);
            customViews.put(view.hashCode(), view);
            args.putInt(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID, view.hashCode());
        }
        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * The intent extras become the fragment arguments. The fragment tag is the listener hash,
     * which lets onCreate later find and remove a stale fragment by that tag.
     */
    private void showNormalDialog(int callbackHashcode, Bundle extras) {
        Log.d(tag, "showNormalDialog args=" + extras);

        FragmentManager fm = this.getSupportFragmentManager();
        MXProxyAuthorizationDialogFragment dlg = new MXProxyAuthorizationDialogFragment();
        dlg.setCallbackHashcode(callbackHashcode);
        dlg.setArguments(extras);
        dlg.show(fm, String.valueOf(callbackHashcode));
    }

    /**
     * Linear scan returning the first listener whose hashCode equals hashcode, or null when none
     * is left, for example after closeDialog has already removed it.
     */
    private static OnAlertDialogListener findListener(int hashcode) {

        OnAlertDialogListener found = null;
        for (OnAlertDialogListener l : (Vector<OnAlertDialogListener>) listeners) {
            if (l.hashCode() == hashcode) {
                found = l;
                break;
            }
        }
        return found;
    }

    /**
     * A hash with no matching listener is ignored.
     */
    private static void removeListener(int hashcode) {
        if (findListener(hashcode) != null)
            listeners.remove(findListener(hashcode));
    }

    /**
     * HashMap.remove on an absent key just returns null, so repeated removal has no effect.
     */
    private static void removeCustomView(int hashcode) {
        if (customViews != null)
            customViews.remove(hashcode);
    }

    public static interface OnAlertDialogListener {

        public void onCancelled();
    }

    public static interface OnConfirmDialogListener extends OnAlertDialogListener {

        public void onConfirmed();
    }

    /**
     * Declares nothing of its own; customized dialogs report through the same onConfirmed and
     * onCancelled callbacks as confirm dialogs.
     */
    public static interface OnCustomizedDialogListener extends OnConfirmDialogListener {

    }

    public static interface OnMenuDialogListener extends OnAlertDialogListener {

        /**
         * Receives the string resource id of the tapped entry in the items list, not its position.
         */
        public void onItemClicked(int index);
    }

    /**
     * Builds and shows the actual dialog inside the host activity. It reads its texts from the
     * arguments and reaches its listener through callbackHashcode.
     */
    public static class MXProxyAuthorizationDialogFragment extends DialogFragment {

        /**
         * Hash of the listener to call. It is set through setCallbackHashcode rather than the
         * arguments, so onSaveInstanceState has to carry it.
         */
        private int callbackHashcode = 0;
        /**
         * The last dialog built, kept so that onDestroy can detach its view and custom title.
         */
        private AlertDialog alertDialog;
        private View menuView;
        private View customView;

        private Dialog createAlertDialog(Bundle args) {
            Log.d(tag, "createAlertDialog args=" + args);
            String message = args.getString(V_ALERT_DIALOG_PARAM_MESSAGE);
            int okBtnId = args.getInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG);

            // getInt returns 0 when no label was given, as from showAlert without btnOkId, so 0
            // maps to the platform OK text.
            if (okBtnId == 0) {
                okBtnId = android.R.string.ok;
            }
            alertDialog = new AlertDialog.Builder(getActivity(), theme).setMessage(message)
                    .setPositiveButton(okBtnId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The single button calls onCancelled, the only callback
                            // OnAlertDialogListener has, then closes the host activity.
                            if (findListener(callbackHashcode) != null) {
                                findListener(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            return alertDialog;

        }

        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString(V_ALERT_DIALOG_PARAM_TITLE);
            String message = args.getString(V_ALERT_DIALOG_PARAM_MESSAGE);
            int okBtnId = args.getInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG);
            // -1 when showConfirmDialog got no cancel label; the negative button below then uses
            // R.string.Cancel.
            int cancelBtnId = args.getInt(V_ALERT_DIALOG_PARAM_NEGATIVE_DIALOG, -1);

            AlertDialog dlg = new AlertDialog.Builder(getActivity(), theme).setMessage(message)
                    .setPositiveButton(okBtnId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Listeners for this dialog come from showConfirmDialog, which accepts
                            // only OnConfirmDialogListener, so the cast matches what was
                            // registered under this hash.
                            if (findListener(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) findListener(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    }).setNegativeButton(cancelBtnId == -1 ? R.string.Cancel : cancelBtnId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (findListener(callbackHashcode) != null) {
                                findListener(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            if (!TextUtils.isEmpty(title)) {
                dlg.setTitle(title);
            }

            return dlg;
        }

        private Dialog createMenuDialog(Bundle args) {
            final ArrayList<Integer> items = args.getIntegerArrayList(V_ALERT_DIALOG_PARAM_ITEMS);
            String title = args.getString(V_ALERT_DIALOG_PARAM_TITLE);
            // A missing hash reads as 0, as for the titled menu. When customViews has no view
            // under that key, menuView is null and the plain title is used.
            final int customViewHashid = getArguments().getInt(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID);
            menuView = (View) customViews.get(customViewHashid);

            // Turns each resource id into its label. For example, items [idA, idB] show
            // getString(idA) and getString(idB), and tapping the second label passes idB to
            // onItemClicked.
            String[] strings = new String[items.size()];

            for (int i = 0; i < items.size(); i++) {
                strings[i] = getString(items.get(i));
            }

            alertDialog = new AlertDialog.Builder(getActivity(), theme).setItems(strings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Rotation is locked while the menu is open (see below) and is unlocked here
                    // before the listener runs.
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (findListener(callbackHashcode) != null) {
                        ((OnMenuDialogListener) findListener(callbackHashcode)).onItemClicked(items.get(which));
                    }
                    closeDialog();
                }
            }).setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            }).create();
            // A View can have only one parent, so it is detached from any old parent before it
            // becomes the custom title; removeAllViews also clears that parent's other children.
            if (menuView != null) {
                ViewParent parent = menuView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                alertDialog.setCustomTitle(menuView);
            } else {
                alertDialog.setTitle(title);
            }

            // Keeps the screen orientation fixed while the menu is showing; both button handlers
            // unlock it.
            AndroidUtils.lockScreenRotation(true, getActivity());
            return alertDialog;
        }

        /**
         * Same button flow as the confirm dialog, except that the body is the view stored in
         * customViews and the OK label okBtnId is used as given.
         */
        private Dialog createCustomizedDialog(Bundle args) {
            String title = args.getString(V_ALERT_DIALOG_PARAM_TITLE);
            final int customViewHashid = getArguments().getInt(M_ALERT_ACTIVITY_CUSTOMIZE_VIEW_HASHID);
            customView = (View) customViews.get(customViewHashid);
            int okBtnId = args.getInt(V_ALERT_DIALOG_PARAM_POSITIVE_DIALOG);

            AlertDialog dlg = new AlertDialog.Builder(getActivity(), theme).setPositiveButton(okBtnId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (findListener(callbackHashcode) != null) {
                        ((OnConfirmDialogListener) findListener(callbackHashcode)).onConfirmed();
                    }
                    closeDialog();
                }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            }).create();
            if (!TextUtils.isEmpty(title)) {
                dlg.setTitle(title);
            }
            // As in createMenuDialog, the view is detached from any previous parent before
            // setView.
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dlg.setView(customView);
            }
            alertDialog = dlg;
            return alertDialog;
        }

        public void setCallbackHashcode(int callbackHashcode) {
            this.callbackHashcode = callbackHashcode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Registered on the event bus for the fragment's whole life; onDestroy unregisters it.
            BusProvider.getInstance().register(this);

            Log.d(tag, "showNormalDialog savedInstance=" + savedInstanceState);

            // On restore the system rebuilds the fragment without calling setCallbackHashcode, so
            // the saved hash is read back here.
            if (savedInstanceState != null) {
                callbackHashcode = savedInstanceState.getInt(M_ALERT_ACTIVITY_CALLBACK_HASHID);
            }

            // Without arguments there is no dialog type to build, so the host activity is
            // finished.
            if (getArguments() == null) {
                getActivity().finish();
            }

        }

        @Override
        public void onDestroy() {
            // Clears the dialog's view and custom title so that the destroyed dialog no longer
            // refers to the caller's view.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }
            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle out) {
            super.onSaveInstanceState(out);
            out.putInt(M_ALERT_ACTIVITY_CALLBACK_HASHID, callbackHashcode);
        }

        /**
         * Shared exit path for every button. It finishes the host activity without a transition
         * animation and drops this dialog's listener and any stored view, so the static
         * collections no longer hold them.
         */
        public void closeDialog() {
            getActivity().finish();
            // Zero animations take effect only when set right after finish, as here.
            getActivity().overridePendingTransition(0, 0);

            removeListener(callbackHashcode);
            if (menuView != null) {
                removeCustomView(menuView.hashCode());
            }
            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The show methods write the type. Any value other than 0 to 3 leaves ret null, and no
            // handlers are set.
            int dialogType = getArguments().getInt(V_ALERT_DIALOG_TYPE);
            Dialog ret = null;
            Log.d(tag, "onCreateDialog args=" + getArguments());
            switch (dialogType) {
                case 0:
                    ret = createAlertDialog(getArguments());
                    break;
                case 1:
                    ret = createConfirmDialog(getArguments());
                    break;
                case 2:
                    ret = createMenuDialog(getArguments());
                    break;
                case 3:
                    ret = createCustomizedDialog(getArguments());
                    break;
            }
            if (ret != null) {
                // swallow the back key release so the dialog can only be closed by its buttons
                ret.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())) {

                            return true;
                        } else
                            return false;
                    }
                });

                // Together with the key listener, this stops outside touches and cancel requests
                // from dismissing the dialog, so it ends through its buttons.
                ret.setCanceledOnTouchOutside(false);
                ret.setCancelable(false);
            }
            return ret;
        }

    }

    /**
     * Records itself as instance, then shows a dialog on a fresh launch or on a new intent from
     * onNewIntent. On a plain restore with saved state, the fragment manager brings back the
     * existing fragment instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        Log.d(tag, "onCreate");

        Intent intent;
        if ((intent = super.getIntent()) != null) {
            if (intent.getBooleanExtra(M_EXTRA_NEW_DIALOG, false) || savedInstanceState == null) {
                // Clears the flag so that a later restore of this intent does not show the dialog
                // a second time.
                intent.removeExtra(M_EXTRA_NEW_DIALOG);
                int callbackHashid = intent.getIntExtra(M_ALERT_ACTIVITY_CALLBACK_HASHID, 0);

                OnAlertDialogListener targetListener = null;

                // Keeps only the new request's listener. Fragments tagged with other listeners'
                // hashes are removed, and the vector is cut down to the target so that older
                // pending listeners are dropped.
                for (OnAlertDialogListener l : (Vector<OnAlertDialogListener>) listeners) {
                    if (l.hashCode() == callbackHashid) {
                        targetListener = l;
                    } else {
                        FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(l.hashCode()));
                    }
                }

                // When the request had no listener (hash 0), the vector is left as it was.
                if (targetListener != null) {
                    listeners.clear();
                    listeners.add(targetListener);
                }

                // The intent extras become the fragment arguments, so the keys written by the show
                // methods are exactly what the fragment reads.
                showNormalDialog(callbackHashid, intent.getExtras());
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // a new dialog request replaces the current one by recreating the activity
        if (intent != null) {
            // setIntent makes getIntent return this intent after recreate(), and the flag makes
            // onCreate show it despite the saved state that recreate produces.
            intent.putExtra(M_EXTRA_NEW_DIALOG, true);
            super.setIntent(intent);
            super.recreate();
        }
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that dismissAlertByListener finds no activity once this one is gone.
        instance = null;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

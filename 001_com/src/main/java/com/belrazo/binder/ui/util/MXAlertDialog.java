/*
 * Shows alert, confirm, menu and customized dialogs from any Context by starting this activity in
 * a new task, with the dialog type, texts and resource ids packed into intent extras. An Intent
 * cannot carry a listener or a View, so both are kept in static collections and only their
 * hashCode travels in the intent; the hosted fragment looks them up again by that number when a
 * button is pressed. onCreate picks the listener for the current intent, drops the other listeners
 * and their fragments, and shows a MXAlertDialogFragment built from the extras, while onNewIntent
 * flags the intent and recreates the activity so a later request replaces the shown dialog. Each
 * button calls the listener first and then closeDialog, which finishes the activity and removes
 * the listener and any cached view from the static stores.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

public class MXAlertDialog extends MXActivity {
    private static final String logTag = MXAlertDialog.class.getSimpleName();

    /**
     * Holds one of the DIALOG_TYPE_* values; MXAlertDialogFragment.onCreateDialog switches on it
     * to choose the builder.
     */
    private static final String EXTRA_TYPE = "@alert_dialog_type@";

    /**
     * The *_MSG keys carry string resource ids and the *_STR keys carry literal text;
     * createConfirmDialog uses a *_STR value whenever it is non-empty and falls back to the
     * matching id otherwise.
     */
    private static final String PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";
    private static final String PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";
    private static final String PARAM_POSITIVE_STR = "@alert_dialog_param_positive_string@";
    private static final String PARAM_NEGATIVE_STR = "@alert_dialog_param_negative_string@";
    private static final String PARAM_ITEMS = "@alert_dialog_param_items@";

    /**
     * Key for the listener's hashCode, both in the launching intent and in the fragment's saved
     * state; when it is absent, getIntExtra in onCreate reads it as 0.
     */
    private static final String CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    /**
     * Key for the hashCode under which the dialog's view is stored in customViews.
     */
    private static final String VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    /**
     * Set only by onNewIntent, so that onCreate shows a dialog after recreate() even though
     * savedInstanceState is then non-null.
     */
    private static final String INTENT_EXTRA_NEW_DIALOG = "@extra_new_dialog@";
    /**
     * Theme passed to every AlertDialog.Builder in the fragment.
     */
    private static int themeResId = R.style.MXAlertDialog;
    /**
     * Listeners handed to the show* methods, found again by hashCode; if two entries share a hash
     * code, findListener returns the one added first.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector<OnAlertDialogListener>();
    /**
     * Views passed to the menu and customized dialogs, keyed by view.hashCode(). Entries are
     * removed again in closeDialog and dismissAlertByListener.
     */
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();
    /**
     * The most recently created instance; set in onCreate and cleared in onDestroy and
     * dismissAlertByListener.
     */
    private static MXAlertDialog alertActivity = null;

    /**
     * Finishes whichever dialog activity is current, dropping the view its intent refers to, and
     * then removes the given listener; the listener is removed even when no activity is showing.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        Log.i(logTag, "dismissAlertByListener: gAlertActivity={}", alertActivity);
        if (alertActivity != null) {
            Intent intent = alertActivity.getIntent();
            if (intent != null && intent.hasExtra(VIEW_HASHID)) {
                removeCustomView(intent.getIntExtra(VIEW_HASHID, 0));
            }
            alertActivity.finish();
            // Cleared here so a second call does not finish the same activity again before
            // onDestroy runs.
            alertActivity = null;
        }

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * onItemClicked receives the string resource id of the chosen item, not its position in the
     * list.
     */
    public interface OnMenuDialogListener extends OnAlertDialogListener {
        void onItemClicked(int resId);
    }

    /**
     * onConfirmed is called by the positive button of confirm and customized dialogs; their
     * negative buttons call onCancelled.
     */
    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        void onConfirmed();
    }

    /**
     * Adds nothing; a customized dialog calls onConfirmed or onCancelled just like a confirm
     * dialog.
     */
    public interface OnCustomizedDialogListener extends OnConfirmDialogListener {

    }

    /**
     * onCancelled is also what the single button of a plain alert calls, since an alert has no
     * confirm action.
     */
    public interface OnAlertDialogListener {
        void onCancelled();
    }

    /**
     * Alert without a title; a msgId of 0 makes createAlertDialog use the platform OK label.
     */
    public static void showAlert(Context context, String message, int msgId,
            OnAlertDialogListener listener) {
        String title = null;
        showDialog2(context, DIALOG_TYPE_ALERT, title, message, msgId, listener);
    }

    /**
     * A null title is not stored, and an empty one is skipped when the dialog is built, so either
     * way the dialog has no title.
     */
    public static void showAlert(
            Context context,
            String title,
            String message,
            int msgId,
            OnAlertDialogListener listener) {
        showDialog2(context, DIALOG_TYPE_ALERT, title, message, msgId, listener);
    }

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        String title = null;
        // Passing 0 as msgId makes the button read android.R.string.ok.
        showDialog2(context, DIALOG_TYPE_ALERT, title, message, 0, listener);
    }

    /**
     * Values stored under EXTRA_TYPE; only these four have a case in onCreateDialog.
     */
    private static final int DIALOG_TYPE_ALERT = 0;
    private static final int DIALOG_TYPE_CONFIRM = 1;
    private static final int DIALOG_TYPE_MENU = 2;
    private static final int DIALOG_TYPE_CUSTOMIZED = 3;

    /**
     * Builds the launch intent for an alert: a null title or message is left out of the extras,
     * while msgId is always stored so 0 can select the default label. FLAG_ACTIVITY_NEW_TASK lets
     * a non-activity context start the dialog.
     */
    private static void showDialog2(
            Context ctx,
            int type,
            String title,
            String message,
            int msgId,
            OnAlertDialogListener listener) {
        Log.d(logTag, "showDialog type=" + type + " title=" + title + " message=" + message);

        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, type);
        if (title != null) {
            extras.putString(PARAM_TITLE, title);
        }
        if (message != null) {
            extras.putString(PARAM_MESSAGE, message);
        }
        extras.putInt(PARAM_POSITIVE_MSG, msgId);

        intent.putExtras(extras);

        if (listener != null) {
            // The listener object stays in the static store and only its hashCode goes into the
            // intent, for the fragment to match later.
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    public static void showConfirmDialog(
            Context ctx,
            String title,
            String message,
            int posMsgId,
            OnConfirmDialogListener listener) {
        // -1 means "no negative id", so the fragment labels that button with R.string.Cancel.
        showConfirmDialog(ctx, title, message, posMsgId, -1, listener);
    }

    /**
     * Title and message are stored even when null; the title is skipped later if empty. posMsgId
     * is read with getString when no literal positive label exists, so it has to name a string
     * resource.
     */
    public static void showConfirmDialog(
            Context ctx,
            String title,
            String message,
            int posMsgId,
            int negMsgId,
            OnConfirmDialogListener listener) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, DIALOG_TYPE_CONFIRM);
        extras.putString(PARAM_TITLE, title);
        extras.putString(PARAM_MESSAGE, message);
        extras.putInt(PARAM_POSITIVE_MSG, posMsgId);

        // -1 is the sentinel that createConfirmDialog also uses as the default when reading
        // PARAM_NEGATIVE_MSG.
        if (negMsgId != -1) {
            extras.putInt(PARAM_NEGATIVE_MSG, negMsgId);
        }
        intent.putExtras(extras);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    /**
     * Same as the resource-id variant, but the button labels are literal strings; an empty negMsg
     * is not stored, and the fragment then uses R.string.Cancel.
     */
    public static void showConfirmDialog(
            Context ctx,
            String title,
            String message,
            String posMsg,
            String negMsg,
            OnConfirmDialogListener listener) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, DIALOG_TYPE_CONFIRM);
        extras.putString(PARAM_TITLE, title);
        extras.putString(PARAM_MESSAGE, message);
        extras.putString(PARAM_POSITIVE_STR, posMsg);

        if (!TextUtils.isEmpty(negMsg)) {
            extras.putString(PARAM_NEGATIVE_STR, negMsg);
        }
        intent.putExtras(extras);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    /**
     * Items are string resource ids: each is shown through getString and handed back unchanged to
     * onItemClicked.
     */
    public static void showMenuDialog(
            Context ctx,
            String title,
            ArrayList<Integer> items,
            OnMenuDialogListener listener) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, DIALOG_TYPE_MENU);
        extras.putString(PARAM_TITLE, title);
        extras.putIntegerArrayList(PARAM_ITEMS, items);
        intent.putExtras(extras);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    /**
     * Menu whose title area is the given view instead of text; view must not be null, since its
     * hashCode is taken here.
     */
    public static void showMenuDialog(
            Context ctx,
            View view,
            ArrayList<Integer> items,
            OnMenuDialogListener listener) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, DIALOG_TYPE_MENU);
        extras.putIntegerArrayList(PARAM_ITEMS, items);
        // The view remains in customViews until closeDialog or dismissAlertByListener removes it
        // by the same hash code.
        customViews.put(view.hashCode(), view);
        extras.putInt(VIEW_HASHID, view.hashCode());
        intent.putExtras(extras);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    /**
     * The view becomes the dialog's content; the positive label comes from posMsgId and the
     * negative button always reads R.string.Cancel.
     */
    public static void showCustomizedDialog(
            Context ctx,
            String title,
            View view,
            int posMsgId,
            OnCustomizedDialogListener listener) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, DIALOG_TYPE_CUSTOMIZED);

        if (title != null) {
            extras.putString(PARAM_TITLE, title);
        }

        extras.putInt(PARAM_POSITIVE_MSG, posMsgId);

        customViews.put(view.hashCode(), view);
        extras.putInt(VIEW_HASHID, view.hashCode());
        intent.putExtras(extras);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(CALLBACK_HASHID, listener.hashCode());
        }

        ctx.startActivity(intent);
    }

    /**
     * The fragment tag is the listener's hash code as text, which onCreate later uses to remove
     * fragments that belong to other listeners; without a listener the tag is "0".
     */
    private void showNormalDialog(int callbackHashcode, Bundle args) {
        Log.d(logTag, "showNormalDialog args=" + args);
        FragmentManager fm = getSupportFragmentManager();

        MXAlertDialogFragment dialogFragment = new MXAlertDialogFragment();
        dialogFragment.setCallbackHashcode(callbackHashcode);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, String.valueOf(callbackHashcode));
    }

    /**
     * Linear scan of the listener store; returns null when nothing matches, for example when no
     * listener was registered for this dialog.
     */
    private static OnAlertDialogListener findListener(int hashcode) {
        OnAlertDialogListener rll = null;
        for (OnAlertDialogListener l : listeners) {
            if (l.hashCode() == hashcode) {
                rll = l;
                break;
            }
        }

        return rll;
    }

    private static void removeListener(int hashcode) {
        if (findListener(hashcode) != null) {
            listeners.remove(findListener(hashcode));
        }
    }

    /**
     * Drops a cached view by the hash code it was stored under; an unknown code changes nothing.
     */
    private static void removeCustomView(int hashcode) {
        if (customViews != null) {
            customViews.remove(hashcode);
        }
    }

    /**
     * Builds the actual dialog from its arguments and makes it non-cancellable, so only its
     * buttons close it; it reaches the listeners and views through the outer class's static
     * stores.
     */
    public static class MXAlertDialogFragment extends DialogFragment {

        /**
         * Hash code of this dialog's listener, written to saved state so that a re-created
         * fragment still finds the same listener.
         */
        private int callbackHashcode = 0;
        /**
         * Assigned by the alert, menu and customized builders but not by createConfirmDialog;
         * onDestroy uses it to detach views.
         */
        private AlertDialog alertDialog = null;

        // Cached views for support different type dialog.
        private View menuView = null;
        /**
         * Their hash codes are used by closeDialog to drop the matching entries from customViews.
         */
        private View customView = null;

        public void setCallbackHashcode(int callbackHashcode) {
            this.callbackHashcode = callbackHashcode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered with the event bus for this fragment's lifetime; onDestroy unregisters
            // it.
            BusProvider.getInstance().register(this);
            Log.d(logTag, "showNormalDialog savedInstance=" + savedInstanceState);

            // On recreation the setter is not called again, so the hash code is restored from
            // saved state.
            if (savedInstanceState != null) {
                callbackHashcode = savedInstanceState.getInt(CALLBACK_HASHID);
            }

            // Without arguments onCreateDialog has nothing to build from, so the host activity is
            // finished.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            // Detaches the view and custom title from the dialog before it is destroyed; the same
            // View objects stay in customViews, and the builders remove them from any old parent
            // before attaching them again.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }

            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);

            savedInstanceState.putInt(CALLBACK_HASHID, callbackHashcode);
        }

        /**
         * Runs after the listener callback, so the listener can still be found while it is being
         * called. A transition of (0, 0) finishes the host activity without an exit animation,
         * then the static stores are cleaned.
         */
        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            removeListener(callbackHashcode);
            if (menuView != null) {
                removeCustomView(menuView.hashCode());
            }

            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
        }

        /**
         * Builds the dialog for the stored type; a type without a case leaves dialog null and
         * skips the setup below.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            int type = getArguments().getInt(EXTRA_TYPE);
            Log.d(logTag, "onCreateDialog args=" + getArguments());
            switch (type) {
                case DIALOG_TYPE_ALERT:
                    dialog = createAlertDialog(getArguments());
                    break;
                case DIALOG_TYPE_CONFIRM:
                    dialog = createConfirmDialog(getArguments());
                    break;
                case DIALOG_TYPE_MENU:
                    dialog = createMenuDialog(getArguments());
                    break;
                case DIALOG_TYPE_CUSTOMIZED:
                    dialog = createCustomizedDialog(getArguments());
                    break;
            }

            if (dialog != null) {
                dialog.setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            public boolean onKey(
                                    DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Consumes the release of the back key; together with
                                // setCancelable(false) and no touch-outside dismissal, only the
                                // dialog's buttons can close it.
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getAction() == KeyEvent.ACTION_UP
                                        && !event.isCanceled()) {
                                    return true;
                                }
                                return false; // pass on to be processed as usual
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

            return dialog;
        }

        /**
         * Single-button alert. For example, showAlert(ctx, "Saved", null) stores msgId 0, which is
         * turned into android.R.string.ok here; clicking calls onCancelled and then closes.
         */
        private Dialog createAlertDialog(Bundle args) {
            Log.d(logTag, "createAlertDialog args=" + args);
            String message = args.getString(PARAM_MESSAGE);
            String title = args.getString(PARAM_TITLE);
            int msgId = args.getInt(PARAM_POSITIVE_MSG);
            if (msgId == 0) {
                msgId = android.R.string.ok;
            }
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity(), themeResId)
                            .setMessage(message)
                            .setPositiveButton(
                                    msgId,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (findListener(callbackHashcode) != null) {
                                                findListener(callbackHashcode).onCancelled();
                                            }
                                            closeDialog();
                                        }
                                    });

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            alertDialog = builder.create();
            return alertDialog;
        }

        /**
         * Resolves the labels in order: a literal string wins; otherwise the resource id is used,
         * and a missing negative id becomes R.string.Cancel. The listener is cast to
         * OnConfirmDialogListener, the type that the showConfirmDialog overloads accept.
         */
        private Dialog createConfirmDialog(Bundle args) {

            String title = args.getString(PARAM_TITLE);
            String message = args.getString(PARAM_MESSAGE);
            int postMsgId = args.getInt(PARAM_POSITIVE_MSG);
            // Reads -1 when the key is absent, the same sentinel showConfirmDialog uses when it
            // omits the key.
            int negMsgId = args.getInt(PARAM_NEGATIVE_MSG, -1);
            String posMsg = args.getString(PARAM_POSITIVE_STR);
            String negMsg = args.getString(PARAM_NEGATIVE_STR);
            if (TextUtils.isEmpty(posMsg)) {
                posMsg = getString(postMsgId);
            }
            if (TextUtils.isEmpty(negMsg)) {
                if (negMsgId == -1) {
                    negMsgId = R.string.Cancel;
                }
                negMsg = getString(negMsgId);
            }
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity(), themeResId)
                            .setMessage(message)
                            .setPositiveButton(
                                    posMsg,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (findListener(callbackHashcode) != null) {
                                                ((OnConfirmDialogListener)
                                                                findListener(callbackHashcode))
                                                        .onConfirmed();
                                            }
                                            closeDialog();
                                        }
                                    })
                            .setNegativeButton(
                                    negMsg,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (findListener(callbackHashcode) != null) {
                                                findListener(callbackHashcode).onCancelled();
                                            }
                                            closeDialog();
                                        }
                                    });

            AlertDialog alert = builder.create();
            // The title is set on the created dialog only when non-empty, so a null or empty title
            // leaves it untitled.
            if (!TextUtils.isEmpty(title)) {
                alert.setTitle(title);
            }
            return alert;
        }

        /**
         * Builds a list dialog whose labels are getString of each item id; the clicked position
         * maps back to the id. For example, with items [A, B], tapping the second row passes B to
         * onItemClicked. The title-only overload stores no VIEW_HASHID, so the lookup uses 0.
         */
        private Dialog createMenuDialog(Bundle args) {
            final ArrayList<Integer> items = args.getIntegerArrayList(PARAM_ITEMS);
            String title = args.getString(PARAM_TITLE);
            int viewHashID = getArguments().getInt(VIEW_HASHID);
            menuView = customViews.get(viewHashID);
            // items must be present, since its size is taken directly.
            String[] popTitles = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                popTitles[i] = getString(items.get(i));
            }
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity(), themeResId)
                            .setItems(
                                    popTitles,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Rotation is locked with true when the menu is built
                                            // and released with false by both buttons before
                                            // closing.
                                            AndroidUtils.lockScreenRotation(false, getActivity());
                                            if (findListener(callbackHashcode) != null) {
                                                ((OnMenuDialogListener)
                                                                findListener(callbackHashcode))
                                                        .onItemClicked(items.get(which));
                                            }
                                            closeDialog();
                                        }
                                    })
                            .setNegativeButton(
                                    getText(R.string.Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AndroidUtils.lockScreenRotation(false, getActivity());
                                            if (findListener(callbackHashcode) != null) {
                                                findListener(callbackHashcode).onCancelled();
                                            }
                                            closeDialog();
                                        }
                                    });
            alertDialog = builder.create();
            if (menuView != null) {
                // A view can have only one parent, so it is detached from its previous container
                // before it becomes the custom title; removeAllViews also clears any other
                // children of that container.
                ViewParent parent = menuView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                alertDialog.setCustomTitle(menuView);
            } else {
                // Without a view the text title is used, which may be null.
                alertDialog.setTitle(title);
            }
            AndroidUtils.lockScreenRotation(true, getActivity());
            return alertDialog;
        }

        /**
         * Dialog with the cached view as its content and a confirm/cancel pair of buttons; the
         * listener is cast to OnConfirmDialogListener, which OnCustomizedDialogListener extends.
         */
        private Dialog createCustomizedDialog(Bundle args) {
            String title = args.getString(PARAM_TITLE);
            int viewHashID = getArguments().getInt(VIEW_HASHID);
            customView = customViews.get(viewHashID);
            // Used directly as the positive label's resource id, with no fallback as in the alert
            // dialog.
            int postMsgId = args.getInt(PARAM_POSITIVE_MSG);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity(), themeResId)
                            .setPositiveButton(
                                    postMsgId,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (findListener(callbackHashcode) != null) {
                                                ((OnConfirmDialogListener)
                                                                findListener(callbackHashcode))
                                                        .onConfirmed();
                                            }
                                            closeDialog();
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.Cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (findListener(callbackHashcode) != null) {
                                                findListener(callbackHashcode).onCancelled();
                                            }
                                            closeDialog();
                                        }
                                    });

            AlertDialog alert = builder.create();
            if (!TextUtils.isEmpty(title)) {
                alert.setTitle(title);
            }
            if (customView != null) {
                // Detached from any earlier parent before setView, as in createMenuDialog.
                ViewParent parent = customView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                alert.setView(customView);
            }
            // Kept so that onDestroy can detach the view from this dialog.
            alertDialog = alert;
            return alert;
        }
    }

    /**
     * Shows a dialog on a fresh start or when onNewIntent flagged the intent; on an ordinary
     * recreation such as rotation, the FragmentManager restores the existing DialogFragment, so
     * none is added here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alertActivity = this;

        Log.d(logTag, "onCreate");
        Intent intent = this.getIntent();
        if (intent != null
                && (intent.getBooleanExtra(INTENT_EXTRA_NEW_DIALOG, false)
                        || savedInstanceState == null)) {
            // Cleared so that a later plain recreation does not show the dialog a second time.
            intent.removeExtra(INTENT_EXTRA_NEW_DIALOG);
            int callbackHashcode = intent.getIntExtra(CALLBACK_HASHID, 0);
            OnAlertDialogListener listener = null;
            // Keeps the listener whose hash matches this intent and removes the fragments tagged
            // with every other listener's hash; continue skips removal for the match.
            for (OnAlertDialogListener l : listeners) {
                if (l.hashCode() == callbackHashcode) {
                    listener = l;
                    continue;
                }
                FragmentUtil.removeFragmentByTag(
                        getSupportFragmentManager(), String.valueOf(l.hashCode()));
            }
            // Only keep one listener.
            if (listener != null) {
                // Other listeners are dropped only when a match exists; with no listener for this
                // dialog, the store is left unchanged.
                listeners.clear();
                listeners.add(listener);
            }

            // The full intent extras, including type, texts and hash codes, become the fragment's
            // arguments.
            showNormalDialog(callbackHashcode, intent.getExtras());
        }
    }

    /**
     * When an intent is delivered to the existing instance, it is flagged and made the current
     * intent; recreate() then runs onCreate again, which replaces the shown dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            intent.putExtra(INTENT_EXTRA_NEW_DIALOG, true);
            this.setIntent(intent);
            this.recreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so dismissAlertByListener does not act on a destroyed activity.
        alertActivity = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isAutoRotate() {
        // True from API 26 (Android 8.0) onward, false below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

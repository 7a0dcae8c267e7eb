/*
 * Shows an alert dialog inside a DialogFragment, built through the nested Builder. Texts, the
 * custom-view flag and the caller's extras go into the fragment's arguments, while create puts the
 * listeners into plain fields. onCreateDialog reads the arguments and wires every button to
 * onClick, which passes the click on to that button's listener. After a re-creation the fields are
 * empty, so onCreate takes the listeners again from the parent fragment or the activity, guided by
 * which texts the arguments hold.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Alert dialog kept in a DialogFragment so it survives rotation. The caller passes itself as
 * the listener: buttons call back onClickPositive / onClickNegative / onClickNeutral with this
 * fragment, whose tag and arguments (the builder's extras) tell the caller which dialog it was.
 * A ViewDelegate gives the dialog its body view. After a re-creation the listeners are looked up
 * again in the parent fragment or the activity.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * These keys share the arguments bundle with the caller's extras; whichever value is put later
     * under the same key wins.
     */
    private static final String KEY_TITLE = "alert_title";
    private static final String KEY_MESSAGE = "alert_message";
    private static final String KEY_POSITIVE = "alert_positive";
    private static final String KEY_NEGATIVE = "alert_negative";
    private static final String KEY_NEUTRAL = "alert_neutral";
    private static final String KEY_HAS_VIEW = "alert_has_view";

    /** Answers the dialog's buttons. */
    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    /** Gives the dialog a custom body view. */
    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialog);
    }

    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;
    private OnClickListener mNeutralListener;
    private ViewDelegate mViewDelegate;
    private OnDismissListener mDismissListener;

    public AlertDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment lacks its listeners; a fresh one already has them from
        // create.
        if (savedInstanceState != null) {
            // Listeners are objects, not state: find them again in whoever hosts the dialog.
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            Bundle state = getState();
            if (host instanceof OnClickListener) {
                OnClickListener l = (OnClickListener) host;
                // The host becomes the listener only of buttons that exist, as shown by their text
                // in the arguments, and never replaces a listener already set; one host answers
                // all three buttons.
                if (state.getCharSequence(KEY_POSITIVE) != null && mPositiveListener == null) {
                    mPositiveListener = l;
                }
                if (state.getCharSequence(KEY_NEGATIVE) != null && mNegativeListener == null) {
                    mNegativeListener = l;
                }
                if (state.getCharSequence(KEY_NEUTRAL) != null && mNeutralListener == null) {
                    mNeutralListener = l;
                }
            }
            // KEY_HAS_VIEW tells whether the dialog had a body view; without it, a host that is
            // also a ViewDelegate is not asked for one.
            if (host instanceof ViewDelegate && state.getBoolean(KEY_HAS_VIEW)) {
                mViewDelegate = (ViewDelegate) host;
            }
            // The dismiss listener has no flag, so any host that implements OnDismissListener gets
            // it.
            if (host instanceof OnDismissListener && mDismissListener == null) {
                mDismissListener = (OnDismissListener) host;
            }
        }
    }

    /**
     * The dialog's own texts live in the arguments beside the caller's extras.
     */
    private Bundle getState() {
        // Makes empty arguments when none were set, so every reader gets a bundle; a fragment made
        // with the public constructor then shows an empty dialog without buttons.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle state = getState();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        CharSequence title = state.getCharSequence(KEY_TITLE);
        // An empty or missing title or message is left out rather than shown blank.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence message = state.getCharSequence(KEY_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // The delegate is asked for the view each time the dialog is built; null means no body
        // view.
        if (mViewDelegate != null) {
            View view = mViewDelegate.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        CharSequence positive = state.getCharSequence(KEY_POSITIVE);
        // Buttons are tested for null, not emptiness, so a button given empty text still appears;
        // each one reports to this fragment, which then routes the click.
        if (positive != null) {
            builder.setPositiveButton(positive, this);
        }
        CharSequence negative = state.getCharSequence(KEY_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, this);
        }
        CharSequence neutral = state.getCharSequence(KEY_NEUTRAL);
        if (neutral != null) {
            builder.setNeutralButton(neutral, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A button without a listener still closes the dialog, as AlertDialog buttons do, but
        // calls nobody.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mPositiveListener != null) {
                    mPositiveListener.onClickPositive(this);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mNegativeListener != null) {
                    mNegativeListener.onClickNegative(this);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                if (mNeutralListener != null) {
                    mNeutralListener.onClickNeutral(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own dismissal handling runs before the listener is told.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Collects the dialog's texts, listeners and extras; create() makes the fragment, which the
     * caller shows with its own tag.
     */
    public static class Builder {

        /**
         * A null context is allowed; text from a resource id then falls back to the id itself.
         */
        private final Context mContext;
        private final Bundle mArgs = new Bundle();
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;
        private OnClickListener mNeutralListener;
        private ViewDelegate mViewDelegate;
        private OnDismissListener mDismissListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        private CharSequence text(int resId) {
            // Without a context, the id's number becomes the text, so id 17 shows as "17".
            return mContext != null ? mContext.getText(resId) : String.valueOf(resId);
        }

        public Builder setTitle(int titleId) {
            return setTitle(text(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mArgs.putCharSequence(KEY_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(text(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mArgs.putCharSequence(KEY_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textId) {
            // A button without a listener is still shown; after a re-creation, onCreate may make
            // the host its listener.
            return setPositiveButton(text(textId), null);
        }

        public Builder setPositiveButton(CharSequence text) {
            return setPositiveButton(text, null);
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(text(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mArgs.putCharSequence(KEY_POSITIVE, text);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId) {
            return setNegativeButton(text(textId), null);
        }

        public Builder setNegativeButton(CharSequence text) {
            return setNegativeButton(text, null);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(text(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mArgs.putCharSequence(KEY_NEGATIVE, text);
            mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setNeutralButton(text(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            mArgs.putCharSequence(KEY_NEUTRAL, text);
            mNeutralListener = listener;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            mViewDelegate = delegate;
            // The flag goes into the arguments because the delegate itself is lost on re-creation.
            mArgs.putBoolean(KEY_HAS_VIEW, delegate != null);
            return this;
        }

        /**
         * Extras come back to the listener as the dialog's arguments.
         */
        public Builder setExtras(Bundle extras) {
            if (extras != null) {
                // putAll copies each extra into the shared bundle; a null bundle is ignored.
                mArgs.putAll(extras);
            }
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Kept for callers written against the platform builder; the appcompat dialog draws
         * its own background.
         */
        public Builder setInverseBackgroundForced(boolean forced) {
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // The arguments are copied, so later Builder calls do not change a fragment already
            // made; the listeners are set straight into fields because they cannot go into a
            // Bundle.
            fragment.setArguments(new Bundle(mArgs));
            fragment.mPositiveListener = mPositiveListener;
            fragment.mNegativeListener = mNegativeListener;
            fragment.mNeutralListener = mNeutralListener;
            fragment.mViewDelegate = mViewDelegate;
            fragment.mDismissListener = mDismissListener;
            // The fragment's cancelable setting governs whether back press and outside touches
            // close the dialog it creates.
            fragment.setCancelable(mCancelable);
            return fragment;
        }
    }
}

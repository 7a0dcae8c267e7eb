/*
 * Base fragment that builds its view through setContentView, queues dialogs while paused, and
 * keeps its child fragment manager across reattachment when the instance is retained. Subclasses
 * override onCreateView(Bundle) and call setContentView there, and the framework's onCreateView
 * returns that view or falls back to the default. Dialogs go to the child fragment manager, right
 * away when resumed and otherwise on the next onResume. The fragment also shows progress with a
 * HUD and errors with toasts.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.HashMap;

public abstract class MXFragment extends Fragment implements MvpView,AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    private static final String TAG = "MXFragment";

    protected View mRootView;

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        //do nothing by default
    }

    @Override
    public void onClickNegative(AlertDialogFragment dlg) {
        //do nothing by default
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        return null;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dlg) {
        //do nothing by default
    }

    private boolean paused;
    private HashMap pendingDialogs = new HashMap();

    /**
     * When resumed, shows the dialog through the child fragment manager. While paused, it stores
     * the dialog under its tag until onResume, replacing any earlier dialog stored with the same
     * tag.
     */
    public void showDialog(DialogFragment df, String fragTag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", fragTag, paused);
        if (paused) {
            pendingDialogs.put(fragTag, df);
        } else {
            //at this point... we only show dialogs in this screen.
            df.show(super.getChildFragmentManager(), fragTag);
        }
    }

    protected LayoutInflater mInflater;
    private ViewGroup container;
    private View contentView;

    private FragmentManager childFragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // For a retained instance, the first attach stores the child fragment manager. Later
        // attaches write it back into Fragment's private mChildFragmentManager field by
        // reflection, so child fragments survive reattachment. If the field is missing or access
        // is denied, the error is only printed and the framework's manager stays in place.
        if (getRetainInstance()) {
            // Retains the instance of the childFragmentManager by using reflection
            if (childFragmentManager != null) {
                try {
                    Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFMField.setAccessible(true);
                    childFMField.set(this, childFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                childFragmentManager = getChildFragmentManager();
            }
        }
    }

    /**
     * Get the Retained Child FragmentManager
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        return childFragmentManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes the host activity when the app delegate is not initialized. This relies on the
        // fragment already being attached to an activity.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mInflater = inflater;
        this.container = container;

        // The subclass hook runs while mInflater and container are set, so setContentView(int)
        // works inside it. If the hook sets no view, Fragment's default is returned.
        onCreateView(savedInstanceState);
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view and inflation state are dropped along with the view. The child manager is kept
        // only for retained instances, so that onAttach can restore it.
        AndroidUtils.unbindDrawables(mRootView);

        this.mInflater = null;
        this.container = null;
        this.contentView = null;
        if (!getRetainInstance()) {
            childFragmentManager = null;
        }
        MXProgressHUD.destory(getContext());
    }

    protected View getContentView() {
        return contentView;
    }

    /**
     * Works only between onCreateView and onDestroyView, because mInflater is null outside that
     * window.
     */
    protected void setContentView(int layoutResID) {
        setContentView(mInflater.inflate(layoutResID, container, false));
    }

    protected void setContentView(View view) {
        this.contentView = view;
    }

    /**
     * Searches only the content view. Returns null before setContentView is called or after the
     * view is destroyed.
     */
    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Queued dialogs are shown after super.onResume, in map iteration order, and the queue is
        // then emptied.
        for (String fragTag: (Set<String>)pendingDialogs.keySet())
        {
            DialogFragment df = (DialogFragment)pendingDialogs.get(fragTag);
            df.show(super.getChildFragmentManager(), fragTag);
        }
        pendingDialogs.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }
}

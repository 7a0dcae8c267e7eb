/*
 * Hosts a stack of child fragments in R.id.layout_stack inside a DialogFragment, with an
 * ActionBarView that follows whichever child is on top. push adds a child and records a back-stack
 * entry, while pop and showRootView remove entries. Every back-stack change and every onResume
 * runs attachConfiguration. That gives the top child the action bar's clicks and, for a
 * SimpleBarConfigurationFactory, applies the configuration it returns for whether the stack is at
 * its root. Activity results this fragment receives are passed on to the top child, and the
 * back-stack listener lives from onCreate to onDestroy.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class StackFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {
    public static final String EXTRA_TAGS = "com.belrazo.binder.TAGS";
    protected View mRootView;
    protected ActionBarView mActionBar;

    public Fragment findFragmentByTag(String tag) {
        FragmentManager fm = this.getChildFragmentManager();
        if (fm == null) {
            return null;
        }
        return fm.findFragmentByTag(tag);
    }

    /**
     * Uses add rather than replace, so lower children stay in the container; findFragmentById then
     * returns the most recently added one, which is treated as the top.
     */
    private void addFragment(Fragment f, String tag, boolean allowStateLoss) {
        if (f == null) {
            return;
        }

        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        t.add(R.id.layout_stack, f, tag);
        t.setTransition(FragmentTransaction.TRANSIT_NONE);
        t.addToBackStack(tag);

        if (allowStateLoss) {
            // Allowing state loss lets a push happen after the state has been saved, where
            // commit() would throw an IllegalStateException.
            t.commitAllowingStateLoss();
        } else {
            t.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_stack, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mActionBar stays null until this runs, so the setTitle methods and updateActionBar skip
        // the bar before the view exists.
        mActionBar = (ActionBarView) view.findViewById(R.id.action_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the top child hears the result; children further down the stack get nothing.
        notifyTopFragmentInStack(requestCode, resultCode, data);
    }

    public ActionBarView getActionBar() {
        if (super.isDetached()) {
            return null;
        }
        return mActionBar;
    }

    protected void notifyTopFragmentInStack(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = this.getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.layout_stack);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Not added to the back stack, so pop() cannot undo it. The container may be any id, not only
     * layout_stack.
     */
    protected void replace(Fragment f, String tag, int containerId) {
        if (f == null) {
            return;
        }

        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        t.replace(containerId, f, tag);
        t.setTransition(FragmentTransaction.TRANSIT_NONE);
        t.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    public void push(Class<? extends Fragment> claz) {
        push(claz, null);
    }

    public void push(Class<? extends Fragment> claz, Bundle args) {
        // claz must be instantiable by Fragment.instantiate, which means a public no-argument
        // constructor. args becomes the new fragment's arguments.
        push(Fragment.instantiate(getActivity(), claz.getName(), args));
    }

    public void push(Fragment f) {
        push(f, null);
    }

    public void push(Fragment f, String tag) {
        // Every push allows state loss, so a push made after the state is saved may be lost on
        // restore.
        addFragment(f, tag, true);
    }

    public void pop() {
        // popBackStack is asynchronous; onBackStackChanged, and with it the action-bar update,
        // runs once the pop is carried out.
        this.getChildFragmentManager().popBackStack();
    }

    public void onBackStackChanged() {
        attachConfiguration();
    }

    public void setTitle(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void setTitle(int title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    private void updateActionBar(Fragment f) {
        if (super.isDetached()) {
            return;
        }

        if (mActionBar != null) {
            // A null f (empty stack) fails both instanceof tests, so the bar is left as it was.
            if (f instanceof View.OnClickListener) {
                mActionBar.setOnClickListener((View.OnClickListener) f);
            }
        }

        if (f instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfiguration config = ((SimpleBarConfigurationFactory) f).getBarConfiguration(isBackStackAtRoot());
            if (config != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(config);
            }
        }
    }

    protected void attachConfiguration() {
        FragmentManager fm = this.getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.layout_stack);
        updateActionBar(f);
    }

    private boolean isBackStackAtRoot() {
        FragmentManager fm = this.getChildFragmentManager();
        // True with 0 or 1 entries, meaning the first pushed fragment already counts as the root.
        return (fm.getBackStackEntryCount() <= 1);
    }

    public void showRootView(int depth) {
        FragmentManager fm = this.getChildFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // The count is read once and pops run asynchronously, so at most that many pops are
        // queued. For example, depth 5 with 3 entries pops 3 times.
        for (int index = 0; index < Math.min(depth, backStackCount); index++) {
            pop();
        }
    }

    public boolean isOnTop(Class<?> claz) {
        FragmentManager fm = this.getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.layout_stack);
        // False when the stack is empty, and true for subclasses of claz as well.
        return f != null && claz.isInstance(f);
    }
}

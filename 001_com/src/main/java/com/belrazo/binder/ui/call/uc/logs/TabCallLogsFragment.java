/*
 * Hosts the call-logs list as a child fragment on a stack, with a right pane that shows a member
 * profile in two-pane mode. onViewCreated reuses the list fragment found under tag "call_logs" or
 * pushes a new lazily loading one. In two-pane mode it registers itself as the list's listener, so
 * showContactProfile puts a MemberProfileFragment in right_layout and sets up the right action bar
 * from it. In single-pane mode any fragment in the right pane is removed. Visibility hints are
 * forwarded to the list fragment, which loads once visible.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.profile.MemberProfileFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Call logs fragment that manages a {@link CallLogsFragment} and possibly a
 * {@link MemberProfileFragment} if we are in two-pane mode.
 */
public class TabCallLogsFragment extends StackFragment implements CallLogsFragment.OnCallLogsListener {

    private CallLogsFragment callLogsFragment;

    private ActionBarView rightActionBar;

    private Handler handler = new Handler();

    public static TabCallLogsFragment newInstance() {
        return new TabCallLogsFragment();
    }

    /**
     * A null fragment clears the title and hides both bar controls; otherwise the bar takes click
     * handling and configuration from the fragment only when it implements the matching interface.
     */
    private void updateRightBar(Fragment rightFragment) {
        if (rightFragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftSwitcher();
                rightActionBar.hideRightFlipper();
            }
        } else {
            if (rightActionBar != null && rightFragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener) rightFragment);
            }
            if (rightFragment instanceof SimpleBarConfigurationFactory) {
                SimpleBarConfiguration configuration = ((SimpleBarConfigurationFactory) rightFragment)
                        .getBarConfiguration(true);
                if (configuration != null && rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(configuration);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the contacts tab layout, which must provide action_bar, right_action_bar and
        // right_layout for onViewCreated and the right-pane methods.
        mRootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the right bar with whatever fragment is already in the right pane, for example
        // one restored by the child fragment manager.
        Fragment rightFragment = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.right_layout);
        updateRightBar(rightFragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The tab's own bar is hidden; only the right bar is used.
        mActionBar.setVisibility(View.GONE);
        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);
        // Looking up by tag reuses a list fragment the child fragment manager restored, so it is
        // not pushed twice.
        callLogsFragment = (CallLogsFragment) FragmentUtil.findFragmentByTag(getChildFragmentManager(),
                "call_logs");
        // Either retrieve the existing call logs fragment, or create a new one
        if (callLogsFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean("intent_boolean_lazyLoad", true);
            callLogsFragment = new CallLogsFragment();
            callLogsFragment.setArguments(args);
            // The list is lazily loaded: it loads once visible, as this tab is when the main
            // screen first shows it; later hints are forwarded in setUserVisibleHint.
            callLogsFragment.setUserVisibleHint(getUserVisibleHint());
            super.push(callLogsFragment, "call_logs");
        }

        // In two-pane mode the list fragment reports events back here through the listener;
        // otherwise the right pane is not used, so remove any fragment in it.
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            // The listener is set on every view creation, including for a restored list fragment.
            callLogsFragment.setOnCallLogsListener(this);
        } else {
            FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
        }
    }

    @Override
    public void showContactProfile(Bundle arguments) {
        // The arguments from the list are passed through unchanged; the right bar is configured
        // from the new fragment before it replaces the one in right_layout.
        MemberProfileFragment profileFragment = (MemberProfileFragment) Fragment.instantiate(getContext(),
                MemberProfileFragment.class.getName(), arguments);
        updateRightBar(profileFragment);
        super.replace(profileFragment, "profile", R.id.right_layout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Null before onViewCreated; a hint arriving earlier is picked up through
        // getUserVisibleHint when the list fragment is created.
        if (callLogsFragment != null) {
            callLogsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}

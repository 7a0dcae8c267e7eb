/*
 * Shows the subscription apps in a ListView and routes clicks. On tablets the clicked id goes to
 * an ActionListener; on other devices a web app screen is started for the app's home URL. Data
 * comes from a presenter attached through setPresenter. onStart, onStop and setUserVisibleHint
 * switch the presenter's visibility on and off, and the presenter pushes lists back through
 * showSubscriptionApps. The adapter is created once in onCreate, and the instance is retained, so
 * the same adapter is reattached to each new ListView built in onCreateView.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The {@code SubscriptionListFragment} displays a list of subscription apps.
 */
public class SubscriptionListFragment extends MXFragment
        implements SubscriptionListContract.View {
    private static final String TAG = "SubscriptionListFragment";

    public interface ActionListener {
        /**
         * Notify the listener that we need to switch to the timeline.
         */
        void onSwitchToTimeline();

        /**
         * Notify the listener that a subscription app is clicked.
         *
         * @param selectedId The selection ID
         */
        void onItemClicked(String selectedId);
    }

    /**
     * Host activity, set in onAttach and onCreate and cleared in onDetach; used as the context for
     * starting the web app on phones.
     */
    private Context activity;

    private SubscriptionAdapter adapter;
    /**
     * Optional; every use checks for null first.
     */
    private ActionListener actionListener;
    /**
     * Null until setPresenter is called; until then, lifecycle callbacks skip the visibility
     * update.
     */
    private SubscriptionListContract.Presenter presenter;

    private final View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left action-bar text button is handled; it asks the listener to switch back
            // to the timeline.
            if (v.getId() == R.id.btn_left_text) {
                if (actionListener != null) {
                    actionListener.onSwitchToTimeline();
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                    Log.d(TAG, "onItemClick(position={})...", position);

                    SubscriptionApp subscriptionApp =
                            (SubscriptionApp) adapter.getItem(position);
                    // The selection is stored before routing so that two-pane rows highlight the
                    // clicked app; the highlight appears when the rows are next rebound.
                    adapter.setSelectedId(subscriptionApp.getId());
                    final Context context = getContext();
                    // Tablets hand the id to the listener; other devices open the app's home URL
                    // in a web app screen, with Subscriptions and the app name as titles.
                    if (AndroidUtils.isTablet(context)) {
                        if (actionListener != null) {
                            actionListener.onItemClicked(subscriptionApp.getId());
                        }
                    } else {
                        WebAppActivity.startWebAppWithBack(activity,
                                ApplicationDelegate.getInstance().getSubscriptionAppHomeUrl(
                                        subscriptionApp.getId()),
                                ApplicationDelegate.getString(R.string.Subscriptions),
                                subscriptionApp.getName());
                    }
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        adapter = new SubscriptionAdapter(getContext());

        // A retained instance skips onCreate on configuration changes, so the adapter and the
        // presenter reference survive and the new view reuses them.
        setRetainInstance(true);
        Log.d(TAG, "onCreate...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart...");
        if (presenter != null) {
            // Becoming visible makes the presenter push the current list and start listening for
            // manager updates.
            presenter.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop...");
        if (presenter != null) {
            // Stops presenter updates while the fragment is not started.
            presenter.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView...");
        View v = inflater.inflate(R.layout.fragment_subscription_list, container, false);
        ActionBarView actionBar = (ActionBarView) v
                .findViewById(R.id.subscription_action_bar);
        actionBar.setTitle(R.string.Subscriptions);
        // Tablets show a back button with no text; phones label it with the timeline string.
        if (AndroidUtils.isTablet(getContext())) {
            actionBar.showBackButtonWithTitle("");
        } else {
            actionBar.showBackButton(R.string.Timeline);
        }
        actionBar.hideRightFlipper();
        actionBar.setOnClickListener(actionBarClickListener);

        ListView listView = v.findViewById(R.id.subscription_list);
        // The retained adapter is attached to each newly created ListView, so its data survives
        // view recreation.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setPresenter(SubscriptionListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSubscriptionApps(List subscriptionApps) {
        adapter.setSubscriptionApps(subscriptionApps);
        // setSubscriptionApps does not notify, so the refresh is requested here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (presenter != null) {
            // Lets a containing pager turn updates on and off too; the presenter keeps only the
            // latest value from this call or from onStart and onStop.
            presenter.setVisible(isVisibleToUser);
        }
    }

    /**
     * Sets the listener which will be called when something happens.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}

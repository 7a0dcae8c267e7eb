/*
 * Takes intents from the static factories below and from onNewIntent and turns them into
 * navigation: a private chat through the presenter, a searched or opened binder through
 * Navigator.navigateToChat, or a load by binder id through HomePresenter when only the id is
 * known. onCreate must set up the presenter and the tabs before handleIntent, since both are used
 * there. Each tab fragment is added once under "home_tab_" plus its index and is afterwards only
 * hidden and shown, so it keeps its state across tab switches. Upgrade prompts lead either to the
 * store and the end of the task, or to a package download through the presenter.
 */
package com.belrazo.binder.ui.home;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.ForceUpgradingDialog;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.provider.MainTabsProvider;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;

/**
 * The main screen: the tabs that MainTabsProvider gives, in a TabHost. Holds static factories
 * for the intents that bring it up (open a binder, create a private chat, a search result, the
 * first-user invite), plus a shared confirm dialog.
 */
public class MainActivity extends MXActivity implements HomeView, TabHost.OnTabChangeListener,
                                                                 OpenChatEventListener, View.OnClickListener,ForceUpgradingDialog.OnForceUpgradingListener{
    public static Intent createPrivateChatIntent(Context context, InviteesVO invitees, Long categorySeqId,boolean openConversationDirectly) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_PRIVATE_CHAT");
        // CLEAR_TOP removes any activities that sit above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putParcelable(InviteesVO.KEY, invitees);
        args.putBoolean("key_start_conversation_directly", openConversationDirectly);
        intent.putExtras(args);
        if (context instanceof Application) {
            // An Application context has no task of its own to start into, so NEW_TASK is needed
            // there; an Activity context goes without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The category extra is added only for a positive sequence id; 0 or less means none.
        if (categorySeqId > 0) {
            intent.putExtra("category_sequence", categorySeqId);
        }
        return intent;
    }

    /**
     * Each entity given is copied into its VO and wrapped with Parceler under its own key, and
     * null ones are left out. handleIntent opens the chat at once when the binder VO is present
     * and otherwise loads the binder by binderId, so binderId matters only when binder is null.
     */
    public static Intent createSearchedBinderIntent(Context context, UserBinder binder,
                                                    String binderId, int openTabTag,
                                                    BinderFeed feed, BinderTodo todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_SEARCHED_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_binder_id", binderId);
        intent.putExtra("searched_binder_tab", openTabTag);

        Bundle args = new Bundle();

        if (null != binder) {
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            args.putParcelable("searched_binder_vo", Parcels.wrap(binderVO));
        }

        if (null != feed) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            args.putParcelable("searched_feed_vo", Parcels.wrap(feedVO));
        }

        if (null != todo) {
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom(todo);
            args.putParcelable("searched_todo_vo", Parcels.wrap(todoVO));
        }

        intent.putExtras(args);
        return intent;
    }

    public static Intent createOpenBinderIntent(Context context, UserBinder binder) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);

        // Same action as createBinderListIntent; the "UserBinderVO" extra is what makes
        // handleIntent open this binder instead of selecting the first tab.
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createOpenBinderFlowIntent(Context context, UserBinder binder,
                                                    BinderFlow flow) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);

        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
        // handleIntent moves this flow under BinderFlowVO.KEY for the chat screen.
        intent.putExtra("BinderFlowVO", Parcels.wrap(flowVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createBinderListIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With no "UserBinderVO" extra, handleIntent reads OPEN_BINDER as a request to show the
        // binder list tab.
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createInviteContactsIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // No action is set; handleIntent checks this flag first, before any action, and opens the
        // invite screen for a new conversation.
        intent.putExtra("show_invite_contacts_for_first_user", true);
        return intent;
    }

    public static Intent toMainActivityIntent(Context context, Intent data) {
        Intent intent;
        if (null == data) {
            intent = new Intent(context, MainActivity.class);
        } else {
            // Keeps the action, data and extras of data and only points the component at
            // MainActivity, so handleIntent sees the same request.
            intent = new Intent(data);
            intent.setClass(context, MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static AlertDialog showPrivateChatConfirmDialog(final Context context, String msg, final InviteesVO invitees) {
        // An empty or null msg shows nothing and returns null, so callers must allow for null.
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MXAlertDialog)
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes starts a new private chat with the invitees; No only closes the
                            // dialog.
                            Navigator.navigateToNewPrivateChat(context, invitees);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
            return alertDialog;
        }
        return null;
    }

    private static final String TAG = "MainActivity";
    private static final String TAB_FRAGMENT_TAG = "home_tab_";
    private static final String FORCE_UPGRADING_TAG = "force_upgrading";

    private TabHost tabHost;
    private MainTabsProvider tabsProvider;
    private HomePresenter presenter;

    /** The core tells of a forced upgrade through ACTION_CHECK_UPDATE once the user is online. */
    private final BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other ACTION_CHECK_UPDATE broadcasts, when no forced upgrade is pending, show
            // nothing.
            if (ApplicationDelegate.getInstance().isForceUpgrading()) {
                showDialog(ForceUpgradingDialog.newInstance(true, null), FORCE_UPGRADING_TAG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MXActivity finishes itself when the SDK is not set up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        // Set before setupTabs and handleIntent, because handleIntent calls it for private chats
        // and for loading binders by id.
        presenter = new HomePresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
        // The chat list and notifications open binders only through this listener.
        MXUICustomizer.setOpenChatEventListener(this);
        setupTabs();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(checkUpdateReceiver,
                new IntentFilter(ApplicationDelegate.ACTION_CHECK_UPDATE));
        // On re-creation from saved state the launch intent was already handled once, so it is not
        // replayed.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in showLogoutConfirm, see this
        // newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkUpdateReceiver);
        // The global listener is cleared only while it is still this instance, so a newer
        // MainActivity that set itself keeps its listener.
        if (MXUICustomizer.getOpenChatEventListener() == this) {
            MXUICustomizer.setOpenChatEventListener(null);
        }
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    private void setupTabs() {
        // Which tabs appear is decided by the application's tab factory; initialize must run
        // before any count, icon or title query.
        tabsProvider = ApplicationDelegate.getInstance().getMainTabsFactory().getMainTabs();
        tabsProvider.initialize();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        LayoutInflater inflater = LayoutInflater.from(this);
        TabHost.TabContentFactory emptyContent = new TabHost.TabContentFactory() {
            // The tab's fragment lives in R.id.main_tab_content; the TabHost's own content stays
            // empty.
            @Override
            public View createTabContent(String tag) {
                return new View(MainActivity.this);
            }
        };
        for (int i = 0; i < tabsProvider.getTabCount(); i++) {
            // Inflated without a parent: TabWidget then gives each tab an equal share of its width.
            View indicator = inflater.inflate(tabsProvider.getTabView(i), null);
            ImageView icon = (ImageView) indicator.findViewById(android.R.id.icon);
            int iconRes = tabsProvider.getTabIcon(i);
            if (icon != null && iconRes != 0) {
                icon.setImageResource(iconRes);
            }
            TextView title = (TextView) indicator.findViewById(android.R.id.title);
            if (title != null) {
                title.setText(tabsProvider.getTabTitle(i));
            }
            // The spec tag is the tab index as a string, which onTabChanged parses back, e.g. "2"
            // gives index 2.
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator).setContent(emptyContent));
            // The index is also the indicator's view tag for onClick. This listener replaces the
            // one TabWidget set on the indicator in addTab, so onClick must select the tab itself.
            indicator.setTag(i);
            indicator.setOnClickListener(this);
        }
        // The listener is set only after all tabs are added, so the first tab, which TabHost
        // selects while adding it, was never reported; the explicit onTabChanged below shows its
        // fragment.
        tabHost.setOnTabChangedListener(this);
        // With no tabs there is no current tab tag to parse, so nothing is shown.
        if (tabsProvider.getTabCount() > 0) {
            onTabChanged(tabHost.getCurrentTabTag());
        }
    }

    /**
     * Shows the fragment of the chosen tab, creating it the first time, and hides the others.
     */
    @Override
    public void onTabChanged(String tabId) {
        int index = Integer.parseInt(tabId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabsProvider.getTabCount(); i++) {
            Fragment other = fm.findFragmentByTag(TAB_FRAGMENT_TAG + i);
            // The other tabs are hidden, not removed, so their fragments and their state survive.
            if (i != index && other != null) {
                ft.hide(other);
            }
        }
        Fragment fragment = fm.findFragmentByTag(TAB_FRAGMENT_TAG + index);
        boolean created = false;
        // First visit to this tab: the provider builds the fragment, and a null result adds
        // nothing.
        if (fragment == null) {
            fragment = tabsProvider.getTabFragment(index);
            if (fragment != null) {
                ft.add(R.id.main_tab_content, fragment, TAB_FRAGMENT_TAG + index);
                created = true;
            }
        } else {
            ft.show(fragment);
        }
        // Committed synchronously, so the fragment is attached and carries its tag when
        // onTabCreated reads it; allowing state loss lets a switch after onSaveInstanceState go
        // through instead of throwing.
        ft.commitNowAllowingStateLoss();
        if (created) {
            // Only a newly created fragment is reported, so the provider records each tab's tag
            // once.
            tabsProvider.onTabCreated(index, fragment);
        }
    }

    /** A tab indicator was tapped: its tag is the tab's index. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && tabHost != null) {
            // TabHost calls onTabChanged only when this index differs from the current tab.
            tabHost.setCurrentTab((Integer) tag);
        }
    }

    /**
     * Carries out what the intent from Navigator asks of the main screen.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The first-user invite wins over any action and ends the handling.
        if (intent.getBooleanExtra("show_invite_contacts_for_first_user", false)) {
            Bundle args = new Bundle();
            args.putInt(InviteFragment.ARG_INVITE_TYPE, InviteFragment.TYPE_NEW_CONVERSATION);
            UIDevice.showAdaptiveUI(this, Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "handleIntent: action={}", action);
        if ("com.belrazo.action.CREATE_PRIVATE_CHAT".equals(action)) {
            // The presenter reads the invitees and the other extras from the intent itself.
            presenter.startPrivateChat(intent);
        } else if ("com.belrazo.action.OPEN_SEARCHED_BINDER".equals(action)) {
            Bundle extras = new Bundle();
            Parcelable feed = intent.getParcelableExtra("searched_feed_vo");
            if (feed != null) {
                extras.putParcelable(BinderFeedVO.KEY, feed);
            }
            Parcelable todo = intent.getParcelableExtra("searched_todo_vo");
            if (todo != null) {
                extras.putParcelable(BinderTodoVO.KEY, todo);
            }
            // The tab defaults to 0 when the extra is missing.
            int tab = intent.getIntExtra("searched_binder_tab", 0);
            UserBinderVO binderVO = Parcels.unwrap(intent.getParcelableExtra("searched_binder_vo"));
            if (binderVO != null) {
                // With a binder VO the chat opens at once on the given tab; without one the binder
                // must be loaded by id first, and the tab travels along as "arg_jump_to_tab".
                Navigator.navigateToChat(this, binderVO, tab, extras);
            } else {
                extras.putInt("arg_jump_to_tab", tab);
                presenter.loadUserBinder(intent.getStringExtra("searched_binder_id"), extras);
            }
        } else if ("com.belrazo.action.OPEN_BINDER".equals(action)) {
            UserBinderVO binderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            if (binderVO == null) {
                // The binder list: the first tab.
                if (tabHost != null) {
                    tabHost.setCurrentTab(0);
                }
                return;
            }
            Bundle extras = new Bundle();
            // Optional flow to open inside the binder, as set by createOpenBinderFlowIntent.
            Parcelable flow = intent.getParcelableExtra("BinderFlowVO");
            if (flow != null) {
                extras.putParcelable(BinderFlowVO.KEY, flow);
            }
            Navigator.navigateToChat(this, binderVO, extras);
        }
    }

    @Override
    public void intentToOpenBinder(String binderId, Bundle extras) {
        UserBinderVO binderVO = null;
        // A "UserBinderVO" already in extras skips the load; otherwise the presenter loads by
        // binderId and receives the same extras.
        if (extras != null && extras.containsKey("UserBinderVO")) {
            binderVO = Parcels.unwrap(extras.getParcelable("UserBinderVO"));
        }
        if (binderVO != null) {
            Navigator.navigateToChat(this, binderVO, extras);
        } else {
            presenter.loadUserBinder(binderId, extras);
        }
    }

    @Override
    public void openBinder(UserBinder binder, Bundle args) {
        // A null binder is ignored.
        if (binder == null) {
            return;
        }
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        Navigator.navigateToChat(this, binderVO, args);
    }

    @Override
    public void showLogoutConfirm() {
        new AlertDialog.Builder(this, R.style.MXAlertDialog)
                .setMessage(R.string.home_logout_confirm)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.logoutConfirmed(getIntent());
                    }
                })
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    @Override
    public void onLoggedOut(Intent data) {
        // Both the Navigator call and an explicit LoginActivity start run before this activity
        // finishes.
        Navigator.navigateToLoginAfterSignedOut(this, data);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onMeetStarted() {
        Navigator.navigateToMeet(this, null);
    }

    @Override
    public void onServerVersion(String version, boolean isCustomerDomain) {
        // The version is only logged here.
        Log.i(TAG, "onServerVersion: version={}, customerDomain={}", version, isCustomerDomain);
    }

    /** A forced upgrade: the store page, and this task ends. */
    @Override
    public void onVersionUpgradeNow() {
        try {
            // The package name serves as this app's id on the store page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "onVersionUpgradeNow: no store", e);
        }
        // Runs even when no store app took the intent, so a forced upgrade always ends the task.
        Navigator.finishAndClearTask(this);
    }

    /** A normal upgrade: the package is downloaded from url into the app's cache. */
    @Override
    public void onNormalVersionUpgradeNow(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download always goes to the same file name in the cache directory.
        presenter.downApk(url, getCacheDir().getAbsolutePath(), "upgrade.apk", new HttpsDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                // Callbacks are posted to the UI thread before showing a Toast or an error, since
                // they may arrive on the download thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.home_upgrade_downloaded, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // Progress is only logged; nothing on screen shows it.
                Log.d(TAG, "onDownloading: {}", progress);
            }

            @Override
            public void onDownloadFailed(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(e.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onVersionUpgradeLater() {
        Log.i(TAG, "onVersionUpgradeLater");
        // Choosing later also stops a running package download through the presenter.
        presenter.cancelDownload();
    }
}

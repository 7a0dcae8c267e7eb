/*
 * Hosts a master-detail tab. The left pane holds the timeline list or the subscription list. The
 * right pane holds a binder fragment or a web-app fragment, and its layout is looked up only on
 * tablets. setScreenMode switches between list only (1), detail only (2) and both panes (3), and
 * is called whenever content changes, back is handled or the expand and collapse buttons fire.
 * Child fragments live in the retained child fragment manager. After recreation, onActivityCreated
 * finds them there, wires their listeners again and chooses a mode. Bus events clear the right
 * pane when it shows the affected id.
 */
package maintabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.conversation.DefaultBinderFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.binder.ui.timeline.subscriptions.SubscriptionListFragment;
import com.belrazo.binder.ui.timeline.subscriptions.SubscriptionListPresenter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webapp.ActionBarBackFragment;
import com.belrazo.binder.ui.webapp.WebAppContract;
import com.belrazo.binder.ui.webapp.WebAppFragment;
import com.belrazo.binder.ui.webapp.WebAppPresenter;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

import app.todo2.UserTodoFragment;

public class TabBindersFragment extends MXFragment implements DefaultBinderFragment.ChatPageFragmentLeftBtnCallback, MXActivity.IBackPressedListener, TimelineListFragment.ActionListener, SubscriptionListFragment.ActionListener {
    private View leftLayout;
    private View rightLayout;
    /**
     * Binder fragment in the right pane. Only a DefaultBinderFragment is picked up again after
     * recreation, and onBack casts it to BinderFragment.
     */
    private Fragment rightFragment;
    private Fragment timelineFragment;
    private SubscriptionListFragment subscriptionFragment;
    private ActionBarBackFragment webAppFragment;
    /**
     * Id of what the right pane last showed. onItemClicked stores a subscription id in it, and the
     * two bus events compare against it or clear it.
     */
    private String lastBinderId;
    private boolean binderOpenedInSinglePane;
    /**
     * Mode chosen through the expand and collapse buttons on two-pane devices. onBack reads it,
     * and onViewCreated resets it to 3 on devices that are not two-pane.
     */
    private int screenModeInLandscape;
    private int lastScreenMode = 3;
    /**
     * Back from the web-app action bar returns to the list alone.
     */
    private final WebAppFragment.ActionBarBackListener actionBarBackListener = new WebAppFragment.ActionBarBackListener() {
        @Override
        public void onBackPressed() {
            TabBindersFragment.this.setScreenMode(1);
        }
    };

    public TabBindersFragment() {
    }

    // Modes: 1 = left pane only, 2 = right pane only, 3 = both panes.
    private void setScreenMode(int mode) {
        // Does nothing until both layouts are found. rightLayout is only looked up on tablets, so
        // elsewhere no mode is applied and lastScreenMode keeps its old value.
        if (this.rightLayout != null && this.leftLayout != null) {
            switch (mode) {
                case 1:
                    // The list fills the screen when shown alone.
                    this.rightLayout.setVisibility(View.GONE);
                    this.leftLayout.setVisibility(View.VISIBLE);
                    this.leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                case 2:
                    this.rightLayout.setVisibility(View.VISIBLE);
                    this.leftLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    this.rightLayout.setVisibility(View.VISIBLE);
                    this.leftLayout.setVisibility(View.VISIBLE);
                    // In the both-pane layout, the list is narrowed to a fixed minimum width so
                    // the detail pane gets the rest.
                    this.leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
            }

            // Kept so a rotation or a restore lays the panes out again the same way.
            this.lastScreenMode = mode;
        }

    }

    /**
     * Opening is delegated entirely to the open-chat listener on MXUICustomizer. With a null
     * binder or no listener set, nothing happens. The bundle carries target view 0 and a parceled
     * UserBinderVO copy under that VO class's simple name.
     */
    private void openBinderInChat(UserBinder binder) {
        if (binder != null) {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle intentData = new Bundle();
                intentData.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(binder);
                intentData.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(binderVO));
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), intentData);
            }
        }
    }

    /**
     * Puts the fragment into the left slot. It is replaced in if a different fragment is there,
     * shown with animation if it is already there, and added if the slot is empty or the fragment
     * is not yet added. The right pane is then emptied, and the layout becomes both panes in
     * two-pane landscape, else list only.
     */
    private void updateLeftFragment(Fragment fragment) {
        FragmentManager fm = super.getRetainedChildFragmentManager();
        Fragment leftFrag = FragmentUtil.findFragmentById(fm, R.id.left_fragment);
        if (leftFrag != null && fragment.isAdded()) {
            if (fragment != leftFrag) {
                FragmentUtil.replaceFragmentById(fm, fragment, (Bundle) null, (String) null, R.id.left_fragment);
            } else {
                FragmentUtil.showFragmentWithAnimation(fm, fragment, -1);
            }
        } else {
            FragmentUtil.addFragmentById(fm, fragment, R.id.left_fragment);
        }

        // Switching lists drops whatever the right pane showed, since it belonged to the other
        // list.
        FragmentUtil.removeFragmentById(fm, R.id.right_layout);
        if (this.isTwoPaneLandscape()) {
            this.setScreenMode(3);
        } else {
            this.setScreenMode(1);
        }

        Log.d("b", "updateLeftFragment, isTwoPaneMode: " + this.isTwoPaneLandscape());
    }

    /**
     * Same replace, show or add steps as updateLeftFragment, using the "binder_fragment" tag in
     * the right slot. In two-pane landscape both panes show and the action-bar back is hidden.
     * Otherwise the detail fills the screen and shows an untitled back button to return to the
     * list.
     */
    private void updateRightFragment(ActionBarBackFragment fragment) {
        FragmentManager fm = super.getRetainedChildFragmentManager();
        Fragment rightFrag = FragmentUtil.findFragmentById(fm, R.id.right_layout);
        if (rightFrag != null && fragment.isAdded()) {
            if (fragment != rightFrag) {
                FragmentUtil.replaceFragmentById(fm, fragment, (Bundle) null, "binder_fragment", R.id.right_layout);
            } else {
                FragmentUtil.showFragmentWithAnimation(fm, fragment, -1);
            }
        } else {
            FragmentUtil.addFragmentById(fm, fragment, (Bundle) null, "binder_fragment", R.id.right_layout);
        }

        if (this.isTwoPaneLandscape()) {
            this.setScreenMode(3);
            fragment.hideActionBarBack();
        } else {
            this.setScreenMode(2);
            fragment.showActionBarBackWithText("");
        }

        Log.d("b", "updateRightFragment, isTwoPaneMode: " + this.isTwoPaneLandscape());
    }

    private boolean isTwoPaneLandscape() {
        // True only on a device AndroidUtils treats as two-pane while the configuration
        // orientation is 2, Configuration.ORIENTATION_LANDSCAPE.
        return !AndroidUtils.isTwoPaneMode(this.getActivity()) ? false : this.getActivity().getResources().getConfiguration().orientation == 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus registration lasts from onCreate to onDestroy, so events can arrive while the
        // view is gone. setScreenMode then does nothing, because it needs both layouts.
        BusProvider.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.leftLayout = this.mRootView.findViewById(R.id.left_layout);
        // Restores the fields written in onSaveInstanceState. Both modes default to 3 when absent.
        if (savedInstanceState != null) {
            this.binderOpenedInSinglePane = savedInstanceState.getBoolean("IsBinderOpenedInSinglePane");
            this.lastBinderId = savedInstanceState.getString("LastBinderId");
            this.screenModeInLandscape = savedInstanceState.getInt("ScreenModeInLandscape", 3);
            this.lastScreenMode = savedInstanceState.getInt("LastScreenMode", 3);
        }

        if (!AndroidUtils.isTwoPaneMode(this.getActivity())) {
            this.screenModeInLandscape = 3;
        }

        if (AndroidUtils.isTablet(this.getActivity())) {
            this.rightLayout = this.mRootView.findViewById(R.id.right_layout);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = super.getRetainedChildFragmentManager();
        // On first creation the timeline is added to the left slot. On recreation, the left and
        // right fragments that the child manager brought back are found again, and their listeners
        // are set, because this instance's fields start empty.
        if (savedInstanceState == null && this.timelineFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            this.timelineFragment = new TimelineListFragment();
            ((TimelineListFragment) this.timelineFragment).setActionListener(this);
            ft.add(R.id.left_fragment, this.timelineFragment);
            ft.commit();
        } else {
            Fragment leftFrag = FragmentUtil.findFragmentById(fm, R.id.left_fragment);
            if (leftFrag != null) {
                if (leftFrag instanceof TimelineListFragment) {
                    this.timelineFragment = leftFrag;
                    ((TimelineListFragment) this.timelineFragment).setActionListener(this);
                } else if (leftFrag instanceof SubscriptionListFragment) {
                    this.subscriptionFragment = (SubscriptionListFragment) leftFrag;
                    this.subscriptionFragment.setActionListener(this);
                }
            }

            Fragment rightFrag;
            if (AndroidUtils.isTablet(this.getActivity())) {
                rightFrag = FragmentUtil.findFragmentById(fm, R.id.right_layout);
                if (rightFrag != null) {
                    if (rightFrag instanceof DefaultBinderFragment) {
                        this.rightFragment = rightFrag;
                        ((DefaultBinderFragment) this.rightFragment).setLeftBtnCallback(this);
                    } else if (rightFrag instanceof WebAppFragment) {
                        this.webAppFragment = (ActionBarBackFragment) rightFrag;
                        this.webAppFragment.setBackListener(this.actionBarBackListener);
                    }
                }
            }

            // Chooses the restored layout. Example: a timeline on a tablet in portrait with an
            // added binder fragment gives mode 2. In two-pane landscape the mode is 3, and a right
            // slot whose fragment is not the one just found, or is not added, is emptied.
            if (this.timelineFragment != null && this.timelineFragment.isAdded()) {
                if (this.isTwoPaneLandscape()) {
                    this.setScreenMode(3);
                    rightFrag = this.rightFragment;
                    if (rightFrag == null || !rightFrag.isAdded()) {
                        FragmentUtil.removeFragmentById(fm, R.id.right_layout);
                    }
                } else if (this.rightFragment != null && this.rightFragment.isAdded()) {
                    this.setScreenMode(2);
                } else {
                    this.setScreenMode(1);
                }
            } else if (this.subscriptionFragment != null && this.subscriptionFragment.isAdded()) {
                if (this.isTwoPaneLandscape()) {
                    this.setScreenMode(3);
                    rightFrag = this.webAppFragment;
                    if (rightFrag == null || !rightFrag.isAdded()) {
                        FragmentUtil.removeFragmentById(fm, R.id.right_layout);
                    }
                } else if (this.webAppFragment != null && this.webAppFragment.isAdded()) {
                    this.setScreenMode(2);
                } else {
                    this.setScreenMode(1);
                }
            } else {
                Log.w("b", "onActivityCreated: SHOULD NOT BE HERE!!! no added fragment");
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onViewCreated can restore the selection and layout after recreation.
        outState.putString("LastBinderId", this.lastBinderId);
        outState.putBoolean("IsBinderOpenedInSinglePane", this.binderOpenedInSinglePane);
        outState.putInt("ScreenModeInLandscape", this.screenModeInLandscape);
        outState.putInt("LastScreenMode", this.lastScreenMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are cleared when the view goes, and onActivityCreated or the switch methods
        // set them again.
        if (this.timelineFragment != null) {
            ((TimelineListFragment) this.timelineFragment).setActionListener((TimelineListFragment.ActionListener) null);
        }

        if (this.subscriptionFragment != null) {
            this.subscriptionFragment.setActionListener((SubscriptionListFragment.ActionListener) null);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the web-app back button with the shown layout: hidden beside the list, shown when
        // the detail fills the screen, and left unchanged in list-only mode.
        if (this.webAppFragment != null && this.webAppFragment.isAdded()) {
            if (this.lastScreenMode == 3) {
                this.webAppFragment.hideActionBarBack();
            } else if (this.lastScreenMode == 2) {
                this.webAppFragment.showActionBarBackWithText("");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the binder fragment only on tablets, where it can be in the
        // right pane.
        if (AndroidUtils.isTablet(this.getActivity()) && this.rightFragment != null) {
            this.rightFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Expanding hides the list and remembers detail-only, so onBack can restore both panes later.
     */
    @Override
    public void onLeftBtnClickedExpand() {
        this.setScreenMode(2);
        this.screenModeInLandscape = 2;
    }

    /**
     * Without two-pane support, collapsing returns to the list alone. With it, both panes come
     * back and that choice is remembered.
     */
    @Override
    public void onLeftBtnClickedCollapse() {
        if (!AndroidUtils.isTwoPaneMode(this.getActivity())) {
            this.setScreenMode(1);
            this.binderOpenedInSinglePane = false;
        } else {
            this.setScreenMode(3);
            this.screenModeInLandscape = 3;
        }

    }

    @Override
    public boolean onBack() {
        boolean ret = false;
        if (!AndroidUtils.isTablet(this.getActivity())) {
            return false;
        } else {
            if (this.rightFragment != null && (((BinderFragment) this.rightFragment).getCurrentTabFragment() instanceof ChatFragment || ((BinderFragment) this.rightFragment).getCurrentTabFragment() instanceof UserTodoFragment)) {
                ret = ((BinderFragment) this.rightFragment).onBack();
            }

            // Next, a right-only layout in two-pane mode widens back to both panes. The shown
            // layout is checked too, since a restore or a removed binder can change it unasked.
            if (!ret && AndroidUtils.isTwoPaneMode(this.getActivity()) && this.screenModeInLandscape == 2 && this.lastScreenMode == 2) {
                this.setScreenMode(3);
                this.screenModeInLandscape = 3;
                ret = true;
            }

            // Without two-pane support, a visible right pane is closed back to the list.
            if (!ret && !AndroidUtils.isTwoPaneMode(this.getActivity()) && this.rightLayout != null && this.rightLayout.isShown()) {
                this.setScreenMode(1);
                ret = true;
            }

            return ret;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Phones ignore bus events here.
        if (AndroidUtils.isPhone(this.getActivity())) {
            return;
        }
        int action = event.getId();
        switch (action) {
            // The right pane is cleared only if lastBinderId is among the deleted binders.
            // Example: deleting binders B and C while B is shown clears the pane, while deleting
            // only C leaves it. Without two-pane support, a detail-only layout returns to the
            // list.
            case ActionEvent.ACTION_ON_BINDER_DELETED:
                List<UserBinder> binders = (List) event.getSource();
                if (binders == null || binders.isEmpty()) {
                    return;
                }

                boolean exist = false;

                for (int i = 0; i < binders.size(); ++i) {
                    UserBinder binder = binders.get(i);
                    if (binder.getBinderId().equals(this.lastBinderId)) {
                        exist = true;
                        break;
                    }
                }

                if (exist) {
                    FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(), R.id.right_layout);
                    this.rightFragment = null;
                    if (!AndroidUtils.isTwoPaneMode(this.getActivity()) && this.lastScreenMode == 2) {
                        this.setScreenMode(1);
                    } else {
                        // With two-pane support, the timeline's selected binder is opened through
                        // the chat listener, or the list is shown alone if nothing is selected.
                        if (AndroidUtils.isTwoPaneMode(this.getActivity()) && this.timelineFragment != null) {
                            UserBinder selectBinder = ((TimelineListFragment) this.timelineFragment).getSelectedBinder();
                            if (selectBinder == null) {
                                this.setScreenMode(1);
                            } else {
                                this.openBinderInChat(selectBinder);
                            }
                        }

                    }
                }
                break;
            case ActionEvent.ACTION_REMOVE_LAST_BINDER_ON_TABLET:
                Log.i("b", "onSubscribeEvent: ACTION_REMOVE_LAST_BINDER_ON_TABLET");
                // Only acts when something was shown. It empties the right slot, forgets the id
                // and clears the timeline selection. Outside two-pane landscape it falls back to
                // the list alone.
                if (!TextUtils.isEmpty(this.lastBinderId)) {
                    FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(), R.id.right_layout);
                    this.lastBinderId = null;
                    this.rightFragment = null;
                    if (this.timelineFragment != null) {
                        ((TimelineListFragment) this.timelineFragment).clearSelectedBinder();
                    }

                    if (!this.isTwoPaneLandscape()) {
                        this.setScreenMode(1);
                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onItemClicked(String subscriptionId) {
        if (this.webAppFragment == null) {
            this.webAppFragment = new ActionBarBackFragment();
            this.webAppFragment.setBackListener(this.actionBarBackListener);
        }

        WebAppContract.ViewData data = new WebAppContract.ViewData(true, ApplicationDelegate.getInstance().getSubscriptionAppHomeUrl(subscriptionId), ApplicationDelegate.getString(R.string.Subscriptions), "");
        WebAppPresenter presenter = new WebAppPresenter(data, WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager());
        presenter.setView(this.webAppFragment);
        this.updateRightFragment(this.webAppFragment);
        // lastBinderId holds the subscription id here, so this event also clears a web-app pane.
        this.lastBinderId = subscriptionId;
    }

    /**
     * Reuses the timeline instance when one exists. The listener is set each time because
     * onDestroyView clears it.
     */
    @Override
    public void onSwitchToTimeline() {
        Log.d("b", "onSwitchToTimeline...");
        if (this.timelineFragment == null) {
            this.timelineFragment = new TimelineListFragment();
        }

        ((TimelineListFragment) this.timelineFragment).setActionListener(this);
        this.updateLeftFragment(this.timelineFragment);
    }

    @Override
    public void onSwitchToSubscriptionList() {
        Log.d("b", "onSwitchToSubscriptionList...");
        if (this.subscriptionFragment == null) {
            this.subscriptionFragment = new SubscriptionListFragment();
            SubscriptionListPresenter presenter = new SubscriptionListPresenter(WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager());
            presenter.setView(this.subscriptionFragment);
        }

        // The listener is set every time, since onDestroyView clears it on an existing instance.
        this.subscriptionFragment.setActionListener(this);

        this.updateLeftFragment(this.subscriptionFragment);
    }
}

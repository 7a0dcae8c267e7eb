/*
 * Lets the user pick one of three notification levels for a single binder: 0 for all activity, 10
 * for related activity, 20 for nothing. onCreate builds the presenter from the binder stored under
 * "binder" in the arguments. onViewCreated wires the click listeners, runs updateUI, and then
 * calls presenter.onViewCreate, which shows the stored level through setNotificationLevel without
 * saving it. A user's choice goes through setNotificationLevel with saving on, and from there to
 * the presenter. onResume refreshes both whether system notifications are on and whether the
 * account-wide level allows per-binder choices.
 */
package binder.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.NotificationManagerCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import app.notifications.NotificationSettingsFragment;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class BinderNotificationFragment extends MvpFragment<BinderNotificationPresenter> implements SimpleBarConfigurationFactory, View.OnClickListener, BinderNotificationView {
    public static final String LOG_TAG = "b";
    /**
     * For levels 0, 10 and 20, setNotificationLevel leaves exactly one of these three boxes
     * checked and visible and hides the other two, so only the current choice shows a mark.
     */
    private CheckBox allActivitiesCheck;
    private CheckBox nothingCheck;
    private CheckBox relatedCheck;

    /**
     * The three choices can be used only while the user's account-wide binder notification level
     * is 0. At any other level they are disabled and the row linking to account settings is shown
     * instead.
     */
    private void updateUI() {
        // The account-wide level is read once here and applied to every row, its label and its
        // check box.
        boolean isDefaultNotificationLevel = isDefaultNotificationLevel();
        this.allActivitiesCheck.setEnabled(isDefaultNotificationLevel);
        ((TextView) this.mRootView.findViewById(R.id.tv_all_activities)).setEnabled(isDefaultNotificationLevel);
        this.mRootView.findViewById(R.id.line_all_activities).setEnabled(isDefaultNotificationLevel);
        this.relatedCheck.setEnabled(isDefaultNotificationLevel);
        ((TextView) this.mRootView.findViewById(R.id.tv_related)).setEnabled(isDefaultNotificationLevel);
        this.mRootView.findViewById(R.id.line_related).setEnabled(isDefaultNotificationLevel);
        this.nothingCheck.setEnabled(isDefaultNotificationLevel);
        ((TextView) this.mRootView.findViewById(R.id.tv_nothing)).setEnabled(isDefaultNotificationLevel);
        this.mRootView.findViewById(R.id.line_nothing).setEnabled(isDefaultNotificationLevel);
        UserBinder binder = getBinder();
        // Conversation binders get no "related" choice; when there is no binder, the row stays
        // visible.
        this.mRootView.findViewById(R.id.line_related).setVisibility((binder == null || !binder.isConversation()) ? View.VISIBLE : View.GONE);
        // This row appears exactly when the choices above are disabled, so the user still has a
        // path to change the account-wide level.
        this.mRootView.findViewById(R.id.line_go_account_settings).setVisibility(MyProfileInteractorImpl.getInstance().getCurrentUser().getBinderNotificationLevel() == 0 ? View.GONE : View.VISIBLE);
    }

    private void openAppInfo() {
        try {
            Intent intent = new Intent();
            // Opens the system app details screen for this package. Any Throwable, for example
            // when no activity handles the action, is logged instead of crashing the fragment.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", ApplicationDelegate.getPackageName(), (String) null));
            startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
            Log.w(LOG_TAG, "openAppInfo: cannot open app info!");
        }
    }

    private void openAccountSettings() {
        // No arguments are passed, so the settings screen opens in its default state.
        UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, NotificationSettingsFragment.class, (Bundle) null);
    }

    private boolean isDefaultNotificationLevel() {
        return MyProfileInteractorImpl.getInstance().getCurrentUser().getBinderNotificationLevel() == 0;
    }

    /**
     * Returns null when there are no arguments or nothing is stored under "binder". Each call
     * unwraps the arguments again; onCreate and updateUI both call it, and nothing is cached.
     */
    private UserBinder getBinder() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("binder"));
        return userBinderVO != null ? userBinderVO.toUserBinder() : null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter must be initialized with the binder here, before onViewCreated calls
        // onViewCreate, which reads that binder's level.
        BinderNotificationPresenterImpl binderNotificationPresenterImpl = new BinderNotificationPresenterImpl();
        this.mPresenter = binderNotificationPresenterImpl;
        binderNotificationPresenterImpl.initialize(getBinder());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root is kept in mRootView because updateUI and onResume look up rows from it later.
        this.mRootView = layoutInflater.inflate(R.layout.fragment_binder_notifications, viewGroup, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.line_go_settings).setOnClickListener(this);
        view.findViewById(R.id.line_all_activities).setOnClickListener(this);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_all_activities);
        this.allActivitiesCheck = checkBox;
        checkBox.setOnClickListener(this);
        view.findViewById(R.id.line_related).setOnClickListener(this);
        this.relatedCheck = (CheckBox) view.findViewById(R.id.chk_related);
        view.findViewById(R.id.line_nothing).setOnClickListener(this);
        this.nothingCheck = (CheckBox) view.findViewById(R.id.chk_nothing);
        view.findViewById(R.id.tv_go_account_settings).setOnClickListener(this);
        // The enabled state is set first. onViewCreate then calls setNotificationLevel with saving
        // off, so showing the initial level does not write it back.
        updateUI();
        this.mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean z) {
        // The flag passed in is ignored. The bar always shows a title and a back button and has no
        // right-side controls.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Notifications);
                actionBarView.showBackButton(R.string.Back);
                actionBarView.hideRightFlipper();
            }
        };
    }

    @Override
    public void onResume() {
        View view = this.mRootView;
        // When the layout root is a ViewFlipper, child 0 is shown while the app's notifications
        // are blocked and child 1 otherwise. This is checked on every resume, so returning from
        // the app info screen reflects any change made there.
        if (view instanceof ViewFlipper) {
            ((ViewFlipper) view).setDisplayedChild(!NotificationManagerCompat.from(getContext()).areNotificationsEnabled() ? 0 : 1);
        }
        // The account-wide level may have changed in account settings, so the enabled state is
        // rebuilt on resume.
        updateUI();
        super.onResume();
    }

    @Override
    public void setNotificationLevel(int i, boolean z) {
        // Shows a level by checking and revealing its box and hiding the other two. For example,
        // level 10 leaves only relatedCheck checked and visible. Any other value leaves the boxes
        // untouched but can still be forwarded. When z is true, the level is also sent to the
        // presenter to be saved.
        Log.i(LOG_TAG, "setNotificationLevel: level={}", Integer.valueOf(i));
        if (i != 0) {
            if (i == 10) {
                this.allActivitiesCheck.setChecked(false);
                this.allActivitiesCheck.setVisibility(View.GONE);
                this.relatedCheck.setChecked(true);
                this.relatedCheck.setVisibility(View.VISIBLE);
                this.nothingCheck.setChecked(false);
                this.nothingCheck.setVisibility(View.GONE);
            } else if (i == 20) {
                this.allActivitiesCheck.setChecked(false);
                this.allActivitiesCheck.setVisibility(View.GONE);
                this.relatedCheck.setChecked(false);
                this.relatedCheck.setVisibility(View.GONE);
                this.nothingCheck.setChecked(true);
                this.nothingCheck.setVisibility(View.VISIBLE);
            }
        } else {
            this.allActivitiesCheck.setChecked(true);
            this.allActivitiesCheck.setVisibility(View.VISIBLE);
            this.relatedCheck.setChecked(false);
            this.relatedCheck.setVisibility(View.GONE);
            this.nothingCheck.setChecked(false);
            this.nothingCheck.setVisibility(View.GONE);
        }
        MvpPresenter mvpPresenter = this.mPresenter;
        // z is false only for the presenter's initial display. This prevents a loop in which
        // showing the stored level would save it again.
        if (mvpPresenter != null && z) {
            ((BinderNotificationPresenter) mvpPresenter).updateNotificationLevel(i);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.line_go_settings) {
            openAppInfo();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.line_all_activities || id == R.id.chk_all_activities) {
            CheckBox checkBox = this.allActivitiesCheck;
            // A choice is applied only when its box is unchecked or hidden. Tapping the current
            // choice, whose box is checked and visible, therefore does nothing and causes no
            // duplicate save. Example: at level 10, tapping the "nothing" row finds nothingCheck
            // unchecked and gone, so it calls setNotificationLevel(20, true).
            if (!checkBox.isChecked() || checkBox.getVisibility() == View.GONE) {
                setNotificationLevel(0, true);
            }
        } else if (id == R.id.line_related) {
            CheckBox checkBox2 = this.relatedCheck;
            if (!checkBox2.isChecked() || checkBox2.getVisibility() == View.GONE) {
                setNotificationLevel(10, true);
            }
        } else if (id == R.id.line_nothing) {
            CheckBox checkBox3 = this.nothingCheck;
            if (!checkBox3.isChecked() || checkBox3.getVisibility() == View.GONE) {
                setNotificationLevel(20, true);
            }
        } else if (id == R.id.tv_go_account_settings) {
            openAccountSettings();
        }
    }
}

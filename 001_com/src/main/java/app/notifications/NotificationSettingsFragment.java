/*
 * Shows the user's notification preferences as three switches, for binder, meet and email
 * notifications, and sends each change to the profile interactor when the user taps a switch. Each
 * switch is loaded from the current user's stored values once the view is created. On resume, if
 * the inflated root is a ViewFlipper, it flips between a page that leads to the system app
 * settings and the page with the switches, depending on whether the system lets the app post
 * notifications. The bar configuration sets the title and a back button.
 */
package app.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class NotificationSettingsFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    private static final String LOG_TAG = "a";
    private ActionBarView actionBar;
    private SwitchCompat emailSwitch;
    private SwitchCompat bindersSwitch;
    private SwitchCompat meetSwitch;

    public NotificationSettingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mRootView so that onResume can later check whether the layout is a
        // ViewFlipper.
        View root = inflater.inflate(R.layout.fragment_user_notifications, container, false);
        mRootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.line_go_settings).setOnClickListener(this);

        // Notification level 0 means on, 20 means off
        bindersSwitch = (SwitchCompat) view.findViewById(R.id.switch_binder);
        // Click listeners are used instead of checked-change listeners, so the setChecked calls
        // below that load stored values send no updates. By the time onClick runs, the switch has
        // already toggled, so isChecked gives the new state. No callback is passed, so the result
        // of the update is not observed here.
        bindersSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindersSwitch.isChecked()) {
                    MyProfileInteractorImpl.getInstance().setBinderNotificationLevel(0, null);
                } else {
                    MyProfileInteractorImpl.getInstance().setBinderNotificationLevel(20, null);
                }
            }
        });
        // Only level 0 shows as on; any other stored value, not just 20, shows as off.
        bindersSwitch.setChecked(MyProfileInteractorImpl.getInstance().getCurrentUser().getBinderNotificationLevel() == 0);

        meetSwitch = (SwitchCompat) view.findViewById(R.id.switch_meet);
        meetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetSwitch.isChecked()) {
                    MyProfileInteractorImpl.getInstance().setMeetNotificationLevel(0, null);
                } else {
                    MyProfileInteractorImpl.getInstance().setMeetNotificationLevel(20, null);
                }
            }
        });
        meetSwitch.setChecked(MyProfileInteractorImpl.getInstance().getCurrentUser().getMeetNotificationLevel() == 0);

        emailSwitch = (SwitchCompat) view.findViewById(R.id.switch_email);
        emailSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two switches, email sends the checked state as a boolean
                // instead of a level.
                MyProfileInteractorImpl.getInstance().setEmailNotificationEnabled(emailSwitch.isChecked(), null);
            }
        });
        emailSwitch.setChecked(MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailNotificationsEnabled());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean defaultBar) {
        // The defaultBar flag is not read, so the same bar is built every time, and the bar passed
        // in is kept in the actionBar field.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                NotificationSettingsFragment.this.actionBar = actionBar;
                actionBar.setTitle(R.string.Notifications);
                actionBar.showBackButton(R.string.Back);
                actionBar.hideRightFlipper();
            }
        };
    }

    @Override
    public void onResume() {
        // Child 1 is shown when the system allows the app's notifications and child 0 otherwise.
        // This is checked again on every resume, so returning from system settings updates the
        // page.
        if (mRootView instanceof ViewFlipper) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            boolean areNotificationsEnable = notificationManagerCompat.areNotificationsEnabled();
            ((ViewFlipper) mRootView).setDisplayedChild(areNotificationsEnable ? 1 : 0);
        }
        super.onResume();
    }

    private void openAppSettings() {
        try {
            Intent localIntent = new Intent();
            // This action opens the system app details screen, and the package:<name> URI selects
            // this app.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", ApplicationDelegate.getPackageName(), null));
            super.startActivity(localIntent);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            Log.w(LOG_TAG, "openAppInfo: cannot open app info!");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.line_go_settings) {
            openAppSettings();
        } else if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

}

/*
 * Shows a meeting's dial-in details and lets the user place the call. The presenter is created in
 * onCreate, bound in onViewCreated and unbound in onDestroyView, and it fills the views through
 * the setters here. Tapping the location opens RegionSelectFragment with the current location and
 * number, and the choice comes back through onActivityResult. Tapping the number asks for
 * confirmation; the presenter then builds the dial string and calls requestCallPermission, whose
 * callback is held until the permission result arrives.
 */
package ui.dialin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;

import org.apache.commons.lang3.StringUtils;

public class DialInFragment extends MXFragment implements DialInView, SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * Created in onCreate and nulled in onDestroy; the null checks elsewhere skip presenter calls
     * after that.
     */
    private DialInPresenter presenter;

    private TextView numberView; // a local dial in phone number
    private TextView meetIdView;
    private TextView participantNumberView;
    private TextView meetInfoView;
    private TextView locationView; // display location related with the dial in phone number

    /**
     * Holds the callback from requestCallPermission between the permission request and
     * onRequestPermissionsResult, and is cleared after one use.
     */
    private ApiCallback pendingPermissionCallback;

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTopBar) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Dial_in);
                actionBar.hideLeftSwitcher();
                actionBar.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DialInPresenterImpl();
        // No data is passed; the presenter reads meeting state itself when the view attaches.
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = (TextView) mRootView.findViewById(R.id.tv_location);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);
        meetInfoView = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        meetInfoView.setText(ApplicationDelegate.getString(R.string.information));

        // Bound only after every view field is assigned, since the presenter may call
        // setLocationNumber, setMeetId and setParticipantNumber right away.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null && !TextUtils.isEmpty(meetId)) {
            // Inserts a space after each run of three characters, e.g. "123456789" becomes "123
            // 456 789 " and "12345678" becomes "123 456 78". Empty or null ids leave the view
            // unchanged.
            meetIdView.setText(meetId.replaceAll("(.{3})", "$1 "));
        }
    }

    @Override
    public void setParticipantNumber(String num) {
        if (participantNumberView != null && !StringUtils.isEmpty(num)) {
            participantNumberView.setText(num);
        }
    }

    @Override
    public void requestCallPermission(ApiCallback callback) {
        // When the permission is granted and a callback is given, it completes at once; otherwise
        // the callback is stored and the system prompt is shown, with request code 114 matched in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED && callback != null) {
            callback.onCompleted(null);
            return;
        }
        pendingPermissionCallback = callback;
        requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE},
                114);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            onClose();
        } else if (id == R.id.layout_location) {
            Bundle args = new Bundle();
            if (locationView != null) {
                // Passes the current choice so the region list can mark it; the keys are the ones
                // RegionSelectFragment reads in onCreate.
                args.putString("extra_key_location", locationView.getText().toString());
                args.putString("extra_key_number", numberView.getText().toString());
            }
            // Request code 11 is matched in onActivityResult to read back the picked location and
            // number.
            UIDevice.showAdaptiveUIForResult(getActivity(), this,
                    11, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    RegionSelectFragment.class.getName(), args, null);
        } else if (id == R.id.tv_number) {
            onPhoneNumberClicked(v);
        }
    }

    public void onPhoneNumberClicked(View parent) {
        if (parent == null)
            return;
        // The clicked view is the number TextView, so its displayed text is the number to dial;
        // nothing happens when it is empty.
        final String phoneNumber = ((TextView) parent).getText().toString();
        if (StringUtils.isEmpty(phoneNumber))
            return;

        String appName = ApplicationDelegate.getContext().getPackageManager()
                .getApplicationLabel(ApplicationDelegate.getContext().getApplicationInfo()).toString();
        String message = getString(R.string.Dial_confirm) + "\n"
                + String.format(getString(R.string.Dial_return), appName);

        MXAlertDialog.showConfirmDialog(getActivity(), null, message, R.string.Dial,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The presenter may be gone if the fragment was destroyed while the dialog
                        // was open.
                        if (presenter != null) {
                            presenter.onSelectPhoneNumber(phoneNumber);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 114:
                // Completes and drops the stored callback so a repeated result cannot start the
                // call twice.
                if (pendingPermissionCallback != null) {
                    pendingPermissionCallback.onCompleted(null);
                }
                pendingPermissionCallback = null;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current location and number as they were.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 11:
                Bundle bundle = data.getExtras();
                // Reads the same keys RegionSelectFragment puts in its result bundle.
                setLocationNumber((String) bundle.get("extra_key_location"),
                        (String) bundle.get("extra_key_number"));
                break;
        }
    }

    @Override
    public void setLocationNumber(String location, String number) {
        // Empty values are ignored so a missing field never blanks what is already shown.
        if (locationView != null && !StringUtils.isEmpty(location)) {
            locationView.setText(location);
        }
        if (numberView != null && !StringUtils.isEmpty(number)) {
            numberView.setText(number);
        }
    }
}

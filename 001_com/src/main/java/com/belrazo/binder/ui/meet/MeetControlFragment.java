/*
 * A meet screen fragment that creates and initializes a LiveMeetPresenterImpl, then hosts a
 * ParticipantGridFragment in meet_control_container. onCreate first checks that
 * ApplicationDelegate is initialized and sets the presenter. onViewCreated then finds or adds the
 * grid, takes the grid's single taps itself and hands itself to the presenter, relying on the
 * presenter made earlier. Permission results for the microphone and phone state are handled here,
 * and then every result goes on to the base class.
 */
package com.belrazo.binder.ui.meet;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.util.Log;

public class MeetControlFragment extends AbsMeetFragment {

    private static final String TAG = "c";

    private ParticipantGridFragment participantGridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the application is not initialized, the activity closes and presenter stays unset.
        // That is why onViewCreated tests presenter for null.
        if (!ApplicationDelegate.isInitialized()) {
            // finish is not called again on an activity already finishing.
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }

        presenter = new LiveMeetPresenterImpl();
        presenter.initialize(null);

        // Pause screen share if has
        if (savedInstanceState == null && presenter.isPresenter()
                && presenter.isScreenShareStarted()) {
            presenter.pauseScreenShare(true);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The grid is looked up first, so one restored into the container is reused rather than a
        // second one being added on top.
        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(
                fragmentManager, R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fragmentManager, participantGridFragment, null, R.id.meet_control_container);
        }
        // Set on every pass, whether the grid was found or just added.
        participantGridFragment.setOnSingleTapListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only these two request codes are handled here. Any other code goes straight to the base
        // class below.
        switch (requestCode) {
            // Microphone permission request
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // startVoIP runs only when the first result is a grant. An empty array, as on
                    // a cancelled request, leads to the alert instead.
                    startVoIP();
                } else {
                    MXAlertDialog.showAlert(getActivity(), getResources().getString(R.string.You_have_no_privilege_to_use_the_microphone), R.string.OK, null);
                }
                break;
            }
            // READ_PHONE_STATE permission request
            case 116:
                // The phone-state result is only logged, and no other state changes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "READ_PHONE_STATE permission granted.");
                } else {
                    Log.w(TAG, "READ_PHONE_STATE permission denied.");
                }
                break;
        }
        // Called for every request code, including the two handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

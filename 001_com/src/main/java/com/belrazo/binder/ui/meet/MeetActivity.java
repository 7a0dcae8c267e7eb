/*
 * Builds the intents that open the live meet screen and, on first creation, puts the fragment
 * picked by call type into the container. createIntent copies a caller's Bundle, while
 * createPanelIntent sets a panel id and a floating orientation. Both add the call type, both
 * target the activity class that Navigator returns for LIVE_MEET_ACTIVITY, and both add
 * FLAG_ACTIVITY_NEW_TASK when started from an Application context. onCreate reads "call_type"
 * back, lets createMeetFragment choose, and passes every extra on as the fragment's arguments.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

/**
 * Hosts the live meet screen. "call_type" picks the screen: 0 a one-on-one VoIP call, 1 a PBX
 * call, anything else the meet controls. The intent's extras become the fragment's arguments.
 */
public class MeetActivity extends MXActivity {
    private static final String TAG = "MeetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, no content or fragment is set
        // up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_live_meet);
        // A re-created activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            // A missing extra defaults to 2, which falls into the meet branch of
            // createMeetFragment.
            int callType = getIntent().getIntExtra("call_type", 2);
            Log.i(TAG, "onCreate: callType={}", callType);
            Fragment fragment = createMeetFragment(callType);
            // The arguments include "call_type" itself and, for panel intents, "panel_id" and
            // "floating_orientation". If the intent has no extras, the fragment gets null
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            // replace, not add, so the container holds just this one fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.meet_fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * A fragment the host registered with Navigator (0 for calls, 1 for meets) replaces the
     * built-in one, as MeetSessionControllerImpl.createMeetFragment does.
     */
    private Fragment createMeetFragment(int callType) {
        Fragment fragment;
        if (callType == 0) {
            fragment = Navigator.getNavigatorFragment(Navigator.CALL_FRAGMENT);
            return fragment != null ? fragment : AudioCallFragment.newInstance();
        } else if (callType == 1) {
            return PBXCallFragment.newInstance();
        }
        fragment = Navigator.getNavigatorFragment(Navigator.MEET_FRAGMENT);
        return fragment != null ? fragment : new MeetControlFragment();
    }
    public static Intent createIntent(Context context, Bundle bundle, int callType) {
        Intent i = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        // An activity started from the Application context needs FLAG_ACTIVITY_NEW_TASK. An
        // Activity context opens it in its own task without the flag.
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // This is put after putExtras, so it overrides any "call_type" the caller's bundle
        // carried. For example, a bundle with call_type 1 passed with callType 0 yields 0.
        i.putExtra("call_type", callType);
        return i;
    }

    /**
     * Unlike createIntent, no caller Bundle is copied, so the extras hold only these three ints.
     */
    public static Intent createPanelIntent(Context context, int panelId, int floatingOrientation, int callType) {
        Intent i = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("panel_id", panelId);
        i.putExtra("floating_orientation", floatingOrientation);
        i.putExtra("call_type", callType);
        return i;
    }
}

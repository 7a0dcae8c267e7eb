package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;

public abstract class MeetActivity extends MXActivity {
    /**
     * NEW_TASK is needed when starting an activity from an Application context. "call_type" is put
     * after the bundle, so it overrides any value the bundle carries.
     */
    public static Intent createIntent(Context context, Bundle bundle, int callType) {
        Intent i = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            i.putExtras(bundle);
        }
        i.putExtra("call_type", callType);
        return i;
    }

    /**
     * Same target and flag rule as createIntent, without a caller bundle.
     */
    public static Intent createPanelIntent(Context context, int panelId, int floatingOrientation, int callType) {
        Intent i = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("panel_id", panelId);
        i.putExtra("floating_orientation", floatingOrientation);
        i.putExtra("call_type", callType);
        return i;
    }
}

/*
 * Hosts a single binder fragment in the activity_conversation container and keeps it in step with
 * the launching intent. onCreate reuses a fragment the fragment manager has already restored. It
 * builds a new DefaultBinderFragment, seeded with every intent extra as its arguments, when the
 * container is empty or when the restored fragment holds a different binder than the intent's
 * "UserBinderVO" extra. onNewIntent stores the new intent and recreates the activity, so that
 * comparison runs again against it. Back presses and activity results go to the fragment first.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

public class BinderActivity extends MXActivity {
    private BinderFragment binderFragment;

    /**
     * The activity class is looked up through Navigator. An Application context has no task of its
     * own, so Android requires FLAG_ACTIVITY_NEW_TASK when starting from one.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.BINDER_ACTIVITY));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        binderFragment = (BinderFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(),
                R.id.binder_container);

        Intent intent = this.getIntent();
        // A replacement is needed only when the restored fragment holds a binder that differs from
        // the intent's. A restored fragment with no binder in its arguments is kept as it is.
        boolean needReplaceFragment = false;
        if (null != intent) {
            EntityVO binderVo = null;
            if (null != binderFragment) {
                binderVo = binderFragment.getBinderVoFromArgs();
            }

            UserBinderVO userBinderVo = (UserBinderVO) Parcels.unwrap(intent.getParcelableExtra(
                    "UserBinderVO"));
            if (null != binderVo && !binderVo.equals(userBinderVo)) {
                needReplaceFragment = true;
            }
        }

        // Replace swaps a stale restored fragment out of the same container. Add is used when the
        // container is empty. Both use the tag "binder_fragment".
        if (null == binderFragment || needReplaceFragment) {
            binderFragment = (BinderFragment) Fragment.instantiate(this,
                    DefaultBinderFragment.class.getName());
            Bundle args = new Bundle();
            Bundle extras;
            if (null != intent && null != (extras = intent.getExtras())) {
                args.putAll(extras);
            }

            if (needReplaceFragment) {
                FragmentUtil.replaceFragmentById(getSupportFragmentManager(), binderFragment, args,
                        "binder_fragment", R.id.binder_container);
            } else {
                FragmentUtil.addFragmentById(getSupportFragmentManager(), binderFragment, args,
                        "binder_fragment", R.id.binder_container);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before recreate, because the recreated onCreate reads getIntent() and
        // compares it with the restored fragment's binder.
        this.setIntent(intent);
        this.recreate();
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBack returns true when it has consumed the press. Otherwise the default
        // back handling runs.
        if (null == binderFragment || !binderFragment.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != binderFragment) {
            // Results are forwarded by hand to the held fragment reference.
            binderFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On phones with auto-rotate off, any change away from portrait is undone by requesting
        // portrait again.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
                && AndroidUtils.isPhone(this) && !isAutoRotate()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}

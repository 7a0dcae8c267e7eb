/*
 * A concrete clip preview: the share button passes the clip and target folder to the presenter,
 * other clicks go to the base fragment, and progress is shown as an activity-wide HUD.
 */
package app.mivoza;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXProgressHUD;

/**
 * Clip preview fragment that shares the clip.
 *
 */
public class ClipShareFragment extends ClipPreviewFragment {

    //Actions
    private void shareClip() {
        // The presenter exists only when an entity argument was given, so otherwise tapping Share
        // does nothing.
        if (presenter != null) {
            presenter.share(clip, folder);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Share is handled here; play and discard fall through to the base fragment.
        if (v.getId() == R.id.clip_share_button) {
            shareClip();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }
}

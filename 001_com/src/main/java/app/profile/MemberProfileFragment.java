/*
 * Reuses the contact profile, including its optional remove-contact button, but onClose does
 * nothing and the action bar shows only the title.
 */
package app.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;

public class MemberProfileFragment extends ContactProfileFragment {

    @Override
    protected void onClose() {
        //forbid to close the member profile.
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean attach) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                // Both side controls are hidden whatever the show_right_btn_as_normal argument
                // says.
                actionBarView.hideLeftSwitcher();
                actionBarView.hideRightFlipper();
            }
        };
    }
}

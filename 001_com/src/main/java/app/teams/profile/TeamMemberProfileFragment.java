/*
 * Shows a team member's profile on the shared member profile screen. The bar is titled Profile,
 * with a Close action on the right and no left switcher. The picked entity becomes a TeamMember
 * built from its object id and item id, or null when no entity is given.
 */
package app.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import app.profile.BaseMemberProfileFragment;

public class TeamMemberProfileFragment extends BaseMemberProfileFragment {
    /**
     * The boolean argument is not read, so the bar looks the same either way.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean z) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Profile);
                bar.hideLeftSwitcher();
                bar.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    protected UserObject toUserObject(EntityVO contact) {
        if (contact != null) {
            return new TeamMember(contact.getObjectId(), contact.getItemId());
        }
        return null;
    }
}

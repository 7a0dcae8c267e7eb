/*
 * Lets the user pick an assignee and returns the choice to the calling screen as an activity
 * result, instead of assigning it directly. A binder member or team member is copied into a value
 * object, wrapped with Parceler and stored under the "vo" extra. The "No one" row returns
 * RESULT_OK with no data, a viewer tap does nothing, and the right bar button closes with
 * RESULT_CANCELED.
 */
package todo.assignee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;

import org.parceler.Parcels;

public class ReturnAssigneeFragment extends AssigneeListFragment {


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UserObject userObject = (UserObject) (l.getAdapter()).getItem(position);
        if (userObject instanceof BinderMember) {
            BinderMember binderMember = (BinderMember) userObject;
            if (!isViewer(binderMember)) {
                // Both branches use the same "vo" key, so the receiver has to tell BinderMemberVO
                // and TeamMemberVO apart by the type it unwraps.
                Intent data = new Intent();
                BinderMemberVO vo = new BinderMemberVO();
                vo.copyFrom(binderMember);
                data.putExtra("vo", Parcels.wrap(vo));
                UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
            }
        } else if (userObject instanceof TeamMember) {
            TeamMember binderMember = (TeamMember) userObject;
            Intent data = new Intent();
            TeamMemberVO vo = new TeamMemberVO();
            vo.copyFrom(binderMember);
            data.putExtra("vo", Parcels.wrap(vo));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (userObject == null) {
            // RESULT_OK with null data means no one was chosen, which is distinct from the cancel
            // button's RESULT_CANCELED.
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}

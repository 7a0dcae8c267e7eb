package todo.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;

public class AssignTodoFragment extends AssigneeListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UserObject userObject = (UserObject) (l.getAdapter()).getItem(position);
        // Only a non-viewer binder member leads to assignment and close; for a viewer neither
        // happens.
        if (userObject instanceof BinderMember) {
            BinderMember binderMember = (BinderMember) userObject;
            if (!isViewer(binderMember)) {
                (presenter).assignTo(todo, userObject);
                closeView();
            }
        } else if (userObject instanceof TeamMember) {
            (presenter).assignTo(todo, userObject);
            closeView();
        } else if (userObject == null) {
            (presenter).assignTo(todo, null);
            closeView();
        }
    }

    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_right_text) {
            closeView();

        } else if (i == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());

        }
    }
}

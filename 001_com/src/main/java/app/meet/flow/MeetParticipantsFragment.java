/*
 * Shows a meet's participants as a view-only list with their count in the action-bar title.
 * onCreate unpacks the UserBinderVO argument into a binder and hands it to a
 * MeetParticipantsPresenterImpl; onViewCreated attaches the list container and then calls the
 * presenter's onViewCreate, after which members come back through showAttendeeList. Removing a
 * contact asks the presenter to drop that member, and the invite entry opens the invite screen in
 * schedule-meet mode.
 */
package app.meet.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.calendar.InviteMembersHelper;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.meet.MeetParticipantsPresenter;
import com.belrazo.binder.ui.flow.meet.MeetParticipantsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.binder.share.ContactItem;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends MvpFragment<MeetParticipantsPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, InviteMembersHelper.ClickEventListener, MeetParticipantsView {

    public static final String TAG = "c";
    protected InviteMembersHelper inviteHelper;
    protected LinearLayout membersLayout;
    private ActionBarView actionBar;
    private UserBinder binder;
    private int attendeeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is not checkable, has everything selected and opens a profile on tap, so the
        // list is for viewing rather than picking.
        inviteHelper = new InviteMembersHelper(getActivity(), 1, this);
        inviteHelper.setClickToProfile(true);
        inviteHelper.setCheckable(false);
        inviteHelper.setAllSelected(true);
        inviteHelper.setSpecialItemVisible(true);

        // The arguments must hold a "UserBinderVO" parcel; the presenter is initialized here,
        // before any view exists.
        UserBinderVO schedule = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mPresenter = new MeetParticipantsPresenterImpl();
        binder = schedule.toUserBinder();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_participants, container, false);
    }

    @Override
    public void onViewCreated(View Gview, Bundle savedInstanceState) {
        super.onViewCreated(Gview, savedInstanceState);
        membersLayout = (LinearLayout) Gview.findViewById(R.id.layout_members);
        // The container goes to the helper before the presenter gets the view, so rows from
        // showAttendeeList have a place to go.
        inviteHelper.setContainer(membersLayout);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        // configure keeps the action bar so later member updates can refresh the title; it shows
        // whatever attendeeCount holds at that moment.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBar.showLeftSwitcher();
                actionBar.hideRightFlipper();
                updateTitle();
            }
        };
    }

    private void updateTitle() {
        if (actionBar != null) {
            // With 3 members the title is the Participants string followed by "(3)".
            String title = this.getString(R.string.Participants) + "(" + attendeeCount + ")";
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void clickOnInvite(View view) {
        Bundle data = new Bundle();
        data.putInt("invite_type", InviteFragment.TYPE_SCHEDULE_MEET);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), data);
    }

    /**
     * The BinderMember sent to the presenter carries only the object id and id of the selected
     * entity; items not backed by EntityBase are ignored.
     */
    @Override
    public void remove(ContactItem selectedMember) {
        if (selectedMember == null) {
            return;
        }
        Object obj = selectedMember.getItem();
        if (obj instanceof EntityBase) {
            BinderMember member = new BinderMember();
            member.setObjectId(((EntityBase) obj).getObjectId());
            member.setId(((EntityBase) obj).getId());
            if (mPresenter != null) {
                mPresenter.removeMembers(Arrays.asList(member));
            }
        }
    }

    @Override
    public void showAttendeeList(List<BinderMember> members) {
        // Each member is wrapped as a ContactItem; an empty list hides the layout, while the count
        // and title still update to 0.
        if (inviteHelper == null || members == null || binder == null) {
            return;
        }

        List<ContactItem> attendees = new ArrayList<>();
        for (BinderMember binderMember : members) {
            ContactItem item = new ContactItem(binderMember);
            attendees.add(item);
        }

        final boolean isMultiStructOrmeetMultiUser = false;
        if (membersLayout != null) {
            if (members.isEmpty()) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (inviteHelper != null) {
                    inviteHelper.setAttendees(attendees, isMultiStructOrmeetMultiUser);
                }
            }
        }
        attendeeCount = members.size();
        updateTitle();
    }

    /**
     * Newly picked contacts are appended to the helper's list; attendeeCount and the title are
     * left unchanged here.
     */
    @Override
    public void notifyAttendeeItemsAdded(List<ContactItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (inviteHelper != null) {
            inviteHelper.addAttendees(items);
        }
    }
}

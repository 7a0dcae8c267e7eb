/*
 * Shows the contacts, teams and organisation members found by global search in a single contact
 * section of a SearchResultsAdapter, and opens the right screen on a tap. The fragment owns a
 * ContactSearchPresenter: it is created and initialized in onCreate, given this view in
 * onViewCreated after the adapter exists, detached in onDestroyView and cleaned up in onDestroy.
 * The presenter calls back once per result kind, and each call merges its items into the same
 * section, updates the section's count, posts an ActionEvent and re-sorts. Tapping a contact or
 * team opens its profile, while tapping an organisation member asks the presenter to start a
 * private chat.
 */
package app.globalsearch;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.mentions.SearchResultFragment;
import app.profile.ContactProfileFragment;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.global.ContactsResultPresenter;
import com.belrazo.binder.ui.search.global.ContactsResultView;
import com.belrazo.binder.ui.search.global.SearchResultsAdapter;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.Iterator;
import java.util.List;

import app.binder.share.SearchItem;
import org.parceler.Parcels;

/**
 * The ContactSearchFragment
 *
 */
public class ContactSearchFragment extends SearchResultFragment implements ContactsResultView {

    private ContactsResultPresenter presenter;

    private SearchResultsAdapter adapter;

    /**
     * Appends contacts to the contact section and skips any already present, compared by equals
     * against each item's data. This keeps repeated result callbacks from adding duplicate rows.
     * Each check scans the whole section, so n contacts against m items costs n×m comparisons. New
     * items take the adapter's total count as their position and are placed after the binder
     * section's last index.
     */
    private void addContacts(List<UserContact> contacts) {
        List sectionItems = this.adapter.getContactItems();
        Iterator iterator = contacts.iterator();

        while (iterator.hasNext()) {
            UserContact current = (UserContact) iterator.next();
            boolean add = true;
            // The inner scan starts over for each contact and stops at the first match.
            Iterator sectionItem = sectionItems.iterator();

            while (sectionItem.hasNext()) {
                SearchItem searchItem = (SearchItem) sectionItem.next();
                if (current.equals(searchItem.data)) {
                    add = false;
                    break;
                }
            }

            if (add) {
                int currentSize = this.adapter.getTotalCount();
                int sectionId = this.adapter.getContactSectionId();
                SearchItem searchItem = new SearchItem(currentSize, current.getName(), true, false, sectionId, this.adapter.getBinderSection().getLevel() + 1, false);
                searchItem.data = current;
                searchItem.itemType = SearchItem.ItemType.ItemContact;
                searchItem.sectionType = SearchItem.SectionType.SectionContact;
                sectionItems.add(searchItem);
            }
        }

        // The child count is the size of the whole section after merging. For example, 3 items
        // already listed plus 2 new contacts, one of them a duplicate, give 4.
        if (this.adapter.getContactSection() != null) {
            this.adapter.getContactSection().setChildCount(sectionItems.size());
        }

        // The test is on the whole section, not on this answer, so an empty contact answer that
        // arrives after teams were listed still shows the list.
        if (sectionItems.isEmpty()) {
            this.setEmptyState(true, R.string.no_matching_results_found);
        } else {
            this.setEmptyState(false, "");
        }


        // The event carries the contact section's tag. Sorting happens after the event is
        // posted.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_UPDATE_CONTACTS_RESULT_COUNT);
        event.setTag(this.adapter.getContactSection().getKey());
        BusProvider.getInstance().post(event);
        this.adapter.sortContacts();
    }

    /**
     * Works like addContacts, with two differences. Every team is appended even if it is already
     * listed, and the empty state is only hidden, as the contacts may have answered empty before.
     */
    private void addTeams(List<UserTeam> teams) {
        // Team items take the binder section's level plus one, the same as contacts and
        // organisation members.
        List sectionItems = this.adapter.getContactItems();
        Iterator iterator = teams.iterator();

        while (iterator.hasNext()) {
            UserTeam current = (UserTeam) iterator.next();

            int currentSize = this.adapter.getTotalCount();
            int sectionId = this.adapter.getContactSectionId();
            SearchItem searchItem = new SearchItem(currentSize, current.getName(), true, false, sectionId, this.adapter.getBinderSection().getLevel() + 1, false);
            searchItem.data = current;
            searchItem.itemType = SearchItem.ItemType.ItemContact;
            searchItem.sectionType = SearchItem.SectionType.SectionContact;
            sectionItems.add(searchItem);

        }

        if (this.adapter.getContactSection() != null) {
            this.adapter.getContactSection().setChildCount(sectionItems.size());
        }
        if (!sectionItems.isEmpty()) {
            this.setEmptyState(false, "");
        }

        // The event is posted and the section re-sorted on every call, even when the teams list is
        // empty.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_UPDATE_CONTACTS_RESULT_COUNT);
        event.setTag(this.adapter.getContactSection().getKey());
        BusProvider.getInstance().post(event);
        this.adapter.sortContacts();
    }

    /**
     * Opens the contact's profile with its object id and item id wrapped by Parceler under "vo". A
     * null contact does nothing.
     */
    private void openContactProfile(UserContact contact) {
        if (contact != null) {
            Bundle member_profile_fragment = new Bundle();
            EntityVO vo = new EntityVO();
            vo.setObjectId(contact.getObjectId());
            vo.setItemId(contact.getId());
            member_profile_fragment.putParcelable("vo", Parcels.wrap(vo));
            member_profile_fragment.putBoolean("show_right_btn_as_normal", true);
            UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ContactProfileFragment.class.getName(), member_profile_fragment, "member_profile_fragment");
        }

    }

    /**
     * Like openContactProfile, but it also passes whether the user owns the team and the team's
     * name.
     */
    private void openTeamProfile(UserTeam team) {
        EntityVO vo = new EntityVO();
        vo.setObjectId(team.getObjectId());
        vo.setItemId(team.getId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("vo", Parcels.wrap(vo));
        bundle.putBoolean("is_team_owner", team.isOwner());
        bundle.putString("team_name", team.getName());
        UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), bundle, "team_profile_fragment", false);
    }

    /**
     * The presenter is made here rather than with the view, so it and its bus registration outlive
     * a destroyed view until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new ContactSearchPresenter();
        this.presenter.initialize(null);
    }

    /**
     * The adapter must exist before the presenter gets the view, because onViewCreate may rerun
     * the last keyword at once, which clears and fills the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new SearchResultsAdapter(this.getActivity());
        this.getListView().setAdapter(this.adapter);
        if (this.presenter != null) {
            this.presenter.onViewCreate(this);
        }
    }

    /**
     * The presenter drops the view before the fragment's view goes, so later answers do not reach
     * a dead list.
     */
    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /**
     * The presenter's cleanup unregisters it from the bus, so global search events stop reaching
     * it.
     */
    @Override
    public void onDestroy() {
        if (this.presenter != null) {
            this.presenter.cleanup();
        }
        super.onDestroy();
    }

    /**
     * addContacts casts each element, so the presenter must pass only UserContact items here.
     */
    @Override
    public void onSearchRequestSuccess(List contacts, String keyword) {
        this.addContacts(contacts);
    }

    @Override
    public void onTeamSearchRequestSuccess(List teams, String keyword) {
        this.addTeams(teams);
    }

    /**
     * Org members are deduplicated the same way as contacts, but the empty state is only hidden,
     * as the contacts may have answered empty before.
     */
    @Override
    public void onOrgSearchRequestSuccess(List results) {
        // Each result is cast to BizGroupMember, so only organisation members may be passed in.
        List sectionItems = this.adapter.getContactItems();
        Iterator iterator = results.iterator();

        while (iterator.hasNext()) {
            BizGroupMember current = (BizGroupMember) iterator.next();
            boolean add = true;
            Iterator sectionItem = sectionItems.iterator();

            while (sectionItem.hasNext()) {
                SearchItem searchItem = (SearchItem) sectionItem.next();
                if (current.equals(searchItem.data)) {
                    add = false;
                    break;
                }
            }

            if (add) {
                int currentSize = this.adapter.getTotalCount();
                int sectionId = this.adapter.getContactSectionId();
                SearchItem searchItem = new SearchItem(currentSize, current.getName(), true, false, sectionId, this.adapter.getBinderSection().getLevel() + 1, false);
                searchItem.data = current;
                searchItem.itemType = SearchItem.ItemType.ItemContact;
                searchItem.sectionType = SearchItem.SectionType.SectionContact;
                sectionItems.add(searchItem);
            }
        }

        if (this.adapter.getContactSection() != null) {
            this.adapter.getContactSection().setChildCount(sectionItems.size());
        }
        if (!sectionItems.isEmpty()) {
            this.setEmptyState(false, "");
        }

        ActionEvent event = new ActionEvent(ActionEvent.ACTION_UPDATE_CONTACTS_RESULT_COUNT);
        event.setTag(this.adapter.getContactSection().getKey());
        BusProvider.getInstance().post(event);
        this.adapter.sortContacts();
    }

    /**
     * The adapter is null until onViewCreated, so an earlier call is ignored.
     */
    @Override
    public void clearLastResults() {
        if (this.adapter != null) {
            this.adapter.clearAll();
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SearchItem item = (SearchItem) this.adapter.getItem(position);
        // Only contact-type items react, and the class of the data picks the action. Org members
        // start a private chat through the presenter instead of opening a profile.
        switch (item.itemType) {
            case ItemContact:
                if (item.data instanceof UserContact) {
                    this.openContactProfile((UserContact) item.data);
                } else if (item.data instanceof UserTeam) {
                    this.openTeamProfile((UserTeam) item.data);
                } else if (item.data instanceof BizGroupMember) {
                    BizGroupMember bizGroupMember = (BizGroupMember) item.data;
                    if (this.presenter != null) {
                        this.presenter.startConversation(bizGroupMember.getEmail(), bizGroupMember.getUserId());
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called by the presenter with invitees built from a tapped organisation member's email or
     * user id, and opens a new private chat with them.
     */
    @Override
    public void startConversation(InviteesVO invitees) {
        Navigator.navigateToNewPrivateChat(this.getActivity(), invitees);
    }

}

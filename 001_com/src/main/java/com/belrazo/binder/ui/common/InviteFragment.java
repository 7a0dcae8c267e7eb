/*
 * Lists people to pick as invitees and hands the picks to whatever the invite type asks for. The
 * list in `contacts` is filled three ways: synchronously from existing conversation members, then
 * asynchronously by the contacts interactor and, for meet types, the teams interactor. `shown` is
 * the filtered subset the adapter draws; applyFilter rebuilds it, and the Done button state, after
 * every change to the list or the search text. Tapping a row flips the item's selection. Done
 * turns the selected items into an InviteesVO, dispatches them by type, then closes the screen.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.binder.share.ContactItem;

/**
 * Picks people to invite: the user's contacts (and teams, for a meet), and e-mail addresses typed
 * in. What the picked people are invited to depends on the invite type the caller gives
 * ("invite_type"):
 * <ul>
 * <li>1: a new conversation with them (and the members of the conversation given as
 * "invite_add_existing_members_by_binder_object_vo");</li>
 * <li>4, 10: a binder or conversation; the caller adds them from the result;</li>
 * <li>5: the meet in progress;</li>
 * <li>7: a meet being scheduled, 20: a meet being started (the meet screens hear them);</li>
 * <li>9: the mail with a public link ("email_public_link_type", "email_public_link_url");</li>
 * <li>14: the team being shown.</li>
 * </ul>
 * The picked people always come back as the activity's result, InviteesVO under InviteesVO.KEY.
 */
public class InviteFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Used both as the back-stack tag when InviteActivity pushes this fragment and as the log tag.
     */
    public static final String TAG = "InviteFragment";

    public static final String ARG_INVITE_TYPE = "invite_type";
    public static final String ARG_ORG_MEMBER_ONLY = "org_member_only";
    public static final String ARG_EXISTING_MEMBERS = "invite_add_existing_members_by_binder_object_vo";
    public static final String ARG_LINK_TYPE = "email_public_link_type";
    public static final String ARG_LINK_URL = "email_public_link_url";

    /**
     * An unknown or missing type behaves like TYPE_NEW_CONVERSATION only when missing (onCreate
     * defaults to 1); any other unlisted value falls to the default branch of invite() and just
     * returns the result.
     */
    public static final int TYPE_NEW_CONVERSATION = 1;
    public static final int TYPE_BINDER = 4;
    public static final int TYPE_LIVE_MEET = 5;
    public static final int TYPE_SCHEDULE_MEET = 7;
    public static final int TYPE_PUBLIC_LINK = 9;
    public static final int TYPE_CONVERSATION = 10;
    public static final int TYPE_TEAM = 14;
    public static final int TYPE_START_MEET = 20;

    /** Event ids the screens waiting for invitees listen to (ActionEvent). */
    static final int EVENT_SCHEDULE_MEET = ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET;
    static final int EVENT_PUBLIC_LINK = ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK;
    static final int EVENT_TEAM = ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM;
    static final int EVENT_START_MEET = ActionEvent.ACTION_INVITEE_MEMBER_TO_START_MEET;

    /**
     * Read once in onCreate; it decides whether teams are loaded and which branch invite() takes.
     */
    private int inviteType;
    /**
     * With this set, a contact is kept only if its org id equals the current user's; if the user
     * has no org, TextUtils.equals(null, null) lets only contacts without an org through.
     */
    private boolean orgMemberOnly;
    /**
     * Master list in insertion order, except that typed addresses are inserted at index 0;
     * selection state lives on these items.
     */
    private final List<ContactItem> contacts = new ArrayList<>();
    /**
     * Holds the same item objects as contacts, so toggling a row in this list changes the master
     * list too.
     */
    private final List<ContactItem> shown = new ArrayList<>();
    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractorImpl teamsInteractor;
    private EditText searchView;
    private ListView listView;
    private InviteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments read as defaults: type 1, not limited to the org.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        inviteType = args.getInt(ARG_INVITE_TYPE, TYPE_NEW_CONVERSATION);
        orgMemberOnly = args.getBoolean(ARG_ORG_MEMBER_ONLY, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the base fragment's field, so it must be set here as well as returned.
        return mRootView = inflater.inflate(R.layout.fragment_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (EditText) view.findViewById(R.id.et_invite_search);
        listView = (ListView) view.findViewById(R.id.lv_invitees);
        listView.setEmptyView(view.findViewById(R.id.tv_invite_empty));
        adapter = new InviteAdapter(view.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_add_email).setOnClickListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // only the new text matters
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filtered once the change is complete
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        });
        // Existing members go in first and synchronously, so that isListed in the contacts
        // callback can skip contacts who are already members.
        addExistingMembers();
        loadContacts();
        // Only the three meet types load teams; teamsInteractor stays null otherwise, which
        // onDestroy allows for.
        if (inviteType == TYPE_LIVE_MEET || inviteType == TYPE_SCHEDULE_MEET || inviteType == TYPE_START_MEET) {
            loadTeams();
        }
    }

    /** A meet invites the user's teams too (the meet screens take them by team id). */
    private void loadTeams() {
        teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The result is cast to List without a check; each team is wrapped as is, and
                // toInvitees later recognises it as a UserTeam. Teams are not checked against
                // entries already listed.
                for (Object team : (List) result) {
                    contacts.add(new ContactItem(team));
                }
                applyFilter();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadTeams() failed: {} {}", errorCode, message);
            }
        });
    }

    /**
     * The members of the conversation the caller gave start out picked (not the user).
     */
    private void addExistingMembers() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_EXISTING_MEMBERS)) {
            return;
        }
        // Anything that does not unwrap to a BinderObjectVO is ignored rather than failing.
        Object vo = Parcels.unwrap(args.getParcelable(ARG_EXISTING_MEMBERS));
        if (!(vo instanceof BinderObjectVO)) {
            return;
        }
        BinderObject binder = ((BinderObjectVO) vo).toBinderObject();
        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return;
        }
        for (BinderMember member : members) {
            if (member != null && !member.isMyself()) {
                ContactItem item = new ContactItem(member);
                // Preselected items stay visible under any search, since applyFilter always keeps
                // selected items.
                item.setSelected(true);
                contacts.add(item);
            }
        }
        applyFilter();
    }

    private void loadContacts() {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        contactsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // A result that is not a List adds nothing and leaves the list as it was.
                if (!(result instanceof List)) {
                    return;
                }
                for (Object o : (List) result) {
                    if (!(o instanceof UserContact)) {
                        continue;
                    }
                    UserContact contact = (UserContact) o;
                    // Skips the user, disabled contacts and anyone already present (existing
                    // members or typed addresses), so a person appears once.
                    if (contact.isMyself() || contact.isDisabled() || isListed(contact)) {
                        continue;
                    }
                    if (orgMemberOnly && !TextUtils.equals(contact.getOrgId(), myOrgId())) {
                        continue;
                    }
                    // Contacts are wrapped with createWithSortLetter, unlike members and teams.
                    contacts.add(ContactItem.createWithSortLetter(contact));
                }
                applyFilter();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadContacts() failed: {} {}", errorCode, message);
            }
        });
    }

    private String myOrgId() {
        UserObject me = com.belrazo.binder.model.interactor.MyProfileInteractorImpl.getInstance().getCurrentUser();
        // With no current user the org id is null, which only matches contacts without an org.
        return me == null ? null : me.getOrgId();
    }

    private boolean isListed(UserObject user) {
        for (ContactItem item : contacts) {
            UserObject listed = item.getUserObject();
            if (listed != null && !TextUtils.isEmpty(user.getUserId())
                    && TextUtils.equals(listed.getUserId(), user.getUserId())) {
                return true;
            }
            if (!TextUtils.isEmpty(user.getEmail()) && user.getEmail().equalsIgnoreCase(item.getEmail())) {
                return true;
            }
        }
        return false;
    }

    private void applyFilter() {
        // Before the view exists the query is empty, so every item is shown; the query is trimmed
        // and lowercased in the default locale.
        String query = searchView == null ? "" : searchView.getText().toString().trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (ContactItem item : contacts) {
            if (query.isEmpty() || item.getSelected()
                    || item.getDisplayName().toLowerCase(Locale.getDefault()).contains(query)
                    || (item.getEmail() != null && item.getEmail().toLowerCase(Locale.getDefault()).contains(query))) {
                shown.add(item);
            }
        }
        // Items loaded before onViewCreated have no adapter yet; the next filter run after the
        // view exists picks them up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateDoneButton();
    }

    /**
     * The typed text, when it is an e-mail address, joins the list picked.
     */
    private void addTypedEmail() {
        String email = searchView.getText().toString().trim();
        // An invalid address shows a toast and leaves the typed text so it can be corrected.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            UIDevice.showShortToast(getContext(), R.string.Invalid_email_address);
            return;
        }
        // An address already in the list is selected in place instead of being added a second
        // time.
        for (ContactItem item : contacts) {
            if (email.equalsIgnoreCase(item.getEmail())) {
                item.setSelected(true);
                searchView.setText(null);
                applyFilter();
                return;
            }
        }
        // A new local contact is built from the address alone and put at the top so it is seen at
        // once.
        ContactItem item = new ContactItem(new LocalContact(email, email, null));
        item.setSelected(true);
        contacts.add(0, item);
        // Clearing the text also fires the watcher's applyFilter; the explicit call that follows
        // repeats it harmlessly.
        searchView.setText(null);
        applyFilter();
    }

    /**
     * Walks the master list, not the filtered one, so picks hidden by nothing and picks off-screen
     * both count, in list order.
     */
    public List<ContactItem> getSelectedContacts() {
        List<ContactItem> selected = new ArrayList<>();
        for (ContactItem item : contacts) {
            if (item.getSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * The picked people as the core SDK takes invitees: known users by user id (and org),
     * everyone else by e-mail, teams by id.
     */
    public static InviteesVO toInvitees(List<ContactItem> items) {
        // Each item lands in exactly one bucket: teams by id, users with a user id by that id,
        // anything else by its e-mail; items with none of these are dropped.
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        Map<String, List<String>> orgIds = new HashMap<>();
        for (ContactItem item : items) {
            Object entity = item.getItem();
            if (entity instanceof UserTeam) {
                teamIds.add(((UserTeam) entity).getId());
            } else if (entity instanceof UserObject && !TextUtils.isEmpty(((UserObject) entity).getUserId())) {
                UserObject user = (UserObject) entity;
                userIds.add(user.getUserId());
                // Only users with a unique id feed uniqueIds and the per-org map; for example a
                // user "u1" with unique id "x" and no org gives userIds [u1], uniqueIds [x] and
                // orgIds {"key_no_org": [x]}.
                if (!TextUtils.isEmpty(user.getUniqueId())) {
                    uniqueIds.add(user.getUniqueId());
                    String org = TextUtils.isEmpty(user.getOrgId()) ? "key_no_org" : user.getOrgId();
                    List<String> ids = orgIds.get(org);
                    if (ids == null) {
                        ids = new ArrayList<>();
                        orgIds.put(org, ids);
                    }
                    ids.add(user.getUniqueId());
                }
            } else if (!TextUtils.isEmpty(item.getEmail())) {
                emails.add(item.getEmail());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setUniqueIds(uniqueIds);
        invitees.setTeamIds(teamIds);
        invitees.setOrgIds(orgIds);
        return invitees;
    }

    private void invite() {
        final List<ContactItem> selected = getSelectedContacts();
        // With nothing picked Done does nothing, and the screen stays open.
        if (selected.isEmpty()) {
            return;
        }
        InviteesVO invitees = toInvitees(selected);
        Activity activity = getActivity();
        Intent result = new Intent();
        // The result is built before dispatch so every branch, including default, returns the same
        // invitees.
        result.putExtra(InviteesVO.KEY, invitees);
        switch (inviteType) {
            case TYPE_NEW_CONVERSATION:
                Navigator.navigateToNewPrivateChat(activity, invitees);
                break;
            case TYPE_LIVE_MEET:
                // The meet invite finishes after the screen has closed, so its toasts use the
                // application context rather than this fragment's.
                LiveMeetManager.getInst().invite(invitees, null, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        UIDevice.showShortToast(com.belrazo.binder.ui.app.ApplicationDelegate.getContext(),
                                R.string.Invitation_has_been_sent);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "invite to meet failed: {}", error);
                        UIDevice.showShortToast(com.belrazo.binder.ui.app.ApplicationDelegate.getContext(),
                                R.string.Failed);
                    }
                });
                break;
            case TYPE_SCHEDULE_MEET:
                // The bus events carry the selected ContactItems themselves, not the InviteesVO.
                BusProvider.getInstance().post(new ActionEvent(selected, EVENT_SCHEDULE_MEET));
                break;
            case TYPE_START_MEET:
                BusProvider.getInstance().post(new ActionEvent(selected, EVENT_START_MEET));
                break;
            case TYPE_TEAM:
                BusProvider.getInstance().post(new ActionEvent(selected, EVENT_TEAM));
                break;
            case TYPE_PUBLIC_LINK: {
                ActionEvent event = new ActionEvent(selected, EVENT_PUBLIC_LINK);
                // The link type and URL given to this screen are passed on with the event; a
                // missing type reads as 0.
                Bundle args = new Bundle();
                Bundle mine = getArguments() != null ? getArguments() : new Bundle();
                args.putInt(ARG_LINK_TYPE, mine.getInt(ARG_LINK_TYPE));
                args.putString(ARG_LINK_URL, mine.getString(ARG_LINK_URL));
                event.setArguments(args);
                BusProvider.getInstance().post(event);
                break;
            }
            default:
                // binder and conversation invites are done by the caller with the result
                break;
        }
        // The keyboard is hidden before the screen closes with RESULT_OK and the result intent.
        UIDevice.hideSoftKeyboard(activity, searchView);
        UIDevice.destroyAdaptiveUI(activity, Activity.RESULT_OK, result);
    }

    private void updateDoneButton() {
        // Outside an MXStackActivity there is no action bar to update and the call does nothing.
        if (getActivity() instanceof MXStackActivity) {
            ActionBarView bar = ((MXStackActivity) getActivity()).getActionBarView();
            if (bar != null) {
                bar.setRightTextEnabled(!getSelectedContacts().isEmpty());
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Invite);
                actionBarView.showLeftText(R.string.Cancel);
                actionBarView.showRightTextBold(R.string.Done);
                // Sets the starting state of Done; later changes go through updateDoneButton.
                actionBarView.setRightTextEnabled(!getSelectedContacts().isEmpty());
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right bar text is Done; the left text or image cancels with RESULT_CANCELED and no
        // data.
        if (id == R.id.btn_right_text) {
            invite();
        } else if (id == R.id.btn_left_text || id == R.id.btn_left_image) {
            UIDevice.hideSoftKeyboard(getActivity(), searchView);
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        } else if (id == R.id.btn_add_email) {
            addTypedEmail();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes shown, not contacts; the list is not refiltered here, so an item
        // unselected while it does not match the query stays visible until the next filter.
        ContactItem item = shown.get(position);
        item.setSelected(!item.getSelected());
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    @Override
    public void onDestroy() {
        // Each interactor is cleaned up and cleared before the base teardown; the null checks
        // cover teams never loaded.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
        if (teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
        super.onDestroy();
    }

    private class InviteAdapter extends android.widget.BaseAdapter {

        private final Context context;

        InviteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and every field is reset below, so no state from a previous
            // item is left behind.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.invite_contact_item, parent, false);
            ContactItem item = shown.get(position);
            ((TextView) view.findViewById(R.id.tv_invitee_name)).setText(item.getDisplayName());
            TextView email = (TextView) view.findViewById(R.id.tv_invitee_email);
            email.setText(item.getEmail());
            // The e-mail line is hidden for items without one, such as teams.
            email.setVisibility(TextUtils.isEmpty(item.getEmail()) ? View.GONE : View.VISIBLE);
            ((CheckBox) view.findViewById(R.id.chk_invitee)).setChecked(item.getSelected());
            return view;
        }
    }
}

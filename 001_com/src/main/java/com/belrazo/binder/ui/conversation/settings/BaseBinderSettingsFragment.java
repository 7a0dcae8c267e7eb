/*
 * Builds the settings screen for a binder: a name and cover header, a member list with per-member
 * role menus, a bot list, a settings table supplied by a subclass, and duplicate and delete
 * actions. The fragment is the view half of a presenter pair. The presenter is created in
 * onCreate, attached in onViewCreated and dropped in onDestroyView, and it calls back through
 * methods such as onBinderLoadSuccess, showMemberList, showBotsList and existBots. Member and bot
 * adapters inflate their rows into plain LinearLayouts, and every row shares one click listener
 * that routes by the row's view-holder tag. Role changes, removals, invites and copies are handed
 * to the presenter, with a confirmation dialog first for removal and ownership transfer.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.util.Log;

import members.BotMembersAdapter;
import members.MemberListAdapter;

import app.binder.edit.BinderEmailFragment;
import app.binder.edit.BinderInfoEditFragment;
import app.binder.edit.BinderSettingsPresenterImpl;
import app.binder.edit.BinderSettingsTableAdapter;
import app.profile.DefaultProfileFragment;

import items.IndexPath;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Subclasses supply the settings table adapter and the invite type, and may override
 * onBotItemClick and onBinderDeleted.
 */
public abstract class BaseBinderSettingsFragment extends MvpFragment<BinderSettingsPresenter> implements BinderSettingsView, View.OnClickListener, SimpleBarConfigurationFactory, OnCellClickListener, MXActivity.IBackStackChangedListener{

    private static final String TAG = "a";
    /**
     * Number of member rows shown before the see-all entry. When there are more members, the list
     * stops at this many and ends with the see-all marker.
     */
    private final int maxVisibleMembers = 5;
    protected LinearLayout membersLayout;
    protected LinearLayout botsLayout;
    protected MemberListAdapter membersAdapter;
    protected BotMembersAdapter botsAdapter;
    private BinderSettingsTableAdapter tableAdapter;
    protected ListViewLayout tableView;
    /**
     * Set from the binder_option_src argument. createArguments stores 1, and onCreate falls back
     * to 0 when the key is absent.
     */
    protected int optionSrc;
    protected UserBinder binder;
    protected UserCategory category = null;
    protected TextView binderNameView;
    protected TextView binderDescView;
    protected BinderCoverContainer coverContainer;
    protected RelativeLayout nameLayout;
    protected TextView membersCountView;
    protected TextView botsCountView;
    protected TextView duplicateView;
    protected TextView deleteView;
    protected ImageView arrowView;
    protected View dividerView;
    /**
     * Starts true so showBotsList draws even before existBots reports. Once existBots(false)
     * arrives, an empty bot list is neither drawn nor shown.
     */
    private boolean botsExist = true;
    private List<BinderMember> botsList = new ArrayList<>();
    /**
     * Fetched lazily by showMemberList and refreshed by showBinderMemberPrivileges. It stays null
     * until the presenter can supply it.
     */
    private BinderMemberPrivileges privileges;
    /**
     * The last member list passed in, kept so showBinderMemberPrivileges can redraw it.
     */
    private List<BinderMember> membersList = new ArrayList<>();
    protected TextView ownerDelegateTipView;

    /**
     * One listener for every member and bot row. onItemClick tells the rows apart by their view
     * tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    /**
     * The keys here must match what onCreate and getBinderVO read: binder_option_src, and a
     * wrapped UserBinderVO under vo. The binder is copied into a value object so it can travel in
     * the Bundle.
     */
    public static Bundle createArguments(UserBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putInt("binder_option_src", 1);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        bundle.putParcelable("vo", Parcels.wrap(binderVO));
        return bundle;
    }

    protected abstract BinderSettingsTableAdapter createSettingsAdapter();

    /**
     * Rows that can't be managed open the profile directly: the owner, the current user's own
     * personal entry, or any member when the binder isn't writable. Login type 100 rows get
     * nothing in that case. Every other member gets the role popup menu anchored on the tapped
     * row.
     */
    private void handleMemberClick(View itemView, BinderMember member) {
        if (member == null) {
            return;
        }
        // A null binder counts as not writable, so every member then goes the profile route.
        boolean canWrite = binder != null && binder.canWrite();
        if (member.isOwner() || (member.isPersonal() && member.isMyself()) || !canWrite) {
            if (member.getLoginType() != 100) {
                openMemberProfile(member);
            }
        } else {
            showMemberMenu(itemView, member);
        }
    }

    /**
     * Passes a fresh copy of the binder to the edit screen, which is pushed under the
     * binder_info_edit_fragment tag.
     */
    private void openBinderInfoEdit() {
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();
        Bundle args = new Bundle();
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        args.putParcelable("vo", Parcels.wrap(binderVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, "binder_info_edit_fragment");
    }

    /**
     * Returns null when the fragment has no arguments. It is used to initialize each new
     * presenter.
     */
    private UserBinderVO getBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        return Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    /**
     * Shows every adapter item except the last. When the see-all marker is present, that drops
     * only the marker. For 8 members plus add-member and see-all (10 items), it redraws 9 rows:
     * the 8 members, then add-member.
     */
    private void expandMemberList() {
        if (membersAdapter == null || membersLayout == null) {
            return;
        }
        int count = membersAdapter.getCount() - 1;
        rebuildMemberViews(count);
    }

    /**
     * Rebuilds the rows from scratch. It shows positions 0 to visibleMemberCount-1, then, if other
     * items remain besides the last one, the last adapter item, which is the see-all marker when
     * one was added. For 8 members without invite (9 items) and 5 visible, the rows are members 0
     * to 4, then position 8, see-all.
     */
    private void rebuildMemberViews(int visibleMemberCount) {
        if (membersAdapter == null || membersLayout == null) {
            return;
        }
        membersLayout.removeAllViews();
        int realCount = membersAdapter.getCount();
        // Set before any row is inflated. In the 5-visible case it is 4.
        membersAdapter.setLastPosition(visibleMemberCount - 1);
        for (int i = 0; i < visibleMemberCount; i++) {
            addMemberView(i);
        }
        if (visibleMemberCount < realCount - 1) {
            addMemberView(realCount - 1);
        }
    }

    /**
     * Out-of-range positions are ignored, so callers may pass a computed index unchecked. New rows
     * are always appended at the end.
     */
    private void addMemberView(int position) {
        if (membersAdapter == null) {
            return;
        }
        int count = membersAdapter.getCount();
        if (position >= 0 && position < count) {
            View view = membersAdapter.getView(position, null, membersLayout);
            view.setOnClickListener(itemClickListener);
            membersLayout.addView(view, membersLayout.getChildCount());
        }
    }


    /**
     * Item ids are the string resource ids added by populateMemberMenu, so each branch matches one
     * label id. The profile item uses R.string.Profile as its id even when its title is
     * Team_Profile.
     */
    private void showMemberMenu(View anchor, final BinderMember member) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        Menu menu = popupMenu.getMenu();
        populateMemberMenu(menu, member);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.string.Profile) {
                    openMemberProfile(member);
                } else if (R.string.Make_Viewer == id) {
                    makeAsViewer(member);
                } else if (R.string.Make_Editor == id) {
                    makeAsEditorOrDelegate(member);
                } else if (R.string.Remove == id) {
                    confirmRemoveMember(member);
                } else if (id == R.string.Reinvite) {
                    reinvite(member);
                } else if (R.string.FR_Make_Delegate == id) {
                    makeAsDelegate(member);
                } else if (R.string.Make_Owner == id) {
                    confirmTransferOwnership(member);
                }
                // Returning false leaves the click unconsumed; the chosen action has already been
                // started above.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Only the member's id and object id go into the dialog, as a BinderMemberVO under entity.
     * onClickPositive rebuilds the member from it when the tag is remove_member_dlg. Both buttons
     * report to this fragment.
     */
    private void confirmRemoveMember(BinderMember member) {
        if (member == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_remove_member, UserNameUtil.getDisplayName(member)));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);
        EntityVO entity = new BinderMemberVO();
        entity.setItemId(member.getId());
        entity.setObjectId(member.getObjectId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(entity));
        builder.setExtras(args);
        super.showDialog(builder.create(), "remove_member_dlg");
    }

    private void makeAsViewer(BinderMember member) {
        if (mPresenter != null) {
            mPresenter.makeAsViewer(member);
        }
    }

    /**
     * True only when a presenter exists and reports owner-delegate support. The cast assumes the
     * presenter also implements BinderSettingsProvider.
     */
    private boolean isOwnerDelegateEnabled() {
        return mPresenter != null && ((BinderSettingsProvider)mPresenter).hasOwnerDelegate();
    }

    private void populateMemberMenu(Menu menu, BinderMember member) {
        if (member == null) {
            return;
        }
        // Login type 100 members get a Remove item and nothing else.
        if (member.getLoginType() == 100) {
            int id = R.string.Remove;
            menu.add(0, id, 0, id);
        } else {
            // The item id stays R.string.Profile for both titles, so the click handler needs only
            // one branch.
            int profileId = member.getTeam() != null ? R.string.Team_Profile : R.string.Profile;
            menu.add(0, R.string.Profile, 0, profileId);

            // Status 10 is what this method treats as unregistered. Such a member gets no
            // ownership transfer but does get a Reinvite item.
            boolean unregistered = member.getStatus() == 10;
            boolean isBinderOwner = mPresenter != null && ((BinderSettingsProvider)mPresenter).isBinderOwner();

            // Role items appear only outside conversations, or in a conversation with more than
            // two members.
            if (!binder.isConversation() || binder.getMemberCount() > 2) {
                // Ownership can pass only from the binder owner to a registered member whose org
                // id is non-empty and equals the current user's org id.
                if (!unregistered && isBinderOwner && !StringUtils.isEmpty(member.getOrgId()) && !StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId()) && member.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    int id = R.string.Make_Owner;
                    menu.add(0, id, 0, id);
                }

                // When the feature is on, only the owner can move a delegate down to editor or
                // viewer; other users get no role item for a delegate. Editors and viewers get the
                // opposite role. They also get Make Delegate when the owner is acting, the feature
                // is on, and the member isn't a team.
                if (member.isDelegate() && isOwnerDelegateEnabled()) {
                    if (isBinderOwner) {
                        int id = R.string.Make_Editor;
                        menu.add(0, id, 0, id);
                        id = R.string.Make_Viewer;
                        menu.add(0, id, 0, id);
                    }
                } else if (member.isEditor()) {
                    if (isBinderOwner && isOwnerDelegateEnabled() && !member.isTeam()) {
                        menu.add(0, R.string.FR_Make_Delegate, 0, R.string.FR_Make_Delegate);
                    }
                    menu.add(0, R.string.Make_Viewer, 0, R.string.Make_Viewer);
                } else if (member.isViewer()) {
                    if (isBinderOwner && isOwnerDelegateEnabled() && !member.isTeam()) {
                        menu.add(0, R.string.FR_Make_Delegate, 0, R.string.FR_Make_Delegate);
                    }
                    menu.add(0, R.string.Make_Editor, 0, R.string.Make_Editor);
                }
            }

            if (unregistered) {
                int id = R.string.Reinvite;
                menu.add(0, id, 0, id);
            }

            // if member is Delegate, then should not be allowed to "Remove" the member from the binder, except binder owner
            boolean isOwnerDelegateAllowed = isOwnerDelegateEnabled();
            // Example: a non-owner looking at a delegate with the feature on gets no Remove item.
            // With the feature off, the same delegate can be removed.
            if (isBinderOwner || !member.isDelegate() || !isOwnerDelegateAllowed) {
                int id = R.string.Remove;
                menu.add(0, id, 0, id);
            }
        }
    }

    private void reinvite(BinderMember member) {
        if (mPresenter != null) {
            mPresenter.reinvite(member);
        }
    }

    /**
     * For a delegate with the feature on, the Make_Editor item calls makeAsDelegate with false.
     * Every other member goes through makeAsEditor.
     */
    private void makeAsEditorOrDelegate(BinderMember member) {
        if (mPresenter != null) {
            if (member.isDelegate() && isOwnerDelegateEnabled()) {
                mPresenter.makeAsDelegate(member, false);
            } else {
                mPresenter.makeAsEditor(member);
            }
        }
    }

    /**
     * Reached from the FR_Make_Delegate item. It passes true, whereas makeAsEditorOrDelegate
     * passes false.
     */
    private void makeAsDelegate(BinderMember member) {
        if (mPresenter != null) {
            mPresenter.makeAsDelegate(member, true);
        }
    }

    /**
     * The transfer reaches the presenter only on confirm; cancel does nothing. The dialog is built
     * on the application context from ApplicationDelegate.
     */
    private void confirmTransferOwnership(final BinderMember member) {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Confirm), ApplicationDelegate.getString(R.string.You_will_lose_owner_privileges_after_transferring_ownership_Do_you_want_to_proceed), R.string.Transfer, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                if (mPresenter != null) {
                    mPresenter.makeAsOwner(member);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * The presenter gets the first chance to handle the tap. The built-in profile opens only if
     * the presenter declines or is absent, and the enable_user_profile_page flag is on. Teams open
     * a read-only team profile and are skipped when the member has no team object. Users open the
     * default profile with this screen's invite type.
     */
    private void openMemberProfile(BinderMember member) {
        if ((mPresenter == null || !mPresenter.handleClickOnProfile(member)) && Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            Bundle args = new Bundle();
            if (member.isTeam()) {
                UserTeam team = member.getTeam();
                if (team != null) {
                    EntityVO entity = new EntityVO();
                    entity.setObjectId(team.getObjectId());
                    entity.setItemId(team.getId());
                    args.putParcelable("vo", Parcels.wrap(entity));
                    args.putBoolean("read_only", true);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
                }
            } else {
                EntityVO entity = new EntityVO();
                entity.setObjectId(member.getObjectId());
                entity.setItemId(member.getId());
                args.putParcelable("vo", Parcels.wrap(entity));
                args.putInt("invite_type", getInviteType());

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), DefaultProfileFragment.class.getName(), args);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the binder and its category from the arguments and creates both adapters on the
     * application context. It then builds the presenter and initializes it from the same vo
     * argument.
     */
    @Override
    public void onCreate(Bundle onSavedInstance){
        super.onCreate(onSavedInstance);
        if (getArguments() != null) {
            optionSrc = getArguments().getInt("binder_option_src", 0);
            Object obj = Parcels.unwrap(getArguments().getParcelable("vo"));
            // When the argument holds something else, binder stays null and category keeps its
            // null default.
            if (obj instanceof UserBinderVO){
                binder = ((UserBinderVO) obj).toUserBinder();
                category = binder.getCategory();
            }
        }

        membersAdapter = new MemberListAdapter(ApplicationDelegate.getInstance().getApplication());
        botsAdapter = new BotMembersAdapter(ApplicationDelegate.getInstance().getApplication());

        // The presenter is created here, and again in onViewCreated after onDestroyView clears it.
        mPresenter = new BinderSettingsPresenterImpl();
        mPresenter.initialize(getBinderVO());
    }

    /**
     * Tears down the adaptive container the screen was shown in. It is reached from the left bar
     * button.
     */
    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance){
        super.onActivityCreated(savedInstance);
    }

    /**
     * Binds the views and wires the header, duplicate and delete entries to onClick. It then
     * attaches the presenter and asks it whether bots exist. Registering on the event bus here
     * pairs with the unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstance){
        super.onViewCreated(rootView, savedInstance);

        nameLayout = rootView.findViewById(R.id.layout_binder_name);
        nameLayout.setOnClickListener(this);
        binderNameView = rootView.findViewById(R.id.tv_binder_name);
        binderDescView = rootView.findViewById(R.id.tv_binder_des);
        coverContainer = rootView.findViewById(R.id.binder_cover);
        membersCountView = rootView.findViewById(R.id.tv_members_count);
        botsCountView = rootView.findViewById(R.id.tv_bot_count);
        duplicateView = rootView.findViewById(R.id.tv_duplicate_binder);
        duplicateView.setOnClickListener(this);
        deleteView = rootView.findViewById(R.id.tv_delete_binder);
        deleteView.setOnClickListener(this);
        arrowView = rootView.findViewById(R.id.iv_arrow);
        dividerView = rootView.findViewById(R.id.divider_view);

        membersAdapter = new MemberListAdapter(ApplicationDelegate.getInstance().getApplication());
        membersLayout = rootView.findViewById(R.id.layout_members);
        botsLayout = rootView.findViewById(R.id.layout_bots);
        tableView = (ListViewLayout) rootView.findViewById(R.id.tableView);
        tableView.setOnCellClickListener(this);

        ownerDelegateTipView = rootView.findViewById(R.id.tv_owner_delegate_tip);
        ownerDelegateTipView.setVisibility(View.GONE);

        if (mPresenter == null) {
            mPresenter = new BinderSettingsPresenterImpl();
            mPresenter.initialize(getBinderVO());
        }
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
            mPresenter.checkExistBots();
        }

        BusProvider.getInstance().register(this);
    }

    /**
     * Runs once the presenter has loaded the binder. Only now is the subclass's table adapter
     * created; updateCategory does nothing before this. The edit arrow shows only for the owner,
     * matching the tap rule in onClick.
     */
    @Override
    public void onBinderLoadSuccess() {
        tableAdapter = createSettingsAdapter();
        tableView.setAdapter(tableAdapter);
        if (mPresenter != null) {
            boolean isBinderOwner = ((BinderSettingsProvider)mPresenter).isBinderOwner();
            arrowView.setVisibility(isBinderOwner ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the member rows. The adapter holds the members, then an add-member marker when the
     * user may invite, then a see-all marker when there are more than five members. Example: 8
     * members with invite gives 10 items. rebuildMemberViews(5) shows members 0 to 4 and see-all,
     * and the add-member row (item 8) is inserted at child index 5, before see-all. With 3 members
     * and invite, count stays 3 and rebuildMemberViews(4) shows all four items.
     */
    @Override
    public void showMemberList(List<BinderMember> members, boolean isEnableInvite) {
        if (membersAdapter == null) {
            return;
        }
        membersAdapter.setDelegateAllowed(((BinderSettingsProvider)mPresenter).hasOwnerDelegate());

        membersList = members;
        membersAdapter.clear();
        AndroidUtils.unbindDrawables(membersLayout);

        boolean isConversation = binder !=null && binder.isConversation();

        if (isConversation) {
            membersAdapter.setSelectedPosition(0);
            // In a conversation, inviting needs both the caller's permission and the
            // enable_invite_for_individual_chat flag.
            if (isEnableInvite) {
                isEnableInvite = Flaggr.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            }
        }
        else {
            membersAdapter.setSelectedPosition(1);
        }

        if (members != null){
            membersAdapter.addAll(members);

            int count = members.size();
            int offset = 0;
            // Privileges are fetched here only while none are cached, then reused.
            if (privileges == null) {
                privileges = mPresenter.getBinderMemberPrivileges();
            }
            if (privileges != null && privileges.canInviteMembers() && (!isConversation || isEnableInvite)) {
                membersAdapter.add(MemberListAdapter.addMemberMarker);
                offset = 1;
            }
            if (count > maxVisibleMembers) {
                membersAdapter.add(MemberListAdapter.seeAllMarker);
                count = maxVisibleMembers;
            }
            membersAdapter.notifyDataSetChanged();
            // Add-member needs inserting by hand only when the rows were cut to five. In that case
            // rebuildMemberViews shows the first five and the last item, see-all, and would skip
            // it.
            if (offset == 1 && count < members.size()) {
                rebuildMemberViews(count);
                View addView = membersAdapter.getView(members.size(), null, membersLayout);
                addView.setOnClickListener(itemClickListener);
                membersLayout.addView(addView, count);
            } else {
                rebuildMemberViews(count + offset);
            }
            if (membersCountView != null) {
                // The header counts real members only, never the markers.
                membersCountView.setText(getString(R.string.Members_x, members.size()));
            }
        }
    }

    /**
     * Opens the email screen with the address under binder_email.
     */
    @Override
    public void showBinderEmail(String email) {
        BinderEmailFragment fragment = new BinderEmailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("binder_email", email);
        UIDevice.pushFragment(getActivity(), fragment, arguments, true);
    }

    @Override
    public void onCellClick(View cellView, IndexPath indexPath) {

    }

    /**
     * Rebinds the rows already in the layout without re-inflating them. Child index i is used as
     * adapter position i. This holds because the only children added out of order are the
     * add-member and see-all entries, which are skipped.
     */
    protected void rebindMemberViews() {
        if (membersLayout==null) {
            return;
        }
        if (membersAdapter!=null) {
            membersAdapter.setDelegateAllowed(((BinderSettingsProvider)mPresenter).hasOwnerDelegate());
            int count = membersLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = membersLayout.getChildAt(i);
                if (itemView!=null) {
                    // Each child is expected to carry a MemberViewHolder tag, as rows from the
                    // member adapter do.
                    BinderMember member = ((MemberListAdapter.MemberViewHolder) itemView.getTag()).member;
                    if (member!= MemberListAdapter.addMemberMarker && member!=MemberListAdapter.seeAllMarker) {
                        membersAdapter.bindView(itemView, getContext(), i);
                    }
                }
            }
        }
    }


    /**
     * Unregisters from the bus and releases the presenter. onViewCreated builds a new one if the
     * view is created again.
     */
    @Override
    public void onDestroyView(){
        BusProvider.getInstance().unregister(this);
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroyView();

    }

    /**
     * Request 124 comes from clickOnInvite and invites with false; request 130 invites with true.
     * Results that aren't OK or carry no data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 124:{
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO selectedUsers = data.getParcelableExtra(InviteesVO.KEY);
                    if (mPresenter != null) {
                        mPresenter.invite(selectedUsers, false);
                    }
                }
                break;
            }
            case 130:{
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO selectedUsers = data.getParcelableExtra(InviteesVO.KEY);
                    if (mPresenter != null) {
                        mPresenter.invite(selectedUsers, true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The landscape flag is not used. Every orientation gets the Settings title and a Close button
     * on the left, which onClick handles as btn_left_text.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.reset();
                barView.showLeftText(R.string.Close);
                barView.setTitle(ApplicationDelegate.getString(R.string.Settings));
            }
        };
    }

    @Override
    public void onBackStackChanged() {
        if (mPresenter != null) {
            mPresenter.onBackStackChanged();
        }
    }

    /**
     * Bot rows are checked first by their BotViewHolder tag: add-bot goes to onBotItemClick, and a
     * real bot goes through the member rules. Anything else is treated as a member row, where the
     * markers either expand the list or start an invite. A row without a tag is ignored.
     */
    protected void onItemClick(View v) {
        View itemView = v;

        if (botsLayout != null) {
            Object tag = v.getTag();
            if ((tag instanceof BotMembersAdapter.BotViewHolder) && tag != null) {
                BotMembersAdapter.BotViewHolder holder = (BotMembersAdapter.BotViewHolder) tag;
                BinderMember member = holder.member;
                if (member == BotMembersAdapter.addBotMarker) {
                    onBotItemClick(v);
                    return;
                }
                if (botsAdapter != null && member != null) {
                    handleMemberClick(itemView, member);
                    return;
                }
            }
        }

        if (membersLayout != null) {
            MemberListAdapter.MemberViewHolder holder = (MemberListAdapter.MemberViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            BinderMember member = holder.member;
            if (member == MemberListAdapter.addMemberMarker) {
                clickOnInvite(v);
            } else if (member == MemberListAdapter.seeAllMarker) {
                expandMemberList();
            } else if (membersAdapter != null && member != null) {
                handleMemberClick(itemView, member);
            }
        }
    }

    protected abstract int getInviteType();

    /**
     * Nothing happens until the user's email is verified. If the presenter doesn't take over, the
     * invite screen opens for result 124, limited to org members when the binder is restricted.
     */
    protected void clickOnInvite(View v) {
        if (mPresenter != null ) {
            if (!((BinderSettingsProvider) mPresenter).isEmailVerified()) {
                return;
            }
            if (!mPresenter.handleInviteMembers()) {
                Bundle bundle = new Bundle();
                bundle.putInt("invite_type", getInviteType());
                bundle.putBoolean("org_member_only", binder.isRestricted());
                UIDevice.showAdaptiveUIForResult(getActivity(), this, 124, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, bundle);
            }
        }
    }

    /**
     * Empty hook for the add-bot row; subclasses override it.
     */
    protected void onBotItemClick(View v) {

    }

    /**
     * The duplicate entry goes through checkCopyPrivilege first. The name header opens the editor
     * only for the owner; with no presenter, the tap is allowed.
     */
    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), v);
            closeIfCannotWrite();
        } else if (id == R.id.btn_left_text) {
            close();
        } else if (id == R.id.tv_duplicate_binder) {
            if (checkCopyPrivilege(getActivity()))
                duplicateBinder();
        } else if (id == R.id.tv_delete_binder) {
            deleteBinder();
        } else if (id == R.id.layout_binder_name) {
            boolean isBinderOwner = true;
            if (mPresenter != null) {
                isBinderOwner = ((BinderSettingsProvider)mPresenter).isBinderOwner();
            }
            if (isBinderOwner) {
                openBinderInfoEdit();
            }
        }
    }

    protected void deleteBinder() {
        if (mPresenter != null) {
            mPresenter.onDeleteBinder();
        }
    }

    /**
     * Hook for subclasses, run once the binder is deleted; they close their screen after it.
     */
    protected void onBinderDeleted() {
        Log.i(TAG, "onBinderDeleted");
    }

    /**
     * Used by the right bar button. A writable binder keeps the screen open.
     */
    protected void closeIfCannotWrite() {
        if (!binder.canWrite())
            close();
    }

    /**
     * Ignored until onBinderLoadSuccess has created the table adapter; the category field isn't
     * updated then either.
     */
    @Override
    public void updateCategory(UserCategory category) {
        if (tableAdapter == null) {
            return;
        }
        this.category = category;
        tableAdapter.onDescriptionChanged(BinderUtil.getCategoryDisplayTitle(category));
        if (tableView != null)
            tableView.reloadData();
    }

    /**
     * Only the remove dialog is acted on. The member rebuilt from the dialog arguments carries
     * just the id and object id set in confirmRemoveMember.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        if ("remove_member_dlg".equals(dlg.getTag())) {
            Bundle args = dlg.getArguments();
            if (args != null) {
                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderMemberVO) {
                    BinderMember member = ((BinderMemberVO) obj).toBinderMember();
                    if (mPresenter != null) {
                        mPresenter.removeMember(member);
                    }
                }
            }
        }
    }

    @Override
    public void onDuplicateBinderSuccess() {
        UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Copy_Done));
    }

    @Override
    public void navigateToTimeLine() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    @Override
    public void onInviteSentSuccess() {
        Log.i(TAG, "onInviteSentSuccess");
    }

    @Override
    public void onInviteSentFailed(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * When the binder isn't writable, shows an alert with the binder's display name and returns
     * false; otherwise returns true.
     */
    public boolean checkCopyPrivilege(Context context) {
        if (!binder.canWrite()) {
            MXAlertDialog.showAlert(context, context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                    getBinderName()), null);
            return false;
        }

        return true;
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(binder);
    }

    /**
     * The new title is the _s_Copy string formatted with the binder's name. The call is skipped if
     * the title comes out empty or there is no presenter.
     */
    public void duplicateBinder() {
        String newBinderTitle = getString(R.string._s_Copy, binder.getName());
        if (mPresenter != null && !TextUtils.isEmpty(newBinderTitle)) {
            mPresenter.duplicateBinder(newBinderTitle);
        }
    }

    /**
     * Skipped entirely when existBots has reported none and this list is empty. Otherwise the bot
     * rows are rebuilt: first an add-bot marker, when the binder isn't a conversation, is writable
     * and its owner shares the user's org; then each bot. The divider shows only when there is
     * nothing to draw, such as an empty list in a conversation.
     */
    @Override
    public void showBotsList(List<BinderMember> bots, boolean isEnableInvite) {
        botsList = bots;
        if (!(!botsExist && bots.size() == 0) && botsAdapter != null) {
            botsAdapter.clear();
            AndroidUtils.unbindDrawables(botsLayout);
            botsLayout.removeAllViews();
            if (botsCountView != null) {
                // The header hides for zero bots while the layout stays visible, so the add-bot
                // row can still show.
                botsCountView.setVisibility(bots.size() > 0 ? View.VISIBLE : View.GONE);
                botsLayout.setVisibility(View.VISIBLE);
                botsCountView.setText(String.format("%s (%d)", getString(R.string.Bots), bots.size()).toUpperCase());
            }
            List<BinderMember> temp = new ArrayList<>();
            if (!binder.isConversation() && binder.canWrite() && binder.getOwner().getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                temp.add(BotMembersAdapter.addBotMarker);
            }
            temp.addAll(bots);
            botsAdapter.addAll(temp);
            if (temp.size() == 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                for (int i = 0; i < temp.size(); i++) {
                    View view = botsAdapter.getView(i, null, botsLayout);
                    view.setOnClickListener(itemClickListener);
                    botsLayout.addView(view, botsLayout.getChildCount());
                }
            }
        }
    }

    /**
     * Hides the bot header and list only if no bots exist and none have been drawn. A later
     * showBotsList call with an empty list then does nothing, because botsExist is false.
     */
    @Override
    public void existBots(boolean botExist) {
        this.botsExist = botExist;
        if (!botExist && botsLayout != null && botsList.size() == 0) {
            botsCountView.setVisibility(View.GONE);
            botsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the stored member list only when inviting is allowed, passing true as
     * isEnableInvite. This way the add-member row appears once privileges arrive.
     */
    @Override
    public void showBinderMemberPrivileges() {
        if (mPresenter != null) {
            privileges = mPresenter.getBinderMemberPrivileges();
            if (privileges != null && privileges.canInviteMembers()) {
                showMemberList(membersList, privileges.canInviteMembers());
            }
        }
    }
}

/*
 * Shows one team's members in a searchable list and lets the user open a member's profile, start a
 * chat or call, and, depending on arguments, rename, delete or leave the team or manage members.
 * The fragment creates its presenter in onCreate, initializes it with the "vo" argument, and
 * forwards the view lifecycle to it (onViewCreate, onViewResume, onViewDestroy, cleanup). The
 * presenter reports back through the TeamProfileView callbacks, such as setListItems, the
 * notifyItems methods and the team success or failure methods. State read from arguments
 * (isTeamOwner, teamName, readOnly) decides which menus, header and buttons appear. Dialogs are
 * told apart by their tag strings, which route getView and the positive and negative clicks.
 */
package com.belrazo.binder.ui.teams.profile;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import chat.ui.StartChatFragment;

import app.teams.profile.TeamMemberProfileFragment;
import app.teams.profile.TeamProfilePresenterImpl;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * The fragment itself acts as the list item listener, search text watcher, click listener for the
 * header and action bar buttons, row-action listener for the adapter, and content and button
 * handler for its own dialogs, which is why builders receive "this".
 */
public class TeamProfileFragment extends BaseListFragment implements TeamProfileView, SimpleBarConfigurationFactory,
        AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener, TeamProfileAdapter.OnTeamMemberActionListner {
    /**
     * Created in onViewCreated, so it is null until the view exists; the notifyItems methods check
     * for that.
     */
    private TeamProfileAdapter adapter;
    /**
     * Created in onCreate; every call to it is still null-guarded.
     */
    private TeamProfilePresenter presenter;
    private EditText searchEdit;

    /**
     * Read once from the "is_team_owner" argument; it controls the context menu, the popup items
     * and the add-member header.
     */
    private boolean isTeamOwner;

    /**
     * Starts from the "team_name" argument and is replaced after a successful rename; it is
     * preferred over team.getName() for the title and must be non-empty for the leave
     * confirmation.
     */
    private String teamName;

    /**
     * When set, it receives the member profile bundle instead of the fragment opening the profile
     * screen itself.
     */
    private OnTeamProfileListener listener;

    /**
     * Holds the member whose call is waiting for the record-audio permission result; it is cleared
     * only after a granted retry.
     */
    private TeamMember pendingCallMember;

    /**
     *  When true, editing actions are hidden
     */
    protected boolean readOnly;
    /**
     * Captured through getBarConfiguration; while it is null, updateActionBar changes nothing.
     */
    protected ActionBarView actionBar;
    /**
     * Inflated only for owners when not read-only, so it stays null in every other view.
     */
    private View addMemberHeaderView;

    /**
     * Builds the long-press menu only for owners in editable mode, and only for rows holding
     * another member who is not an owner; a null item, which is what a header row returns, gets no
     * menu.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            if (readOnly)
                return;

            if (isTeamOwner) {
                // The position in the menu info counts header rows, so the item is looked up
                // through the ListView rather than through the adapter directly.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                ListView listView = getListView();
                TeamMember member = (TeamMember) listView.getItemAtPosition(info.position);
                if (member == null || member.isMyself() || member.isOwner())
                    return;

                // Group 9 marks these entries so onContextItemSelected can recognise them; each
                // string resource id doubles as the item id.
                menu.add(9, R.string.Set_As_Team_Owner, 0, getString(R.string.Set_As_Team_Owner));
                menu.add(9, R.string.Remove, 0, getString(R.string.Remove));
            }
        }
    };

    /**
     * Lets a host take over how a member profile is shown; the bundle carries the wrapped EntityVO
     * under "vo".
     */
    public interface OnTeamProfileListener {
        public void showTeamMemberProfile(Bundle bundle);
    }

    /**
     * Returns false when the fragment has no arguments.
     */
    private boolean getReadOnlyArgument() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getBoolean("read_only", false);
        }

        return false;
    }

    /**
     * Wraps the member's object id and item id in an EntityVO under "vo". It hands that bundle to
     * the listener, or, when there is none, opens TeamMemberProfileFragment in the stack activity.
     */
    private void showMemberProfile(TeamMember member) {

        if (member == null)
            return;

        Bundle bundle = new Bundle();
        final EntityVO entityVO = new EntityVO();
        entityVO.setObjectId(member.getObjectId());
        entityVO.setItemId(member.getId());

        bundle.putParcelable("vo", Parcels.wrap(entityVO));

        if (listener != null) {
            listener.showTeamMemberProfile(bundle);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamMemberProfileFragment.class.getName(), bundle, "member_profile_fragment");
        }
    }

    /**
     * Opens the invite screen in team mode through the "invite_type" argument.
     */
    private void showInviteMembers() {
        Bundle args = new Bundle();
        args.putInt("invite_type", InviteFragment.TYPE_TEAM);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, true);
    }

    /**
     * On tablets it reaches PopupMenu's private "mPopup" helper by reflection and calls its
     * setGravity with RIGHT. If one of the caught reflection exceptions is thrown, it is printed
     * and the menu still shows with its default placement.
     */
    private void showPopupMenu(View headerView) {

        PopupMenu popup = new PopupMenu(getActivity(), headerView);
        populateMenu(popup.getMenu());

        if (AndroidUtils.isTablet(getActivity())) {
            try {
                Field mPopup = PopupMenu.class.getDeclaredField(("mPopup"));
                mPopup.setAccessible(true);
                Object menuPopupHelper = mPopup.get(popup);
                Class<?> classPopupHelper = menuPopupHelper.getClass();
                Method setForceIcons = classPopupHelper.getDeclaredMethod(
                        "setGravity", int.class);
                setForceIcons.invoke(menuPopupHelper, Gravity.RIGHT);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Dispatches on the string-resource item ids added in populateMenu; returning false does
        // not mark the click as consumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id ==R.string.Change_Team_Name) {
                    showChangeTeamNameDialog();
                } else if (R.string.Delete_this_team == id) {
                    requestDeleteTeam();
                } else if (R.string.Leave_this_team == id) {
                    showLeaveTeamConfirm();
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Resolves the long-pressed row from the menu item's context info and hands the member to the
     * presenter.
     */
    private void removeSelectedMember(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView listView = getListView();
        TeamMember member = (TeamMember) listView.getItemAtPosition(info.position);
        removeMember(member);
    }

    private void removeMember(TeamMember member) {
        if (presenter != null) {
            presenter.removeMember(member);
        }
    }

    /**
     * Same row lookup as removeSelectedMember, but it asks the presenter to make that member the
     * owner.
     */
    private void setSelectedMemberAsOwner(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView listView = getListView();
        TeamMember member = (TeamMember) listView.getItemAtPosition(info.position);
        setAsTeamOwner(member);
    }

    private void setAsTeamOwner(TeamMember member) {
        if (presenter != null) {
            presenter.setAsTeamOwner(member);
        }
    }

    /**
     * Returns false when no arguments exist, so by default the user is treated as a non-owner.
     */
    private boolean getIsTeamOwnerArgument() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getBoolean("is_team_owner", false);
        }

        return false;

    }

    private String getTeamNameArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getString("team_name");
        }

        return null;
    }

    /**
     * setView(this) makes getView supply the prefilled text field, and the "change_name_dialog"
     * tag routes getView, onClickPositive and onClickNegative to the rename branches.
     */
    private void showChangeTeamNameDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setInverseBackgroundForced(false);
        builder.setView(this);
        builder.setTitle(R.string.Change_Team_Name);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "change_name_dialog");
    }

    /**
     * Only asks the presenter; the confirmation dialog appears when the presenter calls
     * showDeleteTeamConfirm.
     */
    private void requestDeleteTeam() {
        if (presenter != null)
            presenter.deleteTeam();
    }

    /**
     * Owners get rename and delete, everyone else gets leave; each string resource serves as both
     * item id and title.
     */
    private void populateMenu(Menu menu) {

        if (isTeamOwner) {
            menu.add(0, R.string.Change_Team_Name, 0, R.string.Change_Team_Name);
            menu.add(0, R.string.Delete_this_team, 0, R.string.Delete_this_team);
        } else {
            menu.add(0, R.string.Leave_this_team, 0, R.string.Leave_this_team);
        }
    }

    /**
     * With no known team name it shows nothing. For teamName "Design" the message is the
     * Leave_this_team text followed by ":Design?". Only the positive button reports back, and it
     * does so by tag.
     */
    private void showLeaveTeamConfirm() {
        if (TextUtils.isEmpty(teamName))
            return;

        String msg = getString(R.string.Leave_this_team) + ":" + teamName + "?";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Leave, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "leave_team_confirm_dialog");
    }

    /**
     * Tears down the adaptive container that hosts this fragment, so it closes the screen after a
     * delete or leave.
     */
    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * When the argument is true, tapping a member starts a chat instead of opening the profile.
     */
    private boolean isStartDirectMessageArgument() {
        if (getArguments() == null)
            return false;

        return getArguments().getBoolean("start_direct_message", false);
    }

    /**
     * Ignores null and the current user, then pushes StartChatFragment with the same "vo" bundle
     * shape that showMemberProfile builds.
     */
    private void startDirectMessage(TeamMember member) {

        if (member == null)
            return;

        if (member.isMyself())
            return;

        Bundle bundle = new Bundle();
        final EntityVO entityVO = new EntityVO();
        entityVO.setObjectId(member.getObjectId());
        entityVO.setItemId(member.getId());
        bundle.putParcelable("vo", Parcels.wrap(entityVO));
        UIDevice.pushFragment(getActivity(), StartChatFragment.class, bundle, false, "start_chat_fragment");
    }

    /**
     * When the argument is true, setListItems keeps only members who can be called by phone.
     */
    private boolean isSelectCalleeArgument() {
        if (getArguments() == null)
            return false;

        return getArguments().getBoolean("select_callee", false);
    }

    /**
     * The arguments must exist and carry "vo", because they are dereferenced without a check.
     * readOnly comes from saved state on re-creation, so a value held there survives; the other
     * fields are read from the arguments each time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTeamOwner = getIsTeamOwnerArgument();
        teamName = getTeamNameArgument();
        presenter = new TeamProfilePresenterImpl();
        EntityVO vo = (EntityVO)Parcels.unwrap(getArguments().getParcelable("vo"));
        presenter.initialize(vo);

        if (savedInstanceState == null) {
            readOnly = getReadOnlyArgument();
        } else {
            readOnly = savedInstanceState.getBoolean("read_only",false);
        }
    }

    /**
     * Saves readOnly so that onCreate can restore it instead of reading the argument again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("read_only", readOnly);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_details, container, false);
    }

    /**
     * The owner header is added before setAdapter, which older ListView versions require.
     * presenter.onViewCreate comes last because callbacks such as setListItems dereference the
     * adapter without a check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEdit = (EditText)view.findViewById(R.id.search_query);
        searchEdit.addTextChangedListener(this);

        if (!readOnly && isTeamOwner) {
            LayoutInflater inflaterFromActivity = ((Activity) getActivity()).getLayoutInflater();
            addMemberHeaderView = inflaterFromActivity.inflate(R.layout.row_add_team_member, null);
            addMemberHeaderView.setOnClickListener(this);

            getListView().addHeaderView(addMemberHeaderView);
        }
        adapter = new TeamProfileAdapter(getActivity(),this);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        if (presenter != null) presenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        if (presenter != null)
            presenter.onViewResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null)
            presenter.onViewDestroy();
        super.onDestroyView();
    }

    /**
     * Replaces the whole list; a null list leaves the current contents alone. Notifications stay
     * off during addAll so the list refreshes once after sorting. In select-callee mode, a member
     * with all three phone fields empty is dropped, while one with only a work number is kept.
     */
    @Override
    public void setListItems(List items) {
        if (items != null) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            if (isSelectCalleeArgument()) {
                List<TeamMember> filtered = new ArrayList<>();
                for (Object obj : items) {
                    TeamMember uo = (TeamMember)obj;
                    if (TextUtils.isEmpty(uo.getPhoneNum())
                            && TextUtils.isEmpty(uo.getWorkPhoneNum())
                            && TextUtils.isEmpty(uo.getExtPhoneNum()))
                        continue;
                    filtered.add(uo);
                }
                adapter.addAll(filtered);
            } else
                adapter.addAll(items);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title prefers the cached teamName and falls back to the team's own name. The right-hand
     * button appears only when the team type equals 10 and the view is editable; otherwise it is
     * hidden.
     */
    @Override
    public void updateActionBar(UserTeam team) {
        if ( actionBar != null ) {
            String title = teamName;
            if (StringUtils.isEmpty(title))
                title = team.getName();
            actionBar.setTitle(title);
            actionBar.showBackButton(R.string.Back);
            if (team.getType() == 10 && !readOnly)
                actionBar.showRightText(R.drawable.file_action);
            else
                actionBar.hideRightFlipper();
        }
    }

    /**
     * Caching the new name keeps the title, the rename prefill and the leave message in step with
     * it.
     */
    @Override
    public void onChangeTeamNameSuccess(UserTeam team) {
        teamName = team.getName();
        updateActionBar(team);
    }

    @Override
    public void onChangeTeamNameFailed(int error) {
    }

    /**
     * Informational only: the OK button has no listener here.
     */
    @Override
    public void showTeamNotEmptyError() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Team_has_other_members);
        builder.setPositiveButton(R.string.OK);
        super.showDialog(builder.create(), "team_not_empty_dialog");
    }

    /**
     * A positive click reaches onClickPositive by the "delete_team_confirm_dialog" tag and calls
     * presenter.deleteTeamConfirmed.
     */
    @Override
    public void showDeleteTeamConfirm(UserTeam team) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String msg = getString(R.string.Delete_this_team) + ":" + team.getName() + "?";
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "delete_team_confirm_dialog");
    }

    @Override
    public void onDeleteTeamSuccess() {
        onClose();
    }

    /**
     * The null tag matches no branch in onClickPositive, so OK only dismisses the dialog.
     */
    @Override
    public void onDeleteTeamFailed(int error) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Failure);
        builder.setPositiveButton(R.string.OK);
        super.showDialog(builder.create(), null);
    }

    @Override
    public void onLeaveTeamSuccess() {
        onClose();
    }

    @Override
    public void onLeaveTeamFailed(int error) {
    }

    /**
     * Appends the members and re-sorts them. If a search string is active, the filter runs again
     * so that new members obey it.
     */
    @Override
    public void notifyItemsAdded(List items) {
        if (items == null || adapter == null) return;
        adapter.setNotifyOnChange(false);
        adapter.addAll(items);
        adapter.sortItems();
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(adapter.getFilterString())) {
            adapter.filter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is read from the list beyond the null check; the adapter re-sorts its current
     * contents and reapplies any active filter.
     */
    @Override
    public void notifyItemsUpdated(List items) {
        if (items == null || adapter == null) return;
        adapter.setNotifyOnChange(false);
        adapter.sortItems();
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(adapter.getFilterString())) {
            adapter.filter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes each reported member through the adapter, then re-sorts and refreshes once.
     */
    @Override
    public void notifyItemsDeleted(List items) {
        if (items == null || adapter == null) return;
        adapter.setNotifyOnChange(false);
        for (TeamMember item : (List<TeamMember>) items) {
            adapter.removeMember(item);
        }
        adapter.sortItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the peer in a UserImpl under "call_peer_user" for the audio call screen.
     */
    @Override
    public void navigateToCall(UserObject userObject) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(userObject));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    /**
     * Only records the host's action bar view so that updateActionBar can use it later.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean result) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
            }
        };
    }

    /**
     * The item comes from the parent's adapter because header rows shift the positions. A header
     * row yields no TeamMember and is ignored here, since the header has its own click listener.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        AndroidUtils.hideSoftKeyboard(getActivity(), view);
        if (adapter == null)
            return;

        Object item = parent.getAdapter().getItem(position);

        if (item instanceof TeamMember) {
            TeamMember member = (TeamMember) item;
            if (member == null)
                return;

            if (isStartDirectMessageArgument()) {
                startDirectMessage(member);
            } else {
                showMemberProfile(member);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each keystroke stores the query in the adapter and runs its filter again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.setFilterString(s.toString());
            adapter.filter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The header only exists for editable owner views
        if (addMemberHeaderView == null)
            return;
        // The add-member header shows only while the search box is empty and is removed once text
        // is typed.
        if (TextUtils.isEmpty(s.toString())) {
            getListView().addHeaderView(addMemberHeaderView);
        } else {
            getListView().removeHeaderView(addMemberHeaderView);
        }
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void onClick(View v) {
        // The left text button closes the screen, either right button opens the team popup
        // anchored to that button, and the add_team_member id opens the invite flow.
        switch (v.getId()) {

            case R.id.btn_left_text: {
                onClose();
            }
            break;
            case R.id.btn_right_text:
            case R.id.btn_right_image: {
                showPopupMenu(v);
            }
            break;
            case R.id.add_team_member: {
                showInviteMembers();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only group 9 entries, those built by contextMenuListener, are handled here; every item
        // is still passed to super.
        if (item.getGroupId() == 9) {
            int id = item.getItemId();
            if (id == R.string.Set_As_Team_Owner) {
                setSelectedMemberAsOwner(item);
            } else if (id == R.string.Remove) {
                removeSelectedMember(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // For the rename dialog it inflates a text field prefilled with the current name and fully
        // selected, so typing replaces it; other dialogs get the default view.
        if ("change_name_dialog".equals(dialog.getTag())) {
            EditText v = (EditText) ApplicationDelegate.getLayoutInflater().inflate(R.layout.dialog_custom_view_edittext, null);
            if (!TextUtils.isEmpty(teamName)) {
                v.setText(teamName);
                v.selectAll();
            }
            return v;
        }
        return super.getView(dialog);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

        String tag = dialog.getTag();
        // The name is trimmed before sending, so "  Ops  " becomes "Ops"; empty or whitespace-only
        // input sends nothing.
        if ("change_name_dialog".equals(tag)) {
            EditText edit = (EditText) dialog.getDialog().findViewById(R.id.edit_text);
            String inputText = edit.getText().toString();
            if (!TextUtils.isEmpty(inputText) && !TextUtils.isEmpty(inputText.trim())) {
                if (presenter != null) {
                    presenter.changeTeamName(inputText.trim());
                }
            }
        } else if ("delete_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.deleteTeamConfirmed();
            }
        } else if ("leave_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.leaveTeam();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        if ("change_name_dialog".equals(dialog.getTag())) {
            // Hides the keyboard after cancelling a rename, 150 ms later through a Handler on the
            // current thread, using searchEdit as the anchor.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.hideSoftKeyboard(getContext(), searchEdit);
                }
            }, 150);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 104 is the request code that onCallBtnClicked passes, so only that request retries the
        // waiting call; a denial leaves pendingCallMember in place.
        if (requestCode == 104) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCallMember != null) {
                    onCallBtnClicked(pendingCallMember);
                    pendingCallMember = null;
                }
            }
        }
    }

    @Override
    public void onCallBtnClicked(TeamMember member) {
        // A non-null result from the meet precondition check stops the call before any permission
        // request.
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        // A false result means the permission is not yet granted, so the member waits in
        // pendingCallMember until onRequestPermissionsResult.
        if(!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 104)) {
            pendingCallMember = member;
        } else {
            if (this.presenter != null) {
                this.presenter.startAudioCall(member);
            }
        }
    }

    /**
     * Shows a "Connecting" progress overlay; nothing in this class hides it.
     */
    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    /**
     * Shows a "Starting" progress overlay; nothing in this class hides it.
     */
    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void navigateToMeet() {
        // Opens the meeting screen with no extra arguments.
        Navigator.navigateToMeet(getContext(), null);
    }

}

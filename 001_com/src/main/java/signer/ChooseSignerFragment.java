/*
 * Lets the user pick a signer for a signature file in a binder, or invite someone by typing an
 * email address. onCreate reads the binder id and file from the arguments and initializes the
 * presenter. onViewCreated wires the search box, cancel button and list, then gives the file to
 * the presenter and calls onViewCreate; the presenter later pushes users back through showUsers.
 * Typing goes through updateInviteHeader, which adds or removes an invite header row and runs the
 * adapter's filter. A tap in onItemClick posts either an email or the chosen user to the presenter
 * and closes the screen, while privileges from the presenter decide which viewer rows are greyed
 * out and disabled.
 */
package signer;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerPresenter;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.parceler.Parcels;

import app.binder.share.ContactItem;

public class ChooseSignerFragment extends MXFragment
        implements ChooseSignerView, SimpleBarConfigurationFactory,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Every row reports this single view type, which is why getViewTypeCount returns 1.
     */
    private static int VIEW_TYPE_ITEM = 1;

    private String binderId;
    private SignatureFile signatureFile;

    private ListView listView;
    private ChooseSignerPresenter presenter;
    private SignerAdapter signerAdapter;
    private TextView cancelView;
    private BinderObject binderObject;
    /**
     * Cached from the presenter in showUsers and refreshed in isEnabled; when it is null, viewers
     * are treated as selectable and are not greyed out.
     */
    private BinderMemberPrivileges privileges;
    private ClearableEditText searchQuery;
    /**
     * Tracks whether inviteHeaderView is currently attached to listView; it stops the header from
     * being added twice and tells onItemClick whether position 0 is the header.
     */
    private boolean headerAdded;
    private View inviteHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binderId = getArguments().getString("binder_id");
        // The file argument is optional; when it is absent, signatureFile stays null and is handed
        // to the presenter as null.
        BinderFileVO fileVO = ((BinderFileVO) Parcels.unwrap(getArguments().getParcelable("BinderFileVO")));
        if (fileVO != null) {
            signatureFile = fileVO.toSignatureFile();
        }
        // Only the object id is set; this same instance is used later to convert TeamMember rows
        // into BinderMember in bind and isEnabled.
        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);

        presenter = new SignerChooserPresenter();
        presenter.initialize(binderObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.choose_signer_list, container, false);

        // Inflated once with no parent, so the same view can be added to and removed from the list
        // as a header any number of times.
        inviteHeaderView = inflater.inflate(R.layout.row_type_email, null);
        BrandingTextView inviteText =(BrandingTextView)inviteHeaderView.findViewById(R.id.invite_text);
        inviteText.setText(ApplicationDelegate.getString(R.string.SelectAndInvite));
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchQuery = (ClearableEditText) view.findViewById(R.id.search_query);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchQuery.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchQuery.setHint(getString(R.string.Search));
        }

        searchQuery.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(String text) {
                // Refreshes the header and the filter on every change, and shows the cancel button
                // only while there is text.
                updateInviteHeader(text);
                if (TextUtils.isEmpty(text)){
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelView = (TextView) view.findViewById(R.id.tx_cancel);
        cancelView.setOnClickListener(this);

        signerAdapter = new SignerAdapter();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(signerAdapter);
        listView.setOnItemClickListener(this);

        // The file must be set before onViewCreate so the presenter already has it when it starts
        // supplying users.
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean portrait) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.hideLeftSwitcher();
                bar.showRightTextRegular(R.string.Close);
                bar.setTitle(ChooseSignerFragment.this.getString(R.string.Select_Signer).toUpperCase());
            }
        };
    }

    /**
     * Empty text removes the header. Non-empty text, when the add-contact flag is on, puts the
     * typed text in the header title, enables the invite button only when the text matches an
     * email pattern, and stores the text as the button's tag. In every case where the list exists,
     * the filter runs at the end, so the list narrows as the user types.
     */
    private void updateInviteHeader(String text) {
        if (listView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            if (inviteHeaderView != null) {
                listView.removeHeaderView(inviteHeaderView);
                headerAdded = false;
            }
        } else if (inviteHeaderView != null) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView titleText = (TextView)inviteHeaderView.findViewById(R.id.tv_title);
                titleText.setText(text);

                TextView inviteText = (TextView)inviteHeaderView.findViewById(R.id.invite_text);
                inviteText.setEnabled(Patterns.EMAIL_ADDRESS.matcher(text).matches());
                inviteText.setTag(text);
                // The click listener is attached only when the header is about to be added; later
                // calls just update the tag, which the listener reads at click time.
                if (!headerAdded) {
                    inviteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invite((CharSequence)v.getTag());
                        }
                    });
                }

                if (!headerAdded) {
                    // Before KitKat, ListView accepts a header only while no adapter is set, so
                    // the adapter is detached, the header added, and the adapter set again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        listView.addHeaderView(inviteHeaderView);
                    } else {
                        if (listView.getAdapter() != null) {
                            listView.setAdapter(null);
                        }
                        listView.addHeaderView(inviteHeaderView);
                        listView.setAdapter(signerAdapter);
                    }
                    headerAdded = true;
                }
            }
        }

        if (signerAdapter != null) {
            // An empty text makes the filter return every item again.
            signerAdapter.getFilter().filter(text.toString());
        }
    }

    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void invite(CharSequence email) {
        // Null or empty input is ignored and the screen stays open.
        if (!TextUtils.isEmpty(email)) {
            presenter.postEmail(email.toString());
            closeView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 is the invite header only while it is attached. The row's title holds the
        // typed text, and a tap invites only when that text is a valid email; otherwise nothing
        // happens.
        if (pos == 0 && inviteHeaderView != null && headerAdded) {
            TextView titleText = (TextView)view.findViewById(R.id.tv_title);
            String text = titleText.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                titleText.setTag(text);
                invite(text);
            }
        } else {
            // list positions include the invite header row
            UserObject obj = (UserObject)signerAdapter.getItem(pos - listView.getHeaderViewsCount());
            // Team rows are listed but cannot be chosen as a signer; tapping one does nothing.
            if ((obj instanceof BinderMember) && ((BinderMember)obj).isTeam()) {
                return;
            }

            if (obj != null) {
                presenter.postData(obj);
                closeView();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Close shuts the screen, the left button pops this fragment, and cancel clears the search
        // text and hides the keyboard.
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            closeView();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.tx_cancel) {
            searchQuery.setText(null);
            AndroidUtils.hideSoftKeyboard(getActivity(), searchQuery);
        }
    }

    @Override
    public void showUsers(List users) {
        // Privileges are read before the rows are rebuilt, so bind greys out viewers using the
        // current values.
        privileges = presenter.getBinderMemberPrivileges();
        // The previous contents are replaced rather than appended to, and the active search is not
        // applied again, so filteredItems ends up holding every new user.
        signerAdapter.clearItems();
        signerAdapter.addUsers(users);
        signerAdapter.notifyDataSetChanged();
    }

    /**
     * True only for BinderMember entries that stand for a team or an org; these rows show the team
     * name and the team avatar.
     */
    private boolean isTeamOrOrg(UserObject user) {
        if (!(user instanceof BinderMember)) {
            return false;
        }

        BinderMember member = (BinderMember) user;
        return member.isTeam() || member.isOrg();
    }

    /**
     * Group and team members get the spacer shown in their row.
     */
    private boolean isGroupOrTeamMember(UserObject user) {
        if (user instanceof BizGroupMember) {
            return true;
        }
        if (user instanceof TeamMember) {
            return true;
        }
        return false;
    }

    /**
     * Caches the row's views and their original text colors, so bind can restore the colors on a
     * recycled row that was greyed out before.
     */
    private class SignerViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView statusView;
        public Space spacer;
        public MXAvatarImageView avatar;
        public ImageView externalIndicator;
        public ColorStateList titleColors;
        public ColorStateList subtitleColors;

        public SignerViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.onAvatarSizeChanged(1, 0xffdddddd);
            titleView = (TextView)view.findViewById(R.id.tv_title);
            subtitleView = (TextView)view.findViewById(R.id.tv_subtitle);
            titleColors = titleView.getTextColors();
            subtitleColors = subtitleView.getTextColors();
            spacer = (Space) view.findViewById(R.id.spacer);
            statusView = (TextView)view.findViewById(R.id.tv_status);
            externalIndicator = (ImageView)view.findViewById(R.id.external_indicator);
        }

        /**
         * The title is the user's name, or the team name for team or org rows. The avatar and
         * spacer depend on the kind of user. The subtitle is a member count for teams and the
         * user's subtitle otherwise. The status label shows read-only for viewers, Pending for
         * status 10, and nothing otherwise.
         */
        public void bind(UserObject user) {
            String title = user.getName();
            BinderMember member = null;
            if (isTeamOrOrg(user)) {
                member = (BinderMember) user;
                title = member.getTeamName();
            }

            // Collects the subtitle; it stays empty for a team row whose team object is null.
            StringBuffer buffer = new StringBuffer(10);
            String picUrl = user.getPicture();
            boolean isTeam = false;
            if (isGroupOrTeamMember(user)) {
                if (externalIndicator != null) {
                    // The external indicator shows only when the flag is on, the current user
                    // belongs to an org, and this user's org id differs from the current user's.
                    externalIndicator.setVisibility((Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isOrgMember()
                            && !user.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) ? View.VISIBLE : View.GONE);
                }
                avatar.loadAvatar(picUrl, ContactItem.getUserInitials(user));
                spacer.setVisibility(View.VISIBLE);
            } else if (isTeamOrOrg(user)) {
                isTeam = true;
                avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                spacer.setVisibility(View.GONE);
                if (externalIndicator != null) {
                    externalIndicator.setVisibility(View.GONE);
                }
            } else {
                avatar.loadAvatar(picUrl, ContactItem.getUserInitials(user));
                spacer.setVisibility(View.GONE);
                if (externalIndicator != null) {
                    externalIndicator.setVisibility((Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isOrgMember()
                            && !user.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) ? View.VISIBLE : View.GONE);
                }
            }
            titleView.setText(title);

            if (isTeam) {
                if (user instanceof BinderMember) {
                    UserTeam team = ((BinderMember)user).getTeam();
                    if (team != null) {
                        // For example, a team with 3 members gets the plural form chosen for 3,
                        // with 3 filled in.
                        buffer.append(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                                team.getMemberCount(), team.getMemberCount()));
                    }
                }
            } else {
                buffer.append(user.getSubtitle());
            }
            subtitleView.setText(buffer.toString());

            // Worked out apart from the title step, so plain TeamMember rows also get a status,
            // through conversion against binderObject.
            member = null;
            if (user instanceof BinderMember) {
                member = (BinderMember) user;
            } else if (user instanceof TeamMember) {
                member = BinderUtil.toBinderMember(binderObject, user);
            }

            // Reset to the cached colors first, since a recycled row may still carry the grey
            // colors of a previous viewer row.
            titleView.setTextColor(titleColors);
            subtitleView.setTextColor(subtitleColors);
            if (member != null && member.isViewer()) {
                // Viewers are greyed only when privileges exist and deny signing, but they get the
                // read-only label either way.
                if (privileges != null && !privileges.canSignFile()) {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
                    subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
                }
                // Read only
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.READ_ONLY);
            } else if (member != null && member.getStatus() == 10) {
                // status 10: pending member
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.Pending);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    private class SignerAdapter extends BaseAdapter implements Filterable {
        /**
         * Unfiltered source for every search. A CopyOnWriteArrayList lets performFiltering, which
         * Filter runs on a worker thread, iterate over it while it is changed.
         */
        private List allItems = new CopyOnWriteArrayList();
        private List filteredItems = new ArrayList();

        public void clearItems() {
            allItems.clear();
            // A new list is assigned instead of clearing, because filteredItems may be the very
            // list handed over by publishResults.
            filteredItems = new ArrayList();
        }

        public void addUsers(List userList) {
            if(userList != null) {
                for (Object obj : userList) {
                    if (obj instanceof BinderMember) {
                        BinderMember member = (BinderMember) obj;
                        // skip pending members (status 10)
                        if (member.getStatus() != 10) {
                            allItems.add(member);
                            filteredItems.add(member);
                        }
                    } else {
                        allItems.add((UserObject) obj);
                        filteredItems.add((UserObject)obj);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        /**
         * Positions index the filtered list; callers that count header rows subtract them first.
         */
        public Object getItem(int pos) {
            if (filteredItems == null) {
                return null;
            }
            return filteredItems.get(pos);
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View pConvertView, ViewGroup parent)
        {
            SignerViewHolder holder = null;
            View view = pConvertView;

            // A recycled view is reused only when it carries a SignerViewHolder tag; otherwise a
            // new row is inflated and tagged.
            if (view == null || !(view.getTag() instanceof SignerViewHolder)) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                view = vi.inflate(R.layout.row_signee_select_list, null);
                holder = new SignerViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SignerViewHolder)view.getTag();
            }

            if (getItemViewType(pos) == VIEW_TYPE_ITEM) {
                UserObject user = (UserObject) getItem(pos);
                holder.bind(user);
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            UserObject user = (UserObject) getItem(position);
            if (presenter != null) {
                privileges = presenter.getBinderMemberPrivileges();
            }

            BinderMember member = null;
            if (user instanceof BinderMember) {
                member = (BinderMember) user;
            } else if (user instanceof TeamMember) {
                member = BinderUtil.toBinderMember(binderObject, user);
            } else {
                return true;
            }

            if (member != null) {
                if (member.isViewer()) {
                    if (privileges == null || privileges.canSignFile()) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
            return true;
        }

        public Filter getFilter() {
            // A new Filter is built on each call, so no filter state carries over between
            // searches.
            return new SignerFilter();
        }

        private class SignerFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List list;

                // An empty query returns a copy of allItems, so filteredItems and allItems stay
                // separate lists after publishing.
                if (TextUtils.isEmpty(constraint)) {
                    list = new ArrayList(allItems);
                } else {
                    list = new ArrayList();
                    for (Object obj : allItems) {
                        if (isTeamOrOrg((UserObject) obj)) {
                            BinderMember member = (BinderMember) obj;
                            UserTeam team = member.getTeam();
                            if (team != null) {
                                List members = team.getMembers();
                                if (members != null) {
                                    for (Object m : members) {
                                        TeamMember user = (TeamMember)m;
                                        if (user != null && matchesQuery(user, constraint.toString())) {
                                            // Stops at the first matching member so the team row
                                            // is added only once.
                                            list.add(member);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (matchesQuery((UserObject) obj, constraint.toString())) {
                                list.add(obj);
                            }
                        }
                    }
                }

                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the visible list; with zero results the adapter reports itself
                // invalidated instead of changed.
                filteredItems = (List) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Matches case-insensitively by substring, checking the name, then the email, then the phone,
     * and returns at the first hit. A missing name or a missing email ends the search with false,
     * so a phone match is only reached when both are present. For example, the query "Smi" becomes
     * "smi" and matches the name "John Smith".
     */
    protected boolean matchesQuery(UserObject invitee, String query) {
        if (invitee == null) {
            return false;
        }

        if (TextUtils.isEmpty(query)) {
            return true;
        }

        String name = invitee.getName();
        if(TextUtils.isEmpty(name)) {
            return false;
        }

        query = query.toString().toLowerCase(Locale.ENGLISH);
        if (name.toLowerCase(Locale.ENGLISH).indexOf(query) != -1) {
            return true;
        }

        String email = invitee.getEmail();
        if(TextUtils.isEmpty(email)) {
            return false;
        }

        if (email.toLowerCase(Locale.ENGLISH).indexOf(query) != -1) {
            return true;
        }

        String phone = invitee.getPhoneNum();
        // The phone number is compared as stored, without lowercasing.
        if (!TextUtils.isEmpty(phone) && phone.indexOf(query) != -1) {
            return true;
        }

        return false;
    }
}

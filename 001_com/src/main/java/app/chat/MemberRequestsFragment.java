/*
 * Lists a binder's member requests with approve and deny buttons and passes each decision to a
 * MemberRequestsPresenter. onCreate builds the presenter from the "UserBinderVO" argument and
 * reads the binder title. onViewCreated attaches the adapter and only then lets the presenter
 * subscribe, so pending feeds arrive into a ready adapter. A nested adapter fills each row, and
 * its view holder picks the text and button state from the feed's type and status. The bar's right
 * control opens a menu that approves or denies, in one go, every listed feed whose status is 10.
 */
package app.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.chat.MemberRequestsPresenter;
import com.belrazo.binder.ui.chat.MemberRequestsView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements MemberRequestsView, SimpleBarConfigurationFactory, View.OnClickListener {

    private ListView listView;
    /**
     * Binder display title, inserted into every row message; it is set once in onCreate, where a
     * null result becomes "".
     */
    private String title;
    /**
     * Stays null until onViewCreated, and every list callback checks for null, so data that
     * arrives earlier is dropped.
     */
    private MemberRequestsAdapter adapter;

    private class MemberRequestsAdapter extends EnhancedArrayAdapter {

        public MemberRequestsAdapter(Context context) {
            super(context);
        }

        /**
         * Holds one row's views and is also the click listener of both buttons; the feed to act on
         * travels in each button's tag.
         */
        private class ViewHolder implements View.OnClickListener {

            TextView nameText;
            BrandingButton approveButton;
            Button denyButton;

            /**
             * Only type 1100 or 1110 with status 10, 20 or 30 changes the row; any other pair, or
             * a null feed, leaves the text and buttons as an earlier bind set them.
             */
            void bind(BinderFeed feed) {
                if (feed == null) {
                    return;
                }

                // the member who made the request
                String actorName = BinderFeedUtil.getActorName(feed);
                // the users the request is about
                String effected = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                // Falls back to blank when the feed has no delegate or the delegate's name is
                // empty, so the outcome messages get a string here.
                String delegateName = null;
                BinderMember delegate = feed.getDelegate();
                if (delegate != null) {
                    delegateName = UserNameUtil.getActorFullName(delegate);
                }
                if (StringUtils.isEmpty(delegateName)) {
                    delegateName = "";
                }

                // Type 1100 takes the invite strings and 1110 the remove strings. In each, status
                // 10 shows both buttons, while 20 and 30, the values the presenter sends on
                // approve and deny, show the outcome text and hide both buttons.
                switch (feed.getType()) {
                    case 1100:
                        switch (feed.getStatus()) {
                            case 10:
                                // The pending message takes three arguments; only the outcome
                                // messages use the delegate name.
                                String approveMsg = ApplicationDelegate.getString(R.string.FR_invite_approve_request, actorName, effected, MemberRequestsFragment.this.title);
                                nameText.setText(approveMsg);
                                approveButton.setVisibility(View.VISIBLE);
                                // Tag and listener are set again on every bind because rows are
                                // reused for other feeds; onClick reads the tag back.
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                String approveMsg1 = ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, effected, MemberRequestsFragment.this.title, delegateName);
                                nameText.setText(approveMsg1);
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                String rejectMsg = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, effected, MemberRequestsFragment.this.title, delegateName);
                                nameText.setText(rejectMsg);
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    // Same layout as type 1100, with the remove strings in place of the invite
                    // strings.
                    case 1110:
                        switch (feed.getStatus()) {
                            case 10:
                                String approveMsg = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorName, effected, MemberRequestsFragment.this.title);
                                nameText.setText(approveMsg);
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                String approveMsg2 = ApplicationDelegate.getString(R.string.FR_remove_approved, actorName, effected, MemberRequestsFragment.this.title, delegateName);
                                nameText.setText(approveMsg2);
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                String rejectMsg = ApplicationDelegate.getString(R.string.FR_remove_rejected, actorName, effected, MemberRequestsFragment.this.title, delegateName);
                                nameText.setText(rejectMsg);
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // Both buttons share this listener, so the view id tells approve from deny; the
                // cast relies on bind having tagged the button with a BinderFeed.
                int id = v.getId();
                if (id == R.id.btn_approve) {
                    approveInviteRequest((BinderFeed) v.getTag());
                } else if (id == R.id.btn_deny) {
                    denyInviteRequest((BinderFeed) v.getTag());
                }
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
            ViewHolder holder = new ViewHolder();
            // The holder goes into the row's tag, so bindView can reach the views without looking
            // them up again.
            View itemLayout = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);
            holder.nameText = (TextView) itemLayout.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) itemLayout.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) itemLayout.findViewById(R.id.btn_deny);
            itemLayout.setTag(holder);
            return itemLayout;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderFeed feed = (BinderFeed) super.getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(feed);
        }

    }

    /**
     * Menu item ids 0 and 1, given when the items are added below, are the values onMenuItemClick
     * switches on.
     */
    private void showOverflowMenu(View anchor) {
        // Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(MemberRequestsFragment.this.getContext(), anchor);

        // Setting a click listener for the menu items
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        approveAllRequests();
                        break;
                    case 1:
                        denyAllRequests();
                        break;
                }
                return false;
            }
        });
        // Adding the menu items
        popup.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.FR_Approve_All);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.FR_Deny_All);
        popup.show(); //showing popup menu
    }

    /**
     * Collects every adapter feed with status 10 and hands the list to the presenter, which denies
     * them one at a time. With no adapter the list is empty and the presenter's loop does nothing.
     * The method holds the fragment's lock, as the list-changing methods do, so no add runs
     * between getCount and getItem.
     */
    private synchronized void denyAllRequests() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = (BinderFeed) adapter.getItem(i);
                if (feed != null) {
                    // Example: feeds with statuses 10, 20, 10 give a list of the first and third.
                    if (feed.getStatus() == 10) {
                        feeds.add(feed);
                    }
                }
            }
        }
        if (mPresenter != null) {
            mPresenter.denyAllRequests(feeds);
        }
    }

    /**
     * Same selection as denyAllRequests, but each pending feed is approved.
     */
    private synchronized void approveAllRequests() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = (BinderFeed) adapter.getItem(i);
                if (feed != null) {
                    if (feed.getStatus() == 10) {
                        feeds.add(feed);
                    }
                }
            }
        }
        if (mPresenter != null) {
            mPresenter.approveAllRequests(feeds);
        }
    }

    private void denyInviteRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.denyInviteRequest(feed);
        }
    }

    private void approveInviteRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.approveInviteRequest(feed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter exists before any view, so getBinder below is answered at once.
        mPresenter = new MemberRequestsPresenterImpl();
        UserBinderVO vo = null;
        if (getArguments() != null) {
            vo = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));

        }
        // Without the argument, initialize is skipped and the presenter has no interactor, so
        // onViewCreate loads no requests.
        if (vo != null) {
            mPresenter.initialize(vo);
        }
        BinderObject binder = mPresenter.getBinder();
        title = BinderUtil.getDisplayTitle(binder);
        if (title == null) {
            title = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new MemberRequestsAdapter(this.getContext());
        // Set before mPresenter.onViewCreate so the first setListItems finds a non-null adapter
        // and keeps the feeds.
        listView.setAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNullChat) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.FR_Member_Requests);
                actionBar.showBackButton(R.string.Back);
                actionBar.showRightText(R.drawable.button_more);
            }
        };
    }

    @Override
    public synchronized void setListItems(List items) {
        // Appends rather than replaces, so feeds already in the adapter stay. Change notices are
        // off during the loop and a single notifyDataSetChanged follows. Example: items with
        // statuses 10, 20, 30, 10 add two rows.
        if (adapter != null && items != null) {
            adapter.setNotifyOnChange(false);

            int count = items.size();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = (BinderFeed) items.get(i);
                if (feed.getStatus() == 10) { //only show the pending approval request.
                    adapter.add(feed);
                }
            }
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void notifyItemsCreated(List items) {
        if (adapter != null) {
            // Adds every new feed whatever its status, with no status filter like the one in
            // setListItems.
            adapter.addAll(items);
        }
    }

    @Override
    public void close() {
        // Also called by the presenter when a role update reports a member who is neither delegate nor
        // owner.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public synchronized void notifyItemsUpdated(List items) {
        if (adapter != null) {
            // The list passed in is not read; the rows already held are redrawn, so bind runs
            // again on their current status.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The left text control closes the screen, and the right image opens the approve all /
        // deny all menu anchored on it.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            close();
        } else if (id == R.id.btn_right_image) {
            showOverflowMenu(v);
        }
    }

}

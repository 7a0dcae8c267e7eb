/*
 * Shows the recent-calls tab for PBX calling, driven by a CallLogsPresenter that calls back into
 * the CallLogsView methods implemented here (showCallLogs, notifyItems*, showRetry and the like).
 * Call lists from the presenter pass through loadCallLogs, which resolves each call's peer user on
 * a thread pool and then merges the calls into CallLogAdapter on the UI thread. The adapter keeps
 * its calls sorted newest first, merges repeated entries of the same call and exposes at most 30
 * rows. Tapping a row asks the presenter to place the call once audio-record permission is
 * granted. The presenter is created in onCreate, gets the view in onCreateContent and is released
 * in onDestroyView and onDestroy.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.util.Log;

import app.calls.CallManager;
import app.profile.ContactProfileFragment;
import app.teams.profile.TeamMemberProfileFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class CallLogsFragment extends BaseFragment implements CallLogsView,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "CallLogsFragment";

    private View noCallsView;
    private View retryView;
    private CallLogActionBarView actionBar;
    private CallLogAdapter adapter;
    private TextView pickContactView;
    private ListView listView;
    /**
     * Holds the same ListView as listView, since both are looked up by R.id.calllog_list; this
     * reference is used for visibility and the long-press context menu, while listView carries the
     * adapter and item clicks.
     */
    private ListView callLogList;
    /**
     * Visibility hint recorded in onFragmentHidden; onFragmentShown compares it with the current
     * hint to decide whether to reload. It starts out false.
     */
    private boolean userVisibleFlag;
    private CallLogsPresenter presenter;
    private OnCallLogsListener callLogsListener;
    /**
     * Row tapped while audio-record permission was missing; onRequestPermissionsResult places this
     * call and clears the field. Only the latest such tap is kept.
     */
    private Call pendingCall;

    public static CallLogsFragment newInstance() {
        return new CallLogsFragment();
    }

    /**
     * Triggered by the voice mail button; does nothing once onDestroy has cleared the presenter.
     */
    private void leaveVoiceMessage() {
        if (presenter != null) {
            presenter.leaveVoiceMessage();
        }
    }

    private void selectBelrazoCallee() {
        Navigator.selectBelrazoCallee(getContext(), this);
    }

    private void selectCallee() {
        Navigator.selectCallee(getContext(), this);
    }

    /**
     * Reached from onActivityResult for request code 121 with RESULT_OK. It copies the picked
     * number from the "selected_contact_number" extra to "contact_number" and opens the dialpad
     * with it. A missing extra is passed on as null.
     */
    private void handleContactSelected(Intent data) {
        if (data == null) {
            return;
        }
        Bundle bundle = new Bundle();
        String phoneNumber = data.getStringExtra("selected_contact_number");
        bundle.putString("contact_number", phoneNumber);
        Navigator.navigateToDialpad(getActivity(), bundle);
    }

    /**
     * Counterpart of showNoCallLogs: shows the list, hides the retry and empty views, and restores
     * the image buttons on both sides of the action bar.
     */
    private void showCallLogList() {
        actionBar.showLeftButtonAsImage(R.drawable.tel_contacts);
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.VISIBLE);
        actionBar.showRightButtonAsImage(R.drawable.tel_keypad_top);
    }

    /**
     * Backs the list with a raw List of Call. Reads through getCall, sorting, clearing and both
     * merge methods take the list's own monitor.
     */
    private class CallLogAdapter extends BaseAdapter {

        // newest calls first
        private Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByCreatedTime((Call) o1, (Call) o2);
            }

            // Sorts in descending time order. Example: with times 100 and 200, compare(100, 200)
            // returns 1, so the call at 200 is placed first.
            public int compareByCreatedTime(Call ca, Call cb) {
                long createdTimeA = ca.getCreatedTime();
                long createdTimeB = cb.getCreatedTime();
                if (createdTimeA < createdTimeB) {
                    return 1;
                } else if (createdTimeA > createdTimeB) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        /**
         * May hold more than 30 calls and null entries; the merge loops skip nulls. The list is
         * sorted only at the end of addCalls.
         */
        private List items = new ArrayList();

        public CallLogAdapter() {

        }

        @Override
        public int getCount() {
            // at most 30 entries are shown
            int count = items.size();
            // Example: with 45 sorted items the count is 30, so the 15 oldest calls stay in items
            // but never reach getView.
            if (count > 30) {
                count = 30;
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return getCall(i);
        }

        /**
         * Has no bounds check, so a position outside items makes List.get throw
         * IndexOutOfBoundsException.
         */
        public Call getCall(int i) {
            synchronized (items) {
                return (Call) items.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // The id is only the position, so it does not follow a call when re-sorting moves it.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are only rebound, so bindView must reset every field it sets, or a row
            // would keep data from the call it showed before.
            if (view == null) {
                view = createItemView(viewGroup);
            }
            bindView(view, i);
            return view;
        }

        private void sortItems() {
            synchronized (items) {
                Collections.sort(items, comparator);
            }
        }

        private View createItemView(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calllog_item, null);
            CallLogViewHolder viewHolder = new CallLogViewHolder();
            viewHolder.outgoingIcon = (ImageView) view.findViewById(R.id.iv_outcall);
            viewHolder.contactNumberText = (TextView) view.findViewById(R.id.tv_contactnum);
            viewHolder.callTimeText = (TextView) view.findViewById(R.id.tv_calltime);
            viewHolder.actionButton = (ImageView) view.findViewById(R.id.iv_contact_button_type);
            // The listener is created once per row view and reads the User from the button's tag,
            // which bindView replaces on each bind. Clicks therefore act on the call last bound to
            // that row.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = (User) view.getTag();
                    if (user != null) {
                        // The cast assumes the User is a UserImpl; any other implementation throws
                        // ClassCastException here.
                        UserObject userObj = ((UserImpl) user).getUserObject();
                        Bundle bundle = new Bundle();
                        EntityVO entityVO = new EntityVO();
                        entityVO.setObjectId(userObj.getObjectId());
                        entityVO.setItemId(userObj.getId());
                        bundle.putParcelable("vo", Parcels.wrap(entityVO));
                        // When a host has registered a listener, that listener shows the profile.
                        // Otherwise a TeamMember opens the team member profile and any other
                        // UserObject opens the contact profile, both under the tag
                        // "member_profile_fragment".
                        if (callLogsListener != null) {
                            callLogsListener.showContactProfile(bundle);
                        } else {
                            if (userObj instanceof TeamMember) {
                                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                        TeamMemberProfileFragment.class.getName(), bundle, "member_profile_fragment");
                            } else {
                                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                        ContactProfileFragment.class.getName(), bundle, "member_profile_fragment");
                            }
                        }
                    }
                }
            });
            // The holder is stored as the row's tag, which bindView reads back.
            view.setTag(viewHolder);
            ImageRecycler.addAdapterView(this, view);
            return view;
        }

        private void bindView(View view, int position) {
            Call ucCall = getCall(position);
            CallLogViewHolder viewHolder = (CallLogViewHolder) view.getTag();
            // The display name is the row title; when it is null or empty, the Unknown string is
            // shown instead.
            String contactNumber = ucCall.getDisplayName();
            if (!TextUtils.isEmpty(contactNumber)) {
                viewHolder.contactNumberText.setText(contactNumber);
            } else {
                viewHolder.contactNumberText.setText(R.string.Unknown);
            }

            // The flag is true only when the display name is non-empty and PhoneNumberUtils does
            // not take it for a phone number, that is, when the title is a name. In that case the
            // second line shows the SIP number itself; otherwise it shows a label. Example: title
            // "Ann" with SIP name "5550100" equal to the work number gives "5550100, <time>"; if
            // the title is "5550100", the Work_phone string replaces the number.
            boolean isPhoneNumber = false;
            if (PhoneNumberUtils.isGlobalPhoneNumber(contactNumber) || TextUtils.isEmpty(contactNumber)) {
                isPhoneNumber = false;
            } else {
                isPhoneNumber = true;
            }
            String sipUserName = ucCall.getSipUserName();
            String userId = ucCall.getPeerUserId();
            User user = ucCall.loadUser();
            // The button is shown only when loadUser returns a user, and its tag carries that user
            // to the click listener.
            viewHolder.actionButton.setTag(user);
            viewHolder.actionButton.setVisibility(user != null ? View.VISIBLE : View.GONE);
            // Three cases: a peer user id without a SIP name gives an empty second line; a SIP
            // name adds a label or number before the time; with neither, only the time is shown.
            if (!TextUtils.isEmpty(userId) && TextUtils.isEmpty(sipUserName)) {
                viewHolder.callTimeText.setText("");
            } else if (!TextUtils.isEmpty(sipUserName)) {
                if (user != null) {
                    UserObject userObj = ((UserImpl) user).getUserObject();
                    // The SIP name is checked against the extension, work and mobile numbers in
                    // that order, and the first match picks the label. StringUtils.equals treats
                    // two nulls as equal and a single null as unequal.
                    if (StringUtils.equals(userObj.getExtPhoneNum(), sipUserName)) {
                        viewHolder.callTimeText.setText(String.format("%s, %s", (isPhoneNumber ? sipUserName : ApplicationDelegate.getString(R.string.Phone_Ext)), formatCallTime(ucCall.getCreatedTime())));
                    } else if (StringUtils.equals(userObj.getWorkPhoneNum(), sipUserName)) {
                        viewHolder.callTimeText.setText(String.format("%s, %s", (isPhoneNumber ? sipUserName : ApplicationDelegate.getString(R.string.Work_phone)), formatCallTime(ucCall.getCreatedTime())));
                    } else if (StringUtils.equals(userObj.getPhoneNum(), sipUserName)) {
                        viewHolder.callTimeText.setText(String.format("%s, %s", (isPhoneNumber ? sipUserName : ApplicationDelegate.getString(R.string.UC_Mobile)), formatCallTime(ucCall.getCreatedTime())));
                    } else {
                        viewHolder.callTimeText.setText(formatCallTime(ucCall.getCreatedTime()));
                    }
                } else {
                    // With no resolved user there is no label to pick, so the SIP name is prefixed
                    // only when the title is a name.
                    if (isPhoneNumber) {
                        viewHolder.callTimeText.setText(String.format("%s, %s", sipUserName, formatCallTime(ucCall.getCreatedTime())));
                    } else {
                        viewHolder.callTimeText.setText(formatCallTime(ucCall.getCreatedTime()));
                    }
                }
            } else {
                viewHolder.callTimeText.setText(formatCallTime(ucCall.getCreatedTime()));
            }

            // The icon is made visible for incoming calls and INVISIBLE otherwise, which keeps its
            // space so the row layout does not shift.
            if (ucCall.isIncomingCall()) {
                viewHolder.outgoingIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.outgoingIcon.setVisibility(View.INVISIBLE);
            }

            // Both colours are set because a recycled row may have been red for an earlier missed
            // call.
            if (ucCall.isMissedCall()) {
                viewHolder.contactNumberText.setTextColor(Color.RED);
            } else {
                viewHolder.contactNumberText.setTextColor(Color.BLACK);
            }
        }

        /**
         * Calls from today show only a 12-hour time with capital AM/PM; older calls show a numeric
         * date with the year. The exact text depends on the locale.
         */
        private String formatCallTime(long createdTime) {
            if (DateUtils.isToday(createdTime)) {
                return DateUtils.formatDateTime(getContext(), createdTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM);
            } else {
                return DateUtils.formatDateTime(getContext(), createdTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
            }
        }

        /**
         * Unlike addCalls, this refreshes the list itself.
         */
        public void clearItems() {
            synchronized (items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        // an existing entry of the same call is only replaced by a newer one
        public void addCalls(final List ucCalls) {
            if (ucCalls == null) {
                return;
            }
            synchronized (items) {
                for (Iterator it = ucCalls.iterator(); it.hasNext(); ) {
                    Call ucCall = (Call) it.next();

                    // updated records that some entry is the same call; added records that at
                    // least one older copy of it was removed.
                    boolean updated = false;
                    boolean added = false;
                    for (Iterator ii = items.iterator(); ii.hasNext(); ) {
                        Call callItem = (Call) ii.next();
                        if (callItem == null) {
                            continue;
                        }

                        if (callItem.isSameCallAs(ucCall)) {
                            updated = true;
                            if (callItem.getCreatedTime() < ucCall.getCreatedTime()) {
                                ii.remove();
                                added = true;
                            }
                        }
                    }
                    // Examples: an existing entry at 100 and an incoming copy of the same call at
                    // 200 removes the old entry and appends the new one. An incoming copy at 100
                    // against an entry at 200, or at an equal time, is dropped. A call with no
                    // match is appended. Callers must call notifyDataSetChanged afterwards, as
                    // onPostExecute does.
                    if (updated && !added) {
                        continue;
                    }
                    items.add(ucCall);
                }
                sortItems();
            }
        }

        /**
         * Matches with equals rather than isSameCallAs, and removes every equal entry. Unlike
         * addCalls, it refreshes the list itself, inside the lock.
         */
        public void removeCalls(final List ucCalls) {
            if (ucCalls == null) {
                return;
            }
            synchronized (items) {
                for (Iterator it = ucCalls.iterator(); it.hasNext(); ) {
                    Call ucCall = (Call) it.next();
                    for (Iterator ii = items.iterator(); ii.hasNext(); ) {
                        Call callItem = (Call) ii.next();
                        if (callItem == null) {
                            continue;
                        }
                        if (callItem.equals(ucCall)) {
                            ii.remove();
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Caches a row's child views so bindView does not look them up on each bind.
         */
        private class CallLogViewHolder {

            ImageView outgoingIcon;
            TextView contactNumberText;
            TextView callTimeText;
            ImageView actionButton;
        }
    }

    /**
     * Peer resolution changes the Call objects in doInBackground, off the UI thread; the adapter
     * sees them only in onPostExecute, on the UI thread. The same list is passed as the task
     * argument and captured for onPostExecute. If the adapter does not exist yet, the calls are
     * dropped. The progress indicator is used only for full loads from showCallLogs.
     */
    private void loadCallLogs(final List calls, final boolean showProgress) {
        new AsyncTask<List, Void, Void>() {

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    showProgress();
                }
            }

            @Override
            protected Void doInBackground(@NonNull List... args) {
                if (args != null && args.length > 0) {
                    List<Call> calls = args[0];
                    for (Call call : calls) {
                        resolveCallPeer(call);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (adapter != null) {
                    adapter.addCalls(calls);
                    adapter.notifyDataSetChanged();
                    // Example: merging an empty list into an empty adapter leads to the empty
                    // state, which also clears the adapter.
                    if (adapter.isEmpty()) {
                        showNoCallLogs();
                    } else {
                        showCallLogList();
                    }
                }

                if (showProgress) {
                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, calls);
    }

    /**
     * Skips calls that CallHelper already reports as having a user. Otherwise it looks the peer up
     * by user id when one is present, else by SIP user name, and stores the result with
     * setCallUser even when the lookup returns null.
     */
    private void resolveCallPeer(Call ucCall) {
        if (CallHelper.isUserSet(ucCall)) {
            return;
        }
        User user = null;
        String userId = ucCall.getPeerUserId();
        if (!TextUtils.isEmpty(userId)) {
            user = CallManager.getInstance().getUserByUserId(userId);
        } else {
            String contactNumber = ucCall.getSipUserName();
            user = CallManager.getInstance().getUserByPhoneNum(contactNumber);
        }
        CallHelper.setCallUser(ucCall, user);
    }

    /**
     * The listener replaces the fragment's own profile navigation when a row's contact button is
     * tapped.
     */
    public void setOnCallLogsListener(OnCallLogsListener listener) {
        this.callLogsListener = listener;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter exists before the view; it receives the view later in onCreateContent.
        presenter = new CallLogsPresenterImpl();
        presenter.initialize(null);
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        super.setContentView(R.layout.fragment_tab_call_logs);
        noCallsView = findViewById(R.id.noRecentCalls);
        retryView = findViewById(R.id.retryUCCall);
        callLogList = (ListView) this.findViewById(R.id.calllog_list);
        // Long-pressing a row opens a context menu built by onCreateContextMenu.
        callLogList.setOnCreateContextMenuListener(this);
        pickContactView = (TextView) this.findViewById(R.id.pickAnContact);
        pickContactView.setOnClickListener(this);

        actionBar = (CallLogActionBarView) findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Recents);
        actionBar.showLeftButtonAsImage(R.drawable.tel_contacts);
        actionBar.showRightButtonAsImage(R.drawable.tel_keypad_top);
        // A single listener serves the whole action bar; onClick tells the buttons apart by the
        // clicked view's id.
        actionBar.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.calllog_list);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The presenter gets the view only after the adapter is attached, so callbacks such as
        // showCallLogs find the adapter ready.
        presenter.onViewCreate(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (adapter == null) {
            super.onCreateContextMenu(menu, view, menuInfo);
            return;
        }
        // The menu info holds the position of the long-pressed row, which getCall maps to its
        // Call.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Call callItem = adapter.getCall(info.position);
        if (callItem == null) {
            super.onCreateContextMenu(menu, view, menuInfo);
            return;
        }
        // remove option for the selected call log
        menu.add(17, 100, 0, R.string.Remove);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 17 and item 100 identify the Remove entry added in onCreateContextMenu. The
        // presenter performs the removal, and the adapter changes later through
        // notifyItemsRemoved. Super's result is returned in every case.
        if (item.getGroupId() == 17 && item.getItemId() == 100) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                Call ucCall = adapter.getCall(info.position);
                if (presenter != null) {
                    presenter.removeCallLog(ucCall);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the adapter's getItem, so it yields a Call.
        Call item = (Call) parent.getItemAtPosition(position);
        // A false result means permission is still pending: the call is kept and placed from
        // onRequestPermissionsResult with request code 104.
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 104)) {
            pendingCall = item;
            return;
        }
        // Any non-null result from the meeting precondition check stops the call.
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        Log.i(TAG, "navigateToPBXCall: call={}", item);
        if (presenter != null) {
            presenter.makeCall(item);
        }
    }

    /**
     * Later presenter calls in this class check for null, so they do nothing after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.cleanup();
            this.presenter = null;
        }
    }

    /**
     * Only the view link is dropped; the presenter is kept until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.presenter != null) {
            this.presenter.onViewDestroy();
        }
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();
        // Example: the fragment was hidden while the hint was false and is shown with the hint
        // true, so the list is cleared and reloaded through retry. With an unchanged hint, the
        // current list is kept.
        if (userVisibleFlag != getUserVisibleHint()) {
            if (presenter != null) {
                if (adapter != null) {
                    adapter.clearItems();
                }
                presenter.retry();
            }
        }
    }

    @Override
    protected void onFragmentHidden() {
        super.onFragmentHidden();
        userVisibleFlag = getUserVisibleHint();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. On denial, pendingCall stays set until a later
        // grant for code 104.
        if (requestCode == 104
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingCall != null) {
                if (presenter != null) {
                    presenter.makeCall(pendingCall);
                }
                // Cleared even when the presenter is gone, so the same call cannot be placed
                // twice.
                pendingCall = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            Navigator.navigateToDialpad(getActivity(), null);
        } else if (id == R.id.btn_right_text) {
            if (adapter != null) {
                adapter.clearItems();
            }
            if (presenter != null) {
                presenter.removeAllCallLogs();
            }
        } else if (id == R.id.btn_left_image) {
            selectCallee();
        } else if (id == R.id.pickAnContact) {
            selectBelrazoCallee();
        } else if (id == R.id.btn_voice_mail) {
            leaveVoiceMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 121 is handled as a contact pick whose result carries the selected
            // number; all other codes go to the superclass.
            case 121:
                if (resultCode == Activity.RESULT_OK) {
                    handleContactSelected(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Also reached from onPostExecute when the merge leaves no rows; clearing the adapter means
     * the next load starts from an empty list.
     */
    @Override
    public void showNoCallLogs() {
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactView.setVisibility(View.VISIBLE);
        adapter.clearItems();
        callLogList.setVisibility(View.GONE);
        actionBar.showLeftButton();
        actionBar.showRightButtonAsImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void showRetry() {
        Log.i(TAG, "showRetry");
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.GONE);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();
        actionBar.showVoiceMailButton(false);
    }

    @Override
    public void showBlank() {
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactView.setVisibility(View.VISIBLE);
        adapter.clearItems();
        callLogList.setVisibility(View.GONE);
        actionBar.showLeftButton();
        actionBar.showRightButtonAsImage(R.drawable.tel_keypad_top);
    }

    /**
     * The list becomes visible at once, while peers are resolved in the background behind a
     * progress indicator. onPostExecute may still switch to the empty state.
     */
    @Override
    public void showCallLogs(List<Call> calls) {
        loadCallLogs(calls, true);
        showCallLogList();
    }

    @Override
    public void showWarningMessage() {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Msg_disconnection_from_PBX_warning);
        builder.setPositiveButton(R.string.OK, this);
        builder.setTitle(R.string.Error);
        final DialogFragment dialog = builder.create();
        // Setting the target fragment lets the dialog route its results back to this fragment.
        dialog.setTargetFragment(this, 0);
        super.showDialog(dialog, "make_call_warning_dlg");
    }

    @Override
    public void showNoUCConfiguration() {
        Log.i(TAG, "showNoUCConfiguration");
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.GONE);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();
        actionBar.showVoiceMailButton(false);
    }

    @Override
    public void showVoiceMail(boolean hasVoiceMail) {
        actionBar.showVoiceMailButton(hasVoiceMail);
    }

    /**
     * All three content views and both action-bar buttons are hidden, but the voice mail button is
     * left as it was.
     */
    @Override
    public void showNoSoftPhone() {
        Log.i(TAG, "showNoSoftPhone");
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.GONE);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();
    }

    /**
     * Additions and updates take the same merge path without a progress indicator; the
     * created-time rule in addCalls decides whether an update replaces an entry.
     */
    @Override
    public void notifyItemsAdded(List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        loadCallLogs(calls, false);
    }

    @Override
    public void notifyItemsUpdated(List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        loadCallLogs(calls, false);
    }

    @Override
    public void notifyItemsRemoved(List<Call> calls) {
        // removeCalls ignores a null list.
        if (adapter != null) {
            adapter.removeCalls(calls);
        }
    }

    /**
     * A peer user is passed as a Parcelable under "call_peer_user"; a null user is logged and
     * nothing opens.
     */
    @Override
    public void navigateToPBXCall(User peerUser) {
        if (peerUser == null) {
            Log.w(TAG, "navigateToPBXCall: no peer user");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", peerUser);
        Navigator.navigateToPBXCall(getActivity(), null, args);
    }

    @Override
    public void navigateToPBXCall(String contactNumber) {
        // Unlike the User overload, this one does not check its argument, and it navigates using
        // the context instead of the activity.
        Bundle args = new Bundle();
        args.putString("call_peer_number", contactNumber);
        Navigator.navigateToPBXCall(getContext(), null, args);
    }

    @Override
    public void setVoiceMailCount(int count) {
        // The badge can be set only once onCreateContent has created the action bar; earlier
        // counts are ignored.
        if (actionBar != null) {
            actionBar.setVoiceMailBadge(count);
        }
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    /**
     * Lets a host activity or fragment show a contact profile itself, given the bundle that holds
     * the wrapped EntityVO under "vo".
     */
    public interface OnCallLogsListener {

        void showContactProfile(Bundle bundle);
    }
}

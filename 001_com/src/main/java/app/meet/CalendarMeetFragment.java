package app.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.calendar.CalendarFragmentView;
import com.belrazo.binder.ui.calendar.CalendarPresenter;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.CalendarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import app.binder.share.CalendarDayItem;
import app.binder.share.MeetEvent;
import app.meet.MeetViewHolder.ActionTag;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class CalendarMeetFragment extends BaseFragment implements CalendarFragmentView, View.OnClickListener, CalendarView.ViewHolderInterface, CalendarView.CalendarViewEventListener {
    private static final String TAG = "b";
    private CalendarPresenter presenter;
    private ActionBarView actionBar;
    private CalendarView calendarView;
    private RecyclerView meetListView;

    private boolean calendarReady = false;  // calendar 是否准备完成
    private boolean meetListReady = false;  // meet list 是否准备完成
    /**
     * Set when a touch or tap starts on the calendar, and cleared by any touch on the meet list.
     * Only the side whose flag is set reports its position to the presenter. This stops a scroll
     * the presenter itself caused from echoing back as a new selection.
     */
    private boolean calendarUserScroll = false;  // 日历控件是否是用户滑动引起的滑动
    private boolean meetListUserScroll = false;  // meet list 是否是用户滑动引起的滑动

    private PopupWindow meetPopupWindow;

    private int calendarColumnCount = 0;          // 日期列表一行显示几个日期

    private int calendarItemWidth = 0;                // 日期列表中每个子项的宽度
    private int calendarItemHeight = 0;                // 日期列表中每个子项的高度

    private MeetListAdapter meetAdapter;

    private int meetFirstVisiblePosition = 0;

    private PowerfulStickyDecoration stickyDecoration;

    private RecyclerView.AdapterDataObserver adapterDataObserver;

    private View emptyView;

    private void initViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        Bundle b = getArguments();
        // Without arguments, or without "show_back", the left switcher is hidden.
        if (b != null && b.getBoolean("show_back")) {
            actionBar.showBackButton(R.string.Back);
        } else {
            actionBar.hideLeftSwitcher();
        }
        actionBar.showRightFlipper();
        actionBar.showRightText(R.drawable.ic_phone_call);
        actionBar.setRightImageButtonPadding(UIDevice.dip2px(getContext(),10));
        actionBar.setOnClickListener(this);
        /**calendar view*/
        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);
        emptyView = findViewById(R.id.empty);
        calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and fires on every layout. The flag limits the
                // work to the first layout after each setListItems. The flag is set before the tag
                // check, so a layout with no tag still uses up that one pass.
                if(!calendarReady) {
                    calendarReady = true;
                    // 初始化选择位置
                    Object tag = calendarView.getTag();
                    if (tag == null) return;
                    int targetPos = (Integer) tag;
                    int firstPos = calendarView.getFirstItemPosition();
                    int lastPos = calendarView.getLastItemPosition();
                    // A target already on screen is smooth-scrolled into place. Anything farther
                    // away is jumped to directly, which avoids a long animated scroll.
                    if (targetPos >= firstPos && targetPos <= lastPos) {
                        Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + targetPos);
                        calendarView.smoothScrollToItem(targetPos);
                    } else {
                        Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + targetPos);
                        calendarView.scrollToItem(targetPos);
                    }
                }
            }
        });
        /**meet list**/
        meetListView = (RecyclerView) findViewById(R.id.list_meet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        meetListView.setLayoutManager(layoutManager);
        meetListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning false lets the RecyclerView still handle the event and scroll.
                meetListUserScroll = true;
                calendarUserScroll = false;
                return false;
            }
        });
        meetListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE && meetAdapter != null){
                    meetAdapter.notifyDataSetChanged();
                }
            }
        });
        meetAdapter = new MeetListAdapter(getActivity(),this);
        meetListView.setAdapter(meetAdapter);
        meetListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int index = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Reports only when the first visible row has changed after scrolling
                        // stops. The starting value is 0, so settling at the top right after start
                        // reports nothing.
                        if (index != meetFirstVisiblePosition) {
                            meetFirstVisiblePosition = index;
                            onHeaderSelected(meetFirstVisiblePosition);
                        }
                    }
                }
            }
        });
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        meetAdapter.registerAdapterDataObserver(adapterDataObserver);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    private int getCalendarColumnCount() {
        if ((calendarColumnCount == 0) && isAdded()) {
            // Integer division drops the remainder: 1080 px / 150 px per item gives 7 columns. The
            // result is cached only once it is nonzero. Before layout the width is 0, so the value
            // is worked out again on the next call. isAdded guards getResources on a detached
            // fragment.
            calendarColumnCount = calendarView.getWidth() / getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        }
        return calendarColumnCount;
    }

    private int getCalendarItemWidth() {
        if(calendarItemWidth == 0 && isAdded()){
            int calendarWidth= calendarView.getWidth();
            if(getCalendarColumnCount() != 0){
                // The width is split evenly between the columns: 1080 / 7 = 154 px each. If no
                // column fits, one item takes the full width.
                calendarItemWidth = calendarWidth / getCalendarColumnCount();
            }else{
                calendarItemWidth = calendarWidth;
            }
        }
        return calendarItemWidth;
    }

    private int getCalendarItemHeight() {
        if(calendarItemHeight == 0 && isAdded()){
            // Read from resources once and cached; it stays 0 while the fragment is not added.
            calendarItemHeight =  getResources().getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return calendarItemHeight;
    }

    private void showJoinMeet() {
        Bundle b = new Bundle();
        b.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), b, MeetJoinFragment.TAG);
    }

    private void showScheduleMeet() {
        Bundle b = new Bundle();
        b.putLong("schedule_time", getCurrentDate().getTime());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ScheduleMeetFragment.class.getName(), b);
    }

    private void showMeetNow() {
        Bundle b = new Bundle();
        b.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), b, MeetJoinFragment.TAG);
    }

    private void handleMeetAction(ActionTag tag) {
        if(tag == null) return;
        // Action values other than these three do nothing.
        switch (tag.action) {
            case 0:    // 开始会议
                if (presenter != null) {
                    presenter.startScheduledMeet(tag.binder);
                }
                break;
            case 1:    // 加入会议
                // A join with no binder is ignored. UC meets go through the audio-call path, and
                // other meets through the normal join.
                if(tag.binder != null){
                    if (tag.binder.isUCMeet()) {
                        startAudioCall(tag.binder);
                    } else {
                        BinderUtil.joinNormalMeet(getActivity(), tag.binder);
                    }
                }
                break;
            case 2:    // 退出悬浮窗
                UIDevice.exitFloating();
                break;
        }
    }

    private void updateEmptyView() {
        if (emptyView != null && meetAdapter != null) {
            boolean empty = meetAdapter.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    private void startAudioCall(UserBinder binder) {
        // A call cannot start while the system phone is in use. The user sees an alert and the
        // presenter is never called.
        if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(
                    ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                    null);
            return;
        }
        presenter.joinAudioCall(binder);
    }

    private void playMeetRecording(ActionTag tag) {
        // Nothing plays unless the binder has a recording resource with a non-empty URL.
        if(tag == null || tag.binder == null) return;
        BinderResource recordRes = tag.binder.getMeetRecordResource();
        if (recordRes == null) {
            return;
        }
        String url = recordRes.getUrl();
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateContent runs initViews, so initViews can attach the view to
        // it.
        presenter = new MeetCalendarPresenter();
        presenter.initialize(null);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view goes away.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        meetPopupWindow = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        super.setContentView(R.layout.fragment_meet_list);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // The time refresh runs only while the fragment is resumed; onPause stops it.
            presenter.startTimer();    // 开始时间刷新
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void showScheduleError(int errCode) {
    }

    @Override
    public void setMeetListData(List items, int position) {
        // The old decoration is removed first; otherwise both would draw headers. The group
        // listener reads this call's items. Positions past its end return null and get no header.
        if (stickyDecoration != null) {
            meetListView.removeItemDecoration(stickyDecoration);
        }
        stickyDecoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (items.size() > position) {
                            return ((MeetEvent) items.get(position)).getGroupName();
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        if (items.size() > position) {
                            int width = meetListView.getWidth();
                            View headView = getActivity().getLayoutInflater().inflate(R.layout.mx_meet_list_item_header, null, false);
                            DateHeaderBinder binder = new DateHeaderBinder(getActivity());
                            binder.bindHeader(headView, (MeetEvent)items.get(position), width);
                            return headView;
                        }
                        return null;
                    }
                })
                .setGroupHeight(UIDevice.dip2px(getActivity(), 30)).build();
        meetListView.addItemDecoration(stickyDecoration);
        meetAdapter.setItems(items);
        meetAdapter.notifyDataSetChanged();
        // The target position waits in the tag until the list has laid out its new items.
        meetListView.setTag(position);
        meetListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!meetListReady) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) meetListView.getLayoutManager();
                    // An offset of 0 puts the item's top at the top of the list, under the sticky
                    // header.
                    mLayoutManager.scrollToPositionWithOffset((Integer) meetListView.getTag(), 0);
                    meetListReady = true;
                }
            }
        });
        // Cleared after the listener is added, so the next layout pass scrolls to the stored
        // position. Until then, scrollToMeetPosition ignores requests.
        meetListReady = false;
    }

    @Override
    public void refreshMeetList() {
        if(meetAdapter != null){
            meetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List list) {
        // meet list不需要刷新
    }

    @Override
    public void notifyItemsUpdated(List list) {
        if(calendarView != null) {
            calendarView.refreshItems();
        }
        if(meetAdapter != null){
            meetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List list) {
        // meet list不需要刷新
    }

    @Override
    public void setListItems(final List items, int position) {
        Log.d(TAG, "setListItems listDays = " + items.size() + " / position = " + position);
        calendarView.setTag(position);
        // Posted so it runs after layout, when calendarView has a width and getCalendarColumnCount
        // can be worked out. The blank items are appended to the caller's own list. With 7
        // columns, 6 blank days are added after the last real day.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                //在calendar 末尾添加空的item
                for (int i = 0; i < getCalendarColumnCount() - 1; i++) {
                    items.add(new CalendarDayItem(true));
                }
                calendarView.setDatas(items);
                // Reset after setDatas so the next global layout applies the position stored in
                // the tag, once.
                calendarReady = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view tag type depends on the id. The row root and reject button carry a UserBinder;
        // the action and play buttons carry an ActionTag.
        if (R.id.meet_list_item_root_layout == id) {
            Object object = v.getTag();
            UserBinder binder = (UserBinder) object;
            showMeetDetail(binder);
        } else if (R.id.btn_action == id) {
            Object object = v.getTag();
            ActionTag tag = (ActionTag) object;
            handleMeetAction(tag);
        } else if (R.id.tv_play == id || R.id.iv_play == id) {    // 播放按钮点击
            ActionTag tag = (ActionTag) v.getTag();
            playMeetRecording(tag);
        }  else if (R.id.btn_reject == id) {
            UserBinder binder = (UserBinder) v.getTag();
            InviteesVO invitee = new InviteesVO();
            // The decline notice is addressed to the owner by email when there is one, and by user
            // id otherwise. With no owner, the invitee stays empty.
            BinderMember owner = binder.getInnerBinder().getOwner();
            if (owner != null) {
                String email = owner.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    List emails = new ArrayList<String>();
                    emails.add(email);
                    invitee.setEmails(emails);
                } else {
                    List userIds = new ArrayList<String>();
                    userIds.add(owner.getUserId());
                    invitee.setUserIds(userIds);
                }
            }
            if (presenter != null) {
                presenter.declineMeet(binder, invitee);
            }
        } else if (R.id.btn_right_image == id) {
            // The popup is built once and reused, so the Branding options are read only when it is
            // first created. It is cleared in onDestroyView and built again for the new view.
            if (meetPopupWindow == null) {
                meetPopupWindow = AndroidUtils.getMeetPopupWindows(getActivity(), Branding.getInstance().hasMeetNow(), Branding.getInstance().hasMeetSchedule(), true, this);
            }
            if (meetPopupWindow != null) {
                // The window is dimmed to half before the menu drops down below the tapped button.
                AndroidUtils.backgroundAlpha(getActivity(), 0.5f);
                meetPopupWindow.showAsDropDown(v);
            }
        } else if (R.id.item_meet_now == id) {
            // Each menu entry closes the popup before opening its screen.
            if (meetPopupWindow != null) {
                meetPopupWindow.dismiss();
            }
            showMeetNow();
        } else if (R.id.item_schedule_meet == id) {
            if (meetPopupWindow != null) {
                meetPopupWindow.dismiss();
            }
            showScheduleMeet();

        } else if (R.id.item_join_meet == id) {
            if (meetPopupWindow != null) {
                meetPopupWindow.dismiss();
            }
            showJoinMeet();
        } else if (id == R.id.btn_left_text) {
            // The left text button is the back button, shown when the "show_back" argument is set.
            getActivity().finish();
        }

    }

    public void showMeetDetail(UserBinder binder) {
        BinderUtil.showMeetDetail(getActivity(), this, binder);
    }

    @Override
    public void navigateToFlow(BinderFlow binderFlow, Bundle b) {
        if (binderFlow != null) {
            Navigator.navigateToFlow(getActivity(), binderFlow, b);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetFlowDetailsFragment.class.getName(), b, MeetFlowDetailsFragment.TAG);
        }
    }

    @Override
    public void navigateToCall(BinderMember account) {
        Bundle b = new Bundle();
        b.putParcelable("call_peer_user", new UserImpl(account));
        Navigator.navigateToAudioCall(getContext(), null, b);
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public Date getCurrentDate() {
        if (presenter != null) {
            return presenter.getCurrentDate();
        }
        // Without a presenter, the current time is used, for example as the default time for a
        // scheduled meet.
        return new Date();
    }

    @Override
    public void navigateToMeet(String type) {
        Bundle b = new Bundle();
        Navigator.navigateToMeet(getContext(), b);
    }

    @Override
    public void onDeclineMeetSuccess(InviteesVO invitee) {
        String title = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showPrivateChatConfirmDialog(getActivity(), title, invitee);
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------------------------
     * callback for the calendar
     * --------------------------------------------------------------------------------------------------------------------------------------
     **/
    @Override
    public ClickableViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View item = inflater.inflate(R.layout.mx_calendar_list_item_2, parent, false);
        // Every day cell gets the cached width and height. A tap marks the calendar as user-driven
        // before scrolling, so onItemSelect passes the new position on.
        return new CalendarDayViewHolder(getActivity(), item, getCalendarItemWidth(), getCalendarItemHeight(), new CalendarDayViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (calendarView != null) {
                    meetListUserScroll = false;
                    calendarUserScroll = true;
                    calendarView.smoothScrollToItem(position);
                }
             }
        });
    }

    @Override
    public void onItemSelect(int position) {
        // Forwards only calendar-driven selections. When the presenter scrolls the calendar to
        // follow the meet list, calendarUserScroll is false, so no loop starts.
        if (presenter != null && calendarUserScroll)   {
            Log.d(TAG, "onItemSelect position = " + position);
            presenter.setCalendarListPosition(position, calendarUserScroll);
        }
    }

    @Override
    public void onTouch(View v, MotionEvent event) {
        meetListUserScroll = false;
        calendarUserScroll = true;
    }

    @Override
    public void scrollToMeetPosition(int position) {
        // Ignored until the first layout after setMeetListData has applied its initial position.
        if(meetListView != null && meetListReady) {
            Log.d(TAG, "scrollToMeetPosition position = " + position);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) meetListView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void onHeaderSelected(int position)   {
        // Mirrors onItemSelect: only scrolls started by a touch on the meet list move the
        // calendar.
        if (presenter != null  && meetListUserScroll)   {
            Log.d(TAG, "onHeaderSelect position = " + position);
            presenter.setMeetListPosition(position, meetListUserScroll);
        }
    }

    @Override
    public void scrollToCalendarPosition(int position) {
        // Ignored until the calendar's first layout after setListItems has handled the stored
        // position.
        if(calendarView != null && calendarReady)   {
            Log.d(TAG, "scrollToCalendarPosition position = " + position);
            calendarView.scrollToItem(position);
        }
    }

    @Override
    public void smoothScrollToCalendarPosition(int position) {
        if(calendarView != null && calendarReady)   {
            Log.d(TAG, "smoothScrollToPosition position = " + position);
            calendarView.smoothScrollToItem(position);
        }
    }

    @Override
    public void setTitle(String strTitle) {
        if (actionBar != null) {
            actionBar.setTitle(strTitle);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for this request are handled. The join flag decides between
        // joining and starting the returned meet. As with the list action, UC meets go through the
        // audio-call check.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            boolean isJoin = data.getBooleanExtra("join_meer_flag",false);
            if (presenter != null) {
                UserBinderVO vo = (UserBinderVO) Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                if (vo != null) {
                    if (isJoin) {
                        UserBinder granule = vo.toUserBinder();
                        if (granule.isUCMeet()) {
                            startAudioCall(granule);
                        } else {
                            presenter.joinMeet(vo.toUserBinder());
                        }
                    } else {
                        presenter.startScheduledMeet(vo.toUserBinder());
                    }
                }
            }
        }
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void navigateToAudioCall(UserBinder binder) {
        if(binder != null) {
            Bundle b = new Bundle();
            // The call is placed to the meet's owner.
            b.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
            Navigator.navigateToAudioCall(getContext(), new MeetImpl(binder), b);
        }
    }

}

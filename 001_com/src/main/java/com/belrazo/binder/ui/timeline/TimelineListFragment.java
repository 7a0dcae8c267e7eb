/*
 * Shows the signed-in user's binders as a timeline list, with a header that holds a filter
 * dropdown (all, favorites, unread or a category), a connection indicator, global search and an
 * add menu for new conversations and meetings. onCreate builds the TimelinePresenterImpl and the
 * TimelineListAdapter before any view exists. onViewCreated wires the views to them and then calls
 * mPresenter.onViewCreate(this). From then on the presenter pushes data through the TimelineView
 * callbacks (setListItems and the notifyItems methods), and row clicks, menu picks and filter
 * presses go to it. It answers with calls such as openBinder, showFilters or showBinderSettings.
 * The filter state lives in three places: the adapter's filter type, selectedCategory and the
 * header label, and the handlers below keep them in step.
 */
package com.belrazo.binder.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BaseBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.IndividualConversationSettingsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.L;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import call.CallSession;

import filter.FilterAdapter;

import icepick.Icepick;
import icepick.State;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

public class TimelineListFragment extends
		MvpFragment<TimelinePresenter> implements TimelineView,
		AdapterView.OnItemClickListener, View.OnClickListener, Observer,
		View.OnLongClickListener, TimelineListAdapter.TimeLineMeetListener {
	private static final String LOG_TAG = "TimelineListFragment";
	private ViewFlipper networkFlipper;
	private ImageView logoView;
	private ImageButton globalSearchButton;
	private ImageButton createConversationButton;

	private ListView filterList;
	private FilterAdapter filterAdapter;
	private ViewGroup filterLayout;
	private TextView filterLabel;
	private ImageView dropdownArrow;
	private View headerView;
	/**
	 * Starts as the "all" entry and is replaced by whatever row is picked in the filter dropdown.
	 * showFilters hands it to filterAdapter each time the dropdown opens, and onViewCreated reads
	 * it to rebuild a category label.
	 */
	private UserCategory selectedCategory = FilterAdapter.ALL_CATEGORY;
	private ListView listView;
	private TimelineListAdapter adapter;
	private DataSetObserver dataSetObserver;
	private View emptyView;
	private RelativeLayout listDataLayout;
	/**
	 * Icepick saves and restores this field through onSaveInstanceState and onCreate. On tablets
	 * onViewCreated reapplies it as the adapter's highlighted row, and openBinder compares against
	 * it to choose the target-view extra.
	 */
	@State
	public String mSelectedBinderId;
	/**
	 * Set by the host through setActionListener and may stay null, so openSubscriptionList checks
	 * it before use.
	 */
	private ActionListener actionListener;

	/**
	 * Taken from the factory when the fragment is constructed and passed into the presenter in
	 * onCreate.
	 */
	private final SortedSubscriptionAppManager subscriptionAppManager = WebAppManagerFactory
			.getInstance().getSortedSubscriptionAppManager();
	private Handler handler = new Handler();

	/**
	 * Built on the first showAddMenu call and reused after that. Its three items route back into
	 * onClick, which dismisses it before navigating, so it already exists whenever those ids
	 * arrive.
	 */
	private PopupWindow addMenuPopup;
	private ImageView emptyImage;
	private TextView emptyTitle;
	private TextView emptyDescribe;

	/**
	 * Shows a one-time tip bubble whose arrow points at the given view, shifted 12 dp left and up
	 * (converted with dip2px). A touch inside or outside the bubble dismisses it. The dismiss
	 * listener then stores false under the same preference key that onViewCreated checks, so the
	 * tip keeps appearing on each view creation until it has been dismissed once.
	 */
	private void showStartConversationTips(View view) {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_start_conversation, null);

		FteBubble fteBubble = new FteBubble(getContext());
		BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(contentView, fteBubble);
		bubblePopupWindow.setCancelOnTouch(true);
		bubblePopupWindow.setCancelOnTouchOutside(true);
		bubblePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SPUtils.put(ApplicationDelegate.getContext(), "start_the_conversation_tips", false);
			}
		});
		bubblePopupWindow.showArrowTo(view, new RelativePos(1, 2), -UIDevice.dip2px(ApplicationDelegate.getContext(), 12), -UIDevice.dip2px(ApplicationDelegate.getContext(), 12));
	}

	/**
	 * Callback the host implements so the fragment can hand off to a subscription list when the
	 * presenter asks for one.
	 */
	public static interface ActionListener {
		void onSwitchToSubscriptionList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Restores mSelectedBinderId before onViewCreated reads it.
		Icepick.restoreInstanceState(this, savedInstanceState);

		// The presenter and adapter are created here, ahead of the view, so both exist when
		// onViewCreated attaches the adapter and registers the view with the presenter.
		mPresenter = new TimelinePresenterImpl(subscriptionAppManager);
		mPresenter.initialize(null);

		// The same presenter is passed twice, once cast to TimelineProvider. The cast throws
		// ClassCastException if the presenter implementation does not implement that interface.
		adapter = new TimelineListAdapter(getActivity(), (TimelineProvider) mPresenter, mPresenter);
		adapter.setMeetListener(this);
		// Any change or invalidation of the adapter's data re-syncs the header label and dropdown
		// arrow.
		dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				updateFilterHeader();
			}

			@Override
			public void onInvalidated() {
				updateFilterHeader();
			}
		};
		adapter.registerDataSetObserver(dataSetObserver);

		// Created once and refilled by showFilters each time the dropdown is opened.
		filterAdapter = new FilterAdapter(getActivity());
		Log.d(LOG_TAG, "onCreate done");
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the observer and recycles the row images before dropping the adapter. The
		// view callbacks below check adapter for null and return early once it is gone.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
			ImageRecycler.recycleAdapterView(adapter);
			adapter = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		headerView = view.findViewById(R.id.header_view);
		// With nav customization on, the drawable background is cleared first so the flat branding
		// color replaces it.
		if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
			headerView.setBackgroundDrawable(null);
			headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
		}
		logoView = (ImageView) view.findViewById(R.id.iv_logo);
		networkFlipper = (ViewFlipper) view.findViewById(R.id.flipper_network);
		// Starts on child 2, the same child that updateConnectionStatus shows for status 1.
		networkFlipper.setDisplayedChild(2);
		ImageView networkIndicator = (ImageView) view
				.findViewById(R.id.iv_network_indicator);
		// The indicator is optional in the layout. A click shows the no-connection alert and a
		// long click sends logs.
		if (networkIndicator != null) {
			networkIndicator.setOnClickListener(this);
			networkIndicator.setOnLongClickListener(this);
		}
		createConversationButton = (ImageButton) view.findViewById(R.id.create_conversation_button);
		createConversationButton.setOnLongClickListener(this);
		createConversationButton.setOnClickListener(this);

		globalSearchButton = (ImageButton) view.findViewById(R.id.global_search_button);
		// Hidden in two-pane mode, shown otherwise.
		globalSearchButton.setVisibility(AndroidUtils.isTwoPaneMode(getContext()) ? View.GONE : View.VISIBLE);
		globalSearchButton.setOnClickListener(this);

		filterLabel = (TextView) view.findViewById(R.id.binder_filter);
		filterLabel.setOnClickListener(this);

		// Rebuilds the label from the adapter's existing filter type after the view is recreated:
		// 0 All, 1 Favorites, 2 Unread, 3 a category. A default category gets a fixed string and
		// any other category its own name. Other values, or a null category, leave the label as
		// inflated.
		if (adapter != null) {
			switch (adapter.getFilterType()) {
				case 0:
					filterLabel.setText(R.string.All);
					break;
				case 1:
					filterLabel.setText(R.string.Favorites);
					break;
				case 2:
					filterLabel.setText(R.string.Unread);
					break;
				case 3:
					if (selectedCategory != null) {
						if (selectedCategory.isDefault()) {
							filterLabel.setText(R.string.Default_Category);
						} else {
							filterLabel.setText(selectedCategory.getName());
						}
					}
					break;
				default:
					break;
			}
		}

		dropdownArrow = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
		dropdownArrow.setOnClickListener(this);

		filterList = (ListView) view.findViewById(R.id.filter_list);
		// Uses its own listener because the fragment itself is the timeline list's item listener,
		// so dropdown picks must be routed separately to onFilterItemSelected.
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				onFilterItemSelected(parent, view, position, id);
			}
		});

		filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
		// A tap on the overlay around the dropdown list closes it and detaches its adapter. The
		// arrow turns back by a relative -180, which assumes it was left at 180 while the overlay
		// was open.
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterLayout.setVisibility(View.GONE);
				filterList.setAdapter(null);
				if (dropdownArrow != null) {
					dropdownArrow.animate().rotationBy(-180).start();
				}
			}
		});

		listView = (ListView) view.findViewById(android.R.id.list);
		emptyView = view.findViewById(R.id.empty);
		emptyImage = view.findViewById(R.id.iv_binder);
		emptyTitle = view.findViewById(R.id.empty_title);
		emptyDescribe = view.findViewById(R.id.empty_describe);
		// Long-pressed rows get their menu from this fragment's onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
			}
		});

		listDataLayout = (RelativeLayout) view.findViewById(R.id.list_data_layout);

		listView.setSelector(R.drawable.time_line_list_selector);
		listView.setOnItemClickListener(this);
		// The adapter built in onCreate is attached here. It is null only after onDestroy.
		listView.setAdapter(adapter);

		AndroidUtils.isTablet(getActivity());

		// Registers the view only after the list and adapter are wired, so the presenter's first
		// callbacks have somewhere to land.
		if (mPresenter != null) {
			mPresenter.onViewCreate(this);
		}

		updateFilterHeader();

		// On tablets a selection restored by Icepick is highlighted again and the rows are
		// redrawn.
		if (AndroidUtils.isTablet(getActivity())) {
			if (mSelectedBinderId != null) {
				adapter.setSelectedBinderId(mSelectedBinderId);
				adapter.notifyDataSetChanged();
			}
		}

		// The preference defaults to true, so the tip shows until its bubble has been dismissed.
		// The post runs 200 ms later and is skipped if the fragment's view is gone by then.
		if ((Boolean) SPUtils.get(ApplicationDelegate.getContext(), "start_the_conversation_tips", true)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getView() != null) {
						showStartConversationTips(createConversationButton);
					}
				}
			}, 200);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// Falls back to the default menu when there is no list or adapter, when the row holds no
		// binder, and for meets, status-10 binders and subscription rows.
		if (listView == null || adapter == null) {
			super.onCreateContextMenu(menu, v, menuInfo);
			return;
		}
		UserBinder binder = (UserBinder) adapter
				.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (binder == null) {
			super.onCreateContextMenu(menu, v, menuInfo);
			return;
		}
		if (binder.isMeet() || binder.getStatus() == 10
				|| binder instanceof SubscriptionsUserBinder) {
			super.onCreateContextMenu(menu, v, menuInfo);
			return;
		}
		String title = BinderUtil.getDisplayTitle(binder);
		menu.setHeaderTitle(title);
		// group 16; items: 3 mark as read, 5 favorite, 4 settings
		if (binder.getUnreadFeedCount() > 0) {
			menu.add(16, 3,
					ContextMenu.NONE, R.string.Mark_As_Read);
		}
		menu.add(16, 5,
				ContextMenu.NONE,
				binder.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
		menu.add(16, 4,
				ContextMenu.NONE, R.string.Settings);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only group 16 is handled here. The value returned is always super's result, including
		// for items handled here.
		if (item.getGroupId() == 16) {
			handleContextMenuItem(item);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Each case reads the row position from the item's menu info and looks up the binder in the
	 * adapter again. Items 0 and 1 open the delete-or-leave dialog, 3 marks the binder read and
	 * clears its notifications, and 4 asks the presenter for settings, which arrive back in
	 * showBinderSettings. Items 6 and 5 flip the mute and favorite states by passing the negation
	 * of the current value.
	 */
	private void handleContextMenuItem(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = null;
		UserBinder binder;
		switch (item.getItemId()) {
			case 0:
			case 1:
				menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				if (adapter != null) {
					binder = (UserBinder) adapter.getItem(menuInfo.position);
					showDeleteOrLeaveDialog(binder);
				}
				break;
			case 3:
				menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				if (adapter != null) {
					binder = (UserBinder) adapter.getItem(menuInfo.position);
					if (mPresenter != null) {
						mPresenter.markAsRead(binder);
						// Clears the binder's notifications together with the read mark, and only
						// when a presenter exists.
						MXNotificationHelper
								.clearNotificationByBinderId(binder.getBinderId());
					}

				}
				break;
			case 4:
				menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				if (adapter != null) {
					binder = (UserBinder) adapter.getItem(menuInfo.position);
					if (mPresenter != null) {
						mPresenter.onMenuSettings(binder);
					}
				}
				break;
			case 6:
				menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				if (adapter != null) {
					binder = (UserBinder) adapter.getItem(menuInfo.position);
					if (mPresenter != null) {
						mPresenter.mute(binder, !binder.isNotificationOff());
					}
				}
				break;
			case 5:
				menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				if (adapter != null) {
					binder = (UserBinder) adapter.getItem(menuInfo.position);
					if (mPresenter != null) {
						mPresenter.markAsFavorite(binder, !binder.isFavorite());
					}
				}
				break;
		}
	}

	/**
	 * Owners are asked to confirm deleting the chat for all members; other members are asked to
	 * confirm leaving it. The positive button reports to this fragment's onClickPositive, and the
	 * dialog is shown under the tag "delete_confirm_dlg".
	 */
	private void showDeleteOrLeaveDialog(UserBinder binder) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
				getActivity());
		boolean isOwner = binder.isOwner();
		String msg = null;
		int btnId = 0;
		if (isOwner) {
			msg = ApplicationDelegate
					.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
			btnId = R.string.Delete;
		} else {
			msg = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
			btnId = R.string.Leave;
		}
		builder.setMessage(msg);
		builder.setPositiveButton(btnId, this);
		AlertDialogFragment alertDialog = builder.create();
		alertDialog.show(getFragmentManager(), "delete_confirm_dlg");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
	}

	/**
	 * Hides the overlay, then records the picked row as selectedCategory before looking at its
	 * view type, so fixed rows also overwrite that field. View types 0 to 2 set the fixed filters
	 * and their empty-state texts. Types 3, 4 and 6 are named categories and 5 the default
	 * category. All four map to adapter filter type 3 and leave the empty-state texts as they
	 * were. For example, picking a type-5 row sets the category filter, the Default_Category label
	 * and filter type 3.
	 */
	private void onFilterItemSelected(AdapterView parent, View view, int position, long id) {
		if (filterLayout != null) {
			filterLayout.setVisibility(View.GONE);
		}
		selectedCategory = (UserCategory) parent.getItemAtPosition(position);

		int viewType = parent.getAdapter().getItemViewType(position);
		switch (viewType) {
			case 0:
				filterLabel.setText(R.string.All);
				updateEmptyState(0);
				adapter.setFilterType(0);
				break;
			case 1:
				filterLabel.setText(R.string.Favorites);
				updateEmptyState(1);
				adapter.setFilterType(1);
				break;
			case 2:
				filterLabel.setText(R.string.Unread);
				updateEmptyState(2);
				adapter.setFilterType(2);
				break;
			case 3:
			case 4:
			case 6:
				selectCategory(selectedCategory);
				filterLabel.setText(selectedCategory.getName());
				adapter.setFilterType(3);
				break;
			case 5:
				selectCategory(selectedCategory);
				filterLabel.setText(R.string.Default_Category);
				adapter.setFilterType(3);
				break;
			default:
				break;
		}
		// Runs after the overlay is hidden, so the arrow turns back to 0.
		updateFilterHeader();
	}

	/**
	 * Keeps the fragment's copy and the adapter's filter category pointing at the same object.
	 */
	private void selectCategory(UserCategory category) {
		selectedCategory = category;
		adapter.setFilterCategory(category);
	}

	/**
	 * Resets the label only for filter type 0 and keeps any label set by onFilterItemSelected. It
	 * always makes the label clickable, clears its compound drawables and lets updateDropdownArrow
	 * set the arrow.
	 */
	private void updateFilterHeader() {
		if (adapter.getFilterType() == 0) {
			filterLabel.setText(R.string.All);
		}

		filterLabel.setClickable(true);
		filterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		dropdownArrow.setVisibility(View.VISIBLE);
		updateDropdownArrow();
	}

	/**
	 * Uses an absolute rotation, 180 while the overlay is visible and 0 otherwise, so repeated
	 * calls give the same result.
	 */
	private void updateDropdownArrow() {
		boolean show = false;
		if (filterLayout != null) {
			show = filterLayout.getVisibility() == View.VISIBLE;
		}
		if (dropdownArrow != null) {
			dropdownArrow.setVisibility(View.VISIBLE);
			dropdownArrow.animate().rotation(show ? 180 : 0).start();
		}
	}

	/**
	 * Builds a mail subject stamped with the current time in MM-dd-yyyy HH:mm:ss.SSS format. The
	 * body lists the product name, version, build number, device model and OS release, one per
	 * line. Both are handed to L.sendLogs together with the activity.
	 */
	private void sendLogs() {
		Format formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
		Activity activity = getActivity();
		String subject = "Belrazo Production Logs At: "
				+ formatter.format(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Product Name: [%s]\n",
				ApplicationDelegate.getString(R.string.belrazo_app_name)));
		sb.append(String
				.format("Product Version: [%s]\n", "5.0.63.0729"));
		sb.append(String.format("Product Build Number: [%s]\n",
				240729));
		sb.append(String.format("Device: [%s]\n", Build.MODEL));
		sb.append(String.format("OS Version: [%s]\n", Build.VERSION.RELEASE));
		L.sendLogs(activity, subject, sb.toString());
	}

	// filter type: 0 all, 1 favorites, 2 unread
	private void updateEmptyState(int filterType) {
		switch (filterType) {
			case 0:
				if (emptyImage != null) {
					emptyImage.setImageResource(R.drawable.image_binder_empty);
				}
				if (emptyTitle != null) {
					emptyTitle.setText(ApplicationDelegate.getString(R.string.Create_a_Binder));
				}
				if (emptyDescribe != null) {
					emptyDescribe.setText(ApplicationDelegate.getString(R.string.Binders_help_keep_your_files_to_dos_and_conversations_neatly_orgainized));
				}
				break;
			case 1:
				if (emptyImage != null) {
					emptyImage.setImageResource(R.drawable.image_favorite_empty);
				}
				if (emptyTitle != null) {
					emptyTitle.setText(ApplicationDelegate.getString(R.string.No_Favorites));
				}
				if (emptyDescribe != null) {
					emptyDescribe.setText(ApplicationDelegate.getString(R.string.Swipe_left_on_any_conversation_to_add_it_here_for_quick_access));
				}
				break;
			case 2:
				if (emptyImage != null) {
					emptyImage.setImageResource(R.drawable.image_unread_empty);
				}
				if (emptyTitle != null) {
					emptyTitle.setText(ApplicationDelegate.getString(R.string.No_Unread_Messages));
				}
				if (emptyDescribe != null) {
					emptyDescribe.setText(ApplicationDelegate.getString(R.string.You_all_caught_up));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void setListItems(List<UserBinder> binders) {
		if (filterAdapter != null) {
			filterAdapter.setItems(binders);
		}
		if (adapter != null) {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			adapter.addAll(binders);
			adapter.filter();
		}
		listView.setEmptyView(this.emptyView);
	}

	@Override
	public void notifyItemsAdded(List<UserBinder> binders) {
		if (adapter == null) {
			return;
		}
		if (binders != null && !binders.isEmpty()) {
			adapter.setNotifyOnChange(false);
			adapter.addAll(binders);
			adapter.filter();
		}
	}

	@Override
	public void notifyItemsUpdated(List<UserBinder> binders) {
		if (adapter != null) {
			adapter.filter();
		}
	}

	@Override
	public void notifyItemsDeleted(List<UserBinder> binders) {
		if (adapter == null) {
			return;
		}
		if (binders != null && !binders.isEmpty()) {
			adapter.setNotifyOnChange(false);
			for (UserBinder binder : binders) {
				adapter.remove(binder);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifySubscriptionsUpdated() {
		if (adapter != null) {
			adapter.filter();
		}
	}

	@Override
	public void openSubscriptionList() {
		Log.d(LOG_TAG,"openSubscriptionList...");
		if (actionListener != null) {
			actionListener.onSwitchToSubscriptionList();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (adapter == null) {
			return;
		}
		final UserBinder binder = (UserBinder) adapter.getItem(position);
		if (mPresenter != null) {
			mPresenter.onItemClick(binder);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.create_conversation_button) {
			showAddMenu(v);
		} else if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
			if (filterLayout != null
					&& filterLayout.getVisibility() == View.VISIBLE) {
				filterLayout.setVisibility(View.GONE);
				updateFilterHeader();
			} else {
				mPresenter.onFilterButtonClick();
			}
		} else if (id == R.id.global_search_button) {
			Navigator.navigateToGlobalSearch(getActivity());
		} else if (id == R.id.item_add_group_conversation) {
			addMenuPopup.dismiss();
			showCreateGroupConversation();
		} else if (id == R.id.item_add_direct_message) {
			addMenuPopup.dismiss();
			startDirectMessage();
		} else if (id == R.id.item_meet_now) {
			addMenuPopup.dismiss();
			showMeetNow();
		} else if (id == R.id.iv_network_indicator) {
			MXAlertDialog.showAlert(getContext(), getString(R.string.No_Connection),
					getString(R.string.Connection_Lost),
					android.R.string.ok, null);
		}
	}

	/**
	 * Refuses while the device is in a phone call and shows the microphone alert instead.
	 * Otherwise it shows progress, wraps the binder in a MeetImpl and joins the audio call. On
	 * success the session is stored in MXAudioCallManager and the audio call screen opens with the
	 * binder's owner under "call_peer_user". On error the call is only logged and progress hidden.
	 */
	private void startAudioCall(final UserBinder binder) {
		if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
			Log.w(LOG_TAG, "startOrJoinCall: in system phone call, cannot start/join call");
			MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), null);
			return;
		}

		showProgress();
		final MeetImpl meet = new MeetImpl(binder);
		final LiveMeetManager callManager = LiveMeetManager.getInst();
		callManager.joinAudioCall(meet, new ApiCallback<CallSession>() {
			@Override
			public void onCompleted(CallSession callSession) {
				onAudioCallJoined(callSession);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(LOG_TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
				hideProgress();
			}

			public void onAudioCallJoined(CallSession callSession) {
				Log.i(LOG_TAG, "joinAudioCall: completed");
				MXAudioCallManager.getInstance().setCallSession(callSession);
				hideProgress();

				Bundle extras = new Bundle();
				UserImpl peerUser = new UserImpl(binder.getOwner());
				extras.putParcelable("call_peer_user", peerUser);

				Navigator.navigateToAudioCall(getContext(), meet, extras);
			}

		});

	}

	/**
	 * The popup is focusable (fourth argument) and has a transparent background drawable. Each
	 * show dims the window to 0.5 alpha, and the dismiss listener restores it to 1.0.
	 */
	private void showAddMenu(View parentView) {
		if (addMenuPopup == null) {
			View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_time_line_add_menu, null);
			addMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			addMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			contentView.findViewById(R.id.item_add_group_conversation).setOnClickListener(this);
			contentView.findViewById(R.id.item_add_direct_message).setOnClickListener(this);
			contentView.findViewById(R.id.item_meet_now).setOnClickListener(this);

			addMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					AndroidUtils.backgroundAlpha(getActivity(), 1.0f);
				}
			});
		}
		AndroidUtils.backgroundAlpha(getActivity(), 0.5f);
		addMenuPopup.showAsDropDown(parentView);
	}

	/**
	 * Opens the invite screen with the new-conversation invite type, in whichever form
	 * showAdaptiveUI picks for the device.
	 */
	private void showCreateGroupConversation() {
		final Bundle args = new Bundle();
		args.putInt("invite_type", InviteFragment.TYPE_NEW_CONVERSATION);
		UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
	}

	/**
	 * A private chat: the invite screen picks the person, and the main screen's private-chat
	 * intent opens the conversation with them (an existing one is reused).
	 */
	private void startDirectMessage() {
		// Passes the same invite_type argument as showCreateGroupConversation.
		final Bundle args = new Bundle();
		args.putInt("invite_type", InviteFragment.TYPE_NEW_CONVERSATION);
		UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
	}

	/**
	 * Opens MeetJoinFragment in the stack activity with meet type 1 under the fragment's tag.
	 */
	private void showMeetNow() {
		final Bundle args = new Bundle();
		args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
		UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		boolean ret = false;
		if (id == R.id.create_conversation_button) {
			sendLogs();
			ret = true;
		} else if (id == R.id.iv_network_indicator) {
			sendLogs();
			ret = true;
		}
		return ret;
	}

	@Override
	public void openBinder(UserBinder binder) {
		if (MXUICustomizer.getOpenChatEventListener() != null && binder != null) {
			Bundle extras = new Bundle();
			if (AndroidUtils.isTablet(getActivity())) {
				if (TextUtils.equals(binder.getBinderId(), mSelectedBinderId)) {
					extras.putInt("@BELRAZO_BINDER_TARGET_VIEW@", -1);
				} else {
					extras.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
				}
			} else {
				extras.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
			}
			UserBinderVO vo = new UserBinderVO();
			vo.copyFrom(binder);
			extras.putParcelable("UserBinderVO", Parcels.wrap(vo));
			MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), extras);
		}
	}

	@Override
	public void openMeetInfo(UserBinder meet) {
		BinderUtil.showMeetDetail(getActivity(), this, meet);
	}

	@Override
	public void showBinderSettings(UserBinder binder) {
		Bundle args = BaseBinderSettingsFragment.createArguments(binder);
		// Conversations and other binders open different settings fragments, both with arguments
		// built by BaseBinderSettingsFragment.
		if (binder.isConversation()) {
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
					IndividualConversationSettingsFragment.class.getName(), args, "conversation_settings");
		} else {
			UIDevice.showAdaptiveUI(getActivity(), Navigator
					.getActivity(8), BinderSettingsFragment.class.getName(), args, "binder_settings");
		}
	}

	@Override
	public void onClickPositive(AlertDialogFragment dialog) {
		dialog.getTag();
	}

	@Override
	public void updateConnectionStatus(int status) {
		switch (status) {
			case 1:
				networkFlipper.setDisplayedChild(2);
				break;
			case 2:
				networkFlipper.setDisplayedChild(1);
				break;
			case 3:
				networkFlipper.setDisplayedChild(0);
				break;
		}
	}

	@Override
	public void showFilters(List<UserCategory> categories) {
		if (adapter == null) {
			Log.e(LOG_TAG, "binderFilterPressed(), adapter is null");
			return;
		}
		if (filterLayout != null) {
			if (filterLayout.getVisibility() == View.GONE) {
				if (filterAdapter != null) {
					if (adapter.getOriginalObjects() != null) {
						filterAdapter.setItems(adapter.getOriginalObjects());
					} else {
						filterAdapter.setItems(adapter.getObjects());
					}
					filterAdapter.setSelectedCategory(selectedCategory);
					filterAdapter.addAll(categories);
				}
				filterList.setAdapter(filterAdapter);
				filterLayout.setVisibility(View.VISIBLE);
			} else {
				filterLayout.setVisibility(View.GONE);
			}
		}
		updateFilterHeader();
	}

	/**
	 * Returns the adapter's first normal binder (looked up twice), or null when the adapter is
	 * gone or has none; mSelectedBinderId plays no part.
	 */
	public UserBinder getSelectedBinder() {
		if (adapter != null && adapter.findFirstNormalBinder() != null) {
			return adapter.findFirstNormalBinder();
		}
		return null;
	}

	public void clearSelectedBinder() {
		// Acts only on tablets. The (String) cast selects the String overload of
		// setSelectedBinderId when passing null.
		if (AndroidUtils.isTablet(getActivity()) && adapter != null) {
			mSelectedBinderId = null;
			adapter.setSelectedBinderId((String) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDeclineBinderSuccess(InviteesVO inviteesVO) {
		String hint = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
		MainActivity.showPrivateChatConfirmDialog(getActivity(), hint, inviteesVO);
	}

	@Override
	public void startRing(UserBinder meet) {
		Log.i(LOG_TAG, "startRing: meet={}", meet);
	}

	@Override
	public void onStartMeet(UserBinder binder) {
		LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
			@Override
			public void onMeetStarted(final String sessionKey) {
				Bundle arg = new Bundle();
				Navigator.navigateToMeet(getContext(), arg);
				MXProgressHUD.dismiss();
			}

			@Override
			public void onMeetStartFailed(int errorCode, String errorMessage) {
				MXProgressHUD.dismiss();
			}
		}, null);
		MXProgressHUD.show(getContext());
	}

	@Override
	public void onJoinMeet(UserBinder binder) {
		if (binder != null && binder.isUCMeet()) {
			startAudioCall(binder);
		} else {
			BinderUtil.joinNormalMeet(getActivity(), binder);
		}
	}

	@Override
	public void onReturnMeet(UserBinder binder) {
		Log.i(LOG_TAG, "onReturnMeet");
		UIDevice.exitFloating();
	}

	@Override
	public void showMeetInProgressAlert(boolean isJoinOrStart) {
		MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
				ApplicationDelegate.getString(isJoinOrStart ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet),
				null);
	}

	@Override
	public void showError(String s) {
		super.showError(s);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 133) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (mPresenter != null) {
				UserBinderVO vo = Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
				if (vo != null) {
					onJoinMeet(vo.toUserBinder());
				}
			}
		}
	}
}

/*
 * Shows the user's bookmarked feeds in a swipe-to-refresh list and routes taps on them to the
 * matching screen. BookmarkListPresenter is created and initialized in onCreate. It is attached in
 * onViewCreated, once the adapter and list exist, and reports back through the BookmarksView
 * callbacks that fill, prune or redraw the adapter. Row taps arrive through
 * BookmarksViewHolder.OnActionListener, and the showKeyboard flag saved by onReplyClick is read
 * later by openFlow and openTodoDetail. Voice comments play through a lazily created
 * VoiceFeedHelper, which refresh, onPause and onDestroy stop.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

import app.flow.checklist.AudioPlayerView;
import app.bookmark.BookmarkListPresenter;
import app.binder.share.ChatItem;
import todo.TodoDetailsFragment;

/**
 * A Bookmark list fragment
 */
public class BookmarksFragment extends MvpFragment<BookmarksPresenter> implements BookmarksView, BookmarksViewHolder.OnActionListener, VoiceFeedHelper.OnVoiceCommentListener {
    private static final String TAG = "b";

    private EmptyRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private BookmarksAdapter mAdapter;

    /**
     * Holds the value from the last onReplyClick or onItemClick and starts as true; openFlow and
     * openTodoDetail read it when they run afterwards.
     */
    boolean showKeyboard = true;

    // Voice comment
    private VoiceFeedHelper voiceFeedHelper;

    /**
     * 初始化音频评论辅助类
     */
    private void initVoiceFeedHelper() {
        // The helper is created on the first audio click rather than in onCreate. onDestroy sets
        // it back to null, so a later click builds a new one.
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(BookmarksFragment.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Runs on each return to the foreground, after the presenter was attached in
            // onViewCreated.
            mPresenter.cleanupBinderInteractor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.voiceFeedHelper != null) {
            // Stops any voice comment when the fragment leaves the foreground, but keeps the
            // helper for reuse.
            this.voiceFeedHelper.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop audio playback
        if (this.voiceFeedHelper != null) {
            this.voiceFeedHelper.stopPlayback();
            // Dropping the helper after stopping it means onAudioCommentClick would create a fresh
            // one.
            this.voiceFeedHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created and initialized with null before any view exists. It receives
        // this fragment as its view only in onViewCreated.
        super.onCreate(savedInstanceState);

        // Create the presenter
        mPresenter = new BookmarkListPresenter();
        // Init the presenter
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The adapter and list are built before the presenter is attached at the end of this
        // method, so data callbacks such as setListData find a non-null adapter.
        mAdapter = new BookmarksAdapter(getActivity());
        mAdapter.setActionListener(this);

        mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        View emptyView = view.findViewById(R.id.bookMark_empty);
        // EmptyRecyclerView shows the bookMark_empty view while the adapter has no rows, for
        // example right after refresh clears it.
        mRecyclerView.setEmptyView(emptyView);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Resets the list for a fresh load: scroll to top, drop the current rows, ask the presenter to
     * reload, and stop playback of a row that is now gone. The swipe gesture and dismissal of the
     * deleted-item alert both call it, and the spinner stays until hideRefreshIndicator runs.
     */
    public void refresh() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        if (mAdapter != null) {
            mAdapter.clearItems();
        }
        if (mPresenter != null) {
            mPresenter.reload();
        }

        if (voiceFeedHelper != null) {
            voiceFeedHelper.stopPlayback();
        }
    }

    /**
     * 刷新完成
     */
    @Override
    public void hideRefreshIndicator() {
        // Skipped once the fragment is no longer attached to an activity.
        if (getActivity() == null) return;

        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void setListData(List<BinderFeed> items) {
        if (mAdapter != null) {
            // Feeds are wrapped as ChatItems, the row type that the adapter and its holders bind.
            mAdapter.setItems(ChatItem.fromFeeds(items));
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> items, boolean changed) {
        Log.i(TAG, "notifyItemsDeleted");

        if (mAdapter == null) return;

        if (mAdapter != null) {
            // When changed is true, each listed feed is removed and the list is re-sorted once at
            // the end; a null or empty list leaves the adapter untouched. When changed is false,
            // the feeds go to cacheFeeds instead of being removed.
            if (changed) {
                if (items != null && !items.isEmpty()) {
                    for (BinderFeed feed : items) {
                        mAdapter.removeFeed(feed);
                    }
                    mAdapter.sortItems();
                }
            } else {
                mAdapter.cacheFeeds(items);
            }
        }
    }

    @Override
    public void notifyItemsCreated(List<BinderFeed> items) {
        Log.i(TAG, "notifyItemsCreated");
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> items) {
        Log.i(TAG, "notifyItemsUpdated");

        if (mAdapter != null) {
            // No per-item change is reported, so every row is rebound.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击回复时, 跳转到feed或binder界面, 弹出评论界面
     */
    @Override
    public void onReplyClick(View view, BinderFeed feed, boolean showKeyboard) {
        Log.i(TAG, "onReplyClick feed = {}", feed);

        // Saved before anything opens, so openFlow or openTodoDetail can pass it on.
        this.showKeyboard = showKeyboard;
        if (mAdapter != null) {
            // A feed for which the adapter's containsFeed is true gets the deleted-item alert,
            // with removeBookmark false, instead of being opened.
            if (mAdapter.containsFeed(feed)) {
                showFeedDeletedAlert(feed, false);
            } else {
                if (mPresenter != null) {
                    mPresenter.preOpenFlow(feed);
                }
            }
        }
    }

    /**
     * 点击item取消按钮
     */
    @Override
    public void onDismissClick(View view, BinderFeed feed) {
        // 取消收藏
        if (mAdapter != null) {
            // Uses the same containsFeed check as onReplyClick; only a feed that fails it is
            // un-bookmarked through the presenter.
            if (mAdapter.containsFeed(feed)) {
                showFeedDeletedAlert(feed, false);
            } else {
                if (mPresenter != null) {
                    mPresenter.removeBookmark(feed);
                }
            }
        }
    }

    @Override
    public void onBinderClick(View view, BinderFeed feed) {
        Log.i(TAG, "onBinderClick feed = {}", feed);

        if (mPresenter != null) {
            mPresenter.preOpenBinder(feed);
        }
    }

    @Override
    public void onItemClick(View view, BinderFeed feed, boolean showKeyboard) {
        Log.i(TAG, "onItemClick feed = {}", feed);

        // Row taps behave exactly like reply taps, keyboard flag included.
        onReplyClick(view, feed, showKeyboard);
    }

    /**
     * 播放语音评论
     */
    @Override
    public void onAudioCommentClick(View v, ChatItem item) {
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        // The helper was built with this fragment as its listener, so onPlayStateChanged and
        // onPlayCompleted here receive its callbacks.
        if (voiceFeedHelper != null) {
            voiceFeedHelper.togglePlayback(item);
        }
    }

    /**
     * Navigate to binder
     */
    @Override
    public void openBinder(UserBinder binder, BinderFeed feed) {
        Log.i(TAG, "openBinder feed = {}", feed);

        if (binder != null) {
            // The binder argument only gates the navigation; the feed's binder id, the feed and a
            // fixed 0 are what get passed on.
            Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
        }
    }

    /**
     * 跳转到评论界面
     */
    @Override
    public void openFlow(BinderFlow flow) {
        Log.i(TAG, "openFlow flow = {}", flow);

        // Uses the keyboard flag saved by the last onReplyClick.
        Navigator.navigateToFlow(getContext(), flow, showKeyboard, false, true);
    }

    /**
     * 跳转到todo详情
     */
    @Override
    public void openTodoDetail(BinderTodo todo) {
        Log.i(TAG, "openTodoDetail todo = {}", todo);

        BinderTodoVO v = new BinderTodoVO();
        v.copyFrom(todo);
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putParcelable("BinderTodoVO", Parcels.wrap(v));
        args.putBoolean("arg_flow_detail_show_binder_name", true);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoDetailsFragment.class.getName(),
                args, TodoDetailsFragment.TAG);
    }

    @Override
    public void showFeedDeletedAlert(final BinderFeed feed, final boolean removeBookmark) {
        // Both callers in this class pass removeBookmark as false, so dismissing the alert only
        // refreshes the list. With true, the bookmark would be removed before the refresh.
        MXAlertDialog.showAlert(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                if (removeBookmark) {
                    if (mPresenter != null) {
                        mPresenter.removeBookmark(feed);
                    }
                }
                refresh();
            }
        });
    }

    /**
     * 音频评论播放开始或者暂停时刷新UI
     */
    @Override
    public void onPlayStateChanged(ChatItem item) {
        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layout = mRecyclerView.getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layout;
            int firstPosition = llm.findFirstVisibleItemPosition();
            int lastPosition = llm.findLastVisibleItemPosition();

            // Only rows on screen are rebound. Child indexes count from the first visible row, so
            // adapter position 5 with first visible position 3 maps to child 2.
            int position = mAdapter.indexOf(item);
            if (position >= firstPosition && position <= lastPosition) {
                BookmarksViewHolder holder = (BookmarksViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(position - firstPosition));
                if (holder != null) {
                    // Rebinding the holder's AudioPlayerView updates just the player, without
                    // notifying the adapter.
                    AudioPlayerView playerView = holder.detailsHolder;
                    playerView.bind(item);
                }
            }
        }
    }

    /**
     * 音频评论播放完成
     */
    @Override
    public void onPlayCompleted(ChatItem item) {
        Log.i(TAG, "onPlayCompleted: feed={}");
    }
}

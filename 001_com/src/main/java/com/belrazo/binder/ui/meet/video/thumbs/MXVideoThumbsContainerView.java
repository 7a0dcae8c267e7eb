/*
 * Shows meeting participants' video thumbnails in one of three modes: an expanded list of thumbs,
 * a single collapsed video view, or a minimized restore icon. Each switchTo method detaches the
 * other modes' views before building its own, and onMeasure and onLayout size whichever mode child
 * is attached. addRoster, updateRoster and removeRoster maintain the participant list and
 * presenter reference, then refresh the collapsed view, restore icon and expanded list. Show, hide
 * and tap events from the thumbs are passed on to the registered OnThumbsListener.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import app.meet.floating.FloatingMeetManager;
import roster.ParticipantInfo;
import roster.VideoWindowMode;

import java.util.ArrayList;
import java.util.List;

public class MXVideoThumbsContainerView extends FrameLayout implements
        MXVideoThumbsListView.OnItemChangedListener, AdapterView.OnItemClickListener,
        MXVideoCollapsedView.OnCollapsedViewListener {
    private static final String TAG = "MXVideoThumbsContainerView";
    private VideoThumbsPanel thumbsListContainer;
    private MXVideoCollapsedView collapsedView;
    /**
     * Records the last chosen mode; it survives while the container is hidden, and
     * setVisibility(VISIBLE) rebuilds the views for it.
     */
    private ViewMode viewMode = ViewMode.COLLAPSED_MODE;
    private VideoWindowMode videoWindowMode;
    /**
     * Shared list of participants; the expanded list receives this same list in showExpandedView.
     */
    private List<ParticipantInfo> rosters = new ArrayList<ParticipantInfo>();
    private ParticipantInfo presenterRoster;
    private ImageView restoreIcon;
    /**
     * Static, so every instance shares it; 0 means the icon width has not been read yet.
     */
    private static int cachedRestoreIconSize = 0;
    private OnThumbsListener itemChangedListener;

    public enum ViewMode {
        EXPAND_MODE(0),
        COLLAPSED_MODE(1),
        MINIMIZED_MODE(2);

        private int value = 0;

        private ViewMode(int value) {
            this.value = value;
        }
    }

    /**
     * Adds single-tap handling on top of the item show/hide callbacks.
     */
    public interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
        void onItemSingleTap(ParticipantInfo roster);
    }

    public MXVideoThumbsContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // At construction the list is empty, so isSingleRoster is false and a collapsed view is
        // built; videoWindowMode is still null, so the non-floating path picks the multiple
        // layout.
        switchToCollapsedMode();
        // The initial collapsed view stays hidden until roster updates make updateCollapsedView
        // show it.
        collapsedView.setVisibility(View.GONE);
    }

    private boolean isPresenting() {
        return videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * Expanded Mode UI Elements
     */
    private void showExpandedView() {
        viewMode = ViewMode.EXPAND_MODE;

        // add thumbs list
        thumbsListContainer = new VideoThumbsPanel(getContext());
        thumbsListContainer.setOnItemListener(this);
        thumbsListContainer.setOnItemClickListener(this);
        thumbsListContainer.setOnItemChangedListener(this);
        addView(thumbsListContainer);
        // Gives the list bounds at the container's current size right away; onLayout later
        // repositions it to the final size.
        thumbsListContainer.layout(0, 0, getWidth(), getHeight());

        thumbsListContainer.getThumbsListView().setRosters(rosters);
    }

    private void showCollapsedView() {
        // Removes a previous collapsed view first, so only one is ever attached by this method.
        if (collapsedView != null && indexOfChild(collapsedView) != -1) {
            removeView(collapsedView);
        }
        // show collapsed window for presenting
        viewMode = ViewMode.COLLAPSED_MODE;
        collapsedView = new MXVideoCollapsedView(getContext());
        collapsedView.setOnVideoThumbItemListener(this);
        // While floating, the view always uses the single layout without controls. Otherwise,
        // presenting with more than two rosters uses the multiple layout, presenting with two or
        // fewer uses the single layout, and normal mode always uses the multiple layout.
        if (FloatingMeetManager.getInstance().isFloating()) {
            collapsedView.showSingleLayout();
            collapsedView.setControlsVisible(false);
        } else {
            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                // large presenting window
                // and small video window
                if (rosters.size() > 2) {
                    collapsedView.showMultipleLayout();
                } else {
                    // two or fewer rosters
                    collapsedView.showSingleLayout();
                }
            } else {
                collapsedView.showMultipleLayout();
            }
            collapsedView.setControlsVisible(true);
        }

        // Presenting shows the presenter item; otherwise it shows the first unmuted participant,
        // or null when there are one or no rosters.
        if (isPresenting()) {
            // presentation mode
            ParticipantInfo presenter = getPresenterModeItem();
            collapsedView.setRoster(presenter);
            Log.w(TAG, "is presenter Mode presenter=" + presenter);
        } else {
            collapsedView.setRoster(getCollapsedRoster());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collapsedView.setLayoutParams(params);
        addView(collapsedView);

        // Reports the new collapsed view as displayed, even before the roster-based check in
        // updateCollapsedView.
        if (itemChangedListener != null) {
            itemChangedListener.onItemDisplay(collapsedView);
        }
    }

    /**
     * Minimized Mode UI Elements
     */
    private void showMinimizedView() {
        viewMode = ViewMode.MINIMIZED_MODE;
        // A new icon is created on each entry to minimized mode; tapping it returns to collapsed
        // mode.
        restoreIcon = new ImageView(getContext());
        restoreIcon.setId(R.id.iv_video_restore);
        restoreIcon.setImageResource(R.drawable.video_thumbs_restore);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        addView(restoreIcon);
        restoreIcon.setLayoutParams(params);
        restoreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapsedMode();
            }
        });
    }

    private void hideCollapsedView() {
        // Does nothing when there is no collapsed view.
        if (collapsedView == null) {
            return;
        }
        removeView(collapsedView);
        // The listener is told the item is hidden before the reference is dropped, so it can
        // release anything tied to that view.
        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden(collapsedView);
        }
        collapsedView.setVisibility(GONE);
        collapsedView = null;
    }

    /**
     * Remove Restore Icon
     */
    private void removeRestoreIcon() {
        if (restoreIcon != null) {
            removeView(restoreIcon);
            restoreIcon.setImageBitmap(null);
            restoreIcon = null;
        }
    }

    /**
     * Remove Expanded View
     */
    private void removeThumbsList() {
        if (thumbsListContainer == null) {
            return;
        }
        // Detaches only when the list is actually a child; the rosters are cleared from the list
        // view before it is removed.
        if (indexOfChild(thumbsListContainer) != -1) {
            thumbsListContainer.getThumbsListView().setRosters(null);
            removeView(thumbsListContainer);
            thumbsListContainer = null;
        }
    }

    private void switchToCollapsedMode() {
        Log.w(TAG, "switchToCollapseMode");

        // With exactly one roster outside presenting mode, this returns early without tearing
        // anything down and leaves viewMode unchanged. For example, tapping the restore icon with
        // one roster in normal mode does nothing.
        if (isSingleRoster()) {
            // with only one roster, no collapsed view outside presenting mode
            if (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
                return;
            }
        }

        removeThumbsList();
        removeRestoreIcon();

        showCollapsedView();
        requestLayout();
    }

    private void switchToMinimizedMode() {
        hideCollapsedView();
        removeThumbsList();

        showMinimizedView();
        updateRestoreIcon();

        requestLayout();
    }

    private void switchToExpandedMode() {
        hideCollapsedView();
        removeRestoreIcon();

        showExpandedView();
        requestLayout();
    }

    private void updateRestoreIcon() {
        if (restoreIcon == null) {
            return;
        }

        // In normal mode the icon hides for exactly one roster. In presenting mode it shows
        // whenever there is any roster. Any other mode, including a still-null mode, leaves
        // visibility as it is.
        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            // when only one roster, hide Restore icon
            if (isSingleRoster()) {
                restoreIcon.setVisibility(GONE);
            } else {
                restoreIcon.setVisibility(VISIBLE);
            }
        } else if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            // show restore icon when there is any roster
            if (getRosterCount() > 0) {
                restoreIcon.setVisibility(VISIBLE);
            } else {
                restoreIcon.setVisibility(GONE);
            }
        }
    }

    private void updateCollapsedView() {
        if (collapsedView != null) {
            // hide if only one roster
            if ((getRosterCount() <= 1
                    && videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal)
                    || (getRosterCount() == 0
                            && videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting)) {
                collapsedView.setVisibility(GONE);
            } else {
                collapsedView.setVisibility(VISIBLE);

                if (isPresenting()) {
                    // presentation mode
                    ParticipantInfo presenter = getPresenterModeItem();
                    collapsedView.setRoster(presenter);
                    // This uses the same threshold as showCollapsedView: two rosters give the
                    // single layout and three give the multiple layout.
                    if (rosters.size() < 3) {
                        collapsedView.showSingleLayout();
                    } else {
                        collapsedView.showMultipleLayout();
                    }
                } else {
                    // normal mode
                    collapsedView.showMultipleLayout();
                    ParticipantInfo currentCollapsedRoster = collapsedView.getRoster();
                    Log.d(TAG, "updateCollapseView set to roster=" + getCollapsedRoster());
                    Log.d(TAG, "updateCollapseView current Collapsed roster="
                            + currentCollapsedRoster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }

            // 更新显示之后确保显示回调函数正确
            if (collapsedView.getRoster() != null
                    && collapsedView.getVisibility() == View.VISIBLE
                    && itemChangedListener != null) {
                // The listener follows whether the shown participant is broadcasting video.
                // Nothing is reported when the roster is null or the view is hidden.
                if (collapsedView.getRoster().isVideoBroadcasting()) {
                    itemChangedListener.onItemDisplay(collapsedView);
                } else {
                    itemChangedListener.onItemHidden(collapsedView);
                }
            }
        }
    }

    /**
     * 处理更新视频后，隐藏静音的roster
     */
    private ParticipantInfo getCollapsedRoster() {
        // Returns null with 0 or 1 rosters, otherwise the first unmuted one in list order. For
        // example, [A muted, B unmuted, C] gives B.
        if (getRosterCount() <= 1) {
            return null;
        }
        for (ParticipantInfo roster : rosters) {
            if (!roster.isMuted()) {
                return roster;
            }
        }
        return null; // all muted
    }

    private static int getRestoreIconSize() {
        // Computed once from the restore drawable's bitmap width. The same value serves as both
        // width and height in onMeasure and measureHeight.
        if (cachedRestoreIconSize == 0) {
            Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.video_thumbs_restore);
            Bitmap defaultIcon = ((BitmapDrawable) drawable).getBitmap();
            cachedRestoreIconSize = defaultIcon.getWidth();
        }
        return cachedRestoreIconSize;
    }

    /**
     * Configuration
     */
    public void setOnItemChangedListener(OnThumbsListener listener) {
        itemChangedListener = listener;
    }

    public void setVideoWindowMode(VideoWindowMode mode) {
        Log.w(TAG, "setVideoWindowMode mode=" + mode);
        // Repeating the current mode is ignored. Entering presenting mode always rebuilds the
        // collapsed view, forcing collapsed mode even from expanded or minimized. Other changes
        // only refresh the view when already collapsed.
        if (videoWindowMode == mode) {
            return;
        }
        videoWindowMode = mode;

        if (isPresenting()) {
            // presenting mode
            // need to show collapsed view
            if (collapsedView != null) {
                hideCollapsedView();
            }
            switchToCollapsedMode();
        } else if (ViewMode.COLLAPSED_MODE == viewMode) {
            updateCollapsedView();
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public ParticipantInfo getActiveRoster() {
        // In a one-on-one call this returns the other participant; otherwise it returns the first
        // roster, or null when empty.
        if (isOneOnOne()) {
            for (ParticipantInfo roster : rosters) {
                if (!roster.isMyself()) {
                    return roster;
                }
            }
        }
        if (rosters.size() > 0) {
            return rosters.get(0);
        }
        return null;
    }

    /**
     * The stored presenter is returned when there are three or more rosters, or with fewer only if
     * it is not the local user. Otherwise the first remote participant is returned, falling back
     * to the first roster. For example, [me as presenter, B] gives B.
     */
    public ParticipantInfo getPresenterModeItem() {
        if (rosters.size() == 0) {
            return null;
        }
        if (presenterRoster != null) {
            if (rosters.size() >= 3) {
                return presenterRoster;
            } else {
                if (!presenterRoster.isMyself()) {
                    return presenterRoster;
                }
            }
        }
        for (int i = 0; i < rosters.size(); i++) {
            // remote user
            if (!rosters.get(i).isMyself()) {
                return rosters.get(i);
            }
        }
        return rosters.get(0);
    }

    public void addRoster(ParticipantInfo roster) {
        if (roster == null) return;
        // A roster flagged as presenter replaces the stored presenter; rosters are appended
        // without a duplicate check.
        if (roster.isPresenter()) {
            presenterRoster = roster;
        }
        rosters.add(roster);
        updateRestoreIcon();
        updateCollapsedView();

        if (thumbsListContainer != null) {
            thumbsListContainer.getThumbsListView().addRoster(roster);
        }
    }

    public void updateRoster(ParticipantInfo roster) {
        if (roster == null) return;
        ParticipantInfo userItem = null;
        // Matches by isSameParticipant and copies the new data into the existing object in place,
        // so everything holding that object sees the update.
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).isSameParticipant(roster)) {
                userItem = rosters.get(i);
                rosters.get(i).copyFrom(roster);
                break;
            }
        }
        // presenterRoster then refers to the list entry updated by copyFrom.
        if (userItem != null && roster.isPresenter()) {
            presenterRoster = userItem;
        } else if (userItem != null && presenterRoster != null
                && presenterRoster.isSameParticipant(userItem)) {
            // Reached when the matched participant is the stored presenter but the update no
            // longer flags it as presenter.
            presenterRoster = null;
        }

        updateRestoreIcon();
        updateCollapsedView();

        if (thumbsListContainer != null) {
            thumbsListContainer.getThumbsListView().updateRoster(roster);
        }
    }

    public void removeRoster(ParticipantInfo roster) {
        if (roster == null) return;
        // The presenter is cleared based on the passed-in roster's flag, not on the stored entry.
        if (roster.isPresenter()) {
            presenterRoster = null;
        }
        ParticipantInfo userItem = null;
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).isSameParticipant(roster)) {
                userItem = rosters.get(i);
                // Removes the matched object itself and stops looping right after, since the list
                // was modified.
                rosters.remove(userItem);

                break;
            }
        }

        if (thumbsListContainer != null) {
            // The list view receives the stored entry that matched, which is null if no
            // participant matched.
            thumbsListContainer.getThumbsListView().removeRoster(userItem);
        }

        updateCollapsedView();
        updateRestoreIcon();
    }

    public int getRosterCount() {
        return rosters.size();
    }

    public void updateRosterSize(ParticipantInfo roster, int width, int height) {
        if (collapsedView != null && collapsedView.hasRoster(roster)) {
            collapsedView.setVideoSize(width, height);
        }
    }

    public boolean isSingleRoster() {
        return rosters.size() == 1;
    }

    public boolean isOneOnOne() {
        boolean isMyselfIn = false;
        for (ParticipantInfo roster : rosters) {
            if (roster.isMyself()) {
                isMyselfIn = true;
            }
        }
        if (!isMyselfIn) {
            return false;
        }

        return rosters.size() == 2;
    }

    /**
     * Zero available width yields 0. In expanded mode the width fits all thumbs when they fit and
     * otherwise takes all the space. For example, with 100-px items and 350 available, 3 rosters
     * give 300 and 5 give 350. Collapsed mode adds 30 to its expected width, and minimized mode
     * adds 60 to the icon size.
     */
    public int measureWidth(int availableWidth) {
        if (availableWidth == 0) {
            return 0;
        }
        if (thumbsListContainer != null) {
            // width of the user item
            int videoItemWidth = MXVideoThumbItem.getItemViewWidth();
            if ((availableWidth / videoItemWidth) >= rosters.size()) {
                return rosters.size() * videoItemWidth;
            } else {
                return availableWidth;
            }
        }


        if (collapsedView != null) {
            return collapsedView.getExpectedWidth() + 30;
        }
        return getRestoreIconSize() + 60;
    }

    public int measureHeight(int height) {
        // Minimized mode adds 90 to the icon size, and collapsed mode adds 15 while floating or 90
        // otherwise. With no icon or collapsed view attached, the height is one thumb item's
        // height.
        if (indexOfChild(restoreIcon) != -1) {
            return getRestoreIconSize() + 90;
        }

        if (indexOfChild(collapsedView) != -1) {
            if (FloatingMeetManager.getInstance().isFloating()) {
                return collapsedView.getExpectedHeight() + 15;
            } else {
                return collapsedView.getExpectedHeight() + 90;
            }
        } else {
            return MXVideoThumbItem.getItemViewHeight();
        }
    }

    /**
     * VideoThumbsListListener
     */
    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden(item);
        }
    }

    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (itemChangedListener != null) {
            itemChangedListener.onItemDisplay(item);
        }
    }

    /**
     * Override
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // minimized mode?
        if (indexOfChild(restoreIcon) != -1) {
            int restoreIconSize = getRestoreIconSize();
            setMeasuredDimension(restoreIconSize + 30, restoreIconSize);
        } else if (indexOfChild(collapsedView) != -1) {
            this.setMeasuredDimension(collapsedView.getExpectedWidth(),
                    collapsedView.getExpectedHeight());

            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (indexOfChild(thumbsListContainer) != -1) {
            thumbsListContainer.layout(0, 0, w, h);
        }
        if (indexOfChild(collapsedView) != -1) {
            collapsedView.getExpectedWidth();
            // The collapsed view fills the whole container.
            collapsedView.layout(0, 0, w, h);
        }
        if (indexOfChild(restoreIcon) != -1) {
            // The icon starts at the origin with 60 px cut from the right and bottom. Given the
            // measureWidth result of icon + 60, it ends up exactly the icon's width.
            restoreIcon.layout(0, 0, w - 60, h - 60);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding detaches every mode's views but keeps viewMode. Showing removes any stale view of
        // the recorded mode and rebuilds it before the visibility itself changes.
        if (visibility != View.VISIBLE) {
            // hide
            hideCollapsedView();
            removeThumbsList();
            removeRestoreIcon();
        } else {
            // show
            // add back removed view
            if (viewMode == ViewMode.COLLAPSED_MODE) {
                if (collapsedView != null) {
                    hideCollapsedView();
                }
                switchToCollapsedMode();
            } else if (viewMode == ViewMode.EXPAND_MODE) {
                if (thumbsListContainer != null) {
                    removeThumbsList();
                }

                switchToExpandedMode();
            } else {
                if (restoreIcon != null) {
                    removeRestoreIcon();
                }

                switchToMinimizedMode();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.d(TAG, "position=" + position + " view=" + view);
        if (itemChangedListener != null) {
            // Clicked list children are thumb items; the tap is reported with the item's
            // participant.
            MXVideoThumbItem videoItem = (MXVideoThumbItem) view;
            if (videoItem != null) {
                itemChangedListener.onItemSingleTap(videoItem.getRoster());
            }
        }
    }

    /**
     * OnCollapsedViewListener
     */
    @Override
    public void onCollapseClicked() {
        // The collapsed view's buttons map directly onto the three mode switches.
        switchToCollapsedMode();
    }

    @Override
    public void onMinmizeClicked() {
        switchToMinimizedMode();
    }

    @Override
    public void onExpandClicked() {
        switchToExpandedMode();
    }

    @Override
    public void onVideoClicked(MXVideoThumbItem item) {
        Log.d(TAG, "onVideoClicked videoItem=" + item.getRoster() + " is1On1=" + isOneOnOne());

        // only work for 1-1
        if (!isOneOnOne()) return;
        // The tap is reported, then the collapsed view is discarded and rebuilt, so it is set up
        // again from the current rosters and mode.
        if (itemChangedListener != null) {
            itemChangedListener.onItemSingleTap(item.getRoster());
            hideCollapsedView();
            switchToCollapsedMode();
        }
    }
}

/*
 * Shows a horizontally scrollable strip of video thumbnails, one MXVideoThumbItem per participant,
 * with each item kept in a map under its participant id. The roster methods create, update and
 * remove the child views and recompute the scroll limit mMaxX. Every touch goes to a
 * GestureDetector: drags and flings move the target position mNextX. Each onLayout clamps mNextX
 * to 0..mMaxX and shifts all children by the distance from mCurrentX. While a fling runs, onLayout
 * posts another layout; once the scroller is finished, it reports the end of scrolling and which
 * thumbs are shown or hidden. The adapter methods are empty, so data arrives only through the
 * roster methods.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roster.ParticipantInfo;

public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
	
	private static final String TAG = "MXVideoThumbsListView";
	/**
	 * Starts at -1, so onSingleTapConfirmed turns child index i into position -1 + 1 + i = i.
	 */
	private int mLeftViewIndex = -1;//current Visible on left side ************
	private int mRightViewIndex = 0;//current Visible on right side **********
	/**
	 * Left edge of the first child. Each layout adds mCurrentX - mNextX, starting from 0, so this
	 * stays equal to -mCurrentX.
	 */
	private int mDisplayOffset = 0;
	protected Scroller mScroller;
	/**
	 * Scroll position applied by the last layout; mNextX is the target that drags and flings move.
	 */
	protected int mCurrentX;
	protected int mNextX;
	/**
	 * Largest allowed scroll position, 0 when all thumbs fit in the view.
	 */
	private int mMaxX = 0;
	private GestureDetector mGestureDetector;
	/**
	 * Participant id to its MXVideoThumbItem; lookups here decide whether a roster already has a
	 * view.
	 */
	private Map mVideoThumbItems = new HashMap();
	private List<ParticipantInfo> mRosters = new ArrayList<ParticipantInfo>();
	private OnItemClickListener onItemClickListener;
	private OnVideoThumbsListListener thumbsListListener;
	OnItemChangedListener itemChangedListener;
	/**
	 * Right edge seen by the previous onLayout; a change triggers recomputing mMaxX.
	 */
	private int previousWidth = 0;
	
	public static interface OnItemChangedListener{
		public void onItemHidden(MXVideoThumbItem item);
		public void onItemDisplay(MXVideoThumbItem item);
	}	
	
	public static interface OnVideoThumbsListListener {		
		public void onScrollStarted();
		public void onScrollEnded();
	}	
	
	/**
	 * Assumes every thumb has the first child's measured width. For example, 5 rosters of 120px in
	 * a 400px view give a total of 600 and mMaxX 200; 3 rosters give 360, which fits, so 0.
	 */
	private void updateMaxScroll(){
		if (mRosters.size() <= 0 || getChildCount() <= 0){
			mMaxX = 0;
		}else{
			View mostLeft = getChildAt(0);
			int x = mostLeft.getMeasuredWidth();
			int total = mRosters.size() * x;
			mMaxX = total > getWidth() ? total - getWidth() : 0;
		}
	}
	
	/**
	 * requestLayout is what makes onLayout reapply the scroll offset to the children.
	 */
	private void refresh(){
		invalidate();
		requestLayout();
	}
	
	public MXVideoThumbsListView(Context context) {
		super(context);
		initView();
		
	}
	
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = 0;
		mScroller = new Scroller(getContext());
		mGestureDetector = new GestureDetector(getContext(),mGestureListener);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * A thumb counts as displayed when its centre lies strictly inside 0..width. For example, in a
	 * 100px view, a thumb at -60..40 has centre -10 and is reported hidden.
	 */
	private void notifyScrollEnded(){
		Log.d(TAG, "onScrollEnded mLeftViewIndex=" + mLeftViewIndex + " mRightViewIndex=" + mRightViewIndex +
				" adapter=" + mRosters.size() + " viewCnt=" + getChildCount());
		isScrolling = false;
		if(thumbsListListener != null) {
			thumbsListListener.onScrollEnded();
		}
		for(int index = 0; index < getChildCount(); index++){
			MXVideoThumbItem videoThumbItem = (MXVideoThumbItem)getChildAt(index);
			int videoWidthHalf = videoThumbItem.getWidth()/2;
			if(videoThumbItem.getRight()-videoWidthHalf > 0 && videoThumbItem.getLeft()+videoWidthHalf < getWidth()){
				itemChangedListener.onItemDisplay(videoThumbItem);
			}else{
				itemChangedListener.onItemHidden(videoThumbItem);
			}
		}
	}

	/**
	 * Positions past the current child count are ignored. addViewInLayout adds the child without
	 * requesting a layout, and the measure call, capped at the list's size, makes getMeasuredWidth
	 * usable right away.
	 */
	private void addChildView(View child, int viewPos){
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {			
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		if(viewPos>getChildCount()){
			return;
		}
		
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/**
	 * Places the children side by side from mDisplayOffset, each at its measured size, with its
	 * top at 0. For example, an offset of -50 and widths of 120 give -50..70, then 70..190.
	 */
	private void shiftChildren(int shiftLen){
		int childNum = getChildCount();
		if(childNum <= 0){
			return;
		}
		mDisplayOffset += shiftLen;
		Log.d(TAG,"TAG mDisplayOffset=" + mDisplayOffset);
		int left = mDisplayOffset;
		for(int i=0 ; i<childNum ; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
			left += childWidth;
		}
	}

	public void setOnItemChangedListener(OnItemChangedListener listener){
		itemChangedListener = listener;
	}
	
	public void setOnVideoListViewListener(OnVideoThumbsListListener listener){
		thumbsListListener = listener;
	}
	
	/**
	 * Existing children are reported hidden and removed only when the previous list was non-empty.
	 * A null argument leaves an empty list and adds nothing.
	 */
	public void setRosters(List<ParticipantInfo> roster) {
		if (mRosters.size() > 0) {
			mVideoThumbItems.clear();
			for(int index = 0; index < getChildCount(); index++){
				if(itemChangedListener != null){
					itemChangedListener.onItemHidden((MXVideoThumbItem)getChildAt(index));
				}
			}
			removeAllViewsInLayout();
		}
		mRosters = roster != null ? roster : new ArrayList<ParticipantInfo>();
		if (roster == null) {
			return;
		}
		// mRosters already holds the new list here, so addRoster's indexOf gives each roster's
		// index in it.
		for (ParticipantInfo r : roster) {
			this.addRoster(r);
		}
	}
	
	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
	}
	
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
	}
	
	/**
	 * position is only logged; WRAP_CONTENT lets the later measure use the item's natural size.
	 */
	protected View createView(int position) {
		Log.d(TAG,"newView position="+position);
		View v = new MXVideoThumbItem(getContext());
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}
	
	
	/**
	 * A participant id already in the map reuses its view; otherwise a new item is inserted at the
	 * roster's index. mMaxX becomes item width × roster count minus view width: 4 × 120 in a 400px
	 * view gives 80.
	 */
	public void addRoster(ParticipantInfo roster) {
		
		int videoWidth = 0;
		MXVideoThumbItem videoThumbItem = (MXVideoThumbItem)mVideoThumbItems.get(roster.getParticipantId());
		if (videoThumbItem == null) {		
			int position = mRosters.indexOf(roster);
			videoThumbItem = (MXVideoThumbItem) createView(position);		
			mVideoThumbItems.put(roster.getParticipantId(), videoThumbItem);
			addChildView(videoThumbItem, position);
			videoThumbItem.setRoster(roster);			
			videoWidth = videoThumbItem.getMeasuredWidth();
		}
		videoWidth = videoThumbItem.getMeasuredWidth();
		mMaxX = videoWidth * mRosters.size();
		mMaxX = mMaxX > getWidth() ? mMaxX-getWidth() : 0;
		refresh();
	}
	
	// update a certain roster
	public void updateRoster(ParticipantInfo roster) {
		if (roster == null) {
			Log.w(TAG,"onRosterUpdated roster is null");
			return;
		}
		// Only participants that already have a thumb are updated; unknown ids are ignored.
		MXVideoThumbItem videoThumbItem = (MXVideoThumbItem)mVideoThumbItems.get(roster.getParticipantId());
		if (videoThumbItem == null) {
			return;
		}
		videoThumbItem.setRoster(roster);
		refresh();
	}
	
	/**
	 * remove this roster from the view 
	 */
	public void removeRoster(ParticipantInfo roster) {
		if (roster == null) {
			Log.w(TAG,"onRosterUpdated roster is null");
			return;
		}
		//Remove video thumb item
		View videoThumbItem = (View)mVideoThumbItems.get(roster.getParticipantId());
		if (videoThumbItem == null) {
			return;
		}
		// Shrinks the scroll range by one thumb width, floored at zero.
		mMaxX = mMaxX - videoThumbItem.getMeasuredWidth();
		if( mMaxX < 0 ){
			mMaxX = 0;
		}
		mVideoThumbItems.remove(roster.getParticipantId());
		// The listener is told before the view is detached, while it is still a child.
		if(itemChangedListener != null){
			itemChangedListener.onItemHidden((MXVideoThumbItem)videoThumbItem);
		}
		removeViewInLayout(videoThumbItem);
		refresh();
	}
	
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
	
	
	
	@Override
	public View getSelectedView() {		
		return null;
	}
	
	/**
	 * Stored and returned only; it does not change what is drawn.
	 */
	private int selectedPosition = -1;

	@Override
	public void setSelection(int position) {	
		Log.d(TAG,"setSelection position="+position);
		selectedPosition = position;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}
	
	/**
	 * Set by the first onScroll and cleared in notifyScrollEnded, so onScrollStarted fires once
	 * per run of scroll steps.
	 */
	private boolean isScrolling = false;
	/**
	 * Posting this while a fling runs keeps onLayout advancing the scroller frame by frame.
	 */
	private Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};
	
	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The scroll range is recomputed whenever the width changes, including the first layout.
		if(previousWidth != r){
			updateMaxScroll();
		}
		previousWidth = r;
		
		// Advances an active fling and takes its current position as the target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		
		// Clamping also stops any fling, so the scroller never carries the strip past either end.
		if (mNextX < 0) {
			mNextX = 0;
			stopScroll();
		}
		if (mNextX > mMaxX) {
			mNextX = mMaxX;
			stopScroll();
		}
		
		// For example, mCurrentX 100 and mNextX 130 give -30, so every child moves 30px left.
		int shiftLen = mCurrentX - mNextX;
		Log.d(TAG,"onLayout "+"currentX="+mCurrentX+" mNextX="+mNextX + " dx="+shiftLen);
		shiftChildren(shiftLen);
		mCurrentX = mNextX;

		// With no fling running, this branch is taken on every layout, including each one a drag
		// step triggers. So onScrollEnded and the visibility callbacks follow every such layout.
		if (!mScroller.isFinished()) {
			post(layoutRunnable);
		} else {
			Log.w(TAG,"onLayout scroll is finished");
			notifyScrollEnded();
		}
	}

	/**
	 * Every event goes to the gesture detector and none to the children, which is why taps are
	 * hit-tested by hand below.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * Velocity is negated because a leftward swipe (negative velocity) must raise the scroll
	 * position; the fling is bounded to 0..mMaxX.
	 */
	protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {		
		synchronized(this){
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		
		return true;
	}
	
	/**
	 * Stops a running fling on touch-down; returning true keeps the detector delivering later
	 * scroll and fling events.
	 */
	protected boolean handleDown(MotionEvent e) {
		stopScroll();
		return true;
	}
	
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
 			return handleDown(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return handleFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean ret = super.onDoubleTap(e);
			Log.d("HoritonztailList","TTT onDoubleTap e="+e);
			return ret;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized(MXVideoThumbsListView.this){
				// distanceX is the old x minus the new x, so dragging left adds to mNextX and
				// moves the content left.
				mNextX += (int) distanceX;
			}
			if(!isScrolling){
				isScrolling = true;
				thumbsListListener.onScrollStarted();
			}
			requestLayout();
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {			
			// Child bounds are in this view's coordinates, the same space as the event's x and y.
			Rect viewRect = new Rect();
			for(int i=0 ; i<getChildCount() ; i++) {
				View child = getChildAt(i);
				int left = child.getLeft();
				int right = child.getRight();
				int top = child.getTop();
				int bottom = child.getBottom();
				viewRect.set(left, top, right, bottom);
				if(viewRect.contains((int)e.getX(), (int)e.getY()) ){
					if(onItemClickListener != null){			
						int position = mLeftViewIndex+1+i;
						onItemClickListener.onItemClick(MXVideoThumbsListView.this, child, position, position);
						MXVideoThumbsListView.this.selectedPosition = position;
						requestLayout();
					}
					return true;
				}
			}
			// The tap is consumed even when it hits no thumb.
			return true;
		}
	};
	
	/**
	 * A layout is requested only when a list listener is registered; otherwise the stop takes
	 * effect at the next layout.
	 */
	public void stopScroll() {
		mScroller.forceFinished(true);
		if(thumbsListListener != null){
			requestLayout();
		}
	}
}

/*
 * Stacks the thumbnail strip under two icon buttons pinned to its top corners, and forwards the
 * button clicks to an item listener. It registers as the strip's scroll listener: buttons are
 * hidden when scrolling starts and shown when it ends. onLayout sizes the children itself, so the
 * layout params set during setup do not decide their final bounds.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

public class VideoThumbsPanel extends FrameLayout implements MXVideoThumbsListView.OnVideoThumbsListListener{
	
	private MXVideoThumbsListView thumbsListView;
	private MXVideoThumbItem.OnVideoThumbItemListener itemListener;
	private ImageView collapseButton;
	private ImageView minimizeButton;
	/**
	 * Shared by all panels; 0 means the icon width has not been read yet.
	 */
	private static int iconSize = 0;
	
	public VideoThumbsPanel(Context context) {
		super(context);
		initList();
	}
	
	
	private void initList(){
		// Adding the list first puts it beneath the buttons, so the buttons draw on top.
		thumbsListView = new MXVideoThumbsListView(getContext());
		LayoutParams listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLayoutParams.gravity = Gravity.CENTER;
		listLayoutParams.bottomMargin = 2;
		listLayoutParams.topMargin = 2;
		addView(thumbsListView);
		thumbsListView.setLayoutParams(listLayoutParams);
		// Registering here also lets the list's stopScroll request a layout, since it checks for
		// this listener.
		thumbsListView.setOnVideoListViewListener(this);		
		addCollapseButton();
		addMinimizeButton();
	}
	
	private void addCollapseButton() {
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.TOP|Gravity.LEFT;
		collapseButton = new ImageView(getContext());
		collapseButton.setId(R.id.iv_video_collapse);
		collapseButton.setImageResource(R.drawable.video_thumbs_collapse);
		addView(collapseButton);
		collapseButton.setLayoutParams(buttonParams);
		collapseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no item listener set, the click is ignored.
				if(itemListener != null){
					itemListener.onCollapseClicked();
				}
			}
		});
	}
	
	private void addMinimizeButton() {
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		minimizeButton = new ImageView(getContext());
		minimizeButton.setId(R.id.iv_video_minimize);
		minimizeButton.setImageResource(R.drawable.video_thumbs_minimize);
		addView(minimizeButton);
		buttonParams.gravity = Gravity.TOP|Gravity.RIGHT;
		minimizeButton.setLayoutParams(buttonParams);
		minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemListener != null){
					itemListener.onMinmizeClicked();
				}
			}
		});	
	}	
	
	/**
	 * Reads the bitmap width once and caches it in iconSize; the cast needs the drawable to be a
	 * BitmapDrawable.
	 */
	private static int getMinimizeIconSize(){
		if(iconSize == 0){
			iconSize = ((BitmapDrawable)ApplicationDelegate.getDrawable(R.drawable.video_thumbs_minimize)).getBitmap().getWidth();
		}
		return iconSize;
	}
	
	public MXVideoThumbsListView getThumbsListView(){
		return thumbsListView;
	}
	
	public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener listener) {
		itemListener = listener;		
	}
	
	public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener itemChangedListener){
		// The list is created in the constructor, so this check only matters if that setup
		// changes.
		if(thumbsListView == null){
			return;
		}
		thumbsListView.setOnItemChangedListener(itemChangedListener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		thumbsListView.setOnItemClickListener(onItemClickListener);
	}
	
	public void showButtons(){
		collapseButton.setVisibility(View.VISIBLE);
		minimizeButton.setVisibility(View.VISIBLE);
	}
	
	public void hideButtons(){
		collapseButton.setVisibility(View.GONE);
		minimizeButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onScrollStarted() {
		hideButtons();
	}

	@Override
	public void onScrollEnded() {
		showButtons();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int panelWidth = right - left;
		int panelHeight = bottom - top;
		
		thumbsListView.layout(0, 0, panelWidth, panelHeight);
		
		int width = getMinimizeIconSize();
		int height = width;
		
		collapseButton.layout(0, 0, width, height);
		int maximizeLeft = panelWidth-width;
		minimizeButton.layout(maximizeLeft, 0, panelWidth, height);
	}

}

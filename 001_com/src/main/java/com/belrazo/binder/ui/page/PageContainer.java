package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.pager.BinderPager;

/**
 * The view of one page in the pager or the meet window. Its tag holds the page (a BinderPage, or
 * the BinderFile of a file with no page). It tells its listener of taps and long presses, and
 * hands the host's lifecycle on to what it shows.
 */
public class PageContainer extends FrameLayout {

    protected IPageControl mPageControl;
    protected BinderPager.OnPageContainerListener mContainerListener;
    protected final GestureDetector mGestureDetector;

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!onPageTap(e) && mContainerListener != null) {
                    mContainerListener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mContainerListener != null) {
                    mContainerListener.onLongTapConfirmed(e);
                }
            }
        });
    }

    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    public IPageControl getPageControl() {
        return mPageControl;
    }

    public void setOnPageContainerListener(BinderPager.OnPageContainerListener listener) {
        this.mContainerListener = listener;
    }

    /**
     * The page shown, from the tag.
     */
    public EntityBase getPage() {
        Object tag = getTag();
        return tag instanceof EntityBase ? (EntityBase) tag : null;
    }

    /**
     * A tap on the page that the page itself answers (e.g. on a comment marker); the host hears
     * only of taps this leaves.
     *
     * @return true when the tap was taken
     */
    protected boolean onPageTap(MotionEvent e) {
        return false;
    }

    /**
     * Sees every touch for the tap gestures, without taking it from the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Lifecycle of the host, for containers that hold a view with a lifecycle of its own (a map).
     * A plain page has nothing to start or stop.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

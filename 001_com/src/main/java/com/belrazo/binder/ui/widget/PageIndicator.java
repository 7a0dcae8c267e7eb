package com.belrazo.binder.ui.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * A page indicator bound to a ViewPager. It is itself a page change listener, so it receives the
 * pager's scroll and selection events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view view
     */
    void setViewPager(ViewPager view);

    /**
     * 指示器内容发生改变
     */
    void notifyDataSetChanged();

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view     view
     * @param initialPosition initial position
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置当前选项
     *
     * @param item item
     */
    void setCurrentItem(int item);

    /**
     * 设置PageChangeListener
     *
     * @param listener listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);


}

package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * A view that pages through the pages of a binder.
 */
public interface CorePagerView {

    /**
     * Hears what the pager loaded and which page it shows.
     */
    interface OnCorePagerListener {
        /**
         * The pager loaded and found no page to show.
         */
        void notifyPagerEmpty();

        void notifyPageSelected(int index);
    }

    void setOnCorePagerListener(OnCorePagerListener listener);

    /**
     * Shows the given page (or file), as soon as it is loaded.
     */
    void jumpTo(EntityBase page);
}

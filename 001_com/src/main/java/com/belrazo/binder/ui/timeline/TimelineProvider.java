package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * The texts and time a timeline row shows for a binder.
 */
public interface TimelineProvider {

    String getTitle(UserBinder binder);

    /**
     * The time the row shows: the last feed's, or for a meet its start.
     */
    long getTimestamp(UserBinder binder);

    /**
     * The topic shown for a meet that has none.
     */
    String getDefaultMeetTopic(UserBinder binder);

    /**
     * The text of the binder's last feed.
     */
    String getLastContent(UserBinder binder);
}

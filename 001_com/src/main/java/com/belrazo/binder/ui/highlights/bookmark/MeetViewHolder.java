/*
 * Binds a bookmarked meeting feed into the partial_meet_details row, with the meet's name as the
 * title and a start time, with or without a duration, below it. The time source depends on the
 * feed type. Types 802 and 803 use times stored on the feed, while any other type reads them from
 * the meet through BinderUtil.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;

import app.binder.share.ChatItem;

/**
 * Meet(会议)
 */
class MeetViewHolder extends BookmarksViewHolder {
    private TextView titleView;
    private TextView meetInfoView;

    MeetViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(context, itemView, R.layout.partial_meet_details, adapter);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        meetInfoView = (TextView) itemView.findViewById(R.id.tv_meet_info);
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);

        ChatItem item = adapter.getItem(position);
        if (item == null) return;

        BinderFeed feed = item.getFeed();
        if (feed == null) return;

        int feedType = feed.getType();
        UserBinder meet = feed.getMeet();
        // Without a meet, the row keeps whatever it showed before.
        if (meet == null) return;

        // meet名
        String meetName = meet.getName();
        titleView.setText(meetName);

        // 显示时长
        if (meetInfoView == null) {
            return;
        }

        // Type 802 shows the start time only. Type 803 adds a duration computed as the feed's
        // ended time minus its started time.
        if (feedType == 802 ||
                feedType == 803) {
            // The formatted text shows date, year and time, with the hour-format flag taken from
            // AndroidUtils.getSystemHourFormat.
            String startTimeText = DateUtils.formatDateTime(context, feed.getMeetStartedTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
                            AndroidUtils.getSystemHourFormat(context));
            long startTime = feed.getMeetStartedTime();
            long endTime = feed.getMeetEndedTime();

            if (feedType == 802) {
                meetInfoView.setText(startTimeText);
            } else {
                // Example: a meeting started at 10:00 and ended at 10:45 gives 2,700,000 ms, shown
                // as "<start> - <formatted duration>".
                long meetDuration = endTime - startTime;
                meetInfoView.setText(String.format("%s - %s", startTimeText,
                        DurationUtils.format(context, meetDuration)));
            }
        } else {
            // The displayed start comes from getMeetStartTime, while the duration uses the real
            // start and end times.
            String startTimeText = DateUtils.formatDateTime(context, BinderUtil.getMeetStartTime(meet),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
                            AndroidUtils.getSystemHourFormat(context));
            long startTime = BinderUtil.getMeetRealStartTime(meet);
            long endTime = BinderUtil.getMeetRealEndTime(meet);
            long meetDuration = endTime - startTime;
            meetInfoView.setText(String.format("%s - %s", startTimeText,
                    DurationUtils.format(context, meetDuration)));
        }
    }
}

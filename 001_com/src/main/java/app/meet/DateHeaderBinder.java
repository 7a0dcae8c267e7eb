/*
 * Sizes and colours one date header row for a meet event, then fills in its date text. bindHeader
 * gives the row's content layout the caller's width. It colours both text views by comparing the
 * event date with now: today uses the branding colour, a later time uses the header colour, and an
 * earlier time uses the disabled colour. The date line gets a "Today" prefix when the date is
 * today. The date line is hidden when the event has no user binder. View lookups are redone on
 * every bind through createViewHolder, so no holder is kept between calls.
 */
package app.meet;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import app.binder.share.MeetEvent;

import java.util.Calendar;
import java.util.Date;

public class DateHeaderBinder {
    /**
     * Source of the colours, strings and locale-aware date formatting used in bindHeader.
     */
    private Context context;

    static class DateViewHolder {
        TextView dateView;
        TextView infoView;

        public DateViewHolder(View viewItem) {
            dateView = (TextView) viewItem.findViewById(R.id.tv_date);
            infoView = (TextView) viewItem.findViewById(R.id.tv_info);
        }
    }

    public DateHeaderBinder(Context context) {
        this.context = context;
    }

    public DateViewHolder createViewHolder(View viewItem) {
        return new DateViewHolder(viewItem);
    }

    /**
     * A null event returns before any view is touched. The width comes from the caller and the
     * height matches the parent.
     */
    public void bindHeader(View rootView, MeetEvent event, int itemWidth) {
        if (event == null) {
            return;
        }
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParam);
        DateViewHolder holder = createViewHolder(rootView);

        Date date = event.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Today is tested first because an event later today is also greater than now and would
        // otherwise get the plain future colour. For example, at 09:00 an event at 15:00 today
        // gets the branding colour, while an event on any earlier day falls through to the
        // disabled colour.
        if (DateUtils.isToday(date.getTime())) {
            holder.dateView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            holder.infoView.setTextColor(OrgBranding.getInstance().getBrandingColor());
        } else if (date.getTime() > new Date().getTime()) {
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
        } else {
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
        }
        // Today's text is the localised "Today" word, a space, then the date with year but no
        // weekday. Other days show the date with year and weekday. Both add the flag returned by
        // AndroidUtils.getSystemHourFormat.
        String todayTxt = "";
        if (DateUtils.isToday(date.getTime())) {
            todayTxt = context.getResources().getString(R.string.Today) + " ";
            todayTxt += DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | AndroidUtils.getSystemHourFormat(context));
        } else {
            todayTxt = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | AndroidUtils.getSystemHourFormat(context));
        }
        holder.dateView.setText(todayTxt);
        // This is the same null-binder test MeetListAdapter uses to pick its empty row type, so
        // such a header keeps only its info line.
        if (event.getUserBinder() == null) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }
    }

}

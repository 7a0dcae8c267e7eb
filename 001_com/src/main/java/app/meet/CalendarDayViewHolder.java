/*
 * Holds one day cell of a calendar strip. The constructor fixes the cell's size and finds its
 * views, and bind refills them from a CalendarDayItem each time the cell is reused. Clicks arrive
 * from the ClickableViewHolder base and are forwarded to the listener given at construction; a
 * null listener ignores them.
 */
package app.meet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Calendar;

import app.binder.share.CalendarDayItem;

public class CalendarDayViewHolder extends ClickableViewHolder {

    public View root;
    public TextView dayNumber;
    public TextView weekName;
    public ImageView eventIndicator;
    public LinearLayout background;
    private Context context;

    private OnItemClickListener listener;

    public CalendarDayViewHolder(Context context, final View root, int widthInPixel, int heightInPixel, OnItemClickListener listener) {
        super(root);
        this.context = context;
        this.root = root;
        // Every cell gets the pixel width and height the caller passes, and they are set once per
        // holder.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthInPixel, heightInPixel);
        this.root.setLayoutParams(params);
        dayNumber = (TextView) root.findViewById(R.id.tv_day_number);
        weekName = (TextView) root.findViewById(R.id.tv_week_name);
        eventIndicator = (ImageView) root.findViewById(R.id.iv_event_indicator);
        background = (LinearLayout) root.findViewById(R.id.layoutBackground);

        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }


    @Override
    public void bind(Object object, int position, int selectedPosition) {
        CalendarDayItem item = (CalendarDayItem) object;
        if (item.isBlank()) {
            // Blank items collapse to GONE so they take no space. Their text and backgrounds are
            // left untouched.
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(item.getDate());
            // %td gives the two-digit day of the month and %ta the short weekday name in the
            // default locale. For example, a Monday the 5th shows "05" and, in English, "Mon".
            dayNumber.setText(String.format("%td", cal));
            weekName.setText(String.format("%ta", cal));
            eventIndicator.setVisibility(item.hasEvent() ? View.VISIBLE : View.INVISIBLE);

            if (position == selectedPosition) {
                background.setBackgroundResource(R.drawable.calendar_item_border_bg);
                // The cast holds only while calendar_item_border_bg is a GradientDrawable. The
                // stroke is 2 dp converted to pixels, drawn in the branding colour.
                GradientDrawable drawable = (GradientDrawable) background.getBackground();
                drawable.setStroke(UIDevice.dip2px(background.getContext(), 2), OrgBranding.getInstance().getBrandingColor());
            } else {
                // Resource id 0 clears the background, so a reused cell loses an earlier selection
                // border.
                background.setBackgroundResource(0);
            }

            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
            // Weekend colouring goes on the root view, separate from the selection border on the
            // inner layout. Weekdays clear it for the same reuse reason.
            if (day_of_week == Calendar.SUNDAY || day_of_week == Calendar.SATURDAY) {
                root.setBackgroundColor(context.getResources().getColor(R.color.weekend_item_bg));
            } else {
                root.setBackgroundDrawable(null);
            }
        }
    }
    interface OnItemClickListener {
        void onItemClick(View view , int position);
    }
}

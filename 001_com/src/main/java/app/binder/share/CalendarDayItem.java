package app.binder.share;

import java.util.Date;

/**
 * One day cell of the meet calendar strip. A blank item only pads the last row of the strip.
 */
public class CalendarDayItem {
    private final Date date;
    private final boolean hasEvent;
    private final boolean blank;

    /**
     * hasEvent marks a day with at least one meet.
     */
    public CalendarDayItem(Date date, boolean hasEvent) {
        this.date = date;
        this.hasEvent = hasEvent;
        this.blank = false;
    }

    /**
     * A padding cell with no date.
     */
    public CalendarDayItem(boolean blank) {
        this.date = null;
        this.hasEvent = false;
        this.blank = blank;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasEvent() {
        return hasEvent;
    }

    public boolean isBlank() {
        return blank;
    }
}

package app.binder.share;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

/**
 * One row of the meet list: a meet on a day, or a day with no meet (null binder). Rows of one
 * day share the group name, the day's key, under which the sticky date header groups them.
 */
public class MeetEvent {
    private final Date date;
    private final String groupName;
    private final UserBinder userBinder;

    public MeetEvent(Date date, String groupName, UserBinder userBinder) {
        this.date = date;
        this.groupName = groupName;
        this.userBinder = userBinder;
    }

    public Date getDate() {
        return date;
    }

    public String getGroupName() {
        return groupName;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}

/*
 * Builds a Meet view of a UserBinder. Most values are copied into final fields when the object is
 * constructed. Members, the UC flag, tags and the declined and ended states are read from the
 * binder on each call. The only mutable state is meetEnded, which is combined with the binder's
 * own ended flag. Equality and hash code come from the binder alone. A parcel carries only the
 * binder's id and object id, and the object is rebuilt from a fresh UserBinder that holds just
 * those two values.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetImpl implements Meet {
    private final String sessionKey;
    private final String topic;
    private final User host;
    private final boolean inProgress;
    private final long startTime;
    private final long endTime;
    private final long scheduleStartTime;
    private final long scheduleEndTime;
    private final String meetRecordingUrl;
    private final UserBinder userBinder;
    private final boolean recurrentMeet;
    private final boolean accepted;
    private final String meetUrl;
    private final String meetRecordingName;
    private final String agenda;
    private final boolean missed;
    private boolean meetEnded;

    public MeetImpl(UserBinder userBinder) {
        sessionKey = userBinder.getSessionKey();
        topic = userBinder.getName();
        host = new UserImpl(userBinder.getInnerBinder().getOwner());
        inProgress = userBinder.isMeetStarted();
        startTime = userBinder.getMeetStartTime();
        endTime = userBinder.getMeetEndTime();
        scheduleStartTime = userBinder.getScheduledStartTime();
        scheduleEndTime = userBinder.getScheduledEndTime();
        BinderResource meetRecordResource = userBinder.getMeetRecordResource();
        // The recording URL and name stay null when the binder has no meet record resource.
        String recordingUrl = null;
        String recordingName = null;
        if (meetRecordResource != null) {
            recordingUrl = meetRecordResource.getUrl();
            recordingName = meetRecordResource.getName();
        }
        meetRecordingUrl = recordingUrl;
        recurrentMeet = userBinder.isRecurringMeet();
        // This is the negation of canAcceptMeet, so a meet the user can still accept counts as not
        // accepted.
        accepted = !BinderUtil.canAcceptMeet(userBinder);
        agenda = userBinder.getAgenda();
        meetUrl = userBinder.getMeetUrl();
        meetRecordingName = recordingName;
        // checkMissed reads the constructor parameter because the userBinder field is still unset
        // at this point.
        missed = checkMissed(userBinder);
        this.userBinder = userBinder;
    }

    private boolean checkMissed(UserBinder userBinder) {
        // Both the access type and the status must match these exact values; any other combination
        // counts as not missed.
        return userBinder.getAccessType() == 0 && userBinder.getStatus() == 10;
    }

    @Override
    public MeetDetail getMeetDetail() {
        return new MeetDetailImpl(this);
    }

    @Override
    public String getID() {
        return sessionKey;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public User getHost() {
        return host;
    }

    @Override
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    @Override
    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    @Override
    public List<User> getMembers() {
        // The member list is rebuilt from the binder on every call rather than cached.
        return DataMapper.getMembersFromUserBinder(getUserBinder());
    }

    @Override
    public boolean isUCMeet() {
        return getUserBinder().isUCMeet();
    }

    @Override
    public boolean isRecurrentMeet() {
        return recurrentMeet;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public String getMeetUrl() {
        return meetUrl;
    }

    @Override
    public String getMeetRecordingName() {
        return meetRecordingName;
    }

    @Override
    public String getAgenda() {
        return agenda;
    }

    @Override
    public String getMeetRecordingUrl() {
        return meetRecordingUrl;
    }

    @Override
    public boolean isMissed() {
        return missed;
    }

    @Override
    public Map<String, String> getTags() {
        Log.i("Meet", "getTags() called.");
        Map<String, String> tags = new HashMap<>();
        // Names starting with "API_" lose that prefix; since indexOf then returns 0, substring
        // starts at 4, so "API_color" becomes "color". Other names are kept as they are. Tags with
        // a null name or value are skipped. If two tags end up with the same key, such as "API_x"
        // and "x", the later one in iteration order overwrites the earlier one.
        for (BinderTag t : userBinder.getTags()) {
            try {
                String key = t.getName();
                if (key != null && key.startsWith("API_")) {
                    key = key.substring(key.indexOf("API_") + 4);
                }

                String value = t.getValue();
                if (key != null && value != null) {
                    tags.put(key, value);
                }
            } catch (NullPointerException ex) {
                Log.e("Meet", ex.toString());
            }
        }
        return tags;
    }

    @Override
    public boolean isDeclined() {
        // A meet counts as declined only when it has ended, is a UC meet, has exactly one member,
        // and the current binder reports isOwner.
        return isMeetEnded() && userBinder.isUCMeet()
                && userBinder.getMemberCount() == 1
                && userBinder.isOwner();
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public void setMeetEnded(boolean meetEnded) {
        this.meetEnded = meetEnded;
    }

    public boolean isMeetEnded() {
        // A meet counts as ended when either the local flag set through setMeetEnded or the
        // binder's own state says so.
        return meetEnded || getUserBinder().isMeetEnded();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (o instanceof MeetImpl) {
            MeetImpl meet = (MeetImpl) o;
            // Two MeetImpl objects are equal when their binders are equal, even if their meetEnded
            // flags or copied fields differ.
            return userBinder.equals(meet.userBinder);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then object id, must match the read order in createFromParcel.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    public static final Parcelable.Creator<MeetImpl> CREATOR = new Parcelable.Creator<MeetImpl>() {
        @Override
        public MeetImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            // The restored binder has only its id and object id set, and the constructor reads
            // every other copied value from this bare binder.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);
            return new MeetImpl(userBinder);
        }

        @Override
        public MeetImpl[] newArray(int size) {
            return new MeetImpl[size];
        }
    };
}

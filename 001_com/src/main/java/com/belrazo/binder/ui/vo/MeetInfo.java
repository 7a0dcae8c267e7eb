/*
 * Holds a meeting's topic, agenda, password, start and end times and two flags, and moves them
 * through an Android Parcel by hand. writeToParcel and the Parcel constructor must keep the same
 * order: three strings, two longs, then two ints. CREATOR relies on that constructor to rebuild
 * instances.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {

    public static final Creator<MeetInfo> CREATOR = new Creator<MeetInfo>() {
        @Override
        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }

        @Override
        public MeetInfo createFromParcel(Parcel source) {
            return new MeetInfo(source);
        }
    };

    private String topic;
    private String agenda;
    private String password;

    private Date startTime;
    private Date endTime;

    private boolean locked;
    private boolean recurring;

    /**
     * The no-argument constructor leaves every field unset: the strings and dates are null and
     * both flags are false.
     */
    public MeetInfo() {}

    public MeetInfo(Parcel in) {
        topic = in.readString();
        agenda = in.readString();
        password = in.readString();

        // Dates travel as epoch milliseconds, so each is rebuilt as a new Date. writeToParcel
        // calls getTime() on both, so both dates must be set before writing.
        startTime = new Date(in.readLong());
        endTime = new Date(in.readLong());

        // Booleans are stored as ints. Any nonzero value reads as true, and writeToParcel only
        // ever writes 1 or 0.
        locked = in.readInt() == 0 ? false : true;
        recurring = in.readInt() == 0 ? false : true;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeString(agenda);
        dest.writeString(password);

        dest.writeLong(startTime.getTime());
        dest.writeLong(endTime.getTime());

        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(recurring ? 1 : 0);
    }
}

/*
 * Holds a meeting's repeat rule as a Parceler bean, read and written through its getters and
 * setters: frequency type, interval, end type, end date, and the selected days as strings.
 * Frequency constants take values 0 to 3 and end-type constants take 4 and 5.
 */
package com.belrazo.binder.ui.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RepeatEntity {
    public final static String KEY = "RepeatEntity";
    public static int FREQUENCY_TYPE_NEVER = 0;
    public static int FREQUENCY_TYPE_DAILY = 1;
    public static int FREQUENCY_TYPE_WEEKLY = 2;
    public static int FREQUENCY_TYPE_MONTHLY = 3;
    public static int END_TYPE_NEVER = 4;
    public static int END_TYPE_ON_DATE = 5;
    private int freqType;
    private int interval;
    private Date endDate;
    private int endType;
    private List<String> selectDays;

    public RepeatEntity() {
        selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        selectDays = new ArrayList<>();
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    /**
     * Creates the list on demand, so callers never get null even after setSelectDays(null).
     */
    public List<String> getSelectDays() {
        if (selectDays == null) {
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    /**
     * A zero or negative interval reads as 1.
     */
    public int getInterval() {
        return interval > 0 ? interval : 1;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * Resets only the interval and the selected days. Frequency type, end type and end date are
     * kept.
     */
    public void clear() {
        interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }

}

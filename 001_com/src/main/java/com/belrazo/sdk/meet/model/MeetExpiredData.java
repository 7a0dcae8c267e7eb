package com.belrazo.sdk.meet.model;

/**
 * Warning that a meet will soon reach its longest allowed duration, in whole minutes.
 */
public class MeetExpiredData {

    private final long maxDurationMinutes;
    private final long remainingMinutes;

    public MeetExpiredData(long maxDurationMinutes, long remainingMinutes) {
        this.maxDurationMinutes = maxDurationMinutes;
        this.remainingMinutes = remainingMinutes;
    }

    public long getMaxDuration() {
        return maxDurationMinutes;
    }

    public long getRemainingTime() {
        return remainingMinutes;
    }

    @Override
    public String toString() {
        return "MeetExpiredData{maxDuration=" + maxDurationMinutes + ", remaining=" + remainingMinutes + '}';
    }
}

package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * As a Parcelable, each implementation must supply a static CREATOR to be read back from a Parcel.
 */
public interface Meet extends Parcelable {
    /**
     * Used to get the detail info of this Meet
     */
    MeetDetail getMeetDetail();

    /**
     * Used to get the id of this Meet
     */
    String getID();

    /**
     * Used to get the topic of this Meet
     */
    String getTopic();

    /**
     * Used to get the start time of this Meet
     */
    long getStartTime();

    /**
     * Used to get the end time of this Meet
     */
    long getEndTime();

    /**
     * Used to get the scheduled start time of this Meet
     */
    long getScheduleStartTime();

    /**
     * Used to get the scheduled end time of this Meet
     */
    long getScheduleEndTime();

    /**
     * Used to get the host of this Meet
     */
    User getHost();

    /**
     * Used to get the member list of this Meet
     */
    List<User> getMembers();

    boolean isUCMeet();

    /**
     * Used to check if the Meet is a recurring Meet
     */
    boolean isRecurrentMeet();

    /**
     * Used to check if the Meet is accepted
     */
    boolean isAccepted();

    /**
     * Used to check if the Meet is declined
     */
    boolean isDeclined();

    /**
     * Used to get the Meet URL
     */
    String getMeetUrl();

    /**
     * Used to get the Meet recording name
     */
    String getMeetRecordingName();

    /**
     * used to get the Meet recording URL
     */
    String getMeetRecordingUrl();

    /**
     * Used to get the agenda of this Meet
     */
    String getAgenda();

    /**
     * Used to check whether the Meet was missed
     */
    boolean isMissed();

    /**
     * Used to check whether this Meet is in progress
     */
    boolean isInProgress();

    /**
     * Used to get the tags of this Meet
     */
    Map<String, String> getTags();
}

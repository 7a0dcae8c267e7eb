/*
 * Holds a group title with its member list as given; the list is kept by reference, so later
 * changes to it show through getMembers.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import java.util.List;

public class ParticipantGroup {
    private String title;
    private List members;

    public ParticipantGroup(String title, List members) {
        this.title = title;
        this.members = members;
    }

    public String getTitle() {
        return title;
    }

    public List getMembers() {
        return members;
    }
}

/*
 * Declares the operations of a meet session controller: building the Fragment that shows the meet,
 * reading the current MeetSession, applying a MeetSessionConfig, and registering listeners for
 * user actions such as inviting, opening a member profile, ending or leaving, switching views and
 * adding files.
 */
package com.belrazo.sdk.meet.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

public interface MeetSessionController extends BaseController {

    Fragment createMeetFragment();

    MeetSession getMeetSession();

    void setMeetSessionConfig(MeetSessionConfig meetSessionConfig);

    void setInviteMemberActionListener(ActionListener<Void> actionListener);

    void setMemberProfileActionListener(ActionListener<User> actionListener);

    void setEndOrLeaveMeetActionListener(ActionListener<Void> actionListener);

    void setSwitchToNormalViewActionListener(ActionListener<Void> actionListener);

    void setSwitchToFloatingViewActionListener(ActionListener<Void> actionListener);

    void setAddSharingFilesActionListener(ActionListener<Void> actionListener);

    /**
     * The payload is an ApiCallback<Boolean>, through which the handler can pass a boolean result
     * back.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    void setMoreFilesActionListener(ActionListener<Void> actionListener);
}

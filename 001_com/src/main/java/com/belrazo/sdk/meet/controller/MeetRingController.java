package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Rings when someone starts a meet the user is invited to.
 */
public interface MeetRingController extends BaseController {

    /**
     * A set listener joins an accepted meet instead of the SDK.
     */
    void setAcceptActionListener(ActionListener<Meet> listener);

    void setMeetRingEnabled(boolean isEnabled);
}

/*
 * Adds meet callbacks to the shared flow ones: UI and recording refreshes, owner changes, public
 * link and board copy answers, the participant list, and navigation to a meet or a call.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import java.util.List;

/**
 * Flow screen of a meet (type 60): state, owner, recording, participants and links.
 */
public interface MeetFlowDetailsView extends FlowDetailsView {

    void updateUI();

    void updateAutoRecordingState(boolean includeDisabledHeader);

    void updateMeetOwner(BinderMember owner);

    void onPublicViewUrlSuccess(String publicViewUrl);

    void onPublicViewUrlFailed();

    void showProgressWithMsg();

    void onCopyBoardResourceSuccess();

    /**
     * Unlike onPublicViewUrlFailed, which carries nothing, this failure brings the error code and
     * message.
     */
    void onCopyBoardResourceFailed(int errorCode, String message);

    void showMeetParticipant(List participantList);

    void navigateToMeet(String binderId);

    void navigateToCall(BinderMember peer);

    void showCallFailedAlert();
}

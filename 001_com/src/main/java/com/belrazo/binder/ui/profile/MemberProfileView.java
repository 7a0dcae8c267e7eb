package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A member's profile card, with the ways to reach the member (chat, meet, audio or PBX call).
 */
public interface MemberProfileView extends MvpView {

    /**
     * Fills the card: avatar, name, org and title, email and phone numbers, online state.
     */
    void showMemberProfile(UserObject peer);

    /**
     * The member's org units, joined into one line.
     */
    void showUnits(String units);

    /**
     * The binders shared with the member (UserBinder), or null when the fetch failed.
     */
    void showSharedBinders(List binders);

    void onLookupEmailSuccess(boolean isNormalUser);

    void onLookupEmailFailed(int code);

    void onRemoveSuccess();

    void navigateToChat(InviteesVO invitees, UserObject peer);

    void navigateToCall(UserObject peer);

    void navigateToMeet();

    void navigateToPBXCall(UserObject peer, String phoneNumber);

    void showCallFailedAlert();

    void showStartMeetProgress();

    void showAudioCallProgress();
}

package ui.dialin;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ApiCallback;

/**
 * The dial-in screen: the number for the chosen region, the meet id and the caller's
 * participant number.
 */
public interface DialInView extends MvpView {

    void setLocationNumber(String location, String number);

    void setMeetId(String meetId);

    void setParticipantNumber(String num);

    /**
     * Asks for the phone permission; the callback completes once the call may be placed.
     */
    void requestCallPermission(ApiCallback callback);

    Context getContext();
}

/*
 * Supplies DialInView with meeting dial-in data from LiveMeetManager and turns a chosen phone
 * number into a call. onViewCreate fills the view once, preferring the first listed call-in
 * number; onSelectPhoneNumber builds the dial string and starts the call only after the view's
 * permission callback completes.
 */
package ui.dialin;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {
    private static final String TAG = "c";
    /**
     * Set in onViewCreate and cleared in onViewDestroy, so a call is only requested while a view
     * is attached.
     */
    private DialInView view;

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(DialInView view) {
        this.view = view;
        List<MxSession.PhoneNumberInfo> numbers = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        // The first entry is shown by default; with no numbers the location and number views stay
        // as they were.
        if (!numbers.isEmpty()) {
            this.view.setLocationNumber(numbers.get(0).location, numbers.get(0).number);
        }
        this.view.setMeetId(LiveMeetManager.getInst().getMeetId());
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            this.view.setParticipantNumber(String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()));
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onSelectPhoneNumber(String phoneNumber) {
        /*
         * Dial string:
         * <Phone number>,,,<Meet id>#,,<Participant number>#
         * Without a roster the participant part is left out.
         */
        String hashSymbol = Uri.encode("#");
        // "#" is percent-encoded to "%23" so it survives inside the tel: URI. E.g. number "100",
        // meet id "200" and participant 3 give "100,,,200%23,,3%23"; commas act as dialing pauses.
        StringBuffer buffer = new StringBuffer();
        buffer.append(phoneNumber)
                .append(",,,")
                .append(LiveMeetManager.getInst().getMeetId())
                .append(hashSymbol);
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            buffer.append(",,")
                    .append(LiveMeetManager.getInst().getMyRoster().getParticipantNum())
                    .append(hashSymbol);
        }
        String number = buffer.toString();
        Log.d(TAG, "Call " + number);
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK allows the call to be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (view != null) {
            view.requestCallPermission(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    view.getContext().startActivity(intent);
                }

                @Override
                public void onFailed(SessionError error) {
                }
            });
        }
    }
}

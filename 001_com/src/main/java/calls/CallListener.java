package calls;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Two callbacks that each deliver a list of PBX calls: newly ringing ones and updated ones.
 */
public interface CallListener {
    void onCallsReceived(List<Call> list);
    void onCallsUpdated(List<Call> list);
}

package calls;

import java.util.List;

/**
 * Two callbacks that each deliver an untyped list of calls.
 */
public interface CallListener {
    void onCallsReceived(List list);
    void onCallsUpdated(List list);
}

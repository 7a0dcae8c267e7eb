/*
 * Completion handler for a session API call made by an AbsMeetFragment. On success it runs the
 * fragment's preparation step if the fragment says one is required, and continues with the session
 * only after that step completes; otherwise it continues at once. A failure of either step leaves
 * the session where it is.
 */
package com.belrazo.binder.ui.meet.common;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class SessionCallback implements ApiCallback<Void> {
    final AbsMeetFragment fragment;

    SessionCallback(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(Void result) {
        if (fragment.isPreparationRequired()) {
            fragment.prepare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // sessionInfo is read from the fragment at the moment preparation finishes,
                    // not when this callback was created.
                    fragment.proceedWithSession(fragment.sessionInfo);
                }

                @Override
                public void onFailed(SessionError error) {
                }
            });
        } else {
            fragment.proceedWithSession(fragment.sessionInfo);
        }
    }

    @Override
    public void onFailed(SessionError error) {
    }
}

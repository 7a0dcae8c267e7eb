/*
 * Finds an existing conversation with a given set of invitees, or starts one when none is found,
 * and hands the resulting binder to the caller's callback. The interactor delivers the lookup
 * result through onCompleted. A null or empty list leads to startConversation with a
 * StartConversationCallback that points back to this object. That way a found binder, a newly
 * started one and any error all reach the same caller callback.
 */
package app.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import java.util.List;

class ConversationCallback implements Interactor.Callback {
    final Interactor.Callback callback;
    final UserBindersInteractor interactor;
    final InviteesVO vo;

    ConversationCallback(Interactor.Callback listener, UserBindersInteractor userBindersInteractor, InviteesVO invitees) {
        callback = listener;
        interactor = userBindersInteractor;
        vo = invitees;
    }

    public void onConversationsRetrieved(List<UserBinder> binders) {
        if (null == binders || binders.isEmpty()) {
            interactor.startConversation(vo, true, new StartConversationCallback(this));
        } else {
            // With several matches only the first binder is used; a null caller callback silently
            // drops the result.
            UserBinder binder = binders.get(0);
            if (null != callback) callback.onCompleted(binder);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetCallSession.TAG, "onError: errorCode={}, message={}", errorCode, message);
        if (null != callback) callback.onError(errorCode, message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCompleted(Object result) {
        onConversationsRetrieved((List<UserBinder>) result);
    }
}

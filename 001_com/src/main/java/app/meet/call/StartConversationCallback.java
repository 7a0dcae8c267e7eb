/*
 * Second stage of the conversation lookup: receives the binder that the interactor started and
 * forwards it, or any error, to the caller's callback held by the owning ConversationCallback.
 */
package app.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class StartConversationCallback implements Interactor.Callback {
    final ConversationCallback conversationCallback;

    StartConversationCallback(ConversationCallback callback) {
        conversationCallback = callback;

    }

    public void onBinderStarted(UserBinder binder) {
        if (null != conversationCallback.callback) conversationCallback.callback.onCompleted(binder);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetCallSession.TAG, "onError: errorCode={}, message={}", errorCode, message);
        if (null != conversationCallback.callback) conversationCallback.callback.onError(errorCode, message);
    }

    @Override
    public void onCompleted(Object result) {
        // The cast expects the interactor to complete startConversation with a UserBinder; a null
        // result reaches the caller as null.
        onBinderStarted((UserBinder) result);
    }
}

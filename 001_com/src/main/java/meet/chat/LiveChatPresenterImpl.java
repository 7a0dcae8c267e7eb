/*
 * Connects the live-meeting chat screen to the meeting's chat provider. initialize registers on
 * MeetEventBus and cleanup unregisters. Between those calls, bus events of type 2058, 2059 and
 * 2060 are forwarded to the view as added, updated and removed message lists, but only while a
 * view is attached. onViewCreate joins the chat and loads any existing messages, and sendMessage
 * passes text to the provider.
 */
package meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.chat.LiveChatPresenter;
import com.belrazo.binder.ui.meet.chat.LiveChatView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final String LOG_TAG = "b";
    private LiveChatView view;

    @Override
    public void initialize(Void voidR) {
        MeetEventBus.register(this);
    }

    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);
    }

    @Override
    public void onViewCreate(LiveChatView liveChatView) {
        this.view = liveChatView;
        // The chat is joined before the provider is read. If there is still no provider, the list
        // is left unfilled, and messages then arrive only through bus events.
        LiveMeetManager.getInst().joinChat();
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            this.view.setListItems(LiveMeetManager.getInst().getChatProvider().getMessages());
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void sendMessage(String str) {
        // With no provider, the message is dropped silently. Success is logged at debug level and
        // failure at error level, with the error's code and message. Nothing is reported to the
        // view.
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().sendMessage(str, new ApiCallback<Void>() {
                public void onMessageSent(Void voidR) {
                    Log.d(LiveChatPresenterImpl.LOG_TAG, "sendChat(), success={}", voidR);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(LiveChatPresenterImpl.LOG_TAG, "sendChat(), code={}, message={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                }

                @Override
                public void onCompleted(Void voidR) {
                    onMessageSent(voidR);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.ObjectEvent chatEvent) {
        // Events that arrive after onViewDestroy but before cleanup find a null view and are
        // discarded. Other event types are ignored. The event data is cast to List without any
        // check.
        switch (chatEvent.getType()) {
            case 2058:
                LiveChatView liveChatView = this.view;
                if (liveChatView != null) {
                    liveChatView.notifyItemsAdded((List) chatEvent.data);
                    return;
                }
                return;
            case 2059:
                LiveChatView liveChatView2 = this.view;
                if (liveChatView2 != null) {
                    liveChatView2.notifyItemUpdated((List) chatEvent.data);
                    return;
                }
                return;
            case 2060:
                LiveChatView liveChatView3 = this.view;
                if (liveChatView3 != null) {
                    liveChatView3.notifyItemRemoved((List) chatEvent.data);
                    return;
                }
                return;
            default:
                return;
        }
    }
}

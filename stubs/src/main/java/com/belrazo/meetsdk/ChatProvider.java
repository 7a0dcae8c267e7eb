/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The meet's chat: its messages are kept for the session and each one sent is delivered to
 * the chat listener.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {
    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> list);

        void onDeleteMessages(ChatProvider chatProvider, List<ChatMessage> list);
    }

    List<ChatMessage> getMessages();

    void sendMessage(String text, ApiCallback<Void> callback);
}

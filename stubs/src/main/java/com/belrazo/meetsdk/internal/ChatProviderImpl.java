/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A meet's chat: each
 * message sent is kept as a chat message record of the meet and delivered to the chat listener
 * of every view of the meet in this process.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ChatProviderImpl implements ChatProvider {
    private final MxSessionCoreImpl session;
    private final OnChatEventListener listener;

    ChatProviderImpl(MxSessionCoreImpl session, OnChatEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public List<ChatMessage> getMessages() {
        return new ArrayList<ChatMessage>(session.meet().messages);
    }

    @Override
    public void sendMessage(String text, ApiCallback<Void> callback) {
        MxMeet meet = session.meet();
        if (meet.ended || !meet.views.contains(session)) {
            session.fail(callback, 274);
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            session.fail(callback, StandInServer.ERR_BAD_REQUEST);
            return;
        }
        MxChatMessage message = new MxChatMessage(meet.sessionId, StandInServer.newId());
        Map<String, Object> r = StandInServer.get().record(message.getObjectId(), message.getId());
        r.put("kind", "meet_chat");
        r.put("parent", meet.sessionId);
        r.put("message", text);
        r.put("sender", session.getMyself());
        r.put("created_time", System.currentTimeMillis());
        meet.messages.add(message);
        final List<ChatMessage> delivered = Collections.<ChatMessage>singletonList(message);
        for (MxSessionCoreImpl v : meet.views) {
            final ChatProviderImpl chat = v.chatProvider();
            if (chat != null && chat.listener != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        chat.listener.onReceiveMessages(chat, delivered);
                    }
                });
            }
        }
        session.complete(callback, null);
    }
}

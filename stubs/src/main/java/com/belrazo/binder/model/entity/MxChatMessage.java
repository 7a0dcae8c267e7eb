/*
 * Stand-in for the maker's core SDK data model: a chat message sent in a meet; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class MxChatMessage extends EntityBase implements com.belrazo.meetsdk.ChatMessage {

    public MxChatMessage() {
    }

    public MxChatMessage(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getMessage() {
        return str("message");
    }

    /** Set by the meet engine stand-in (com.belrazo.meetsdk.internal). */
    @Override
    public com.belrazo.meetsdk.Participant getSender() {
        return obj("sender");
    }
}

/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. One chat message of a meet.
 */
package com.belrazo.meetsdk;

public interface ChatMessage {
    Participant getSender();
}

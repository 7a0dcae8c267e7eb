/*
 * Maps each SpanType and ChatListChange constant's ordinal to a small case number, so code can
 * switch on int values. Constants given no number keep 0.
 */
package com.belrazo.binder.ui.chat;

abstract class SwitchMaps {
    /**
     * Sizing by values().length gives every ordinal a slot, so a lookup by any constant stays
     * within bounds.
     */
    static final int[] spanTypeMap = new int[ChatListViewAdapter.SpanType.values().length];
    static final int[] chatListChangeMap = new int[ChatListViewAdapter.ChatListChange.values().length];

    static {
        // Catching NoSuchFieldError lets initialisation go on if this constant is missing at run
        // time, leaving its slot at 0.
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.QUOTE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.FILE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.MEET.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.TODO.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.TRANSACTION.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            spanTypeMap[ChatListViewAdapter.SpanType.BOARDCREATE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            chatListChangeMap[ChatListViewAdapter.ChatListChange.CHAT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

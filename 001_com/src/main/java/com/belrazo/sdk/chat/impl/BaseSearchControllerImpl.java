package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * Holds the four listeners the search UI reports to. Subclasses read them through the getters and
 * must allow for null, since any listener may be unset or cleared.
 */
public abstract class BaseSearchControllerImpl implements ChatSearchController {

    private ActionListener<Chat> openChatListener;
    private ActionListener<FeedData> openFeedListener;
    private ActionListener<Todo> openTodoListener;
    private EventListener<Long> messageHistoryBeyondPermissionListener;

    /**
     * Sets the action listener for open chat event.
     *
     * @param listener the {@link ActionListener<Chat>} event listener.
     */
    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        this.openChatListener = listener;
    }

    /**
     * Sets the action listener for open feed event.
     *
     * @param listener the {@link ActionListener<FeedData>} event listener.
     */
    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedListener = listener;
    }

    /**
     * Sets the action listener for open to do event.
     *
     * @param listener the {@link ActionListener<Todo>} event listener.
     */
    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoListener = listener;
    }

    /**
     * Sets the event listener for message history beyond permission event.
     *
     * @param listener the {@link EventListener} event listener.
     */
    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(
            EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionListener = listener;
    }

    /**
     * Resets every listener through its setter, so a subclass that overrides a setter also sees
     * the reset. Listeners set after cleanup are stored as usual.
     */
    @Override
    public void cleanup() {
        setOpenFeedActionListener(null);
        setOpenChatActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOpenTodoActionListener(null);
    }

    /**
     * Returns null until a listener is set and again after cleanup.
     */
    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionListener;
    }
}

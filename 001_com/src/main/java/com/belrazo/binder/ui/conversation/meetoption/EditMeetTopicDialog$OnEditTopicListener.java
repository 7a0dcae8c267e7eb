package com.belrazo.binder.ui.conversation.meetoption;

/**
 * A listener used to get the meet topic edit result
 *
 */
public interface EditMeetTopicDialog$OnEditTopicListener {
    /**
     * Receives the topic text as edited in the dialog.
     */
    void onMeetTopicChanged(final String topic);
}

/*
 * Each edit takes the new text and answers with a Meet through a callback marked @NonNull; cleanup
 * is declared alongside for the holder to call.
 */
package com.belrazo.sdk.meet.model;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Edits a scheduled meet's topic and agenda.
 */
public interface MeetDetail {

    void updateMeetTopic(String newTopic, @NonNull ApiCallback<Meet> callback);

    void updateMeetAgenda(String newAgenda, @NonNull ApiCallback<Meet> callback);

    void cleanup();
}

/*
 * Builds its Fragment through createMentionsFragment and takes a FeedData action listener and a
 * Long event listener, the same two setters that BaseSearchController declares.
 */
package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

public interface MentionsController extends BaseController {
    void setOpenFeedActionListener(ActionListener<FeedData> feedDataActionListener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    Fragment createMentionsFragment();
}

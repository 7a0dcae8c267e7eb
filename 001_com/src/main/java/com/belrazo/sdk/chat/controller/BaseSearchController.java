package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * Shared listeners and fragment factory for search. ChatSearchController and
 * GlobalSearchController add nothing beyond these.
 */
public interface BaseSearchController extends BaseController {
    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    Fragment createSearchFragment();
}

package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import app.search.BinderSearchFragment;

/**
 * Search inside one chat. Registers itself under the chat's id as "ChatSearchController", where
 * the search result pages look up the host's listeners; cleanup removes it.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl {

    private static final String TAG = "ChatSearchControllerImpl";

    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), ActionListenerManager.TAG_CHAT_SEARCH_CONTROLLER, this);
    }

    /**
     * The chat's search screen, given the chat as its "entity" argument.
     */
    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createSearchFragment() called for chat {}", chat.getId());
        BinderObjectVO vo = new BinderObjectVO();
        vo.setObjectId(chat.getId());
        vo.setItemId(chat.getId());
        vo.setInnerObjectId(chat.getId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        BinderSearchFragment fragment = new BinderSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        ActionListenerManager.getInstance().removeObject(chat.getId(), ActionListenerManager.TAG_CHAT_SEARCH_CONTROLLER);
    }
}

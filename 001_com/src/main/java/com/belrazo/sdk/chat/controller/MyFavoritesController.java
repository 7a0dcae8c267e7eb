/*
 * Same shape as MentionsController: a Fragment factory, createMyFavoritesFragment, plus setters
 * for a FeedData action listener and a Long event listener, without extending either controller.
 */
package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

public interface MyFavoritesController extends BaseController {
    void setOpenFeedActionListener(ActionListener<FeedData> feedDataActionListener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    Fragment createMyFavoritesFragment();

}

package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.binder.share.ChatItem;

/**
 * <p>
 * Mvp view of the list of mentioned items
 */
public interface MentionsView extends MvpView {

    /**
     * Receives chat items grouped under Date keys, along with a list of dates.
     */
    public void setListItems(Map<Date, List<ChatItem>> group, List<Date> dates);
}

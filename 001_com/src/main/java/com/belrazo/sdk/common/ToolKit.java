package com.belrazo.sdk.common;

import android.os.Bundle;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;

/**
 * This {@code ToolKit} class contains some useful methods for developers.
 */
public final class ToolKit {

    /**
     * One filter for the whole process; setting a new one replaces the old one, and null clears
     * it.
     */
    private static ChatsFilter selectChatsFilter;

    /**
     * Upload local file to selected Chat
     *
     * @param sdkChat     the selected Chat
     * @param filePath    full path of the selected file
     * @param fileName    file name
     * @param apiCallback callback for this method
     */
    public static void saveFileToChat(Chat sdkChat, String filePath, String fileName, final ApiCallback<Void> apiCallback) {
        // No folder is passed, so the upload gets a null target folder. fileName goes into the
        // parameter that importFileToChat names url.
        new MethodWrapper().importFileToChat(sdkChat, null, filePath, fileName, apiCallback);
    }

    /**
     * Set a filter for the Chat list to select from.
     *
     * @param selectFilter {@link ChatsFilter} that contains the method and interface for filtering
     */
    public static void setSelectChatsFilter(ChatsFilter selectFilter) {
        // Static and unsynchronized: the last caller wins, and the filter outlives any single
        // screen.
        selectChatsFilter = selectFilter;
    }

    /**
     * Get the filter
     *
     * @return {@link ChatsFilter} that has been registered previously or null
     */
    public static ChatsFilter getSelectChatsFilter() {
        // Returns null until a filter has been set, or after it was cleared with null.
        return selectChatsFilter;
    }

    /**
     * <p>
     * {@code ChatsFilter} is an interface used for filtering a Chat list.
     * <p>
     * Make an implementation of this interface and set it with method {@link #setSelectChatsFilter(ChatsFilter) setSelectChatsFilter()}.
     */
    public interface ChatsFilter {

        /**
         * Implement this method to filter the Chat list.
         *
         * @param sdkChats the collection of {@link Chat}
         * @param filter   the bundle that contains the information for filtering
         * @return a new list that contains the filtered {@link Chat} from the given list.
         */
        List<Chat> filter(List<Chat> sdkChats, Bundle filter);
    }
}

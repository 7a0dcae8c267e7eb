/*
 * Declares the control surface of a chat screen. createChatFragment builds the Fragment, and
 * setChatConfig and setExtraTabs supply a ChatConfig and extra ChatTab pages. switchTab,
 * scrollToFeed, openPage, openTodo and closeTodoDetail drive navigation by index or id. The many
 * setter methods register ActionListener and EventListener callbacks, each typed by the payload it
 * receives, such as Chat, User, Meet, UploadFilesData or a list of ChangedChatMemberInfo.
 */
package com.belrazo.sdk.chat.controller;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

public interface ChatController extends BaseController {
    Fragment createChatFragment();

    void setExtraTabs(List<ChatTab> extraTabs);

    void switchTab(int tabIndex);

    void scrollToFeed(String feedId);

    void openPage(String pageId);

    void openTodo(String todoId);

    void setChatConfig(ChatConfig chatConfig);

    boolean closeTodoDetail();

    void setCopyFileEventListener(EventListener<Chat> chatEventListener);

    void setMoveFileEventListener(EventListener<Chat> chatEventListener);

    void setMemberAvatarClickedActionListener(ActionListener<User> userActionListener);

    void setMemberAvatarLongClickedActionListener(ActionListener<User> userActionListener);

    void setShareActionListener(ActionListener<ShareData> shareDataActionListener);

    void setAddFilesActionListener(ActionListener<Void> actionListener);

    void setMoreFilesActionListener(ActionListener<Void> actionListener);

    void setOpenTodoActionListener(ActionListener<Todo> todoActionListener);

    void setOnChatDeletedEventListener(EventListener<Void> listener);

    void setOnUserStorageExceededEventListener(EventListener<Void> listener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void setOnMemberUpdateEventListener(EventListener<ChatMember> listener);

    void setJoinMeetActionListener(ActionListener<Meet> actionListener);

    void setOnMissedCallClickedActionListener(ActionListener<User> actionListener);

    void setChatMessageTextFilter(ChatMessageTextFilter filter);

    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);

    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> eventListener);

    /**
     * The payload is itself an ApiCallback<Boolean>, so the listener receives a callback through
     * which it answers with a Boolean result, rather than a plain value.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> listener);

    /**
     * Names the tab indices 0, 1 and 2 as plain ints, the same type that switchTab takes.
     */
    interface TabConstants {
        int CHAT = 0;
        int FILE = 1;
        int TODO = 2;
    }

    interface ChatMessageTextFilter {
        @NonNull
        String filter(@NonNull String message);
    }

    /**
     * Pairs a title string resource id with the Fragment for one extra tab. The fields start at 0
     * and null until set.
     */
    class ChatTab {
        private int titleResId;
        private Fragment fragment;

        public int getTitleResId() {
            return titleResId;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }
}

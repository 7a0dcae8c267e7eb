/*
 * Controls one chat: it builds the chat's BinderFragment and forwards navigation requests to it,
 * and it stores the host's listeners, config, text filter and extra tabs. The constructor
 * registers this controller with ActionListenerManager under the chat's id and the key
 * "ChatController", so other code can look it up, and cleanup() removes that entry. Each setter
 * only stores its value and the matching getter returns it; nothing in this class invokes the
 * listeners. Call order matters: switchTab() must come before createChatFragment() to pick the
 * opening tab. The scroll and open calls take effect only after a fragment has been created and
 * before cleanup().
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class ChatControllerImpl implements ChatController {
    private static final String TAG = "ChatControllerImpl";
    /**
     * Final and used as given. Its id is the registration key, and createChatFragment() casts it
     * to ChatImpl, so another Chat implementation fails there with ClassCastException.
     */
    private final Chat chat;
    /**
     * The most recent fragment from createChatFragment(). It is null before the first call and
     * after cleanup(), and the navigation methods do nothing while it is null.
     */
    private BinderFragment fragment;
    /**
     * Read only when a fragment is built, where it becomes the "arg_jump_to_tab" argument; it
     * defaults to the first tab, index 0.
     */
    private int selectedTab = 0;
    private ChatConfig chatConfig;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private EventListener<Void> onChatDeletedEventListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ChatMessageTextFilter chatMessageTextFilter;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    private EventListener<ChatMember> onMemberUpdateEventListener;
    private EventListener<Void> onUserStorageExceededEventListener;
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;
    private ActionListener<TransactionData> onTransactionButtonClickedActionListener;
    private ActionListener<User> onMissedCallClickedActionListener;
    /**
     * A raw List holding whatever setExtraTabs() received, with no copy or element check.
     */
    private List extraTabs;

    /**
     * A null chat throws NullPointerException at chat.getId() before registration.
     */
    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");
        if (null == chat) {
            Log.i(TAG, "Chat item is null!");
            return null;
        }

        ChatImpl chatImpl = (ChatImpl) chat;
        UserBinder binder = chatImpl.getUserBinder();

        if (binder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
            return null;
        }

        Bundle bundle = new Bundle();
        // The binder is copied into a UserBinderVO and wrapped with Parceler so it can travel as a
        // Parcelable argument under the key "UserBinderVO".
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        // For example, switchTab(2) followed by createChatFragment() opens the fragment on tab
        // index 2. A later switchTab() does not change a fragment that already exists.
        bundle.putInt("arg_jump_to_tab", selectedTab);

        this.fragment = new BinderFragment();
        this.fragment.setArguments(bundle);
        Log.i(TAG, "createChatFragment() returned: " + fragment);
        return this.fragment;
    }

    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        this.extraTabs = tabs;
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.i(TAG, "switchTab() called with: tabIndex = {}", tabIndex);
        // Only records the index; nothing is sent to the current fragment.
        this.selectedTab = tabIndex;
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed() called with: feedId = {}", feedId);
        // Without a fragment the request is logged and dropped, not queued for a later fragment.
        if (fragment == null) {
            Log.i(TAG, "scrollToFeed(), BinderFragment is null");
            return;
        }
        fragment.openFeed(feedId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo() called with: todoId = {}", todoId);
        if (fragment == null) {
            Log.i(TAG, "openTodo(), BinderFragment is null");
            return;
        }
        fragment.openTodoById(todoId);
    }

    @Override
    public void openPage(String pageId) {
        Log.i(TAG, "openPage() called with: pageId = {}", pageId);
        // The page id is dropped when no fragment exists.
        if (fragment == null) {
            Log.i(TAG, "openPage(), BinderFragment is null");
            return;
        }
        fragment.openPage(pageId);
    }

    @Override
    public void cleanup() {
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnMemberUpdateEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");
        this.fragment = null;
        this.extraTabs = null;
    }

    @Override
    public void setChatConfig(ChatConfig config) {
        this.chatConfig = config;
    }

    @Override
    public boolean closeTodoDetail() {
        return fragment != null ? fragment.closeTodoDetailIfShown() : false;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> listener) {
        this.copyFileEventListener = listener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> listener) {
        this.moveFileEventListener = listener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> l) {
        this.memberAvatarClickedActionListener = l;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> l) {
        this.memberAvatarLongClickedActionListener = l;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> l) {
        this.shareActionListener = l;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> l) {
        this.addFilesActionListener = l;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> l) {
        this.moreFilesActionListener = l;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> l) {
        this.openTodoActionListener = l;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> l) {
        this.onChatDeletedEventListener = l;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> l) {
        this.onUserStorageExceededEventListener = l;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> l) {
        this.onMessageHistoryBeyondPermissionEventListener = l;
    }

    @Override
    public void setOnMemberUpdateEventListener(EventListener<ChatMember> l) {
        this.onMemberUpdateEventListener = l;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> l) {
        this.onMissedCallClickedActionListener = l;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter filter) {
        this.chatMessageTextFilter = filter;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener) {
        this.uploadFilesDataEventListener = listener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener) {
        this.onMembersChangedEventListener = onMembersChangedEventListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFAActionListener = listener;
    }

    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> listener) {
        this.onTransactionButtonClickedActionListener = listener;
    }

    /**
     * Each getter returns what its setter stored, or null before the setter is called and after
     * cleanup().
     */
    public com.belrazo.sdk.chat.controller.ChatConfig getChatConfig() {
        return chatConfig;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    /**
     * The getter name differs from the setter's (Delete versus Deleted), but it returns the same
     * field.
     */
    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeletedEventListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    /**
     * Returns the filter stored by setChatMessageTextFilter(), despite the shorter name.
     */
    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageTextFilter;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    /**
     * Returns the listener stored by set2FAActionListener(). That listener receives an
     * ApiCallback<Boolean> as its action data.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public EventListener<ChatMember> getOnMemberUpdateEventListener() {
        return onMemberUpdateEventListener;
    }

    /**
     * Returns the listener stored by setOnTransactionButtonClickedActionListener().
     */
    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedActionListener;
    }

    /**
     * Returns the listener stored by setOnMissedCallClickedActionListener().
     */
    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedActionListener;
    }

    /**
     * Returns the raw list unchecked, as the same reference that was stored; it is null after
     * cleanup() or if no tabs were set.
     */
    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }
}

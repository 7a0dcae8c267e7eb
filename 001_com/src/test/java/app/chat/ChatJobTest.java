package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsView;
import com.belrazo.binder.ui.search.MentionsView;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.highlights.bookmark.BookmarksView;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.binder.edit.BinderSettingsPresenterImpl;
import app.binder.share.ChatItem;
import app.bookmark.BookmarkListPresenter;
import app.chooser.SelectBinderPresenterImpl;
import app.mentions.MentionsPresenterImpl;

/**
 * The lists that a chat feeds, through the program's presenters and the stand-in core: a message
 * marked favorite from the chat (long-press) is listed by the bookmarks tab
 * (BookmarkListPresenter); one that mentions me is listed by the mentions tab
 * (MentionsPresenterImpl); binder settings invite and remove members (BinderSettingsPresenterImpl).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** Each view call's last arguments, by method name. */
    private final Map<String, Object[]> calls = new HashMap<>();

    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.put(m.getName(), args == null ? new Object[0] : args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Signs in to the stand-in core once for the process. */
    static void signIn() {
        if (!ChatClient.isLinked()) {
            ChatClient.linkWithAccessToken("chat-token", new ApiCallback<ChatClientDelegate>() {
                @Override
                public void onCompleted(ChatClientDelegate delegate) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    throw new AssertionError(errorMsg);
                }
            });
            idle();
        }
    }

    /** Creates a binder as the binder chooser does. */
    private UserBinder createBinder(String name) {
        signIn();
        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class));
        select.createBinder(name);
        idle();
        assertNotNull(calls.get("onNewBinderCreateFailed") + "", calls.get("onNewBinderCreateSuccess"));
        select.cleanup();
        return (UserBinder) calls.get("onNewBinderCreateSuccess")[0];
    }

    /** Sends a text message as ChatFragment.sendMessage does and returns its feed. */
    @SuppressWarnings("unchecked")
    private BinderFeed send(BinderChatPresenter chat, String text) {
        calls.remove("notifyItemsAdded");
        chat.createCommentOffline(text, null, 0, null, null, null);
        idle();
        for (BinderFeed feed : (List<BinderFeed>) calls.get("notifyItemsAdded")[0]) {
            if (feed.getBinderComment() != null && text.equals(feed.getBinderComment().getText())) {
                return feed;
            }
        }
        throw new AssertionError("no feed for " + text);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFavoritedMessageIsListedInBookmarks() {
        UserBinder binder = createBinder("Bookmarks");
        BinderChatPresenter chat = openChat(binder);
        BinderFeed message = send(chat, "keep this");

        chat.setFavorite(message, true);
        idle();
        BookmarkListPresenter bookmarks = new BookmarkListPresenter();
        bookmarks.initialize(null);
        bookmarks.onViewCreate(view(BookmarksView.class));
        idle();
        List<BinderFeed> listed = (List<BinderFeed>) calls.get("setListData")[0];
        boolean found = false;
        for (BinderFeed feed : listed) {
            found |= feed.getBinderComment() != null && "keep this".equals(feed.getBinderComment().getText());
        }
        assertTrue(found);
        bookmarks.cleanup();
        chat.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMessageMentioningMeIsListedInMentions() {
        BinderChatPresenter chat = openChat(createBinder("Mentions"));
        String me = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        chat.createCommentOffline("@me look", null, 0, null, Collections.singletonList(me), null);
        idle();
        chat.cleanup();

        MentionsPresenterImpl mentions = new MentionsPresenterImpl();
        mentions.initialize(null);
        mentions.onViewCreate(view(MentionsView.class));
        idle();
        boolean found = false;
        for (List<ChatItem> day : ((Map<Date, List<ChatItem>>) calls.get("setListItems")[0]).values()) {
            for (ChatItem item : day) {
                found |= "@me look".equals(item.getFeed().getBinderComment().getText());
            }
        }
        assertTrue(found);
        mentions.cleanup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMemberIsInvitedThenRemoved() {
        UserBinder binder = createBinder("Members");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        BinderSettingsPresenterImpl settings = new BinderSettingsPresenterImpl();
        settings.initialize(vo);
        settings.onViewCreate(view(BinderSettingsView.class));
        idle();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("colleague@example.com"));
        settings.invite(invitees, false);
        idle();
        assertNotNull(calls.get("onInviteSentFailed") + "", calls.get("onInviteSentSuccess"));
        List<BinderMember> members = (List<BinderMember>) calls.get("showMemberList")[0];
        assertEquals(2, members.size());

        BinderMember colleague = members.get(0).isMyself() ? members.get(1) : members.get(0);
        settings.removeMember(colleague);
        idle();
        assertEquals(1, ((List<BinderMember>) calls.get("showMemberList")[0]).size());
        settings.cleanup();
    }

    /** Opens the chat of a binder as ChatFragment does. */
    private BinderChatPresenter openChat(UserBinder binder) {
        BinderChatPresenter chat = new BinderChatPresenter();
        chat.initialize(binder);
        chat.onViewCreate(view(ChatView.class));
        idle();
        return chat;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The host embeds a chat: the controller's fragment shows in the host's own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerImplTest {

    private static class Answer<T> implements ApiCallback<T> {
        T result;

        @Override
        public void onCompleted(T result) {
            this.result = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            throw new AssertionError(errorMsg);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChatFragmentShowsInTheHostsActivity() {
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        Answer<ChatClientDelegate> link = new Answer<>();
        ChatClient.linkWithAccessToken("token-1", link);
        idle();
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder("Plans", new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idle();
        Answer<List<Chat>> chats = new Answer<>();
        link.result.createChatRepo().fetchChats(chats);
        idle();
        Chat chat = chats.result.get(0);

        Fragment fragment = link.result.createChatController(chat).createChatFragment();
        assertNotNull(fragment);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "chat").commitNow();
        idle();
        assertTrue(fragment.isAdded());
        assertNotNull(fragment.getView());
        // Not only the tab titles: the chat list and its input fill the rest of the host.
        View list = fragment.getView().findViewById(com.belrazo.binder.R.id.lv_chat_content_list);
        assertNotNull(list);
        assertTrue(list.getHeight() > 0);
        assertTrue(fragment.getView().findViewById(com.belrazo.binder.R.id.et_input).getHeight() > 0);
    }
}

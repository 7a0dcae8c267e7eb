/*
 * Shows the SDK's chat inside a host activity and checks what it draws. The first test links by
 * access token, creates a chat through the interactor layer, fetches it and adds the controller's
 * fragment to a plain AppCompatActivity. It then checks that the message list and input were laid
 * out with height. The second test boots through StartHost, has bob and the current user each post
 * a comment in a binder shared with bob, and sets four colours on a ChatConfig before creating the
 * fragment. It then checks each side's text colour and a sampled pixel of each side's bubble.
 */
package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.asMember;
import static todo.UserSteps.findText;
import static todo.UserSteps.rowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.EmbeddedMeetFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import todo.UserSteps;

/**
 * The host embeds a chat: the controller's fragment shows in the host's own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerImplTest {

    /**
     * Any error fails the test at once, so callers read result without checking for errors.
     */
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
        // The only chat on the freshly reset server is the one just created.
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
        // A height above zero shows that layout gave these views space, not only that they are in
        // the view tree.
        assertTrue(list.getHeight() > 0);
        assertTrue(fragment.getView().findViewById(com.belrazo.binder.R.id.et_input).getHeight() > 0);
    }

    /**
     * The host colours the chat before showing it: each side's messages are drawn in the bubble
     * and text colours set for them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
    public void theChatDrawsMessagesInTheHostsBubbleAndTextColours() throws Exception {
        // A new token for this run's user; the binder Colours is shared with bob so both users can
        // post in it.
        String token = UserSteps.newToken();
        StartHost.boot(token);
        String id = UserSteps.sharedBinder("bob", token, "Colours", false);
        // bob's comment is posted inside asMember, so it is on the incoming side; the next comment
        // is posted as the booted user, so it is outgoing.
        asMember("bob", token, () -> StandInBinders.postComment(id, "hello from bob", null));
        StandInBinders.postComment(id, "hi from me", null);
        Answer<Chat> chat = new Answer<>();
        ChatClient.getClientDelegate().createChatRepo().fetchChat(id, chat);
        idle();
        ChatController controller = ChatClient.getClientDelegate().createChatController(chat.result);
        ChatConfig config = new ChatConfig();
        config.setIncomingChatMessageBackgroundColor(0xFF00C000);
        config.setIncomingChatMessageTextColor(0xFF0000FF);
        config.setOutgoingChatMessageBackgroundColor(0xFF8000FF);
        config.setOutgoingChatMessageTextColor(0xFFFFFF00);
        // The config is set before createChatFragment is called, and the asserts below check that
        // the drawn chat uses these colours.
        controller.setChatConfig(config);
        EmbeddedMeetFragmentTest.HostActivity host = Robolectric.buildActivity(EmbeddedMeetFragmentTest.HostActivity.class).setup().visible().get();
        View container = host.findViewById(android.R.id.content);
        // The fragment goes into HostActivity's single FrameLayout, found as the first child of
        // the content view.
        host.getSupportFragmentManager().beginTransaction().add(((android.view.ViewGroup) container).getChildAt(0).getId(), controller.createChatFragment()).commitNow();
        // Saves a picture of the host to a file; nothing below reads it.
        StartHost.writePicture(host, "/tmp/chat-host-colours.png");

        View root = host.getWindow().getDecorView();
        assertEquals(0xFF0000FF, findText(root, "hello from bob").getCurrentTextColor());
        assertEquals(0xFFFFFF00, findText(root, "hi from me").getCurrentTextColor());
        // Bubble fills are checked by drawing the bubble and sampling a pixel, because the fill
        // appears only when the view is drawn.
        assertEquals(0xFF00C000, bubbleEdge(rowOf(findText(root, "hello from bob"))));
        assertEquals(0xFF8000FF, bubbleEdge(rowOf(findText(root, "hi from me"))));
    }

    /** The colour the message's bubble is drawn in, at the middle of its left edge. */
    private static int bubbleEdge(View row) throws Exception {
        View bubble = row.findViewById(R.id.layout_talk_content);
        // Draws into an ARGB_8888 bitmap the bubble's own size; createBitmap throws if the bubble
        // has zero width or height. NATIVE graphics mode on the test makes the drawn pixels real.
        Bitmap drawn = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(drawn));
        // Samples two pixels in from the left edge at half the height, e.g. row 40 for an
        // 80-pixel-high bubble.
        return drawn.getPixel(2, bubble.getHeight() / 2);
    }
}

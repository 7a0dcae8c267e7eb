package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.chat.ChatWalk.chatList;
import static com.belrazo.binder.ui.chat.ChatWalk.countText;
import static com.belrazo.binder.ui.chat.ChatWalk.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.confirm;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.send;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.conversation.BinderActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.avatar.RectTextDrawable;
import app.binder.share.AudioState;
import app.binder.share.ChatItem;
import todo.UserSteps;

/**
 * The chat screen as a user meets it: started from the timeline's "+" menu, then what the user
 * does on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class ChatScreenTest {

    @Test
    public void aGroupChatOpensAndMessagesEmojiAndMentionAreSentAndRead() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        assertTrue(chat instanceof BinderActivity);
        ListView list = chatList(chat);
        assertTrue(list.getHeight() > 0);

        send(chat, "hello there");
        send(chat, "second one");

        // An emoji from the panel.
        chat.findViewById(R.id.iv_emoji).performClick();
        idle();
        GridView emoji = UserSteps.find(chat.findViewById(R.id.layout_emojicon), GridView.class, v -> true);
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        EditText input = chat.findViewById(R.id.et_input);
        String smiley = input.getText().toString();
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        chat.findViewById(R.id.iv_emoji).performClick();
        idle();

        // An @mention picked from the members the drop-down offers.
        ((ShadowViewRootImpl) Shadow.extract(chat.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        input.requestFocus();
        input.setText("hi @");
        waitForFilter();
        input.setText("hi @b");
        waitForFilter();
        ListPopupWindow members = ReflectionHelpers.getField(input, "mPopup");
        assertTrue(((AutoCompleteTextView) input).isPopupShowing());
        assertEquals(1, members.getListView().getCount());
        ListView offered = members.getListView();
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        assertEquals("hi @bob@example.test ", input.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        idle();

        // An empty message is refused.
        int rows = list.getAdapter().getCount();
        input.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(rows, list.getAdapter().getCount());

        java.util.List<String> sent = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatItem && ((ChatItem) item).getFeed().getBinderComment() != null) {
                sent.add(((ChatItem) item).getFeed().getBinderComment().getText());
            }
        }
        assertEquals(java.util.Arrays.asList("hello there", "second one", smiley, "hi @bob@example.test "), sent);
        // The newest is on screen.
        assertNotNull(findText(list, "hi @bob@example.test "));
        StartHost.writePicture(chat, "/tmp/chat-screen.png");
    }

    @Test
    public void aPrivateChatOpensOnTheChatScreen() throws Exception {
        Activity chat = UserSteps.newConversation(ChatWalk.boot(), R.id.item_add_direct_message, "carol@example.test");

        assertTrue(chat instanceof BinderActivity);
        assertEquals("carol@example.test", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        send(chat, "just us");
        assertNotNull(findText(chatList(chat), "just us"));
        StartHost.writePicture(chat, "/tmp/chat-private.png");
    }

    @Test
    public void theLongPressActionsAct() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        ListView list = chatList(chat);
        send(chat, "hello there");
        send(chat, "second one");

        longPress(chat, "hello there", "Copy", 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The message's favourite, apart from its thread's Bookmark, marks the row.
        longPress(chat, "hello there", "Favorite", 0);
        View row = rowOf(findText(list, "hello there"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_bookmark).getVisibility());

        longPress(chat, "second one", "Edit", 0);
        EditText input = chat.findViewById(R.id.et_input);
        assertEquals("second one", input.getText().toString());
        input.setText("second one changed");
        chat.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(1, countText(list, "second one changed (edited)"));

        longPress(chat, "hello there", "Add a To Do", 0);
        boolean todo = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            todo |= item instanceof ChatItem && ((ChatItem) item).getItemType() == ChatItem.TYPE_TODO;
        }
        assertTrue(todo);

        longPress(chat, "second one changed (edited)", "Recall", 0);
        confirm();
        assertNull(findText(list, "second one changed (edited)"));

        // Forwarded ("Copy to") into the binder picked: the only one, this chat.
        int shown = countText(list, "hello there");
        longPress(chat, "hello there", "Copy to", 0);
        Activity picker = StartHost.followStarted();
        ListView binders = picker.findViewById(android.R.id.list);
        binders.performItemClick(null, 0, 0);
        idle();
        assertTrue(countText(list, "hello there") > shown);
        StartHost.writePicture(chat, "/tmp/chat-actions.png");
    }

    /** A to-do's row: Reply opens the to-do, Copy to forwards it to the binder picked. */
    @Test
    public void aToDosRowOpensFromReplyAndIsCopiedToAnotherBinder() throws Exception {
        Activity main = ChatWalk.boot();
        String harvest = ChatWalk.sharedByBob();
        Activity chat = UserSteps.newConversation(main, "ann@example.test");
        ListView list = chatList(chat);
        send(chat, "Snacks for Friday");
        longPress(chat, "Snacks for Friday", "Add a To Do", 0);

        UserSteps.longPressAndChoose(list, rowOf(findText(list, "[TODOICON] Snacks for Friday ")), R.string.Reply);
        Activity todo = StartHost.followStarted();
        assertTrue(UserSteps.texts(todo).contains(todo.getString(R.string.ToDo_Info)));
        todo.finish();

        UserSteps.longPressAndChoose(list, rowOf(findText(list, "[TODOICON] Snacks for Friday ")), R.string.Copy_to);
        Activity picker = StartHost.followStarted();
        StartHost.writePicture(picker, "/tmp/chat-todo-copy-to.png");
        ListView binders = picker.findViewById(android.R.id.list);
        View row = rowOf(findText(binders, "Harvest"));
        binders.performItemClick(row, binders.getPositionForView(row), 0);
        idle();
        boolean copied = false;
        for (BinderFeed feed : StandInBinders.feeds(harvest)) {
            copied |= feed.getTodo() != null;
        }
        assertTrue(copied);
    }

    /** A photo's row → Reply: the photo opens with its comments under it; the reply sent there shows in the chat. */
    @Test
    public void aPhotosReplyOpensItsCommentsAndShowsInTheChat() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        ListView list = UserSteps.addPhoto(chat, "sea.png");
        UserSteps.longPressAndChoose(list, rowOf(findText(list, "sea.png")), R.string.Reply);
        replyThere("nice sea", "/tmp/chat-photo-reply.png");
        assertNotNull(findText(list, "[QUOTE]nice sea"));
    }

    /** A meet's row shares the meet's address. */
    @Test
    public void aMeetsRowSharesItsAddress() throws Exception {
        UserSteps.grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity chat = ChatWalk.openGroupChat();
        scheduleMeet(chat, "Plan the trip");

        longPress(chat, "Plan the trip", "Share", 0);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ListView list = chatList(chat);
        ChatItem meet = (ChatItem) list.getItemAtPosition(list.getPositionForView(findText(list, "Plan the trip")));
        String key = meet.getFeed().getMeet().getSessionKey();
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).matches("https?://.+/" + key));
    }

    /** A meet's row → Reply: the meet's details take the reply, which the chat shows under the meet. */
    @Test
    public void aMeetsReplyShowsInItsDetailsAndInTheChat() throws Exception {
        UserSteps.grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity chat = ChatWalk.openGroupChat();
        scheduleMeet(chat, "Plan the trip");
        longPress(chat, "Plan the trip", "Reply", 0);
        replyThere("see you there", "/tmp/chat-meet-reply.png");
        StartHost.writePicture(chat, "/tmp/chat-meet-reply-row.png");
        assertNotNull(findText(chatList(chat), "[QUOTE]see you there"));
    }

    /** In the screen the Reply opened, sends the reply, sees it there, and closes the screen. */
    private static void replyThere(String reply, String picture) throws Exception {
        Activity opened = StartHost.followStarted();
        send(opened, reply);
        StartHost.writePicture(opened, picture);
        assertNotNull(findText(opened.getWindow().getDecorView(), reply));
        opened.finish();
        idle();
    }

    /** Schedules a meet with this title from the chat's call button. */
    private static void scheduleMeet(Activity chat, String title) throws Exception {
        UserSteps.tapPopupItem(chat, R.id.btn_call, R.id.item_schedule_meet);
        Activity schedule = StartHost.followStarted();
        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText(title);
        UserSteps.tap(schedule, R.id.btn_right_text);
    }

    /** A meet recorded from the chat's Meet Now leaves its recording's row; Share copies a link the file server serves. */
    @Test
    public void aRecordedMeetsRowSharesItsRecording() throws Exception {
        UserSteps.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity chat = ChatWalk.openGroupChat();
        recordAMeet(chat);

        StartHost.writePicture(chat, "/tmp/meetrec-row.png");
        longPress(chat, "bob@example.test, ann@example.test.mp4", "Share", 0);
        UserSteps.choose(chat.getString(R.string.Public_Link));
        UserSteps.choose(chat.getString(R.string.Copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        HttpURLConnection served = (HttpURLConnection) new URL(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
    }

    /** Two meets recorded in one chat: each row's play button opens the device's video player on its own recording. */
    @Test
    public void recordedMeetsRowsPlayTheirOwnRecordings() throws Exception {
        UserSteps.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity chat = ChatWalk.openGroupChat();
        recordAMeet(chat);
        String first = playNewestRecording(chatList(chat));
        recordAMeet(chat);
        StartHost.writePicture(chat, "/tmp/meetrec-play.png");

        assertNotEquals(first, playNewestRecording(chatList(chat)));
    }

    /**
     * Taps the play button of the chat's newest recording row: the device's video player is asked
     * to open the address at which the file server serves that row's recording. Returns it.
     */
    private static String playNewestRecording(ListView list) throws Exception {
        View play = null;
        for (int i = list.getChildCount() - 1; play == null || !play.isShown(); i--) {
            play = list.getChildAt(i).findViewById(R.id.btn_play_layout);
        }
        play.performClick();
        idle();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        BinderResource record = ((ChatItem) play.getTag()).getFeed().getMeet().getMeetRecordResource();
        assertTrue(player.getDataString().endsWith("/board/" + record.getObjectId() + "/" + record.getId()));
        HttpURLConnection served = (HttpURLConnection) new URL(player.getDataString()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
        return player.getDataString();
    }

    /** Starts the chat's Meet Now, records it and ends it for all. */
    private static void recordAMeet(Activity chat) throws Exception {
        UserSteps.tapPopupItem(chat, R.id.btn_call, R.id.item_meet_now);
        UserSteps.click(StartHost.followStarted(), R.id.btn_right_text);
        Activity meet = StartHost.followStarted();
        ShadowDialog.getLatestDialog().dismiss();
        UserSteps.click(meet, R.id.btn_more);
        UserSteps.choose(meet.getString(R.string.Start_Record));
        UserSteps.click(meet, R.id.btn_end_meet);
        confirm();
        StartHost.followStarted();
    }

    @Test
    public void readReceiptsOpenFromAMessagesReadStatus() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        send(chat, "hello there");

        View row = rowOf(findText(chatList(chat), "hello there"));
        row.findViewById(R.id.iv_read_status).performClick();
        idle();
        Activity receipts = StartHost.followStarted();

        assertNotNull(findText(receipts.getWindow().getDecorView(), "Read by"));
        assertNotNull(findText(receipts.getWindow().getDecorView(), "bob@example.test"));
        StartHost.writePicture(receipts, "/tmp/chat-receipts.png");
    }

    @Test
    public void aMembersRequestToInviteOpensFromTheBannerAndIsApproved() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        send(chat, "hello there");
        String binderId = ((ChatItem) chatList(chat).getAdapter().getItem(1)).getFeed().getBinderId();
        // Bob, a member, invites Eve; the binder needs the owner's approval for that.
        StandInBinders.requestInvite(binderId, StandInBinders.userByEmail("bob@example.test"), "eve@example.test");
        idle();

        View banner = chat.findViewById(R.id.pending_invites_holder);
        assertEquals(View.VISIBLE, banner.getVisibility());
        StartHost.writePicture(chat, "/tmp/chat-pending-invites.png");
        banner.performClick();
        idle();
        Activity requests = StartHost.followStarted();
        StartHost.writePicture(requests, "/tmp/chat-member-requests.png");
        View approve = requests.findViewById(R.id.btn_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        idle();

        assertEquals(View.GONE, requests.findViewById(R.id.btn_approve).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aWebLinkAddedToTheChatAndAnEmailToItShowInTheirRows() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        ListView list = chatList(chat);

        // Chat "+" → Web → an address, Go → Bookmark.
        UserSteps.add(chat, R.id.iv_addbutton, chat.getString(R.string.web));
        Activity web = StartHost.followStarted();
        EditText address = web.findViewById(R.id.txtAddress);
        address.setText("example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        UserSteps.tap(web, R.id.btnBookmark);
        idle(5);

        // Its row shows the title (the address, as the web screen names the link) and the URL.
        assertEquals(2, countText(list, "https://example.com"));
        StartHost.writePicture(chat, "/tmp/chat-link-row.png");

        // An e-mail sent to the binder's address arrives as the server adds it.
        String binderId = ((ChatItem) list.getAdapter().getItem(1)).getFeed().getBinderId();
        java.util.Map<String, Object> email = new java.util.HashMap<>();
        email.put("email_subject", "Minutes of Monday");
        email.put("sender_email", "dan@example.test");
        StandInBinders.addFeed(binderId, 300, email);
        idle();
        assertNotNull(findText(list, "Minutes of Monday"));
        StartHost.writePicture(chat, "/tmp/chat-email-row.png");
    }

    /** Bob's message with two photos (as the web sends several at once) → long-press → Download: one PDF lands. */
    @Test
    public void aMessageWithTwoPhotosIsDownloadedAsOnePdf() throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob();
        String sea = UserSteps.png("sea.png", Color.BLUE, 60, 40).getPath();
        String sky = UserSteps.png("sky.png", Color.GREEN, 60, 40).getPath();
        UserSteps.asMember("bob", "chat-token", () -> StandInBinders.addFeed(binderId, StandInBinders.FEED_FILE_ADDED,
                java.util.Collections.singletonMap("pages", java.util.Arrays.asList(
                        StandInBinders.addFile(binderId, null, "sea.png", sea, 10).getFirstPage(),
                        StandInBinders.addFile(binderId, null, "sky.png", sky, 10).getFirstPage()))));
        Activity chat = UserSteps.openBinder(main, "Harvest");
        ListView list = chatList(chat);
        StartHost.writePicture(chat, "/tmp/chat-photos-row.png");
        // Its row, above the list's footer → long-press → Download.
        UserSteps.longPressAndChoose(list, list.getChildAt(list.getChildCount() - 2), R.string.Download);
        android.app.Dialog downloading = ShadowDialog.getLatestDialog();
        UserSteps.waitUntil(() -> !downloading.isShowing());
        StartHost.writePicture(chat, "/tmp/chat-photos-downloaded.png");
        File landed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sea.pdf");
        assertTrue(new String(Files.readAllBytes(landed.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    /** A contact card Bob sends shows the contact's name; Save hands it to the contacts app, a tap opens its card. */
    @Test
    public void aContactCardAnotherMemberSendsShowsItsNameAndOpens() throws Exception {
        Activity chat = cardSentByBob("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nEND:VCARD\r\n");
        ListView list = chatList(chat);
        StartHost.writePicture(chat, "/tmp/chat-contact-row.png");

        findText(list, chat.getString(R.string.Save)).performClick();
        idle();
        assertEquals("text/x-vcard", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        UserSteps.withText(list, "Ann Lee").performClick();
        idle();
        Activity details = StartHost.followStarted();
        UserSteps.waitUntil(() -> UserSteps.texts(details).contains("Ann Lee"));
        StartHost.writePicture(details, "/tmp/chat-contact-card.png");
        assertTrue(UserSteps.texts(details).contains("Ann Lee"));
    }

    /** Save on a contact card without a formatted name hands it to the contacts app all the same. */
    @Test
    public void aContactCardWithoutAFormattedNameSaves() throws Exception {
        Activity chat = cardSentByBob("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nEND:VCARD\r\n");
        findText(chatList(chat), chat.getString(R.string.Save)).performClick();
        idle();
        assertEquals("text/x-vcard", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    /** A contact card with only its formatted name (no structured name) opens showing that name. */
    @Test
    public void aContactCardWithoutAStructuredNameOpens() throws Exception {
        Activity chat = cardSentByBob("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Ann Lee\r\nEND:VCARD\r\n");
        ListView list = chatList(chat);
        UserSteps.withText(list, "Ann Lee").performClick();
        idle();
        Activity details = StartHost.followStarted();
        UserSteps.waitUntil(() -> UserSteps.texts(details).contains("Ann Lee"));
        assertTrue(UserSteps.texts(details).toString(), UserSteps.texts(details).contains("Ann Lee"));
    }

    /**
     * Bob pins a message and a file (as his web client does): their rows say what was pinned; the
     * file's pin opens its page, and Pinned Items lists both.
     */
    @Test
    public void pinsAnotherMemberMakesShowWhatIsPinnedAndOpen() throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob();
        String plan = UserSteps.png("plan.png", Color.RED, 60, 40).getPath();
        UserSteps.asMember("bob", "chat-token", () -> {
            java.util.Map<String, Object> message = new java.util.HashMap<>();
            message.put("pinned_feed_content_type", 102);
            message.put("binder_comment", StandInBinders.postComment(binderId, "Meet at noon", null).getBinderComment());
            StandInBinders.addFeed(binderId, 900, message);
            java.util.Map<String, Object> file = new java.util.HashMap<>();
            file.put("pinned_feed_content_type", 200);
            BinderFile planFile = StandInBinders.addFile(binderId, null, "plan.png", plan, 10);
            file.put("file", planFile);
            file.put("first_page", planFile.getFirstPage());
            file.put("pages", planFile.getPages());
            StandInBinders.addFeed(binderId, 900, file);
        });
        Activity chat = UserSteps.openBinder(main, "Harvest");
        ListView list = chatList(chat);
        StartHost.writePicture(chat, "/tmp/chat-pins.png");
        assertNotNull(findText(list, "\"Meet at noon\""));
        View filePin = rowOf(findText(list, chat.getString(R.string.Pinned_a_file)));
        assertTrue(filePin.findViewById(R.id.iv_pic_src).getHeight() > 0);

        filePin.findViewById(R.id.layout_pin_container).performClick();
        idle();
        Activity page = StartHost.followStarted();
        assertTrue(UserSteps.texts(page).contains("plan.png"));
        page.finish();
        idle();
        filePin.findViewById(R.id.tv_all_pinned_items).performClick();
        idle();
        assertEquals(2, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    /**
     * A zip Bob uploads, which the server keeps without pages: its row shows the file's icon and
     * a tap opens its file card with its name and size.
     */
    @Test
    public void anArchiveAnotherMemberSendsOpensAsAFileCard() throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob();
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle.zip");
        Files.write(zip.toPath(), new byte[] {'P', 'K', 5, 6, 0, 0});
        UserSteps.asMember("bob", "chat-token", () -> {
            FileImportInteractorImpl files = new FileImportInteractorImpl();
            files.init(new BinderObject(binderId, ""));
            files.uploadResourceFile(null, zip.getPath(), zip.getName(), false, UserSteps.keep(new Object[1]));
        });
        Activity chat = UserSteps.openBinder(main, "Harvest");
        StartHost.writePicture(chat, "/tmp/chat-archive-row.png");
        UserSteps.withText(chatList(chat), "bundle.zip").performClick();
        idle();
        Activity viewer = StartHost.followStarted();
        StartHost.writePicture(viewer, "/tmp/chat-archive-card.png");
        assertTrue(UserSteps.texts(viewer).toString(), UserSteps.texts(viewer).contains("bundle.zip - 6 B"));
        assertTrue(UserSteps.texts(viewer).contains(chat.getString(R.string.Preview_not_available)));
    }

    @Test
    public void aClipFromTheChatRecordsUntilDone() throws Exception {
        // The device hands the clip screen its record service when it binds to it.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, RecordService.class),
                Robolectric.buildService(RecordService.class).create().get().onBind(null));
        UserSteps.grant(Manifest.permission.CAMERA);
        Activity chat = ChatWalk.openGroupChat();

        // Chat "+" → Clip → record; a second on, the clip is still recording.
        UserSteps.add(chat, R.id.iv_addbutton, chat.getString(R.string.Clip2));
        Activity clip = StartHost.followStarted();
        UserSteps.tap(clip, R.id.clip_toggle);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(clip.isFinishing());
        assertNotNull(findText(clip.getWindow().getDecorView(), "00:01"));
        // Pause and Done end it; its preview shows its length and size.
        clip.findViewById(R.id.clip_toggle).performClick();
        clip.findViewById(R.id.clip_done).performClick();
        idle();
        assertTrue(clip.isFinishing());
        Activity preview = StartHost.followStarted();
        StartHost.writePicture(preview, "/tmp/chat-clip-preview.png");
        assertTrue(preview.findViewById(R.id.tv_info).getHeight() > 0);
    }

    @Test
    public void aLongChatOpensOnItsNewestMessageAndFollowsNewOnes() throws Exception {
        Activity main = ChatWalk.boot();
        String id = ChatWalk.sharedByBob(60);
        Activity chat = UserSteps.openBinder(main, "Harvest");
        assertNotNull(findText(chatList(chat), "message 60"));
        send(chat, "mine now");
        ChatWalk.bobWrites(id, "new from bob");
        assertNotNull(findText(chatList(chat), "new from bob"));
        StartHost.writePicture(chat, "/tmp/chat-newest.png");

        // Bob's next message comes as a push; its tap opens the chat on it.
        ChatWalk.bobWrites(id, "pushed by bob");
        StartHost.closeStarted();
        Activity pushed = UserSteps.tapNotification(id, "bob", "Harvest");
        assertNotNull(findText(chatList(pushed), "pushed by bob"));
    }

    @Test
    public void anotherMembersMessageShowsTheirNameTimeAndAvatar() throws Exception {
        Activity main = ChatWalk.boot();
        String id = ChatWalk.sharedByBob();
        Activity chat = UserSteps.openBinder(main, "Harvest");
        send(chat, "hi bob");
        ChatWalk.bobWrites(id, "hello from bob");
        View row = rowOf(findText(chatList(chat), "hello from bob"));
        StartHost.writePicture(chat, "/tmp/chat-other-member.png");

        // The name and time are drawn in a dark colour at the rows' size; the avatar shows initials.
        View actor = row.findViewById(R.id.tv_actor_name);
        Bitmap name = Bitmap.createBitmap(actor.getWidth(), actor.getHeight(), Bitmap.Config.ARGB_8888);
        actor.draw(new Canvas(name));
        assertTrue(name.getHeight() > 12);
        int dark = 0;
        for (int x = 0; x < name.getWidth(); x++) {
            for (int y = 0; y < name.getHeight(); y++) {
                dark += Color.alpha(name.getPixel(x, y)) > 128 && Color.red(name.getPixel(x, y)) < 96 ? 1 : 0;
            }
        }
        assertTrue(dark > 20);
        ImageView avatar = (ImageView) ((ViewGroup) row.findViewById(R.id.avatar)).getChildAt(0);
        assertTrue(avatar.getDrawable() instanceof RectTextDrawable);
    }

    @Test
    public void theQuoteMarkAndWatermarkKeepTextReadableAndNoHoldHintShows() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        ListView list = chatList(chat);
        send(chat, "Snacks for Friday");
        UserSteps.longPressAndChoose(list, rowOf(findText(list, "Snacks for Friday")), R.string.Reply);
        Activity thread = StartHost.followStarted();
        send(thread, "Chips and fruit");
        thread.onBackPressed();
        idle();
        StartHost.writePicture(chat, "/tmp/chat-placeholders.png");

        // The reply's quote mark stands within its line; the watermark lets the rows show through.
        TextView reply = findText(list, "[QUOTE]Chips and fruit");
        ImageSpan mark = ((Spanned) reply.getText()).getSpans(0, 7, ImageSpan.class)[0];
        assertTrue(mark.getDrawable().getBounds().height() < reply.getLineHeight());
        ImageView watermark = chat.findViewById(R.id.iv_water_mark_icon);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        assertTrue(Color.alpha(((BitmapDrawable) watermark.getDrawable()).getBitmap().getPixel(0, 0)) < 128);
        // "Hold to Talk" is the word of the hold button alone, not a line over the input.
        assertFalse(UserSteps.texts(chat).contains(chat.getString(R.string.Hold_to_Talk)));
    }

    /** Bob types in a chat he shares: the user's open chat says so; the user's own typing does not. */
    @Test
    public void anotherMemberTypingShowsInTheOpenChat() throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob();
        Activity chat = UserSteps.openBinder(main, "Harvest");
        TextView typing = chat.findViewById(R.id.typing_indicator_text);
        ((EditText) chat.findViewById(R.id.et_input)).setText("on my way");
        idle();
        assertFalse(typing.isShown());
        UserSteps.asMember("bob", "chat-token", () -> new BinderInteractorImpl(new BinderObject(binderId, "")).sendTypingIndication(null));
        StartHost.writePicture(chat, "/tmp/chat-typing.png");
        assertTrue(typing.isShown());
        assertEquals("bob is typing", typing.getText().toString());
    }

    /**
     * Messages another member sent while I was away: the chat tells how many are new, and a tap
     * on the count goes to the unread line; a chat whose rows fit shows the line, not the count.
     */
    @Test
    public void unreadMessagesShowTheirCountInTheChat() throws Exception {
        Activity main = ChatWalk.boot();
        UserSteps.sharedBinder("bob", "chat-token", "Plums", false);
        Activity fits = UserSteps.openBinder(main, "Plums");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(UserSteps.texts(fits).contains(fits.getString(R.string.Unread)));
        assertEquals(View.GONE, fits.findViewById(R.id.unread_badge_layout).getVisibility());
        ChatWalk.sharedByBob(61);
        Activity chat = UserSteps.openBinder(main, "Harvest");
        // The badge is brought up to date a second after the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The 61 messages, and the notes of the binder's making and my joining where they fall in
        // the same moment as my joining.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.unread_badge_layout).getVisibility());
        int count = (Integer) chat.findViewById(R.id.unread_badge).getTag();
        assertTrue(count >= 61 && UserSteps.texts(chat).contains(chat.getString(R.string._New_Messages, count)));
        StartHost.writePicture(chat, "/tmp/chat-unread.png");
        UserSteps.tap(chat, R.id.unread_badge_layout);
        assertTrue(UserSteps.texts(chat).contains(chat.getString(R.string.Unread)));
        assertEquals(View.GONE, chat.findViewById(R.id.unread_badge_layout).getVisibility());
    }

    /** A file the user sends names itself on the own red bubble in the colour of the own messages' text. */
    @Test
    public void anOwnFilesNameReadsOnItsBubble() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        send(chat, "the report");
        UserSteps.add(chat, R.id.iv_addbutton, "Local");
        UserSteps.pick(chat, new Intent().setData(Uri.fromFile(UserSteps.png("report.png", Color.GREEN, 60, 40))));
        StartHost.writePicture(chat, "/tmp/chat-own-file.png");
        assertEquals(findText(chatList(chat), "the report").getCurrentTextColor(),
                findText(chatList(chat), "report.png").getCurrentTextColor());
    }

    /** Holding the mic records a voice message, sent on release; its row's play button plays it, its timer counting down. */
    @Test
    public void aVoiceMessageHeldOnTheMicIsSentAndPlaysBack() throws Exception {
        // The device takes any recording as three seconds long.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity chat = ChatWalk.openGroupChat();
        View mic = chat.findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(UserSteps.texts(chat).contains(chat.getString(R.string.Slide_to_cancel)));
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View play = ChatWalk.tapPlay(chatList(chat));
        assertEquals(AudioState.PLAYING, ((ChatItem) play.getTag()).getAudioInfo().getState());
        assertNotNull(findText(chatList(chat), "0:02"));
        StartHost.writePicture(chat, "/tmp/chat-voice-playing.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AudioState.NORMAL, ((ChatItem) play.getTag()).getAudioInfo().getState());
        assertNotNull(findText(chatList(chat), "0:03"));
    }

    /** Bob's voice message plays from its row; scrolled out of view, the chat goes on. */
    @Test
    public void anotherMembersVoiceMessagePlaysAndScrollsOutOfView() throws Exception {
        Activity main = ChatWalk.boot();
        String id = ChatWalk.sharedByBob(20);
        ChatWalk.bobSpeaks(id);
        Activity chat = UserSteps.openBinder(main, "Harvest");
        ListView list = chatList(chat);

        View play = ChatWalk.tapPlay(list);
        StartHost.writePicture(chat, "/tmp/chat-voice-from-bob.png");
        assertEquals(AudioState.PLAYING, ((ChatItem) play.getTag()).getAudioInfo().getState());
        list.setSelection(0);
        idle();
        assertNotNull(findText(list, "message 1"));
    }

    /** The drop-down filters the members on a worker thread and shows them on the main one. */
    private static void waitForFilter() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    /** Bob sends this contact card to Harvest; the user's chat, once its row holds the card. */
    private static Activity cardSentByBob(String vcard) throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob();
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Ann Lee.vcf");
        Files.write(card.toPath(), vcard.getBytes(StandardCharsets.UTF_8));
        UserSteps.asMember("bob", "chat-token", () -> StandInBinders.addFile(binderId, null, card.getName(), card.getPath(), 50));
        Activity chat = UserSteps.openBinder(main, "Harvest");
        UserSteps.waitUntil(() -> {
            TextView save = findText(chatList(chat), chat.getString(R.string.Save));
            return save != null && save.getTag(R.id.tag_key_2) != null;
        });
        return chat;
    }
}

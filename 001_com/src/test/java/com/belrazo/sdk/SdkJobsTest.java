/*
 * Exercises the jobs a host runs through the ChatClientDelegate that linking returns: chats,
 * members, files, profile, categories, to-dos, meets, notifications, tags, sign files and repo
 * listeners. setUp resets StandInServer, links as ann in org1 by unique id and keeps the delegate.
 * Every call is asynchronous and answers into an Answer; ok() drains the main looper, demands
 * success and returns the result. Chats are created through the interactor layer and then found
 * through the delegate's ChatRepo. tearDown ends any running meet, because LiveMeetManager lives
 * across tests.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.asMember;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.meet.EmbeddedMeetFragmentTest;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's jobs through the delegate the link hands out, against the stand-in core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkJobsTest {

    /**
     * Also sets done, so ok() can tell a completed call with a null result, as every Void call
     * gives, from a call that never answered.
     */
    private static class Answer<T> implements ApiCallback<T> {
        T result;
        boolean done;
        Integer errorCode;

        @Override
        public void onCompleted(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Set in setUp from the link result; every test builds its repos and controllers from it.
     */
    private ChatClientDelegate delegate;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the main looper, then fails with the error code in the message if onError ran, and
     * fails if onCompleted never ran. Returns the result, which is null for Void calls.
     */
    private static <T> T ok(Answer<T> answer) {
        idle();
        assertNull("error " + answer.errorCode, answer.errorCode);
        assertTrue(answer.done);
        return answer.result;
    }

    @Before
    public void setUp() {
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        Answer<ChatClientDelegate> link = new Answer<>();
        // Links by unique id as ann in org1, with a device id and no fourth argument; the member
        // and meet tests rely on ann staying the server's current user.
        ChatClient.linkWithUniqueId("ann", "org1", "device-1", null, link);
        delegate = ok(link);
    }

    /** A chat made on the server, as another client would, read back through a fresh repo. */
    private Chat createChat(String name) {
        // Creates the binder through InteractorFactory rather than the delegate. Success is
        // ignored and any error becomes a test failure.
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(name, new Interactor.Callback() {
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
        delegate.createChatRepo().fetchChats(chats);
        // Returns the first fetched chat whose topic equals the name. If two chats share a name,
        // whichever is listed first is returned.
        for (Chat chat : ok(chats)) {
            if (name.equals(chat.getTopic())) {
                return chat;
            }
        }
        throw new AssertionError("no chat " + name);
    }

    /** Ends a meet a test left running: the meet manager lives for the whole process. */
    @After
    public void tearDown() {
        // Runs after every test, whether or not it started a meet. Idling lets work posted by the
        // end run before the next setUp resets the server.
        LiveMeetManager.getInst().leaveOrEndMeet(true, null);
        idle();
    }

    @Test
    public void chatRepoListsTheUsersChats() {
        ChatRepo repo = delegate.createChatRepo();
        Answer<List<Chat>> none = new Answer<>();
        repo.fetchChats(none);
        // A freshly reset server holds no chats, so the first fetch must succeed with an empty
        // list.
        assertEquals(0, ok(none).size());

        Chat chat = createChat("Plans");
        Answer<List<Chat>> chats = new Answer<>();
        repo.fetchChats(chats);
        assertEquals(1, ok(chats).size());
        // getList reports what this repo holds after its last fetch: the one chat.
        assertEquals(1, repo.getList().size());

        Answer<Chat> one = new Answer<>();
        repo.fetchChat(chat.getId(), one);
        assertEquals("Plans", ok(one).getTopic());

        Answer<Chat> missing = new Answer<>();
        repo.fetchChat("no-such-chat", missing);
        // ok() would fail on the expected error, so the test idles itself and checks only that an
        // error code arrived.
        idle();
        assertNotNull(missing.errorCode);
    }

    @Test
    public void chatDetailRenamesTheChat() {
        Chat chat = createChat("Plans");
        Answer<Void> renamed = new Answer<>();
        // The rename goes through the chat's detail and is checked through a new repo's fetch.
        chat.getChatDetail().updateChatTopic("Budget", renamed);
        ok(renamed);

        Answer<Chat> again = new Answer<>();
        delegate.createChatRepo().fetchChat(chat.getId(), again);
        assertEquals("Budget", ok(again).getTopic());
    }

    @Test
    public void chatDetailInvitesAndRemovesAMember() {
        // bob is known to the server by his unique id, as after his own sign-in
        StandInServer server = StandInServer.get();
        // signIn switches the server's current user. Signing bob in makes him known; signing ann
        // in again restores her, which the assert confirms by comparing ids.
        String me = server.getUserId();
        server.signIn("bob", "org1");
        server.signIn("ann", "org1");
        assertEquals(me, server.getUserId());

        Chat chat = createChat("Plans");
        Answer<Void> invited = new Answer<>();
        // Invites bob by org and unique id. The chat then has two members, ann and bob, and
        // removing bob leaves one.
        chat.getChatDetail().inviteMembers("org1", Collections.singletonList("bob"), invited);
        ok(invited);
        Answer<List<ChatMember>> members = new Answer<>();
        chat.getChatDetail().getMembers(members);
        assertEquals(2, ok(members).size());

        Answer<Void> removed = new Answer<>();
        chat.getChatDetail().removeMember("bob", "org1", removed);
        ok(removed);
        Answer<List<ChatMember>> left = new Answer<>();
        chat.getChatDetail().getMembers(left);
        assertEquals(1, ok(left).size());

        Answer<Void> nobody = new Answer<>();
        chat.getChatDetail().inviteMembers("org1", Collections.<String>emptyList(), nobody);
        idle();
        // An empty invite list must be refused with error code 7.
        assertEquals(Integer.valueOf(7), nobody.errorCode);
    }

    @Test
    public void toolKitSavesAFileToTheChat() throws Exception {
        Chat chat = createChat("Plans");
        // Writes a five-byte UTF-8 file into the app's cache directory as the local file to
        // upload.
        java.io.File local = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes("UTF-8"));
        }
        Answer<Void> saved = new Answer<>();
        ToolKit.saveFileToChat(chat, local.getAbsolutePath(), "notes.txt", saved);
        ok(saved);

        // the SDK's FileRepo lists only inside a given folder: read the chat's root on the server
        List<BinderFile> files = StandInBinders.children(StandInBinders.KIND_FILE, chat.getId(),
                chat.getId(), BinderFile.class);
        // Exactly one file is expected in the chat, named as given to saveFileToChat.
        assertEquals(1, files.size());
        assertEquals("notes.txt", files.get(0).getName());
    }

    @Test
    public void myProfileChangesTheName() {
        Answer<Void> updated = new Answer<>();
        // The profile comes from the static ChatClient.getMyProfile, not from the delegate. The
        // names are read back from it right after the update succeeds.
        ChatClient.getMyProfile().updateMyProfile("Ann", "Lee", updated);
        ok(updated);
        assertEquals("Ann", ChatClient.getMyProfile().getFirstName());
        assertEquals("Lee", ChatClient.getMyProfile().getLastName());
    }
    @Test
    public void chatIsMarkedFavoriteAndMuted() {
        Chat chat = createChat("Plans");
        Answer<Void> favorite = new Answer<>();
        // Favorite and then mute are set, each awaited with ok(), and both are read back from one
        // new fetch.
        chat.markAsFavorite(true, favorite);
        ok(favorite);
        Answer<Void> mute = new Answer<>();
        chat.setMute(true, mute);
        ok(mute);

        Answer<Chat> again = new Answer<>();
        delegate.createChatRepo().fetchChat(chat.getId(), again);
        assertTrue(ok(again).isFavorite());
        // Reads again.result directly, because ok(again) on the line above already drained and
        // checked this same answer.
        assertTrue(again.result.isMute());
    }

    @Test
    public void categoryRepoCreatesAndMovesAChat() {
        Chat chat = createChat("Plans");
        CategoryRepo repo = delegate.createCategoryRepo();
        Answer<Category> created = new Answer<>();
        // The created Category comes back through the callback and is reused for the move below.
        repo.createCategory("Work", created);
        Category work = ok(created);
        assertEquals("Work", work.getName());

        Answer<List<Category>> all = new Answer<>();
        repo.fetchCategories(all);
        // The list may hold categories other than Work, so it is scanned for the name rather than
        // counted.
        boolean listed = false;
        for (Category category : ok(all)) {
            listed |= "Work".equals(category.getName());
        }
        assertTrue(listed);

        Answer<Void> moved = new Answer<>();
        chat.moveToCategory(work, moved);
        ok(moved);
        Answer<Chat> again = new Answer<>();
        delegate.createChatRepo().fetchChat(chat.getId(), again);
        // The moved chat's category is checked by name on a new fetch.
        assertEquals("Work", ok(again).getCategory().getName());
    }

    /**
     * Fetches the repo's to-dos and returns the first; the caller must have created at least one,
     * or get(0) throws.
     */
    private static Todo firstTodo(TodoRepo repo) {
        Answer<List<Todo>> todos = new Answer<>();
        repo.fetchTodos(todos);
        return ok(todos).get(0);
    }

    @Test
    public void todoRepoCompletesATodo() {
        Chat chat = createChat("Plans");
        // The to-do is created on the server through StandInBinders, so the repo sees it only
        // through fetchTodos.
        StandInBinders.createTodo(chat.getId(), "Call the bank", null);
        TodoRepo repo = delegate.createTodoRepo(chat);
        Todo todo = firstTodo(repo);
        assertEquals("Call the bank", todo.getTitle());

        Answer<Void> completed = new Answer<>();
        repo.completeTodo(todo, true, completed);
        ok(completed);
        Answer<List<Todo>> again = new Answer<>();
        // A second repo from the delegate confirms that the completion reached the server, not
        // only the first repo's objects.
        delegate.createTodoRepo(chat).fetchTodos(again);
        assertTrue(ok(again).get(0).isCompleted());
    }

    @Test
    public void aTodoDetailInTheHostsScreenTellsTheHostWhenItCloses() {
        Chat chat = createChat("Plans");
        StandInBinders.createTodo(chat.getId(), "Call the bank", null);
        TodoRepo repo = delegate.createTodoRepo(chat);
        Todo todo = firstTodo(repo);
        // A one-element array lets the lambda set a flag the test reads afterwards.
        final boolean[] closed = new boolean[1];
        // The lambda passed to createTodoDetailFragment is the host's close hook; it only records
        // that it ran.
        Fragment detail = delegate.createTodoController(todo).createTodoDetailFragment(() -> closed[0] = true);
        AppCompatActivity host = Robolectric.buildActivity(EmbeddedMeetFragmentTest.HostActivity.class).setup().visible().get();
        // commitNow attaches the detail synchronously in the host's content view, so it is live
        // before the delete.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        idle();

        // the to-do deleted, through the repo that fetched it (answered once): its detail asks
        // to close, and the host's own screen stays
        Answer<Void> deleted = new Answer<>();
        repo.deleteTodo(todo, deleted);
        ok(deleted);
        assertTrue(closed[0]);
        // The host activity must not be finishing: the detail asked to close through the hook
        // instead.
        assertFalse(host.isFinishing());
    }

    @Test
    public void aTodoControllerIsCleanedUpAfterItsChatIsDeleted() {
        Chat chat = createChat("Plans");
        StandInBinders.createTodo(chat.getId(), "Call the bank", null);
        Todo todo = firstTodo(delegate.createTodoRepo(chat));
        TodoController controller = delegate.createTodoController(todo);
        assertNotNull(ActionListenerManager.getInstance().getObject(chat.getId(), "TodoController"));

        // the chat deleted by its owner elsewhere, then the host lets the controller go
        StandInBinders.deleteBinder(chat.getId());
        // cleanup must unregister it even though the chat's binder was already deleted on the
        // server.
        controller.cleanup();
        assertNull(ActionListenerManager.getInstance().getObject(chat.getId(), "TodoController"));
    }

    @Test
    public void meetRepoStartsAMeetAndTheSessionEndsIt() {
        MeetRepo repo = delegate.createMeetRepo();
        Answer<MeetSession> started = new Answer<>();
        // The started session's meet must carry the given topic; its id is then looked for among
        // the fetched meets.
        repo.startMeetWithTopic("Standup", started);
        MeetSession session = ok(started);
        assertEquals("Standup", session.getMeet().getTopic());

        Answer<List<Meet>> meets = new Answer<>();
        repo.fetchMeets(meets);
        boolean listed = false;
        for (Meet meet : ok(meets)) {
            listed |= session.getMeet().getID().equals(meet.getID());
        }
        assertTrue(listed);

        Answer<String> ended = new Answer<>();
        // endOrLeaveMeet answers with a String that is not checked; only success is asserted.
        session.endOrLeaveMeet(ended);
        ok(ended);
    }

    @Test
    public void aChatPushOpensItsChat() {
        Chat chat = createChat("Plans");
        // The notification is a bare Intent with the chat id in the board_id extra; the call must
        // resolve it to the chat named Plans.
        Intent push = new Intent().putExtra("board_id", chat.getId());
        Answer<Chat> opened = new Answer<>();
        delegate.getNotificationManager().fetchChatFromChatNotification(push, opened);
        assertEquals("Plans", ok(opened).getTopic());
    }
    @Test
    public void meetSessionInvitesAParticipant() {
        StandInServer server = StandInServer.get();
        // Same sign-in sequence as the member test: bob becomes known and ann is the current user
        // again.
        server.signIn("bob", "org1");
        server.signIn("ann", "org1");
        MeetRepo repo = delegate.createMeetRepo();
        Answer<MeetSession> started = new Answer<>();
        repo.startMeetWithTopic("Standup", started);
        MeetSession session = ok(started);

        final List<User> joined = new ArrayList<>();
        // The listener appends each batch of users it hears, so the list's size counts the
        // reported users.
        session.setOnUsersInvitedEventListener(joined::addAll);
        Answer<Void> invited = new Answer<>();
        session.inviteParticipants("org1", Collections.singletonList("bob"), invited);
        ok(invited);

        Answer<List<Meet>> meets = new Answer<>();
        repo.fetchMeets(meets);
        // -1 remains if the started meet is missing from the fetch, so the assert below fails with
        // a visible mismatch.
        int members = -1;
        for (Meet meet : ok(meets)) {
            if (session.getMeet().getID().equals(meet.getID())) {
                members = meet.getMembers().size();
            }
        }
        // Two members after the invite: the starter and bob.
        assertEquals(2, members);

        // bob joins from his device: the host hears that its invitee came
        asMember("bob", "ann", () -> {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = LiveMeetManager.getInst().getMeetId();
            MxSessionManager.getInstance().joinSessionWithAccountForApp(RuntimeEnvironment.getApplication(), null, null, config, null, null);
        });
        // Exactly one user is reported, bob by unique id.
        assertEquals(1, joined.size());
        assertEquals("bob", joined.get(0).getUniqueId());
    }

    @Test
    public void tagsSetOnAChatAreReadBackFromIt() {
        Chat chat = createChat("Plans");
        Answer<Void> tagged = new Answer<>();
        // Tags are a string map; the fetched chat must return an equal map.
        chat.getChatDetail().setTags(Collections.singletonMap("color", "red"), tagged);
        ok(tagged);

        Answer<Chat> again = new Answer<>();
        delegate.createChatRepo().fetchChat(chat.getId(), again);
        assertEquals(Collections.singletonMap("color", "red"), ok(again).getTags());
    }

    @Test
    public void signFileRepoListsTheChatsSignFiles() {
        Chat chat = createChat("Plans");
        // Added on the server with no pages; it is listed as a sign file only after
        // createSignatureFile below.
        BinderFile file = StandInBinders.addFile(chat.getId(), null, "contract.pdf", null, StandInBinders.NO_PAGES);
        // the file sent for signature, as the chat's own Files tab does
        BinderInteractor binder = InteractorFactory.getInstance().makeBinderInteractor();
        Answer<BinderObject> loaded = new Answer<>();
        // Loads the chat's binder into the interactor and waits for it, so the signature request
        // below acts on that chat.
        UserBinderUtils.loadBinder(binder, chat.getId(), loaded);
        ok(loaded);
        // createSignatureFile gets no callback, so the test idles and checks the outcome through
        // the sign file repo.
        binder.createSignatureFile(file, false, null);
        idle();

        Answer<List<SignFile>> signFiles = new Answer<>();
        delegate.createSignFileRepo(chat).fetchSignFiles(signFiles);
        assertEquals(1, ok(signFiles).size());
        assertEquals("contract.pdf", signFiles.result.get(0).getName());
    }

    /** Counts the changes a repo's listener hears. */
    private static class Changes<T> implements BaseRepo.OnRepoChangedListener<T> {
        int updated;

        @Override
        public void onCreated(List<T> items) {
        }

        @Override
        public void onUpdated(List<T> items) {
            updated += items.size();
        }

        @Override
        public void onDeleted(List<T> items) {
        }
    }

    @Test
    public void fileAndFolderListenersHearRenamesAfterAFetch() {
        Chat chat = createChat("Plans");
        BinderFolder docs = StandInBinders.createFolder(chat.getId(), null, "Docs");
        StandInBinders.createFolder(chat.getId(), docs.getId(), "Inner");
        StandInBinders.addFile(chat.getId(), docs.getId(), "notes.txt", null, StandInBinders.NO_PAGES);
        // FolderImpl wraps the server folder Docs so the repos can list inside it. Docs holds one
        // file and one subfolder.
        Folder folder = new FolderImpl(docs);
        FileRepo files = delegate.createFileRepo(chat);
        FolderRepo folders = delegate.createFolderRepo(chat);
        Changes<File> fileChanges = new Changes<>();
        Changes<Folder> folderChanges = new Changes<>();
        // Listeners are set before the fetches. Each rename below goes through the repo that
        // fetched the item and must reach that repo's listener as one update.
        files.setOnChangedListener(fileChanges);
        folders.setOnChangedListener(folderChanges);

        Answer<List<File>> listed = new Answer<>();
        files.fetchFiles(folder, listed);
        Answer<Void> renamed = new Answer<>();
        files.renameFile(ok(listed).get(0), "memo", renamed);
        ok(renamed);
        // One update for the one renamed file; the folder listener is checked separately below.
        assertEquals(1, fileChanges.updated);

        Answer<List<Folder>> inner = new Answer<>();
        folders.fetchFolders(folder, inner);
        Answer<Void> folderRenamed = new Answer<>();
        folders.renameFolder(ok(inner).get(0), "Inside", folderRenamed);
        ok(folderRenamed);
        assertEquals(1, folderChanges.updated);
    }
}

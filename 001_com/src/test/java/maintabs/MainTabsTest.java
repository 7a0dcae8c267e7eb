/*
 * Drives the app's main screen end to end under Robolectric, with native graphics and the
 * StartHost tab host shadows. Each test boots the main activity through StartHost.boot with its
 * own token and acts through UserSteps, view clicks and shadows. It calls idle() after each
 * action, then checks lists, dialogs, started activities or data kept by the server object. Tabs
 * are found by the fragment tag home_tab_ plus an index: 0 timeline, 1 HighLights, 2 portal, 3
 * meet, 4 categories. The shelf tests skip the screen and give ShelfPresenterImpl a proxy view
 * that records each list passed to setItems.
 */
package maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.idle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.shelf.ShelfView;
import com.belrazo.sdk.ChatClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.binder.share.ShelfCategory;
import app.category.ShelfPresenterImpl;
import todo.UserSteps;

/**
 * The main screen's tabs as a user meets them after the start: the timeline lists the
 * conversations the user creates and opens them, every tab opens and the user can switch back
 * and forth, categories are created, managed and given conversations, and the SDK's mentions
 * screen draws inside a host's activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class MainTabsTest {

    // Pictures of the screens go to the JVM's temporary directory; they are written for viewing
    // and no assertion reads them back.
    private static final String PICTURES = System.getProperty("java.io.tmpdir");

    /** The chat screen asks for the microphone's files; the user allows it. */
    @Before
    public void allow() {
        // Runs before each test, so every boot starts with the audio permission granted.
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void theTimelineListsNewConversationsAndOpensThem() throws Exception {
        Activity main = StartHost.boot("timeline-token");
        Activity chat = newConversation(main, "ann@example.test");
        UserSteps.send(chat, "Hello Ann");
        // Finishing the chat returns to the main activity; the second conversation is made and
        // finished at once.
        chat.finish();
        newConversation(main, "ben@example.test").finish();
        idle();

        // The timeline is tab 0; its rows are read from the list in that tab fragment's view.
        ListView list = (ListView) tab(main, 0).findViewById(android.R.id.list);
        StartHost.writePicture(main, new File(PICTURES, "tabs-timeline.png").getPath());
        List<String> rows = StartHost.visibleTexts(list);
        assertTrue(rows.toString(), rows.contains("ann@example.test"));
        assertTrue(rows.toString(), rows.contains("ben@example.test"));
        assertTrue(rows.toString(), rows.toString().contains("Hello Ann"));
        // A positive height on the first row shows it was laid out, not only bound to data.
        assertTrue(list.getChildAt(0).getHeight() > 0);

        // A tap opens the conversation.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        // The next started activity is read from the application's shadow, where the row click's
        // intent is kept.
        assertEquals(BinderActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A long press offers the conversation's settings, which open.
        list.getChildAt(0).performLongClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Settings is taken as the dialog's last item, at count minus one; with four items that is
        // index 3, and the label check guards that assumption.
        int settings = items.getCount() - 1;
        assertEquals(main.getString(R.string.Settings), items.getItemAtPosition(settings).toString());
        // The click goes through the list's own item click path, with 0 as the item id.
        items.performItemClick(items.getChildAt(settings), settings, 0);
        idle();
        Activity shown = StartHost.followStarted();
        assertTrue(String.valueOf(shown), shown instanceof MXStackActivity);
        // The settings screen is found as a fragment tagged conversation_settings inside the
        // MXStackActivity.
        assertNotNull(((MXStackActivity) shown).getSupportFragmentManager().findFragmentByTag("conversation_settings"));
    }

    /** A favourite's row shows its star; a tap on the star takes the favourite back. */
    @Test
    public void theStarOnAFavouritesRowUnmarksIt() throws Exception {
        Activity main = StartHost.boot("star-token");
        newConversation(main, "ann@example.test").finish();
        idle();
        ListView list = (ListView) tab(main, 0).findViewById(android.R.id.list);
        // Marks the first row a favourite through its long-press menu; the row is then fetched
        // again to find its star.
        UserSteps.longPressAndChoose(list, list.getChildAt(0), R.string.Favorite);
        View star = list.getChildAt(0).findViewById(R.id.iv_favorate);
        assertEquals(View.VISIBLE, star.getVisibility());
        StartHost.writePicture(main, new File(PICTURES, "tabs-timeline-star.png").getPath());
        star.performClick();
        idle();
        // After the tap the star is INVISIBLE rather than GONE, so it still takes up its space in
        // the row.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_favorate).getVisibility());
    }

    /** A group chat made after another is listed once, though Done restarts the main screen. */
    @Test
    public void aNewGroupChatIsListedOnce() throws Exception {
        Activity main = StartHost.boot("twice-token");
        newConversation(main, "bob@example.test").finish();
        // Opens the create button's popup and picks the group conversation item.
        UserSteps.tapPopupItem(main, R.id.create_conversation_button, R.id.item_add_group_conversation);
        UserSteps.invite(StartHost.followStarted(), "carol@example.test", "dave@example.test");
        // Done on the invite screen starts the main screen again; openStarted gives the controller
        // of that new instance, and the activity started after it, the new chat, is finished.
        ActivityController<? extends Activity> again = UserSteps.openStarted();
        StartHost.followStarted().finish();
        idle();
        ListView list = (ListView) tab(again.get(), 0).findViewById(android.R.id.list);
        StartHost.writePicture(again.get(), new File(PICTURES, "tabs-timeline-once.png").getPath());
        // Two rows are expected, bob's chat and the group chat; the group listed twice would make
        // three, and the message shows the visible texts on failure.
        assertEquals(StartHost.visibleTexts(list).toString(), 2, list.getCount());
        // The restarted main screen's controller is closed at the end.
        UserSteps.close(again);
    }

    /** The To-Dos filter was the user's last one, then the org turned To-Dos off: HighLights opens on Bookmarks. */
    @Test
    public void aKeptToDosFilterOpensOnBookmarksOnceToDosAreOff() throws Exception {
        Activity main = StartHost.boot("filter-token");
        String me = StandInServer.get().getUserId();
        // The org id is read from the user's own record, stored under an empty second key, and
        // Show_Todo is set to 0 in that org's tags record, turning To-Dos off.
        StandInServer.get().record("org:" + StandInServer.get().record(me, "").get("org_id"), "tags").put("Show_Todo", 0);
        // The kept filter position 2 goes into a per-user preferences file named with the user id;
        // commit() writes it at once, before tab 1 is opened.
        main.getSharedPreferences("highlight_select_position_" + me, Context.MODE_PRIVATE).edit()
                .putInt("select_position", 2).commit();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        // Tab 1's filter label must read Bookmarks rather than the kept To-Dos.
        TextView filter = tab(main, 1).findViewById(R.id.highlights_filter);
        assertEquals(main.getString(R.string.Bookmarks), filter.getText().toString());
    }

    @Test
    public void everyTabOpensAndTheUserSwitchesBackAndForth() throws Exception {
        Activity main = StartHost.boot("tabs-token");
        // The portal URL is stored before any tab opens, so the portal tab can load it when first
        // shown.
        ApplicationDelegate.writePortalURLToLocal(RuntimeEnvironment.getApplication(), "https://portal.example.test/home");
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"timeline", "highlights", "portal", "meet", "categories"};
        List<List<String>> texts = new ArrayList<>();
        // Two rounds open every tab and then each again after the others. texts fills in click
        // order, so the first round lands at indices 0 to 4 and the second at 5 to 9; the checks
        // below read indices 1, 3 and 4 from the first round.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                tabHost.getTabWidget().getChildTabViewAt(i).performClick();
                idle();
                // Tab tags are the tab indices as strings.
                assertEquals(String.valueOf(i), tabHost.getCurrentTabTag());
                assertTrue(names[i], tab(main, i).getHeight() > 0);
                texts.add(StartHost.visibleTexts(tab(main, i)));
                StartHost.writePicture(main, new File(PICTURES, "tabs-" + names[i] + ".png").getPath());
            }
        }
        // HighLights, Meet and Categories show their empty state, the portal its kept page.
        assertTrue(texts.get(1).toString(), texts.get(1).contains(main.getString(R.string.No_Mentions)));
        // The WebView's shadow gives the last URL loaded; the portal fragment's view is still
        // found after the loop has left tab 4 selected.
        WebView portal = (WebView) tab(main, 2).findViewById(R.id.webview);
        assertEquals("https://portal.example.test/home", Shadows.shadowOf(portal).getLastLoadedUrl());
        // More than 200 pixels tall means the page fills the tab rather than sitting collapsed.
        assertTrue("the page takes the tab", portal.getHeight() > 200);
        assertTrue(texts.get(3).toString(), texts.get(3).contains(main.getString(R.string.No_Meets)));
        assertTrue(texts.get(4).toString(), texts.get(4).contains(main.getString(R.string.No_Categories)));
    }

    @Test
    public void categoriesAreCreatedManagedAndGivenConversations() throws Exception {
        Activity main = categoriesWithAGroupChat("categories-token");

        // More, then add category: a topic, then the conversations to put in it.
        Activity create = shelfMenu(main, 0);
        ((TextView) create.findViewById(R.id.et_topic)).setText("Work");
        // The first right-hand button press takes the topic and moves on to picking conversations;
        // the second press, after pickAll, saves the category and finishes the screen.
        create.findViewById(R.id.btn_right_text).performClick();
        idle();
        pickAll(create);
        create.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertTrue(create.isFinishing());
        // The shelf's Work category now holds the one group chat.
        assertEquals(1, shelf(main, "Work").getBinders().size());

        // A later conversation, made on the timeline, is given to the category from its own shelf row.
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        // Switches back to the timeline to make a second group chat, then to Categories, where the
        // shelf is read again after idle().
        tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        newConversation(main, "eve@example.test", "fay@example.test").finish();
        tabHost.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        ListView shelf = (ListView) tab(main, 4).findViewById(R.id.lv_shelf_list);
        View addMore = null;
        // Scans the laid-out shelf rows for one showing Work; the last such row gives the more
        // view.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (StartHost.visibleTexts(shelf.getChildAt(i)).contains("Work")) {
                addMore = shelf.getChildAt(i).findViewById(R.id.tv_shelf_item_more);
            }
        }
        addMore.performClick();
        idle();
        Activity add = StartHost.followStarted();
        ListView offered = (ListView) add.findViewById(android.R.id.list);
        // Of the two group chats, only the one not yet in Work is offered.
        assertEquals(1, offered.getCount());
        pickAll(add);
        add.findViewById(R.id.btn_right_text).performClick();
        idle();
        // Work now holds both chats.
        assertEquals(2, shelf(main, "Work").getBinders().size());
        StartHost.writePicture(main, new File(PICTURES, "tabs-categories-given.png").getPath());

        // More, then manage categories: the new category is listed.
        Activity manage = shelfMenu(main, 1);
        StartHost.writePicture(manage, new File(PICTURES, "tabs-categories-manage.png").getPath());
        // The manage screen's list must show the new Work category.
        assertTrue(StartHost.visibleTexts(manage.findViewById(android.R.id.list)).contains("Work"));
    }

    /** Signed in with this token, a new group chat with cat and dan, then the Categories tab. */
    private static Activity categoriesWithAGroupChat(String token) throws Exception {
        Activity main = StartHost.boot(token);
        // Finishing the chat returns to the main activity before the Categories tab, index 4, is
        // opened.
        newConversation(main, "cat@example.test", "dan@example.test").finish();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        return main;
    }

    /** A new group chat in no category shows in the user's default row of the Categories tab. */
    @Test
    public void aNewGroupChatShowsInTheDefaultCategoryRow() throws Exception {
        Activity main = categoriesWithAGroupChat("default-token");
        // A chat in no category is counted in the default row titled Binders.
        assertEquals(1, shelf(main, "Binders").getBinders().size());
    }

    /** A long press on a conversation in a category's shelf row, Set category, another: it moves there. */
    @Test
    public void aConversationIsMovedToAnotherCategoryFromItsShelfRow() throws Exception {
        Activity main = categoriesWithAGroupChat("move-token");
        // Creates two categories through the menu; only Work is given the group chat, and Home
        // gets no picks, so its second press saves it empty.
        for (String topic : new String[]{"Work", "Home"}) {
            Activity create = shelfMenu(main, 0);
            ((TextView) create.findViewById(R.id.et_topic)).setText(topic);
            create.findViewById(R.id.btn_right_text).performClick();
            idle();
            if (topic.equals("Work")) {
                pickAll(create);
            }
            create.findViewById(R.id.btn_right_text).performClick();
            idle();
        }
        ListView shelf = (ListView) tab(main, 4).findViewById(R.id.lv_shelf_list);
        // Finds the shelf row holding the Work text, and in it the list of that category's
        // conversations.
        View work = UserSteps.rowOf(UserSteps.findText(shelf, "Work"));
        ViewGroup binders = work.findViewById(R.id.lv_shelf_item_binders_list);
        View binder = binders.getChildAt(0);
        // The centre of the first conversation in the row, in the coordinates of its parent, which
        // is the view the events are dispatched to.
        float x = binder.getLeft() + binder.getWidth() / 2f;
        float y = binder.getTop() + binder.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, then a second of looper time, longer than the platform's long-press timeout, then
        // up at the same point, so the press counts as a long press.
        binders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        binders.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Picks Set category in the menu, then Home in the list of categories.
        UserSteps.choose(main.getString(R.string.set_category));
        UserSteps.choose("Home");
        assertEquals(0, shelf(main, "Work").getBinders().size());
        assertEquals(1, shelf(main, "Home").getBinders().size());
    }

    @Test
    public void aMentionOfMeShowsInHighLightsAndInTheSdkMentionsScreen() throws Exception {
        Activity main = StartHost.boot("mentions-token");
        // Ann shares a conversation with the user and, on her own device, mentions the user in it.
        String me = StandInServer.get().getUserId();
        // The interactor is set on a binder shared between ann and the user; asMember runs the
        // send as ann, with the user's id as the one mentioned, and idles inside that block.
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(new BinderObject(UserSteps.sharedBinder("ann", "mentions-token", "Plans", true), ""), null);
        UserSteps.asMember("ann", "mentions-token", () -> {
            feeds.sendTextMessage("@you look at this", null, Collections.singletonList(me), null, UserSteps.keep(new Object[1]));
            idle();
        });

        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 1 is HighLights, where the mention's text must appear.
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        StartHost.writePicture(main, new File(PICTURES, "tabs-highlights-mention.png").getPath());
        assertTrue(StartHost.visibleTexts(tab(main, 1)).toString().contains("@you look at this"));

        // The SDK's mentions screen, embedded in a host's own activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        Fragment mentions = ChatClient.getClientDelegate().getMentionsController().createMentionsFragment();
        // commitNow adds the SDK's mentions fragment at once into the host activity's content
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mentions).commitNow();
        idle();
        StartHost.writePicture(host, new File(PICTURES, "tabs-sdk-mentions.png").getPath());
        ExpandableListView list = (ExpandableListView) mentions.getView().findViewById(android.R.id.list);
        // The expandable list must be laid out with a height and must show the mention.
        assertTrue(list.getHeight() > 0);
        assertTrue(StartHost.visibleTexts(list).toString().contains("@you look at this"));
    }

    /**
     * A conversation created while the shelf still loads its categories waits for them instead of
     * going into items not there yet, and a category created later reaches the shelf.
     */
    @Test
    public void theShelfLoadsBeforeItTakesChangesThenHearsNewCategories() throws Exception {
        StartHost.boot("shelf-token");
        // Every list the presenter shows is copied into shown, so the test can check both the
        // first list and the last.
        final List<List<ShelfCategory>> shown = new ArrayList<>();
        ShelfView view = recordingShelf(shown);
        ShelfPresenterImpl shelf = new ShelfPresenterImpl();
        // The presenter is initialized with null and attached to the recording view; its load has
        // not been answered yet when the conversation starts.
        shelf.initialize(null);
        shelf.onViewCreate(view);
        // The user starts a chat with Ann before the shelf has heard back.
        InviteesVO ann = new InviteesVO();
        ann.setEmails(Collections.singletonList("ann@example.test"));
        // Starting the conversation before idle() makes the change while the shelf's load is still
        // outstanding.
        new UserBindersInteractorImpl().startConversation(ann, false, null);
        idle();
        // At least one list reached the view once the looper ran.
        assertTrue(!shown.isEmpty());

        new UserCategoriesInteractorImpl().createCategory("Later", null);
        idle();
        List<String> titles = new ArrayList<>();
        // Only the last list shown counts; it must name the category created afterwards.
        for (ShelfCategory category : shown.get(shown.size() - 1)) {
            titles.add(category.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Later"));
        // cleanup ends the presenter at the close of each shelf test.
        shelf.cleanup();
    }

    /** A conversation starred after the shelf loaded without favourites shows under Favorites. */
    @Test
    public void aConversationStarredAfterTheShelfLoadedShowsInFavorites() throws Exception {
        StartHost.boot("shelf-star-token");
        InviteesVO ann = new InviteesVO();
        ann.setEmails(Collections.singletonList("ann@example.test"));
        new UserBindersInteractorImpl().startConversation(ann, false, null);
        idle();
        final List<List<ShelfCategory>> shown = new ArrayList<>();
        ShelfView view = recordingShelf(shown);
        ShelfPresenterImpl shelf = new ShelfPresenterImpl();
        shelf.initialize(null);
        shelf.onViewCreate(view);
        idle();
        List<ShelfCategory> loaded = shown.get(shown.size() - 1);
        // FAVORITES and CONVERSATIONS are looked up with contains and indexOf, so they match the
        // list entries through equals.
        assertTrue(loaded.toString(), !loaded.contains(ShelfCategory.FAVORITES));
        ShelfCategory conversations = loaded.get(loaded.indexOf(ShelfCategory.CONVERSATIONS));

        // The first binder of the Conversations row is marked a favourite after the shelf has
        // loaded.
        new UserBindersInteractorImpl().markBinderAsFavorite(conversations.getBinders().get(0), true, null);
        idle();
        List<ShelfCategory> last = shown.get(shown.size() - 1);
        assertTrue(last.toString(), last.contains(ShelfCategory.FAVORITES));
        // The last list now has a Favorites row holding that single binder.
        assertEquals(1, last.get(last.indexOf(ShelfCategory.FAVORITES)).getBinders().size());
        shelf.cleanup();
    }

    /** "+", group chat, the invitees' e-mails, Done: returns the conversation's screen. */
    private static Activity newConversation(Activity main, String... emails) throws Exception {
        Activity chat = UserSteps.newConversation(main, emails);
        // The screen UserSteps returns must be a BinderActivity; otherwise the message names what
        // came back.
        assertTrue(String.valueOf(chat), chat instanceof BinderActivity);
        return chat;
    }

    /** The Categories tab's more button, then the menu's item: returns the screen it opens. */
    private static Activity shelfMenu(Activity main, int item) throws Exception {
        // The more button sits in tab 4's view; the popup it opens is the latest one Robolectric
        // has shown.
        tab(main, 4).findViewById(R.id.btn_right_image).performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is picked by index by calling the popup's listener directly: 0 adds a category,
        // 1 manages them.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        idle();
        return StartHost.followStarted();
    }

    // Clicks only the rows that are laid out, counted by child count, so items scrolled out of
    // view are not picked.
    private static void pickAll(Activity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
    }

    // Walks every adapter position, laid out or not, and casts each item to ShelfCategory; a
    // missing title fails with an AssertionError naming it.
    private static ShelfCategory shelf(Activity main, String title) {
        ListView list = (ListView) tab(main, 4).findViewById(R.id.lv_shelf_list);
        for (int i = 0; i < list.getCount(); i++) {
            ShelfCategory category = (ShelfCategory) list.getItemAtPosition(i);
            if (title.equals(category.getTitle())) {
                return category;
            }
        }
        throw new AssertionError("no shelf " + title);
    }

    // Tab fragments are tagged home_tab_ plus the index; the main activity must be a
    // FragmentActivity for this lookup.
    private static View tab(Activity main, int index) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home_tab_" + index).getView();
    }

    /** A shelf view that keeps each list of categories the presenter shows. */
    @SuppressWarnings("unchecked")
    private static ShelfView recordingShelf(List<List<ShelfCategory>> shown) {
        // Every call on the proxy returns null; for setItems the list is copied first, so later
        // changes to the presenter's list do not alter what was recorded.
        return (ShelfView) Proxy.newProxyInstance(ShelfView.class.getClassLoader(),
                new Class<?>[]{ShelfView.class}, (p, m, args) -> {
                    if (m.getName().equals("setItems")) {
                        shown.add(new ArrayList<>((List<ShelfCategory>) args[0]));
                    }
                    return null;
                });
    }
}

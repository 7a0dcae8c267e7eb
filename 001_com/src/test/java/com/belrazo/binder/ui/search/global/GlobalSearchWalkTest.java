package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.asMember;
import static todo.UserSteps.chooseMenuItem;
import static todo.UserSteps.clickable;
import static todo.UserSteps.confirm;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;
import static todo.UserSteps.invite;
import static todo.UserSteps.keep;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.sharedBinder;
import static todo.UserSteps.tapRow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.StandInTeams;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import app.globalsearch.ContactSearchFragment;
import app.mentions.SearchResultFragment;

/**
 * Global search from the timeline: its tags open over it and list the mention, the bookmark and
 * the to-do that were made; a contact it finds opens a profile that draws its avatar, a member it
 * finds a chat with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class GlobalSearchWalkTest {

    private final Object[] result = new Object[1];

    /** Starts as Ann with a binder that Bob shares with her, and opens the global search. */
    private Activity openSearch() throws Exception {
        Activity main = StartHost.boot("ann");
        String ann = StandInServer.get().getUserId();
        BinderObject binder = new BinderObject(sharedBinder("bob", "ann", "Harvest", false), "");
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        // Ann bookmarks her message and adds a to-do (as the chat and to-do screens do) ...
        feeds.sendTextMessage("kiwi harvest plan", null, null, null, keep(result));
        idle();
        feeds.setFavorite((BinderFeed) result[0], true, keep(result));
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        todos.createTodo("Pick kiwis", null, null, keep(result));
        idle();
        // ... and Bob, on his own device, mentions her.
        asMember("bob", "ann", () -> {
            feeds.sendTextMessage("@ann kiwi count?", null, Collections.singletonList(ann), null, keep(result));
            idle();
        });

        clickable(main.getWindow().getDecorView(), R.id.global_search_button).performClick();
        idle();
        Activity search = StartHost.followStarted();
        assertTrue(search instanceof GlobalSearchActivity);
        return search;
    }

    /** The words searched for; the results' Contacts tab. */
    private static void searchContacts(Activity search, String words) {
        ((EditText) search.findViewById(R.id.msb_keyword)).setText(words);
        search.findViewById(R.id.search_btn).performClick();
        idle();
        ((TabLayout) search.findViewById(R.id.main_search_result_tabs)).getTabAt(1).select();
        idle();
    }

    @Test
    public void eachTagOpensOverTheSearchAndListsWhatWasMade() throws Exception {
        Activity search = openSearch();
        StartHost.writePicture(search, "/tmp/global-search.png");
        ListView tags = search.findViewById(R.id.main_search_result_listview);
        String[][] expected = {{"Mentions", "@ann kiwi count?"}, {"Bookmarks", "kiwi harvest plan"},
                {"My To-Dos", "Pick kiwis"}};
        for (int i = 0; i < expected.length; i++) {
            tapRow(tags, i);
            StartHost.writePicture(search, "/tmp/global-search-tag" + i + ".png");
            View stack = search.findViewById(R.id.stack_container);
            List<String> texts = StartHost.visibleTexts(stack);
            assertTrue(texts.toString(), texts.contains(expected[i][0]));
            assertTrue(texts.toString(), texts.toString().contains(expected[i][1]));
            // Back leaves the search with its tags again.
            clickable(stack, R.id.btn_left_text).performClick();
            idle();
            assertTrue(StartHost.visibleTexts(stack).isEmpty());
        }
    }

    /** A team an org admin made with Ann and Bob: found by its name in Contacts, its row opens its profile. */
    @Test
    public void aFoundTeamOpensItsProfileWithItsMembers() throws Exception {
        Activity search = openSearch();
        StandInTeams.createTeam("Design crew", StandInServer.get().getUserId(), StandInBinders.userByEmail("bob@example.test"));
        Activity team = openTeam(search);
        StartHost.writePicture(team, "/tmp/team-profile.png");
        List<String> texts = StartHost.visibleTexts(team.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Design crew") && texts.contains("bob@example.test"));
    }

    /** The found team's Add Team Members: Carol's e-mail typed on the invite screen, Done; the team lists her. */
    @Test
    public void aFoundTeamAddsTheMemberInvitedFromItsProfile() throws Exception {
        Activity search = openSearch();
        String team = StandInTeams.createTeam("Design crew", StandInServer.get().getUserId(), StandInBinders.userByEmail("bob@example.test"));
        Activity profile = openTeam(search);
        profile.findViewById(R.id.add_team_member).performClick();
        idle();
        invite(StartHost.followStarted(), "carol@example.test");
        assertTrue(StandInTeams.memberUserIds(team).contains(StandInBinders.userByEmail("carol@example.test")));
        assertTrue(StartHost.visibleTexts(profile.getWindow().getDecorView()).contains("carol@example.test"));
    }

    /** The team's owner renames it from its profile's menu: the profile and the team take the new name. */
    @Test
    public void aTeamsOwnerRenamesItFromItsProfilesMenu() throws Exception {
        Activity search = openSearch();
        StandInTeams.createTeam("Design crew", StandInServer.get().getUserId(), StandInBinders.userByEmail("bob@example.test"));
        Activity profile = openTeam(search);
        clickable(profile.getWindow().getDecorView(), R.id.btn_right_image).performClick();
        chooseMenuItem(R.string.Change_Team_Name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Design team");
        confirm();
        StartHost.writePicture(profile, "/tmp/team-profile-renamed.png");
        assertTrue(StartHost.visibleTexts(profile.getWindow().getDecorView()).contains("Design team"));
    }

    /** A word of Bob's message finds its binder, whose row, tapped, lists the message under it. */
    @Test
    public void aWordOfAMessageFindsItsBinderAndTheMessage() throws Exception {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.msb_keyword)).setText("count");
        search.findViewById(R.id.search_btn).performClick();
        idle();
        View row = rowOf(findText(search.getWindow().getDecorView(), "Harvest"));
        tapRow((ListView) row.getParent(), ((ListView) row.getParent()).getPositionForView(row));
        StartHost.writePicture(search, "/tmp/global-search-message.png");
        assertTrue(StartHost.visibleTexts(search.getWindow().getDecorView()).toString().contains("@ann kiwi count?"));
    }

    /** The team "Design crew" found in Contacts; its row opens its profile. */
    private static Activity openTeam(Activity search) throws Exception {
        searchContacts(search, "design");
        StartHost.writePicture(search, "/tmp/global-search-team.png");
        View row = rowOf(findText(search.getWindow().getDecorView(), "Design crew"));
        tapRow((ListView) row.getParent(), ((ListView) row.getParent()).getPositionForView(row));
        return StartHost.followStarted();
    }

    /** The list of the results tab whose fragment is of this class. */
    private static ListView results(Activity search, Class<?> tab) {
        Fragment host = ((FragmentActivity) search).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ((SearchResultFragment) f).getListView();
            }
        }
        return null;
    }

    /**
     * Members with no e-mail: Carol, under the binder she shares that the Binders tab finds, and
     * Dan, of Ann's org, in Contacts; each row opens a private chat with that member.
     */
    @Test
    public void aFoundMembersRowOpensAChatWithThem() throws Exception {
        Activity search = openSearch();
        StandInServer.get().record(StandInServer.get().getUserId(), "").put("org_id", "o1");
        StandInServer.get().signIn("dan", "o1");
        StandInServer.get().signIn("ann", null);
        sharedBinder("carol", "ann", "carol plans", false);
        ((EditText) search.findViewById(R.id.msb_keyword)).setText("carol");
        search.findViewById(R.id.search_btn).performClick();
        idle();
        ListView binders = results(search, GlobalSearchFragment.class);
        tapRow(binders, binders.getPositionForView(rowOf(findText(binders, "carol plans"))));
        tapRow(binders, binders.getPositionForView(rowOf(findText(binders, "carol"))));
        Activity chat = StartHost.followStarted();
        StartHost.writePicture(chat, "/tmp/global-search-member-chat.png");
        assertTrue(StartHost.visibleTexts(chat.getWindow().getDecorView()).contains("carol"));

        searchContacts(search, "dan");
        ListView contacts = results(search, ContactSearchFragment.class);
        tapRow(contacts, contacts.getPositionForView(rowOf(findText(contacts, "dan"))));
        chat = StartHost.followStarted();
        StartHost.writePicture(chat, "/tmp/global-search-org-chat.png");
        assertTrue(StartHost.visibleTexts(chat.getWindow().getDecorView()).contains("dan"));
    }

    @Test
    public void aFoundContactOpensAProfileThatDrawsItsAvatar() throws Exception {
        Activity search = openSearch();
        searchContacts(search, "bob");
        StartHost.writePicture(search, "/tmp/global-search-contacts.png");
        ListView contacts = results(search, ContactSearchFragment.class);
        assertNotNull(contacts);
        int row = contacts.getCount() - 1;
        tapRow(contacts, row);
        Activity profile = StartHost.followStarted();
        assertTrue(StartHost.visibleTexts(profile.getWindow().getDecorView()).contains("bob"));

        // The avatar in the first picture of the whole window is the avatar it draws on its own.
        View avatar = ((ViewGroup) profile.findViewById(R.id.iv_avatar)).getChildAt(0);
        View root = profile.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        Bitmap alone = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(alone));
        int[] at = new int[2];
        avatar.getLocationInWindow(at);
        int x = avatar.getWidth() / 2;
        int y = avatar.getHeight() / 2;
        assertNotEquals(0, Color.alpha(alone.getPixel(x, y)));
        assertEquals(alone.getPixel(x, y), window.getPixel(at[0] + x, at[1] + y));
        StartHost.writePicture(profile, "/tmp/global-search-profile.png");
    }
}

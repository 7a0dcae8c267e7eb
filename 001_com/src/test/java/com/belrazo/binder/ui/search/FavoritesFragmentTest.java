/*
 * Checks a binder's bookmarks in two ways. The first test sets up its data directly through the
 * interactors: it signs in, creates a binder, sends two messages and favourites the first. It then
 * loads FavoritesFragment into a bare FragmentActivity and reads its adapter. The other two tests
 * go through the whole app with ChatWalk and UserSteps and share the setup in
 * bobsVoiceMessageFavourited. They tap a favourited voice message's play button and read its
 * AudioState. The main looper is idled after each asynchronous step so that its callback has
 * landed before the next step reads a result.
 */
package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.keep;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.chat.ChatWalk;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;
import todo.UserSteps;

/**
 * A binder's bookmarks: a pinned message is listed, and taking the pin off removes it for good;
 * the user's bookmarks on the HighLights tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class FavoritesFragmentTest {

    // A one-slot holder that keep(result) is handed. Each step's value is read from result[0]
    // after idling, so it must be read before the next call overwrites it.
    private final Object[] result = new Object[1];

    // Passes the binder the same way the fragment expects: a BinderObjectVO with its object and
    // item ids, wrapped by Parceler under "entity". Each call builds a new activity and fragment.
    // commitNow attaches the fragment at once, and the idle lets its list load before the adapter
    // is read.
    private FavoritesFragment open(BinderObject binder) {
        BinderObjectVO vo = new BinderObjectVO();
        vo.setObjectId(binder.getObjectId());
        vo.setItemId(binder.getId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void aPinnedMessageIsListedUntilUnpinned() {
        // Clears what earlier tests left on the server so that only this test's binder and
        // messages can be listed.
        StandInServer.get().reset();
        StandInServer.get().signIn("alice", "org1");
        new UserBindersInteractorImpl().createBinder("Project", keep(result));
        shadowOf(Looper.getMainLooper()).idle();
        BinderObject binder = new BinderObject(((UserBinder) result[0]).getBinderId(), "");
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.sendTextMessage("Keep this", null, null, null, keep(result));
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before the next send overwrites result[0].
        BinderFeed pinned = (BinderFeed) result[0];
        feeds.sendTextMessage("Not this", null, null, null, keep(result));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first message is favourited, so a count of 1 also shows that "Not this" is left
        // out.
        feeds.setFavorite(pinned, true, keep(result));
        shadowOf(Looper.getMainLooper()).idle();

        FavoritesFragment bookmarks = open(binder);
        assertEquals(1, bookmarks.adapter.getCount());
        ChatItem row = (ChatItem) bookmarks.adapter.getItem(0);
        assertEquals(pinned.getId(), row.getFeed().getId());

        // The pin indicator takes the bookmark off; a fresh list no longer has it.
        bookmarks.onIndicatorClick(row);
        // Lets the unpin reach the server and the open fragment refresh before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bookmarks.adapter.getCount());
        // A second open builds a new fragment and loads again. A count of 0 there shows the pin is
        // gone on the server, not just dropped from the old adapter.
        assertEquals(0, open(binder).adapter.getCount());
    }

    /** Bob's voice message, favourited in the chat, plays from HighLights → Bookmarks. */
    @Test
    public void aFavouritedVoiceMessagePlaysFromHighLightsBookmarks() throws Exception {
        Activity main = bobsVoiceMessageFavourited();

        // The asserts read the ChatItem stored as the play button's tag. They also require "0:02"
        // among the screen's texts after the tap.
        View play = ChatWalk.tapPlay(UserSteps.highlights(main, 1));
        assertEquals(AudioState.PLAYING, ((ChatItem) play.getTag()).getAudioInfo().getState());
        assertTrue(UserSteps.texts(main).contains("0:02"));
        StartHost.writePicture(main, "/tmp/bookmarks-voice-playing.png");
    }

    /** A favourited voice message whose recording can't be fetched shows its play button again, not a spinner. */
    @Test
    public void aFavouritedVoiceMessageThatFailsToDownloadIsNotLeftLoading() throws Exception {
        Activity main = bobsVoiceMessageFavourited();

        View highlights = UserSteps.highlights(main, 1);
        ChatItem item = (ChatItem) ChatWalk.playButton(highlights).getTag();
        // Deleting the file at the comment's media path makes the recording unavailable before
        // play is tapped. The item must then return to NORMAL rather than stay in a loading state.
        new File(BinderFeedUtil.getComment(item.getFeed()).getMediaPath()).delete();
        View play = ChatWalk.tapPlay(highlights);
        assertEquals(AudioState.NORMAL, ((ChatItem) play.getTag()).getAudioInfo().getState());
    }

    /** Bob's voice message in Harvest, favourited by the user in the chat; back on the main screen. */
    private static Activity bobsVoiceMessageFavourited() throws Exception {
        // The order matters: the app boots, Bob shares and speaks, and the user opens Harvest and
        // favourites the voice message. Back plus idle returns to the main screen, which the tests
        // then walk from.
        Activity main = ChatWalk.boot();
        String id = ChatWalk.sharedByBob("kiwi first");
        ChatWalk.bobSpeaks(id);
        Activity chat = UserSteps.openBinder(main, "Harvest");
        ChatWalk.favouriteVoice(chat);
        chat.onBackPressed();
        UserSteps.idle();
        return main;
    }
}

/*
 * Builds feeds as anonymous subclasses whose type and comment are fixed, runs them through
 * ChatItem.fromFeeds or ChatItem.fromFeed, and checks the type and flags of each resulting row.
 * The comment helper decides whether a message has media and whether it is deleted. The feed
 * helper gives each feed a distinct id.
 */
package app.binder.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The chat, mentions and bookmarks lists build their rows with ChatItem.fromFeeds: each feed gets
 * the row type the chat adapter lays it out with, and feeds without a row are left out.
 */
public class ChatItemTest {

    private static BinderComment comment(final boolean media, final boolean deleted) {
        return new BinderComment() {
            @Override
            public boolean hasMedia() {
                return media;
            }

            @Override
            public long getMediaDuration() {
                return media ? 3000 : 0;
            }

            @Override
            public boolean isDeleted() {
                return deleted;
            }
        };
    }

    /**
     * This counter is shared by all tests and never reset, so ids depend on run order but stay
     * distinct within a run.
     */
    private static int nextId;

    private static BinderFeed feed(final int type, final BinderComment comment) {
        return new BinderFeed("binder1", "feed" + (++nextId)) {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public BinderComment getBinderComment() {
                return comment;
            }
        };
    }

    @Test
    public void messagesGetTheirRowTypesAndUnknownFeedsAreLeftOut() {
        BinderFeed text = feed(102, comment(false, false));
        // Same feed type as the text feed; only the comment's media differs, and the test expects
        // that alone to produce an audio row.
        BinderFeed voice = feed(102, comment(true, false));
        // A type that the test expects no row for, with no comment at all.
        BinderFeed unknown = feed(4242, null);

        List<ChatItem> rows = ChatItem.fromFeeds(Arrays.asList(text, unknown, voice));

        // Three feeds go in and two rows come out: the unknown feed is dropped, and the other two
        // keep their input order.
        assertEquals(2, rows.size());
        assertEquals(text, rows.get(0).getFeed());
        assertEquals(ChatItem.TYPE_TEXT, rows.get(0).getItemType());
        assertEquals(voice, rows.get(1).getFeed());
        assertEquals(ChatItem.TYPE_AUDIO, rows.get(1).getItemType());
    }

    @Test
    public void deletedMessageIsAnInfoRowOutsideTheChatFilter() {
        ChatItem deleted = ChatItem.fromFeed(feed(102, comment(false, true)));
        ChatItem text = ChatItem.fromFeed(feed(102, comment(false, false)));

        assertEquals(ChatItem.TYPE_INFO, deleted.getItemType());
        assertTrue(deleted.isDeleted());
        // The deleted message is typed as an info row and does not count as a chat message, while
        // the plain text message does.
        assertFalse(deleted.isChatMessage());
        assertTrue(text.isChatMessage());
    }
}

/*
 * Tests ChatFeedAdapter against hand-built feeds whose anonymous subclasses override only the
 * getters the adapter is given data through, all sharing one binder id and one other member. Each
 * test builds an adapter on the Robolectric application with PROVIDER, passes a feed list to
 * setFeeds, then checks the row count, the order of rows, their item types and the views getView
 * lays out. The first test then pages in older feeds with loadMoreItems; the second switches to
 * the chat-only filter.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binder.share.ChatItem;

/**
 * The chat list: ChatFragment hands the binder's feeds to ChatFeedAdapter.setFeeds, which shows a
 * row for each feed that has one, and the chat-only filter keeps just the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedAdapterTest {

    /**
     * Acts as both actor and commenter for every feed below; isMyself returns false, so no row is
     * treated as the user's own.
     */
    private static final BinderMember OTHER_MEMBER = new BinderMember("binder1", "member2") {
        @Override
        public boolean isMyself() {
            return false;
        }

        @Override
        public String getUserId() {
            return "user2";
        }
    };

    /**
     * With media true the comment reports hasMedia and a 2000 ms duration, which the second test
     * expects to become a TYPE_AUDIO row; with false it is a plain "hello" text message.
     */
    private static BinderComment comment(final boolean media) {
        return new BinderComment() {
            @Override
            public boolean hasMedia() {
                return media;
            }

            @Override
            public long getMediaDuration() {
                return media ? 2000 : 0;
            }

            @Override
            public boolean isDeleted() {
                return false;
            }

            @Override
            public String getText() {
                return "hello";
            }

            @Override
            public BinderMember getCommenter() {
                return OTHER_MEMBER;
            }

            @Override
            public String getRichText() {
                return "";
            }
        };
    }

    /**
     * The time also names the feed, e.g. 3000 gives id "feed3000", so feeds made with distinct
     * times have distinct ids.
     */
    private static BinderFeed feed(final int type, final BinderComment comment, final long time) {
        return new BinderFeed("binder1", "feed" + time) {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public BinderComment getBinderComment() {
                return comment;
            }

            @Override
            public long getTimestamp() {
                return time;
            }

            @Override
            public BinderMember getActor() {
                return OTHER_MEMBER;
            }
        };
    }

    @Test
    public void loadingOlderFeedsAfterAHiddenOneShowsEachFeedOnce() {
        ChatFeedAdapter adapter = new ChatFeedAdapter(RuntimeEnvironment.getApplication(), PROVIDER);
        List<BinderFeed> feeds = new ArrayList<>();
        // Thirty-nine type-102 text feeds at 1000 ms to 39000 ms, oldest first, ahead of the one
        // feed that gets no row.
        for (int i = 1; i < 40; i++) {
            feeds.add(feed(102, comment(false), i * 1000L));
        }
        // The newest feed has no row, so the first 30 processed feeds give 29 rows.
        feeds.add(feed(4242, null, 40000));

        // The first call is expected to show only 29 rows; loadMoreItems must then add exactly the
        // 10 remaining text feeds, giving 39.
        adapter.setFeeds(feeds, 0);
        assertEquals(29, adapter.getCount());
        adapter.loadMoreItems();

        assertEquals(39, adapter.getCount());
        // Row i is compared with feeds.get(i), which lines up only because the feed without a row
        // sits last in the list; a duplicated or skipped feed would shift every later row.
        for (int i = 0; i < 39; i++) {
            assertEquals(feeds.get(i), ((ChatItem) adapter.getItem(i)).getFeed());
        }
    }

    /**
     * Its binder id matches the feeds' "binder1", and it returns the same creation text for any
     * feed it is asked about.
     */
    private static final BinderChatProvider PROVIDER = new BinderChatProvider() {
        @Override
        public String getBinderId() {
            return "binder1";
        }

        @Override
        public boolean isExternal() {
            return false;
        }

        @Override
        public String getBinderDescription(BinderFeed lastUpdateFeed) {
            return "";
        }

        @Override
        public String getFeedContentText(BinderFeed feed) {
            return "created the binder";
        }
    };

    @Test
    public void showsRowsForFeedsWithOneAndFiltersToMessages() {
        ChatFeedAdapter adapter = new ChatFeedAdapter(RuntimeEnvironment.getApplication(), PROVIDER);
        // Type 100 is expected to give the TYPE_BEGINNING row at position 0, while type 4242 gets
        // no row, so these four feeds make 3 rows.
        BinderFeed created = feed(100, null, 1000);
        BinderFeed text = feed(102, comment(false), 2000);
        BinderFeed unknown = feed(4242, null, 3000);
        BinderFeed voice = feed(102, comment(true), 4000);
        List<BinderFeed> feeds = new ArrayList<>(Arrays.asList(created, text, unknown, voice));

        adapter.setFeeds(feeds, 0);

        assertEquals(3, adapter.getCount());
        assertEquals(ChatItem.TYPE_BEGINNING, ((ChatItem) adapter.getItem(0)).getItemType());
        assertEquals(text, ((ChatItem) adapter.getItem(1)).getFeed());
        assertEquals(ChatItem.TYPE_AUDIO, ((ChatItem) adapter.getItem(2)).getItemType());

        // The text row is laid out and shows the message.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // With a null convertView, getView has to inflate a new row, so the text view is read from
        // a freshly bound layout.
        android.view.View row = adapter.getView(1, null, parent);
        com.belrazo.binder.ui.bbcode.FlexibleRichTextView message =
                (com.belrazo.binder.ui.bbcode.FlexibleRichTextView) row.findViewById(com.belrazo.binder.R.id.tv_talk_content_flex);
        assertEquals("hello", message.getText().toString());
        // The creation row and the voice row are laid out too.
        adapter.getView(0, null, parent);
        android.view.View voiceRow = adapter.getView(2, null, parent);
        // The voice player is bound to its row, which is how ChatFragment finds it when playback
        // changes.
        assertEquals(adapter.getItem(2), voiceRow.getTag());

        // The CHAT filter is expected to drop the creation row and keep the two message rows in
        // their order, 2 rows in all.
        adapter.setFilterMode(ChatListViewAdapter.ChatListChange.CHAT);
        assertEquals(2, adapter.getCount());
        assertEquals(text, ((ChatItem) adapter.getItem(0)).getFeed());
        assertEquals(voice, ((ChatItem) adapter.getItem(1)).getFeed());
    }
}

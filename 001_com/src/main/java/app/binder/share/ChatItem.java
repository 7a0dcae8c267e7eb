package app.binder.share;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.BinderFeedUtil;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

/**
 * One row of a chat list (chat, mentions, bookmarks, flow details): a binder feed and the row type
 * the chat adapter lays it out with (see createView). fromFeed picks the type from the feed type; a feed type that
 * has no row gets type -1 and the lists leave it out. Marker rows (the unread history marker) are
 * made with create.
 */
public class ChatItem {

    /** Row types, as ChatListViewAdapter.createView lays them out. */
    public static final int TYPE_HIDDEN = -1;
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_PAGE = 5;
    public static final int TYPE_ANNOTATION = 6;
    public static final int TYPE_WEB_LINK = 7;
    public static final int TYPE_MEET = 9;
    public static final int TYPE_EMAIL = 10;
    public static final int TYPE_TODO = 11;
    public static final int TYPE_BEGINNING = 14;
    public static final int TYPE_POSITION_COMMENT = 15;
    public static final int TYPE_HISTORY_MARKER = 16;
    public static final int TYPE_PIN = 17;
    public static final int TYPE_INFO = 18;
    public static final int TYPE_SIGN = 22;
    public static final int TYPE_FLOW_REPLY = 24;
    public static final int TYPE_TODO_REPLY = 25;
    /** A flow's to-do activity (a checklist added): the to-do row, its sentence bound by setFlowContent. */
    public static final int TYPE_FLOW_ACTIVITY = 27;
    public static final int TYPE_CONTACT = 28;
    public static final int TYPE_TRANSACTION = 29;
    public static final int TYPE_CALL = 30;

    private final BinderFeed feed;
    /**
     * The row type. The adapter turns a contact file row into an attachment row (8) when its
     * vCard cannot be read, so it is open to change.
     */
    public int type;
    private final AudioInfo audioInfo = new AudioInfo();
    private VCard vCard;
    private boolean attachmentsShown;

    public ChatItem(BinderFeed feed, int type) {
        this.feed = feed;
        this.type = type;
    }

    /**
     * A row of a given type, for feeds that are markers rather than content.
     */
    public static ChatItem create(BinderFeed feed, int type) {
        return new ChatItem(feed, type);
    }

    public static ChatItem fromFeed(BinderFeed feed) {
        return new ChatItem(feed, typeOf(feed));
    }

    /**
     * The rows of the feeds that have one, in the feeds' order.
     */
    public static List<ChatItem> fromFeeds(List<BinderFeed> feeds) {
        List<ChatItem> items = new ArrayList<>();
        if (feeds == null) {
            return items;
        }
        for (BinderFeed feed : feeds) {
            if (feed == null) {
                continue;
            }
            ChatItem item = fromFeed(feed);
            if (item.getIndex() != TYPE_HIDDEN) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Meet feeds (scheduled, started, ended, recorded ...) that the chat shows as a meet row.
     */
    public static boolean isMeetFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }
        int type = feed.getType();
        return type >= 800 && type <= 806 && feed.getMeet() != null;
    }

    /**
     * The row type of a feed, from its feed type (the types BinderFeedUtil writes texts for).
     */
    static int typeOf(BinderFeed feed) {
        if (feed == null) {
            return TYPE_HIDDEN;
        }
        int type = feed.getType();
        switch (type) {
            case 102: {
                BinderComment comment = feed.getBinderComment();
                if (comment != null && comment.isDeleted()) {
                    return TYPE_INFO;
                }
                if (comment != null && (comment.hasMedia() || comment.getMediaDuration() > 0)) {
                    return TYPE_AUDIO;
                }
                return TYPE_TEXT;
            }
            case 200:
            case 201: {
                if (BinderFeedUtil.isVCFFeed(feed)) {
                    return TYPE_CONTACT;
                }
                BinderPage page = feed.getFirstPage();
                if (page != null && page.getType() == 60) {
                    return TYPE_WEB_LINK;
                }
                return TYPE_PAGE;
            }
            case 230:
                return TYPE_ANNOTATION;
            case 260:
                // a comment on the whole page (no position comment) shows with the page; a reply
                // to a position comment shows as a reply under the comment's preview
                if (feed.isPositionCommentReplyFeed()) {
                    return TYPE_FLOW_REPLY;
                }
                return feed.getPositionComment() != null ? TYPE_POSITION_COMMENT : TYPE_ANNOTATION;
            case 300:
                return TYPE_EMAIL;
            case 600:
            case 602:
            case 603:
            case 604:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 740:
            case 742:
                return TYPE_TODO;
            case 605:
                return TYPE_TODO_REPLY;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                return TYPE_FLOW_REPLY;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                return TYPE_FLOW_ACTIVITY;
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                if (feed.getMeet() != null && feed.getMeet().isUCMeet()) {
                    return TYPE_CALL;
                }
                return TYPE_MEET;
            case 900:
                return TYPE_PIN;
            case 1200:
            case 1201:
                return TYPE_SIGN;
            case 100:
                // the binder's creation opens its chat: the beginning header
                return TYPE_BEGINNING;
            case 101:
            case 104:
            case 250:
            case 270:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
            case 1100:
            case 1110:
            case 1202:
                return TYPE_INFO;
            default:
                if (type >= 1220 && type < 1300) {
                    return TYPE_TRANSACTION;
                }
                return TYPE_HIDDEN;
        }
    }

    public BinderFeed getFeed() {
        return feed;
    }

    public int getItemType() {
        return type;
    }

    /**
     * The row type, or -1 for a feed that the chat does not show.
     */
    public int getIndex() {
        return type;
    }

    public int getFeedType() {
        return feed != null ? feed.getType() : 0;
    }

    public String getId() {
        return feed != null ? feed.getId() : null;
    }

    /**
     * Whether the current user sent the feed.
     */
    public boolean isSentByMe() {
        if (feed == null) {
            return false;
        }
        BinderMember actor = feed.getActor();
        return actor != null && actor.isMyself();
    }

    /**
     * Not yet confirmed by the server (still being sent).
     */
    public boolean isPending() {
        return feed != null && !feed.isServerFeed();
    }

    public boolean isUploading() {
        return feed != null && !feed.isServerFeed();
    }

    /**
     * Fully uploaded: confirmed by the server with all its upload progress done.
     */
    public boolean isUploaded() {
        return feed != null && feed.isServerFeed() && feed.getTotalProgress() >= 100;
    }

    public boolean isDeleted() {
        if (feed == null) {
            return true;
        }
        BinderComment comment = feed.getBinderComment();
        return comment != null && comment.isDeleted();
    }

    /**
     * A message its sender took back: it shows as deleted, without content.
     */
    public boolean isRecalled() {
        return feed != null && feed.getType() == 104;
    }

    /**
     * Activity rows that tell of changes to the binder rather than carry a message.
     */
    public boolean isSystemFeed() {
        return type == TYPE_INFO || type == TYPE_HISTORY_MARKER;
    }

    /**
     * Messages of the chat itself (text, voice, files, media), the rows the "chat" filter keeps.
     */
    public boolean isChatMessage() {
        return type == TYPE_TEXT || type == TYPE_AUDIO || type == TYPE_PAGE || type == TYPE_WEB_LINK
                || type == TYPE_EMAIL || type == TYPE_ANNOTATION || type == TYPE_POSITION_COMMENT;
    }

    /**
     * Whether a tap on the row opens something.
     */
    public boolean isClickable() {
        return feed != null && type != TYPE_HIDDEN && type != TYPE_HISTORY_MARKER && !isDeleted()
                && !isRecalled();
    }

    /**
     * Whether the row takes actions (context menu, buttons): sent rows that are not deleted.
     */
    public boolean isActionable() {
        return isClickable() && !isPending();
    }

    /**
     * Activity rows and marker rows show no sender name.
     */
    public boolean isNameHidden() {
        return isSystemFeed();
    }

    /**
     * Whether the feed carries something to open or share (a file, page, resource or signature
     * file).
     */
    public boolean hasResource() {
        return feed != null && (feed.getFile() != null || feed.getFirstPage() != null
                || feed.getResource() != null || feed.getSignatureFile() != null);
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public VCard getVCard() {
        return vCard;
    }

    public void setVCard(VCard vCard) {
        this.vCard = vCard;
    }

    public boolean isAttachmentsShown() {
        return attachmentsShown;
    }

    public void setAttachmentsShown(boolean attachmentsShown) {
        this.attachmentsShown = attachmentsShown;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatItem)) return false;
        ChatItem that = (ChatItem) o;
        return feed != null ? feed.equals(that.feed) : that.feed == null;
    }

    @Override
    public int hashCode() {
        return feed != null ? feed.hashCode() : 0;
    }

    /**
     * Play state of a voice message row: its state, progress in percent and time left.
     */
    public static class AudioInfo {
        private AudioState state = AudioState.NORMAL;
        private int progress;
        private long remainingDuration;

        public AudioState getState() {
            return state;
        }

        public void setState(AudioState state) {
            this.state = state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public long getRemainingDuration() {
            return remainingDuration;
        }

        public void setRemainingDuration(long remainingDuration) {
            this.remainingDuration = remainingDuration;
        }
    }
}

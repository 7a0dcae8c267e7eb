package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import app.chat.ReadReceiptsFragment;

import app.binder.share.ChatItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.parceler.Parcels;

/**
 * Chat list adapter that turns clicks and long clicks on an item's subviews into ItemAction
 * callbacks on the notification listener, and takes its colors and tint filters from the binder's
 * ChatConfig.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener, View.OnLongClickListener {
    private List<ChatItem> items2;
    private ChatListViewAdapterNotification notification;
    private Context context2;
    private BinderChatProvider chatProvider;
    protected ChatControllerImpl chatController;

    private ChatConfig chatConfig;
    private int initialIndex;
    private int initialOffset;
    private int dateTextColor;
    private int descriptionColor;
    private int errorColor;
    private int deletedTodoColor;
    private int fileIconSize;
    private int disabledIconColor;
    private int actionButtonRes;
    private int myTextColor;
    private int myAccentColor;
    private int checkboxView;
    private int bottomMargin2;
    private int bottomMargin;
    private int otherTextColor;
    private int activeIconColor;
    private int myHintColor;
    private int activeTextColor;
    private int incomingTextColorG;
    private int accentTextColor;
    private int otherQuoteColor;
    private int mentionColor;

    private ColorFilter dimFilter;
    private ColorFilter highlightFilter;
    private ColorFilter avatarFilter;
    private ColorFilter highlightFilter2;

    private int flagPosition = -1;

    public final int viewType = 20;

    private Bitmap avatarBitmap;
    private BitmapDrawable avatarDrawable;
    private Bitmap readStatusBitmap;
    private BitmapDrawable readStatusDrawable;
    private Bitmap unreadStatusBitmap;
    private Bitmap pendingBitmap;
    private BitmapDrawable unreadStatusDrawable;
    private BitmapDrawable pendingDrawable;
    private BitmapDrawable incomingDrawable;
    private BitmapDrawable outgoingDrawable;
    private BinderMember member;

    // running tasks, cancelled on release
    HashMap itemCache = new HashMap();

    /**
     * CHAT narrows the list to chat messages; NONE shows every item.
     */
    public enum ChatListChange {
        NONE,
        CHAT
    }

    public interface ChatListViewAdapterNotification {
        void onItemClick(ItemAction action, ChatItem item, View view, Object targetView);

        void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean visible);
    }

    @Override
    public void onClick(View view) {
        ChatItem item;
        int id = view.getId();
        // Only views tagged with a ChatItem are handled; clicks on any other view are ignored.
        if (view.getTag() instanceof ChatItem) {
            item = (ChatItem) view.getTag();

            // Cancel is checked before clickability, so an upload can be cancelled even on an item
            // that is not clickable.
            if (id == R.id.iv_cancel) {
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.CANCEL_UPLOADING, item, view, view.getTag());
                }

                return;
            }

            // A non-clickable item stops here; a null item falls through, and the final dispatch
            // then skips it.
            if (item != null) {
                if (item.isClickable()) {
                } else {
                    return;
                }
            }

            ItemAction itemAction = null;
            if (id == R.id.iv_play_btn) {
                itemAction = ItemAction.AUDIO;

            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src ||
                    id == R.id.layout_sign_container || id == R.id.tv_file_name || id == R.id.layout_annotation_container) {

                // Feeds of type 250 open nothing from these views.
                if (item.getFeed().getType() == 250) {
                    return;
                }

                // Only item type 22 differs; type 7 and every other type open the page.
                if (item.getItemType() == 22) {
                    itemAction = ItemAction.SIGN;
                } else if (item.getItemType() == 7) {
                    itemAction = ItemAction.PAGE;
                } else {
                    itemAction = ItemAction.PAGE;
                }

            } else if (id == R.id.layout_info_container) {
                if (item.getFeed().getType() == 250) {
                    return;
                }

                if (item.getFeed().isTodoFeed()) {
                    BinderTodo itemTodo = item.getFeed().getTodo();
                    if (this.notification != null && itemTodo != null) {
                        this.notification.onItemClick(ItemAction.TODO, item, view, itemTodo);
                    }
                } else {
                    if (item.getItemType() == 7) {
                        itemAction = ItemAction.PAGE;
                    } else if (item.getItemType() == 28) {
                        itemAction = ItemAction.SHOW_CONTACT_DETAILS;
                    } else if (item.getItemType() == 29) {
                        itemAction = ItemAction.FLOW;
                    } else {
                        itemAction = ItemAction.PAGE;
                    }
                }

            } else if (id == R.id.avatar) {
                itemAction = ItemAction.AVATAR;

            } else if (id == R.id.layout_todo_container) {
                // Pending items ignore the tap. This branch always returns, so the shared dispatch
                // is never reached.
                if (item != null && !item.isPending()) {
                    EntityBase binderTodo = null;
                    int type = item.getFeedType();
                    // these feed types refer to a flow rather than a todo
                    if (type == 740 ||
                            type == 624 ||
                            type == 625 ||
                            type == 626 ||
                            type == 627 ||
                            type == 656 ||
                            type == 652 ||
                            type == 650 ||
                            type == 657 ||
                            type == 651 ||
                            type == 780 ||
                            type == 781) {
                        binderTodo = item.getFeed().getFlow();
                    } else {
                        binderTodo = item.getFeed().getTodo();
                    }

                    if (this.notification != null && binderTodo != null) {
                        this.notification.onItemClick(ItemAction.TODO, item, view, binderTodo);
                    }
                }

                return;

            } else if (id == R.id.tv_add_members) {
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.BEGINNING_ADD_MEMBERS, null, view, null);
                }

                return;

            } else if (id == R.id.btn_action) {

                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.JOIN_MEET, item, view, view.getTag());
                }

                return;
            } else if (id == R.id.btn_play_layout) {
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.PLAY_MEET_RECORDING, item, view, view.getTag());
                }

                return;
            } else if (id == R.id.tv_all_pinned_items) {
                if (item != null && !item.isPending()) {
                    if (this.notification != null) {
                        // The item must exist and not be pending, yet the listener receives null
                        // in its place.
                        this.notification.onItemClick(ItemAction.ALL_PINNED_ITEMS, null, view, view.getTag());
                    }
                }

                return;
            } else if (id == R.id.layout_pin_container) {
                BinderFeed feed = item.getFeed();
                if (feed != null) {
                    if (feed.getPinnedFeedContentType() == 200) {
                        itemAction = ItemAction.PAGE;
                    }
                }
            } else if (id == R.id.iv_video_play_btn) {
                // The page and the image view come from tags on the play button; a GIF plays in
                // place and the button hides instead of raising VIDEO.
                BinderPage page = (BinderPage) view.getTag(R.id.tag_key_1);
                ImageView img = (ImageView) view.getTag(R.id.tag_key_2);
                if (page != null && page.isGif()) {
                    BinderPageUtil.showOriginalResource(page, img);
                    view.setVisibility(View.GONE);
                    return;
                }
                itemAction = ItemAction.VIDEO;

            } else if (id == R.id.tv_reply_title || id == R.id.tv_annotation_title ||
                    id == R.id.tv_feed_reply_count || id == R.id.layout_reply_container || id == R.id.iv_position_base || id == R.id.iv_position_reply) {

                if (item.getFeed().isTodoFeed()) {
                    BinderTodo todo = item.getFeed().getTodo();
                    if (notification != null && todo != null) {
                        notification.onItemClick(ItemAction.TODO, item, view, todo);
                    }
                } else {
                    itemAction = ItemAction.FLOW;
                }
            } else if (id == R.id.layout_meet_container) {
                // The meet detail view is behind a feature flag; with the flag off the tap does
                // nothing.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail)) {
                    return;
                }

                if (item != null && item.getFeed().isMeetDeleted()) {
                    return;
                }

                itemAction = ItemAction.FLOW;

            } else if (id == R.id.layout_flow_attachment) {
                BinderFeed feed = item.getFeed();
                if (feed.getType() == 606) {
                    if (!feed.getTodoReference().isDeleted()) {
                        itemAction = ItemAction.TODO_ATTACHMENT;
                    }
                } else {
                    if (!feed.getFlowReference().isDeleted()) {
                        itemAction = ItemAction.FLOW_ATTACHMENT;
                    }
                }

            } else if (id == R.id.iv_reply_base_object_pic_src) {
                itemAction = ItemAction.FLOW_BASE_OBJECT_PAGE;

            } else if (id == R.id.iv_read_status) {
                // Read receipts open directly rather than through the listener; the feed is copied
                // into a BinderFeedVO and wrapped with Parceler under the key "BinderFeedVO".
                ChatItem chatItem = (ChatItem) view.getTag();
                BinderFeedVO binderFeed = new BinderFeedVO();
                binderFeed.copyFrom(chatItem.getFeed());
                Bundle data = new Bundle();
                data.putParcelable("BinderFeedVO", Parcels.wrap(binderFeed));
                UIDevice.showAdaptiveUI(getContext2(), Navigator.getActivity(8), ReadReceiptsFragment.class.getName(), data);
                return;

            } else if (id == R.id.tv_save) {
                itemAction = ItemAction.SAVE_CONTACT;

            } else if (id == R.id.layout_missed_call){
                itemAction = ItemAction.INITIATE_AUDIO_CALL;
            }

            // The shared dispatch needs a listener, an item and an action, and always passes null
            // as the target.
            if (this.notification != null && item != null && itemAction != null) {
                this.notification.onItemClick(itemAction, item, view, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        int id = view.getId();
        ChatItem item = (ChatItem) view.getTag();
        if (id == R.id.avatar) {
            if (this.notification != null) {
                this.notification.onItemClick(ItemAction.AVATAR_LONG, item, view, null);
            }

        } else if (id == R.id.layout_todo_container) {
            if (item.getFeed().getType() != 603) {
                BinderTodo binderTodo = item.getFeed().getTodo();
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.TODO_LONG, null, view, binderTodo);
                }
            }

        } else if (id == R.id.layout_info_container ||
                id == R.id.layout_talk_content || id == R.id.tv_talk_content_flex || id == R.id.layout_audio_content ||
                id == R.id.layout_reply_container || id == R.id.layout_meet_container || id == R.id.layout_reply_container ||
                id == R.id.tv_reply_title || id == R.id.iv_reply_base_object_pic_src || id == R.id.iv_position_base || id == R.id.iv_pic_src ||
                id == R.id.layout_flow_attachment || id == R.id.layout_sign_container || id == R.id.iv_position_reply ||
                id == R.id.layout_annotation_container) {


            if (this.notification != null) {
                this.notification.onItemClick(ItemAction.CONTAINER_LONG, item, view, null);
            }
        }

        // Every long press is consumed, even on ids with no action, so Android fires no click
        // after it.
        return true;
    }

    /**
     * Matches by reference, not equals. Returns null when the item is last or absent; with 3
     * items, the one at index 2 gives null.
     */
    public ChatItem getNextItem(ChatItem item) {
        for (int i = 0; i < getCount(); i++) {
            if (item == this.getItem(i)) {
                if (i == getCount() - 1) {
                    return null;
                }
                return (ChatItem)this.getItem(i + 1);
            }
        }

        return null;
    }

    /**
     * The tag "chat" keeps only chat messages; the empty tag clears the filter.
     */
    public void setFilterMode(ChatListChange filterMode) {
        if(filterMode == ChatListChange.CHAT) {
            super.filter("chat");
        } else {
            super.filter("");
        }
    }

    @Override
    public boolean matchesFilter(ChatItem item, String filterTag) {
        // Any tag other than "chat" lets every item through.
        return filterTag.equals("chat") ? item.isChatMessage() : true;
    }

    @Override
    protected Comparator getComparator() {
        return null;
    }

    /**
     * Frees the status bitmaps and stops background tasks. Recycled bitmaps cannot be drawn again,
     * so the adapter should not render after this.
     */
    public void release() {
        if (this.avatarBitmap != null) {
            this.avatarBitmap.recycle();
            this.avatarBitmap = null;
        }

        if(this.readStatusBitmap != null) {
            this.readStatusBitmap.recycle();
            this.readStatusBitmap = null;
        }

        if(this.unreadStatusBitmap != null) {
            this.unreadStatusBitmap.recycle();
            this.unreadStatusBitmap = null;
        }

        if(this.pendingBitmap != null) {
            this.pendingBitmap.recycle();
            this.pendingBitmap = null;
        }

        // The task map is dropped only when it held entries; an empty map is kept.
        if(this.itemCache != null && !this.itemCache.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) this.itemCache.entrySet()) {
                ((AsyncTask) entry.getValue()).cancel(true);
            }

            this.itemCache = null;
        }

        this.avatarDrawable = null;
        this.readStatusDrawable = null;
        this.unreadStatusDrawable = null;
        this.pendingDrawable = null;
        this.incomingDrawable = null;
        this.outgoingDrawable = null;
    }

    public void onReadStatusChanged(BinderInteractor.ReadStatus readStatus) {
        // Does nothing when read receipts are off; otherwise it redraws only for a status of
        // this.member.
        if (!isReadReceiptEnabled()) {
            return;
        }
        if (this.member != null && this.member.getId().equals(readStatus.member.getId())) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies ChatConfig colors into the fields. Each field takes the color whatever its name says,
     * so fileIconSize and bottomMargin hold text colors here.
     */
    private void applyChatConfig() {
        if (null != chatConfig) {
            dateTextColor = chatConfig.getSystemMessageTextColor();

            int tempColor = chatConfig.getIncomingChatMessageTextColor();
            descriptionColor = tempColor;
            fileIconSize = tempColor;
            errorColor = tempColor;
            deletedTodoColor = tempColor;
            disabledIconColor = tempColor;

            actionButtonRes = tempColor;
            otherTextColor = tempColor;
            incomingTextColorG = chatConfig.getIncomingChatMessageBackgroundColor();
            accentTextColor = chatConfig.getChatActorNameTextColor();

            tempColor = chatConfig.getOutgoingChatMessageTextColor();
            myTextColor = tempColor;
            activeTextColor = tempColor;

            myAccentColor = tempColor;
            bottomMargin = tempColor;
            activeIconColor = tempColor;
            bottomMargin2 = tempColor;
            myHintColor = tempColor;

            checkboxView = chatConfig.getOutgoingChatMessageBackgroundColor();

            otherQuoteColor = chatConfig.getReadStatusColor();
            mentionColor = chatConfig.getUnReadStatusColor();

            // A zero color counts as unset, and its filter stays null.
            // LightingColorFilter(0xFF000000, c) multiplies RGB by 0 and adds c, so every pixel
            // turns into c with its alpha kept: (128,50,20) with c 0x3366FF becomes
            // (0x33,0x66,0xFF).
            if (myTextColor != 0) {
                dimFilter = new LightingColorFilter(0xFF000000, myTextColor);
            }

            if (otherTextColor != 0) {
                highlightFilter = new LightingColorFilter(0xFF000000, otherTextColor);
            }

            // With no read status color, the avatar falls back to dimFilter, which is itself null
            // when the outgoing text color is zero.
            if (otherQuoteColor != 0) {
                // SRC_IN keeps the icon's alpha and paints it in a single color.
                avatarFilter = new PorterDuffColorFilter(otherQuoteColor, PorterDuff.Mode.SRC_IN);
            } else {
                avatarFilter = dimFilter;
            }

            if (mentionColor != 0) {
                highlightFilter2 = new PorterDuffColorFilter(mentionColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Colors come from the binder's chat controller. Without a provider or a registered
     * controller, every color stays 0 and every filter null.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider binderProvider) {
        super(context);

        this.context2 = context;
        this.chatProvider = binderProvider;
        this.items2 = new ArrayList<>();

        if (binderProvider != null) {
            // The controller is looked up by binder id under the key "ChatController" and must be
            // a ChatControllerImpl for this cast.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderProvider.getBinderId(), "ChatController");

            if (chatController != null) {
                chatConfig = chatController.getChatConfig();

                applyChatConfig();
            }
        }
    }
}

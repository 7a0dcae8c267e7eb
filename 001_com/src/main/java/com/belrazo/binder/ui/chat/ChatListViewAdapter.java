package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.binder.share.ChatItem;
import links.AppLinkScheme;

/**
 * Chat list adapter. Each row's view type comes from its item type and sender, and bubble corners
 * follow the row's place within a message group.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "ChatListViewAdapter";
	public static Pattern schemeLinkPattern;
	private static final ForegroundColorSpan accentColorSpan;

	public final int viewType;
	private List dateSeparatorFlags;
	private ChatListViewAdapterNotification notification;
	private Context adapterContext;
	private int myBubbleColor;
	private int otherBubbleColor;
	protected ChatControllerImpl chatController;
	private ChatConfig chatConfig;
	private int otherTextColor;
	private int otherQuoteColor;
	private int mentionColor;
	private int accentTextColor;
	private int dateTextColor;
	private int disabledIconColor;
	private int todoVotingBgColor;
	private int customMyBubbleColor;
	private int descriptionColor;
	private int myTextColor;
	private int activeTextColor;
	private int myAccentColor;
	private int activeIconColor;
	private int deletedTodoColor;
	private int errorColor;
	private int customOtherBubbleColor;
	private int bottomMargin;
	private int secondaryBottomMargin;
	private int fileIconSize;
	private int incomingTextColor;
	private ColorFilter myIconFilter;
	private ColorFilter otherIconFilter;
	private ColorFilter disabledIconFilter;
	private ColorFilter accentIconFilter;
	private int highlightFlag;
	private EntityBase highlightedEntity;
	HashMap itemCache;
	private BinderChatProvider chatProvider;
	private BinderMember myMember;
	private Bitmap defaultAvatarBitmap;
	private Bitmap fileIconBitmap;
	private Bitmap audioIconBitmap;
	private Bitmap videoIconBitmap;
	private BitmapDrawable defaultAvatarDrawable;
	private BitmapDrawable fileIconDrawable;
	private BitmapDrawable audioIconDrawable;
	private BitmapDrawable videoIconDrawable;
	private BitmapDrawable playDrawable;
	private BitmapDrawable pauseDrawable;

	static {
		// This matches the app link scheme, "://", and any run of non-whitespace, so a bare scheme
		// prefix also matches.
		schemeLinkPattern = Pattern.compile(String.format("%s://\\S*", new Object[]{AppLinkScheme.SCHEME}));
		// One span instance is created at class load and shared by every use.
		accentColorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));
	}


	public static interface ChatListViewAdapterNotification {
		void onItemClick(final ItemAction action, final ChatItem item, View v, Object tag);

		void onProgressbarUpdate(ProgressBar bar, TextView tv, boolean isTranscoder);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (chatProvider.isExternal()) {
			this.myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
		} else {
			this.myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
		}
		// Zero means no custom color, so a fully transparent custom color cannot be chosen. The
		// other-bubble color changes here only when a custom one is set.
		if (this.customMyBubbleColor != 0) {
			this.myBubbleColor = this.customMyBubbleColor;
		}
		if (this.customOtherBubbleColor != 0) {
			this.otherBubbleColor = this.customOtherBubbleColor;
		}
	}

	public void setNotificationListener(ChatListViewAdapterNotification listener) {
		this.notification = listener;
	}

	public void clearNotificationListener() {
		this.notification = null;
	}

	// Rebuilds the per-position flags that tell whether a date separator is shown above an item.
	public void updateDateSeparators() {
		dateSeparatorFlags.clear();
		if (this.getCount() > 0) {
			// The reference day starts at the last item and moves only when a new day begins. If
			// the last item has no feed, it starts at Long.MAX_VALUE.
			long lastTimestamp = Long.MAX_VALUE;
			BinderFeed lastFeed = ((ChatItem) this.getItem(this.getCount() - 1)).getFeed();
			if (lastFeed != null) {
				lastTimestamp = lastFeed.getTimestamp();
			}
			for (int position = this.getCount() - 2; position >= 0; position--) {
				ChatItem item = (ChatItem) this.getItem(position);
				BinderFeed feed = item.getFeed();
				if (feed != null) {
					// Type 16 never shows a separator and type 14 always does. Neither moves the
					// reference day.
					if (item.getType() == 16) {
						dateSeparatorFlags.add(0, Boolean.FALSE);
					} else if (item.getType() == 14) {
						dateSeparatorFlags.add(0, Boolean.TRUE);
					} else {
						long timestamp = feed.getTimestamp();
						if (DateFormatUtil.isSameDay(lastTimestamp, timestamp)) {
							dateSeparatorFlags.add(0, Boolean.FALSE);
						} else {
							dateSeparatorFlags.add(0, Boolean.TRUE);
							lastTimestamp = timestamp;
						}
					}
				} else {
					// Items without a feed never show a separator.
					dateSeparatorFlags.add(0, Boolean.FALSE);
				}
			}
			dateSeparatorFlags.add(0, Boolean.TRUE);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		final ChatItem item = (ChatItem) this.getItem(position);
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so a row without an item is not recycled.
		if (item == null) {
			return -1;
		}
		// Each item type has two view types: one for own items and one for others.
		int direction = 0;
		if (item.getType() == 16) {
			direction = 0;
		} else if (item.getType() == 30) {
			direction = !isUCMeetEvent(item) ? 1 : 0;
		} else if (!item.isMine()) {
			direction = 1;
		}
		// Example: type 5 from another member gives 5*2+1 = 11. The result must stay below
		// getViewTypeCount().
		return item.getType() * 2 + direction;
	}

	@Override
	public int getViewTypeCount() {
		// This covers item types 0 to 31; the highest, 31 from another member, gives 63.
		return 64;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// Both tags must be set when the row view is created; a missing holder throws below.
		ViewHolder tag = (ViewHolder) view.getTag(R.id.tag_key_2);
		GradientDrawable gradientDrawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
		final ChatItem item = (ChatItem) this.getItem(position);
		if (item == null) {
			return;
		}
		// Each sub-view carries the bound item as its tag, so a click or long-click handler can
		// find the item from the view alone.
		if (tag.thumbnailView != null) {
			tag.thumbnailView.setTag(item);
		}
		if (tag.avatarView != null) {
			tag.avatarView.setTag(item);
		}
		if (tag.nameView != null) {
			tag.nameView.setTag(item);
		}
		if (tag.actionIcon != null) {
			tag.actionIcon.setTag(item);
		}
		if (tag.contentView != null) {
			tag.contentView.setTag(item);
		}
		if (tag.bubbleView != null) {
			tag.bubbleView.setTag(item);
		}
		if (tag.replyView != null) {
			tag.replyView.setTag(item);
		}
		if (tag.fileView != null) {
			tag.fileView.setTag(item);
		}
		if (tag.attachmentView != null) {
			tag.attachmentView.setTag(item);
		}
		if (tag.downloadButton != null) {
			tag.downloadButton.setTag(item);
		}
		if (tag.playButton != null) {
			tag.playButton.setTag(item);
		}
		if (tag.moreButton != null) {
			tag.moreButton.setTag(item);
		}
		if (tag.titleView != null) {
			tag.titleView.setTag(item);
		}
		if (tag.linkView != null) {
			tag.linkView.setTag(item);
		}
		if (tag.reactionView != null) {
			tag.reactionView.setTag(item);
		}
		bindDateHeader(tag, position, item.getFeed());
		bindAvatar(tag, item);
		bindNameAndTime(tag, item);
		updateReadStatus(tag, item);
		bindFavorite(tag, item);
		boolean feedBackground = false;
		// Only types that set feedBackground get their preview and thumbnail top corners matched
		// to the bubble. Types without a case show the unsupported message.
		switch (item.getType()) {
			case 0: {
				bindCommentText(tag, item);
				break;
			}
			case 1: {
				bindCommentFeed(tag, item);
				break;
			}
			case 2: {
				bindCalriZo(tag, item);
				break;
			}
			case 3:
			case 20:
			case 21:
			case 23: {
				bindFileFeed(tag, item, context);
				break;
			}
			case 5: {
				bindMediaFeed(tag, item, context);
				feedBackground = true;
				break;
			}
			case 6: {
				bindAudioFeed(tag, item, context);
				break;
			}
			case 7: {
				bindAttachment(tag, item, context);
				feedBackground = true;
				break;
			}
			case 8:
			case 12: {
				bindHtmlFeed(tag, item, context);
				feedBackground = true;
				break;
			}
			case 9: {
				bindSpannableFeedText(tag, item, context);
				break;
			}
			case 10: {
				setFlowContent(tag, item, context);
				feedBackground = true;
				break;
			}
			case 11: {
				bindActivityFeed(tag, item, context);
				break;
			}
			case 14: {
				bindTodoCommentText(tag, item);
				break;
			}
			case 15: {
				bindDeletedMessage(tag, item);
				break;
			}
			case 17: {
				bindRepliedFeed(tag, item, context);
				break;
			}
			case 18: {
				bindTransaction(tag, item, context);
				break;
			}
			case 19: {
				bindMissedCall(tag, item);
				break;
			}
			case 22: {
				bindTranscoderAudio(tag, item);
				break;
			}
			case 24: {
				bindFlowMessage(tag, item, context);
				break;
			}
			case 25: {
				bindTodoMessage(tag, item, context);
				break;
			}
			case 26: {
				bindChatSummary(tag, item);
				break;
			}
			case 27: {
				bindBookmark(tag, item, context);
				break;
			}
			case 28: {
				feedBackground = true;
				bindPreviewFeed(tag, item, context);
				break;
			}
			case 29: {
				bindBrandedFeed(tag, item, context);
				break;
			}
			case 30: {
				bindMeetEvent(tag, item);
				break;
			}
			case 31: {
				bindSystemFeed(tag, item);
				break;
			}
			default: {
				showUnsupportedMessage(tag);
				break;
			}
		}
		float chatBubbleRadius = adapterContext.getResources().getDimension(R.dimen.chat_bubble_radius);
		// These record which top corners of the bubble are rounded, so inner previews and the
		// branded header can follow them. They stay 0 when the row has no bubble drawable.
		float topLeftRadius = 0.0f;
		float topRightRadius = 0.0f;
		if (gradientDrawable != null) {
			float[] radii;
			// Own bubbles keep a flat bottom-right corner, others a flat bottom-left corner.
			if (item.isMine()) {
				gradientDrawable.setColor(this.myBubbleColor);
				// Radii are top-left, top-right, bottom-right, bottom-left pairs. First in group:
				// flat bottom-right. Middle: flat right side. Last: flat top-right. A lone bubble
				// takes the final branch and looks like a first one.
				if (this.isFirstInGroup(position) && !this.isLastInGroup(position)) {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, 0.0f, 0.0f, chatBubbleRadius, chatBubbleRadius};
					topLeftRadius = (topRightRadius = chatBubbleRadius);
				} else if (!this.isFirstInGroup(position) && !this.isLastInGroup(position)) {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, 0.0f, 0.0f,
							0.0f, 0.0f, chatBubbleRadius, chatBubbleRadius};
					topLeftRadius = chatBubbleRadius;
				} else if (!this.isFirstInGroup(position) && this.isLastInGroup(position)) {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, 0.0f, 0.0f,
							chatBubbleRadius, chatBubbleRadius, chatBubbleRadius, chatBubbleRadius};
					topLeftRadius = chatBubbleRadius;
				} else {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, 0.0f, 0.0f, chatBubbleRadius, chatBubbleRadius};
					topLeftRadius = (topRightRadius = chatBubbleRadius);
				}
			} else {
				// Zero leaves the drawable's current color in place.
				if (this.otherBubbleColor != 0) {
					gradientDrawable.setColor(this.otherBubbleColor);
				}
				// This mirrors the own case on the left: first has a flat bottom-left, middle a
				// flat left side, last a flat top-left.
				if (this.isFirstInGroup(position) && !this.isLastInGroup(position)) {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, chatBubbleRadius, chatBubbleRadius, 0.0f, 0.0f};
					topLeftRadius = (topRightRadius = chatBubbleRadius);
				} else if (!this.isFirstInGroup(position) && !this.isLastInGroup(position)) {
					radii = new float[]{0.0f, 0.0f, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, chatBubbleRadius, 0.0f, 0.0f};
					topRightRadius = chatBubbleRadius;
				} else if (!this.isFirstInGroup(position) && this.isLastInGroup(position)) {
					radii = new float[]{0.0f, 0.0f, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, chatBubbleRadius, chatBubbleRadius, chatBubbleRadius};
					topRightRadius = chatBubbleRadius;
				} else {
					radii = new float[]{chatBubbleRadius, chatBubbleRadius, chatBubbleRadius,
							chatBubbleRadius, chatBubbleRadius, chatBubbleRadius, 0.0f, 0.0f};
					topLeftRadius = (topRightRadius = chatBubbleRadius);
				}
			}
			gradientDrawable.setCornerRadii(radii);
		}
		if (feedBackground) {
			// Bottom corners are always square here. The preview background must be a
			// GradientDrawable and the thumbnail a RoundImageView, or these casts throw.
			if (tag.previewBackground != null && tag.previewBackground.getBackground() != null) {
				((GradientDrawable) tag.previewBackground.getBackground()).setCornerRadii(
						new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0.0f, 0.0f, 0.0f, 0.0f});
			}
			if (tag.thumbnailView != null) {
				((RoundImageView) tag.thumbnailView).setRadii(topLeftRadius, topRightRadius, 0.0f, 0.0f);
			}
		}
		if (item.getType() == 29 && tag.brandedHeader != null && tag.brandedHeader.getBackground() != null) {
			// A new drawable is made on each bind, so branding color and corners never carry over
			// from another row.
			final GradientDrawable gradientDrawable2 = new GradientDrawable();
			gradientDrawable2.setColor(OrgBranding.getInstance().getBrandingColor());
			gradientDrawable2.setCornerRadii(
					new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0.0f, 0.0f, 0.0f, 0.0f});
			tag.brandedHeader.setBackgroundDrawable(gradientDrawable2);
		}
		// Matching is by feed id. Otherwise the background is reset, since a recycled view may
		// still carry another row's highlight. 0x8FFFFF00 is yellow at about 56% alpha.
		if (this.highlightedEntity != null && this.highlightedEntity instanceof BinderFeed
				&& item.getFeed() != null
				&& this.highlightedEntity.getId().equals(item.getFeed().getId())) {
			view.setBackgroundColor(0x8FFFFF00);
		} else {
			view.setBackgroundColor(0);
		}
	}

	/**
	 * Passing null removes the highlight. Either way it shows only when rows are next bound.
	 */
	public void setHighlight(EntityBase entityBase, int flag) {
		this.highlightFlag = flag;
		this.highlightedEntity = entityBase;
	}

}

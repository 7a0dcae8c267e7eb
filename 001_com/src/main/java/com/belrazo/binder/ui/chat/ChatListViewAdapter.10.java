package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.pageview.widget.CalriZoPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import app.binder.share.ChatItem;
import java.util.List;

import app.flow.checklist.AudioPlayerView;

public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener, View.OnLongClickListener {

	public final int viewMode;

	/**
	 * Caches the views found in one inflated row; a view the row layout lacks stays null, so every
	 * use must check for null.
	 */
	public static class ViewHolder {
		public ProgressBar sendingProgress;
		public ProgressBar downloadProgress;
		public ProgressBar uploadProgress;
		public FlexibleRichTextView messageText;
		public TextView nameText;
		public TextView timeText;
		public TextView quoteText;
		public TextView titleText;
		public TextView subtitleText;
		public TextView descriptionText;
		public ViewGroup contentContainer;
		public TextView statusText;
		public ImageView thumbnailImage;
		public ImageView meetImage;
		public ImageView todoImage;
		public ImageView pdfImage;
		public ImageView pageImage;
		public ViewGroup headerContainer;
		public MXAvatarImageView avatarView;
		public TextView timerStampText;
		public ProgressBar actorProgress;
		public ImageView leftIcon;
		public ImageView rightIcon;
		public ViewGroup attachmentContainer;
		public LinearLayout eventLayout;
		public TextView eventText;
		public BrandingStateImageView checkImage;
		public TextView meetTitleText;
		public TextView meetScheduleTimeText;
		public TextView meetHostNameText;
		public TextView meetStatusText;
		public View divider;
		public BrandingStateButton actionButton;
		public BrandingStateImageView actionIcon;
		public TextView todoText;
		public LinearLayout footerLayout;
		public TextView footerText;
		public TextView labelText;
		public TextView valueText;
		public ViewGroup leftContainer;
		public ViewGroup rightContainer;
		public ImageView secondaryImage;
		public ViewGroup ownerContainer;
		public TextView ownerText;
		public TextView dueText;
		public TextView assigneeText;
		public TextView replyCountText;
		public TextView counterText;
		public TextView hintText;
		public BrandingStateImageView todoCheckImage;
		public LinearLayout metaContainer;
		public LinearLayout feedAvatarContainer;
		public FrameLayout feedAvatarFrame;
		public ImageView dueDateIcon;
		public ImageView checklistIcon;
		public ImageView assigneeIcon;
		public ImageView priorityIcon;
		public ViewGroup replyContainer;
		public ViewGroup bodyContainer;
		public AudioPlayerView audioPlayer;
		public TextView eventDetailText;
		public TextView extraText;
		public ViewGroup overlayContainer;
		public ViewGroup topContainer;
		public ViewGroup bottomContainer;
		public CalriZoPreview positionPreview;
		public BrandingStateImageView todoIndicator;
		public TextView actionText;
		public ImageView readStatusImage;
		public Space spacer;
		public NameAndTimeTextView actorNameView;
		public MXAvatarImageView ownerAvatar;
		public TextView ownerNameText;
		public TextView dateText;
		public ProgressBar sendProgress;
		public ImageView bookmarkImage;
		public LinearLayout bottomLayout;
		public View[] attachmentViews;
		public View attachmentHeader;
		public TextView transactionText;
		public TransactionStatusView transactionStatusView;
		public LinearLayout transactionLayout;
		public TextView transactionStatus;
		public RelativeLayout footerContainer;
		public TextView actionLabel;
		public BrandingTextView brandedText;
		public ConstraintLayout constraintTop;
		public ConstraintLayout constraintMiddle;
		public ConstraintLayout constraintBottom;
		private AppCompatTextView titleLabel;
		private AppCompatTextView subtitleLabel;
		private AppCompatTextView detailLabel;
		private ImageView leadingImage;
		private ImageView centerImage;
		private ImageView trailingImage;
		private com.belrazo.binder.ui.widget.ProgressBar circularProgress;
	}

	private List items2;

	private ChatListViewAdapterNotification notification;

	private Context context2;

	protected ChatControllerImpl chatController;

	private ChatConfig chatConfig;

	private int activeTextColor;
	private int myAccentColor;
	private int fileIconSize;
	private int descriptionColor;
	private int dateTextColor;

	private ColorFilter avatarFilter;
	private ColorFilter highlightFilter2;

	private BinderMember member;

	// pre-cached resources to avoid loading the same again and again
	private BitmapDrawable typeIconQuote;
	private BitmapDrawable typeIconFile;
	private BitmapDrawable typeIconMeet;
	private BitmapDrawable typeIconToDo;
	private BitmapDrawable typeIconTransaction;
	private BitmapDrawable typeIconBoardCreate;

	private void bindAvatarViews(ViewHolder holder, View base) {
		holder.avatarView = (MXAvatarImageView) base.findViewById(R.id.avatar);
		// Avatar, read status and reply-count views exist only in some row layouts, hence the null
		// checks before wiring listeners.
		if (holder.avatarView != null) {
			holder.avatarView.onAvatarSizeChanged(2,
					getContext2().getResources().getColor(R.color.white));
			holder.avatarView.setOnClickListener(this);
			holder.avatarView.setOnLongClickListener(this);
		}

		holder.timerStampText = (TextView) base.findViewById(R.id.tv_timer_stamp);

		holder.actorNameView = (NameAndTimeTextView) base.findViewById(R.id.tv_actor_name);

		holder.readStatusImage = (ImageView) base.findViewById(R.id.iv_read_status);
		if (holder.readStatusImage != null) {
			holder.readStatusImage.setOnClickListener(this);
		}

		holder.bookmarkImage = (ImageView) base.findViewById(R.id.iv_chat_bookmark);
	}

	private void bindFeedViews(ChatItem chatItem, ViewHolder holder, View base) {

        holder.feedAvatarContainer = (LinearLayout) base.findViewById(R.id.layout_reply_avatar_container);
        holder.feedAvatarFrame = (FrameLayout) base.findViewById(R.id.layout_feed_avatar_container);
        holder.replyCountText = (TextView) base.findViewById(R.id.tv_feed_reply_count);
        holder.priorityIcon = (ImageView) base.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIcon = (ImageView) base.findViewById(R.id.ic_chat_feed_due_date);
        holder.assigneeIcon = (ImageView) base.findViewById(R.id.ic_chat_feed_assignee);

        holder.checklistIcon = (ImageView) base.findViewById(R.id.ic_chat_feed_checklist);
        holder.todoIndicator = (BrandingStateImageView) base.findViewById(R.id.iv_chat_todo_indicator);

        if (holder.replyCountText != null) {
            holder.replyCountText.setOnClickListener(this);
        }
        applyIconFilters(chatItem, holder);

	}

	/**
	 * For Email Resources
	 *
	 * @param chatItem
	 * @param holder
	 */
	private void showAttachments(final ChatItem chatItem, final ViewHolder holder) {
		if (chatItem == null) return;
		final List<BinderResource> resources = chatItem.getFeed().getEmailAttachments();
		if (resources != null && resources.size() > 0) {
			// Clearing first keeps a reused row from piling up attachment views on each bind.
			clearAttachments(holder);
			chatItem.setAttachmentsShown(true);
			for (int i = 0; i < resources.size(); i++) {
				final BinderResource resource = resources.get(i);
				// The index passed on is the position in getEmailAttachments, which the click and
				// share callbacks send back as the tag.
				addAttachmentView(holder.attachmentContainer, resource, chatItem, i);
			}

			if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
				// The first attachment view is hidden by clearAttachments and shown again only
				// when there is at least one attachment.
				View child = holder.attachmentViews[0];
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	private void clearAttachments(final ViewHolder holder) {
		if (holder != null && holder.attachmentContainer != null)
			holder.attachmentContainer.removeAllViews();
		if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
			// Hide first holder
			View child = holder.attachmentViews[0];
			child.setVisibility(View.GONE);
		}
	}

	private void addAttachmentView(ViewGroup container, BinderResource rc, final ChatItem chatItem, final int index) {
		View base = null;
		if (chatItem.isSentByMe()) {
			// Rows sent by me and by others use different attachment layouts.
			base = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
		} else {
			base = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
		}

		if (base != null) {
			TextView nameView = (TextView) base.findViewById(R.id.tv_attachment_name);
			if (nameView != null) {
				nameView.setText(rc.getName());
				nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyResourceClick(chatItem, index);
					}
				});
			}

			ImageView shareView = (ImageView) base.findViewById(R.id.iv_attachment_share);
			if (shareView != null) {
				shareView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyResourceShare(chatItem, index);
					}
				});

				// Share shows only if branding allows it and, when a ChatConfig is set, that
				// config allows it too.
				boolean shareEnable = Branding.getInstance().hasShareOption();
				if (chatConfig != null) {
					shareEnable = shareEnable && chatConfig.isShareFileEnabled();
				}
				if (!shareEnable) {
					shareView.setVisibility(View.GONE);
				}
			}
			container.addView(base);
			notifyDataSetChanged();
		}
	}

	private void notifyResourceShare(ChatItem chatItem, Integer index) {
		if (notification != null && chatItem != null) {
			notification.onItemClick(ItemAction.EMAIL_RESOURCE_SHARE, chatItem, null, index);
		}
	}

	private void notifyResourceClick(ChatItem chatItem, Integer index) {
		if (notification != null && chatItem != null) {
			notification.onItemClick(ItemAction.EMAIL_RESOURCE, chatItem, null, index);
		}
	}

	private boolean isLastInGroup(int position) {
		boolean islast = true;
		// The last row is always last; any other row ends the group when the next row is of type
		// 20, 21, 3 or 30, has another actor, or is marked in items2.
		if (position < this.getCount() - 1) {
			BinderFeed nextFeed = ((ChatItem) this.getItem(position + 1)).getFeed();
			BinderFeed currentFeed = ((ChatItem) this.getItem(position)).getFeed();
			int eventType = ((ChatItem) this.getItem(position + 1)).getMessageType();
			if (eventType == 20 || eventType == 21 || eventType == 3 ||
			eventType == 30) {
				islast = true;
			} else if (!TextUtils.equals(nextFeed.getActor().getUserId(), currentFeed.getActor().getUserId()) || (Boolean) items2.get(position + 1)) {
				islast = true;
			} else {
				islast = false;
			}
		}
		return islast;
	}

	private boolean isFirstInGroup(int position) {
		boolean isFirst = true;
		// Positions 0 and 1 always count as first in a group; later rows join the previous one
		// only if it has the same actor, is not of type 20, 21, 3 or 30, and items2 marks no break
		// at this position.
		if (position > 1 && position < this.getCount()) {
			BinderFeed preFeed = ((ChatItem) this.getItem(position - 1)).getFeed();
			BinderFeed currentFeed = ((ChatItem) this.getItem(position)).getFeed();
			int eventType = ((ChatItem) this.getItem(position - 1)).getMessageType();
			if (eventType == 20 || eventType == 21 || eventType == 3 ||
					eventType == 30) {
				isFirst = true;
			} else if (!TextUtils.equals(preFeed.getActor().getUserId(), currentFeed.getActor().getUserId()) || (Boolean) items2.get(position)) {
				isFirst = true;
			} else {
				isFirst = false;
			}
		}
		return isFirst;
	}

	private ImageSpan getTypeIconSpan(ChatItem chatItem, SpanType spanType) {

		int eventType = chatItem.getMessageType();
		// selColor picks the tint from the message type and sender; quote spans on types 2, 24 and
		// 25 use a different color pair from the other spans.
		int selColor = 0;
		switch (eventType) {
			case 2:
			case 24:
			case 25:
				if (spanType == SpanType.QUOTE) {
					selColor = chatItem.isSentByMe() ? myAccentColor : descriptionColor;
				} else {
					selColor = chatItem.isSentByMe() ? activeTextColor : fileIconSize;
				}
				break;
			case 3:
			case 20:
			case 21:
			case 23:
				selColor = dateTextColor;
				break;
			default:
				selColor = chatItem.isSentByMe() ? activeTextColor : fileIconSize;
				break;
		}

		BitmapDrawable typeIcon = null;
		int align = DynamicDrawableSpan.ALIGN_BASELINE;
		switch (spanType) {
			case QUOTE:
				typeIcon = typeIconQuote;
				// A cached icon is reused only while no tint applies; any non-zero color gets a
				// fresh drawable, because setColorFilter changes the drawable itself and would
				// recolor every span already holding the cached one.
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_quote_badge);
					typeIconQuote = typeIcon;
				}
				align = DynamicDrawableSpan.ALIGN_BOTTOM;
				break;
			case FILE:
				BinderFeed feed = chatItem.getFeed();
				BinderFeed feedRef = feed;
				SignatureFile signatureFile = feedRef.getSignatureFile();
				if (feedRef.getType() == 1200
						&& signatureFile != null
						&& signatureFile.getSignStatus() == 30
						&& !feedRef.isSelfSigned()) {
					// This drawable is never cached and carries the branding filter, but a
					// non-zero selColor below replaces that filter.
					typeIcon = createBitmapDrawable(R.drawable.ic_chat_file);
					typeIcon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
				} else {
					typeIcon = typeIconFile;
					if (typeIcon == null || selColor != 0) {
						typeIcon = createBitmapDrawable(R.drawable.ic_chat_file);
						typeIconFile = typeIcon;
					}
				}
				break;
			case MEET:
				typeIcon = typeIconMeet;
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_chat_meet);
					typeIconMeet = typeIcon;
				}
				break;
			case TODO:
				typeIcon = typeIconToDo;
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_chat_to_do);
					typeIconToDo = typeIcon;
				}
				break;
			case TRANSACTION:
				typeIcon = typeIconTransaction;
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_transaction);
					typeIconTransaction = typeIcon;
				}
				break;
			case BOARDCREATE:
				typeIcon = typeIconBoardCreate;
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_lock);
					typeIconBoardCreate = typeIcon;
				}
		}
		if (typeIcon == null) {
			return null;
		}

		// A selColor of 0 leaves the drawable untinted, so it keeps its own colors or the branding
		// filter.
		if (selColor != 0) {
			// Multiplying by 0xFF000000 zeroes every pixel's RGB and adding selColor then sets it,
			// while alpha is kept: a half-transparent grey pixel becomes selColor at half opacity.
			typeIcon.setColorFilter(new LightingColorFilter(0xFF000000, selColor));
		}
		return new ImageSpan(typeIcon, align);
	}

	private BitmapDrawable createBitmapDrawable(int src) {
		BitmapDrawable typeIcon = new BitmapDrawable(context2.getResources(), BitmapFactory.decodeResource(context2.getResources(),
		src));
		int width = typeIcon.getIntrinsicWidth();
		int height = typeIcon.getIntrinsicHeight();
		// getIntrinsicWidth and getIntrinsicHeight return -1 when the size is unknown, so
		// negatives are clamped to an empty bound; ImageSpan draws using these bounds.
		if (width <= 0) width = 0;
		if (height <= 0) height = 0;
		typeIcon.setBounds(0, 0, width, height);
		return typeIcon;
	}


	private void updateReadStatus(ViewHolder holder, ChatItem item) {
		if (!isReadReceiptEnabled()) {
			return;
		}
		BinderObject binderObject = item.getFeed().getBinderObject();
		if (binderObject == null || !item.isSentByMe()) {
			return;
		}
		List<BinderMember> members = binderObject.getMembers();
		if (members != null && members.size() > 0) {
			// Seed with the first other member so the next loop compares only members who are not
			// myself.
			for (BinderMember m : members) {
				if (!m.isMyself()) {
					// 初始化 member
					member = m;
					break;
				}
			}
			// 找出访问时间最早的其他成员
			for (BinderMember m : members) {
				if (!m.isMyself() && member.getAccessedTime() > m.getAccessedTime()) {
					member = m;
				}
			}
		}

		if (member == null) return;

		if (holder.readStatusImage != null) {
			holder.readStatusImage.setVisibility(View.VISIBLE);
			holder.readStatusImage.setImageResource(R.drawable.unread_status);

			// Read only when that member accessed the binder after the feed was created; equal
			// times count as unread.
			if (member.getAccessedTime() > item.getFeed().getCreatedTime()) {
				if (StringUtils.equals("examplebank", "universal")) {
					holder.readStatusImage.setColorFilter(new LightingColorFilter(0xFF000000, 0x608EBC));
				} else {
					holder.readStatusImage.setColorFilter(avatarFilter != null ? avatarFilter : OrgBranding.getInstance().getBrandingColorFilter());
				}
			} else {
				LightingColorFilter mListColor = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon3));
				holder.readStatusImage.setColorFilter(highlightFilter2 != null ? highlightFilter2 : mListColor);

			}

		}

	}

	private boolean isReadReceiptEnabled() {
		// When a ChatConfig is set it decides alone, overriding the flag in either direction.
		boolean enabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
		if (chatConfig != null) {
			enabled = chatConfig.isReadReceiptEnabled();
		}
		return enabled;
	}

	private static boolean isUCMeetItem(ChatItem chatItem) {
		// Only type 30 items with a meet attached can be UC meets; anything else returns false.
		if (chatItem.getMessageType() != 30) {
			return false;
		}
		if (chatItem.getFeed() != null && chatItem.getFeed().getMeet() != null) {
			return chatItem.getFeed().getMeet().isUCMeet();
		}
		return false;
	}

	private void showUnsupportedMessage(ViewHolder holder) {
		if (holder.messageText != null) {
			holder.messageText.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesn_support_this_message_type));
		}
	}

    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION, BOARDCREATE
    }

	public interface ChatListViewAdapterNotification {

		/**
		 * For the email resource actions, itemView is null and tag is the attachment index.
		 */
		void onItemClick(ChatListViewAdapter.ItemAction action, ChatItem chatItem, View itemView, Object tag);

		void onProgressbarUpdate(ProgressBar bar, TextView lenghtText, boolean visible);
	}

	public enum ChatListChange {NONE, CHAT}

	/**
	 * Actions of each Item
	 */
	public enum ItemAction {AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE,
		EMAIL_RESOURCE_SHARE, TODO, TODO_ACTIVITIES, NOTE, TODO_LONG, CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE,
		BEGINNING_EMAIL_TO_BINDER, PLAY_MEET_RECORDING, JOIN_MEET, ALL_PINNED_ITEMS, CANCEL_UPLOADING, MXBUTTON, SIGN,
		FLOW, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE,SAVE_CONTACT,SHOW_CONTACT_DETAILS,INITIATE_AUDIO_CALL}
}

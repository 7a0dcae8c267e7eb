/*
 * Turns ChatItem rows into Android views for a chat screen. createView picks a sent or received
 * layout from the item type, looks up the layout's views into a ViewHolder, and stores the holder
 * and the bubble drawable as row tags. bindView reads both tags back, runs the shared binders and
 * then one type-specific binder, and rounds the bubble's corners by the row's place in its sender
 * group. onClick and onLongClick turn a tapped view's id and its tagged item into an ItemAction
 * for the registered listener. Colors come from the binder's ChatConfig at construction, and the
 * per-row date flags built by updateDateSeparators drive both the date headers and the bubble
 * grouping.
 */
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
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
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
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrazo.binder.ui.annotation.pageview.widget.CalriZoPreview;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import app.flow.checklist.AudioPlayerView;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import app.chat.ReadReceiptsFragment;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import org.parceler.Parcels;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import androidx.appcompat.widget.AppCompatImageView;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.page.sign.SignUtils;
import app.binder.share.AudioState;
import android.graphics.Color;
import android.os.Handler;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import android.graphics.drawable.Drawable;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.concurrent.atomic.AtomicInteger;
import android.graphics.BitmapFactory;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;


/**
 * Chat list adapter. Each row's view type comes from its item type and sender, and bubble corners
 * follow the row's place within a message group.
 *
 * Base adapter that inflates one chat row per item, using a layout chosen from the item's type and
 * whether the current user sent it. The adapter is itself the click and long-click listener for
 * most row views. One instance therefore receives events from every row and has to tell them apart
 * by the clicked view.
 *
 * Chat list adapter that turns clicks and long clicks on an item's subviews into ItemAction
 * callbacks on the notification listener, and takes its colors and tint filters from the binder's
 * ChatConfig.
 *
 * Binds chat feed rows to their view holders. Each bind path first hides the optional views,
 * because a holder may still show state from the item it held before. Every branch that does not
 * show a view again leaves it hidden.
 *
 * Base adapter for chat rows. Views inside a row are tagged with their ChatItem so the click and
 * long-click handlers this class implements can get the item back from the view.
 *
 * Base adapter that binds chat feed items into view holders and handles clicks and long clicks on
 * them. Bind helpers skip views the holder doesn't have.
 *
 * Abstract adapter that binds chat feed items into recycled row views. Every bind method resets
 * visibility and tags it may have set before, because a row may still show state from a different
 * item.
 */
public abstract class ChatListViewAdapter extends FilterableDynamicArrayAdapter implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = ChatListViewAdapter.class.getSimpleName();
	/**
	 * Matches the app's own link scheme followed by "://" and a run of non-whitespace characters,
	 * so such a link ends at the first space. It is compiled once, for every instance, in the
	 * static block below.
	 */
	public static Pattern schemeLinkPattern;
	/**
	 * One span object, created at class load and shared by every adapter. bindMeet attaches it to
	 * rescheduled and recorded meet labels when no name color is configured.
	 */
	private static final ForegroundColorSpan accentColorSpan;

	public final int viewType = 20;
	private List dateSeparatorFlags;
	/**
	 * Null until setNotificationListener and again after clearNotificationListener. Every dispatch
	 * in this class checks it first, so taps made while it is null are dropped.
	 */
	private ChatListViewAdapterNotification notification;
	private Context adapterContext;
	/**
	 * Fill for the current user's bubbles. It stays zero until notifyDataSetChanged first runs,
	 * because that method is the only place that sets it.
	 */
	private int myBubbleColor;
	/**
	 * Fill for other members' bubbles. It is only ever set from customOtherBubbleColor, and while
	 * it is zero bindView leaves the fill the layout drawable already has.
	 */
	private int otherBubbleColor;
	/**
	 * Looked up by binder id in the constructor and may stay null. mController names the same
	 * object.
	 */
	protected ChatControllerImpl chatController;
	/**
	 * Set only when a controller is found. When present it also decides read receipts and file
	 * sharing, and it overrides the feature flag and the branding for those.
	 */
	private ChatConfig chatConfig;
	private int otherTextColor;
	private int otherQuoteColor;
	private int mentionColor;
	private int accentTextColor;
	private int dateTextColor;
	private int disabledIconColor;
	private int todoVotingBgColor;
	/**
	 * Outgoing bubble color from ChatConfig. Zero means none is configured; a nonzero value wins
	 * over both resource colors in notifyDataSetChanged.
	 */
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
	/**
	 * Compared by id against each row's feed in bindView; only BinderFeed instances can match.
	 */
	private EntityBase highlightedEntity;
	/**
	 * Values are AsyncTask instances that release cancels; release then sets this map to null.
	 */
	HashMap itemCache = new HashMap();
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
		schemeLinkPattern = Pattern.compile(String.format("%s://\\S*", new Object[]{AppLinkScheme.SCHEME}));
		// Resolved once when the class loads, so every adapter shares this color.
		accentColorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));
	}

	public interface ChatListViewAdapterNotification {

		void onItemClick(ChatListViewAdapter.ItemAction action, ChatItem chatItem, View itemView, Object tag);

		void onProgressbarUpdate(ProgressBar bar, TextView lenghtText, boolean visible);
	}

	/**
	 * Refreshes the bubble colors on every data change. Own bubbles take the external or the
	 * normal resource color, then a configured custom color replaces it. Example: an external
	 * provider with customMyBubbleColor at zero gives mx_chat_feed_external_bg; any nonzero custom
	 * color wins for both kinds of provider.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (chatProvider != null && chatProvider.isExternal()) {
			this.myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
		} else {
			this.myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
		}
		if (this.customMyBubbleColor != 0) {
			this.myBubbleColor = this.customMyBubbleColor;
		}
		// Without a custom color, otherBubbleColor keeps its previous value, which is zero at the
		// start.
		if (this.customOtherBubbleColor != 0) {
			this.otherBubbleColor = this.customOtherBubbleColor;
		}
	}

	/**
	 * Only one listener is held; setting another replaces the first.
	 */
	public void setNotificationListener(ChatListViewAdapterNotification listener) {
		this.notification = listener;
	}

	public void clearNotificationListener() {
		this.notification = null;
	}

	// Rebuilds the per-position flags that tell whether a date separator is shown above an item.
	public void updateDateSeparators() {
		// This list is the same object as items2 and mItems. Clearing it empties what bindFeedDate
		// and the group checks read, until the loop below refills it.
		dateSeparatorFlags.clear();
		// An empty adapter leaves the list empty; bindFeedDate then returns before touching any
		// date view.
		if (this.getCount() > 0) {
			long lastTimestamp = Long.MAX_VALUE;
			// The newest row's day is the first reference. If that row has no feed, Long.MAX_VALUE
			// stays the reference.
			BinderFeed lastFeed = ((ChatItem) this.getItem(this.getCount() - 1)).getFeed();
			if (lastFeed != null) {
				lastTimestamp = lastFeed.getTimestamp();
			}
			// Walks from the second-to-last row back to the first, inserting at the head, so the
			// flags end up in row order. Once the final TRUE is prepended, the flag computed for
			// row p sits at index p+1. Example: days [D1, D1, D2, D2] give loop flags F, T, F for
			// rows 0 to 2, and the final list [T, F, T, F] puts a date header above rows 0 and 2.
			for (int position = this.getCount() - 2; position >= 0; position--) {
				ChatItem item = (ChatItem) this.getItem(position);
				BinderFeed feed = item.getFeed();
				if (feed != null) {
					// The row after an unread line (type 16) never gets a date header, and the row
					// after a beginning row (type 14) always does. Neither of these rows moves the
					// reference timestamp.
					if (item.getItemType() == 16) {
						dateSeparatorFlags.add(0, Boolean.FALSE);
					} else if (item.getItemType() == 14) {
						dateSeparatorFlags.add(0, Boolean.TRUE);
					} else {
						long timestamp = feed.getTimestamp();
						// The reference moves only when the day changes, to the first row met of
						// the earlier day. Rows of one day are therefore compared with that day's
						// latest row.
						if (DateFormatUtil.isSameDay(lastTimestamp, timestamp)) {
							dateSeparatorFlags.add(0, Boolean.FALSE);
						} else {
							dateSeparatorFlags.add(0, Boolean.TRUE);
							lastTimestamp = timestamp;
						}
					}
				} else {
					dateSeparatorFlags.add(0, Boolean.FALSE);
				}
			}
			// Row 0's flag is always TRUE, and prepending it shifts each computed flag one place
			// later.
			dateSeparatorFlags.add(0, Boolean.TRUE);
		}
	}

	/**
	 * The id is just the position, so ids do not follow an item through inserts or removals.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		final ChatItem item = (ChatItem) this.getItem(position);
		// -1 is AdapterView's ITEM_VIEW_TYPE_IGNORE, so a missing item's view is not put in the
		// recycler.
		if (item == null) {
			return -1;
		}
		// Each item type has two view types: one for own items and one for others.
		int direction = 0;
		if (item.getItemType() == 16) {
			direction = 0;
		} else if (item.getItemType() == 30) {
			direction = !isUCMeetItem(item) ? 1 : 0;
		} else if (!item.isSentByMe()) {
			direction = 1;
		}
		// Example: a received text message (type 1) gives 3 and a sent one gives 2. An unread line
		// always gives 32. A type 30 row gives 60 when it is a UC meet and 61 otherwise, matching
		// the two layouts createView picks for it.
		return item.getItemType() * 2 + direction;
	}

	@Override
	public int getViewTypeCount() {
		// 32 item types times two directions. The largest value, a received type 31 row, is 63, so
		// an item type above 31 would fall outside this count.
		return 64;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// createView sets both tags at its end: tag_key_2 holds the holder and tag_key_1 the
		// bubble drawable. The drawable is null for layouts without a bubble, such as the info,
		// loading, unread-line, beginning and missed-call rows.
		ViewHolder tag = (ViewHolder) view.getTag(R.id.tag_key_2);
		GradientDrawable gradientDrawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
		final ChatItem item = (ChatItem) this.getItem(position);
		if (item == null) {
			return;
		}
		// Tags are refreshed on every bind rather than once in createView. A recycled row serves a
		// new position, and its views must stop reporting the item they were created for.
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
		// The box of a reply, annotation, meet or info row takes the row's taps.
		if (tag.container != null) {
			tag.container.setTag(item);
		}
		// A to-do row's box takes its taps and long presses.
		if (tag.todoContainer != null) {
			tag.todoContainer.setTag(item);
		}
		if (tag.picImage != null) {
			tag.picImage.setTag(item);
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
		if (tag.cancelButton != null) {
			tag.cancelButton.setTag(item);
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
		if (tag.readStatusImage != null) {
			tag.readStatusImage.setTag(item);
		}
		if (tag.addMembersText != null) {
			tag.addMembersText.setTag(item);
		}
		if (tag.binderDescriptionText != null) {
			tag.binderDescriptionText.setTag(item);
		}
		if (tag.binderEmailText != null) {
			tag.binderEmailText.setTag(item);
		}
		// These shared binders run for every row before the type-specific one. Each touches only
		// views the holder has, so a row without a date, avatar or bookmark view is left alone.
		bindFeedDate(tag, position, item.getFeed());
		bindAvatar(tag, item);
		bindNameAndTime(tag, item);
		updateReadStatus(tag, item);
		bindFavorite(tag, item);
		boolean feedBackground = false;
		// Only types that set feedBackground get their preview and thumbnail top corners matched
		// to the bubble. Types without a case show the unsupported message. The cases follow the
		// item types of createView (and ChatItem), each with the binder for its row layout.
		switch (item.getItemType()) {
			case 0: { // audio: the voice message player
				bindFlowFeed(tag, item);
				break;
			}
			case 1: { // text message
				bindCommentText(tag, item);
				break;
			}
			case 2:
			case 24:
			case 25:
			case 31: { // reply
				bindFlowFeed(tag, item, context);
				break;
			}
			case 3:
			case 20:
			case 21:
			case 23: { // info
				bindFileFeed(tag, item, context);
				break;
			}
			case 5:
			case 8:
			case 12: { // page
				bindMediaFeed(tag, item, context);
				feedBackground = true;
				break;
			}
			case 6: { // annotation
				bindCommentFeed(tag, item);
				break;
			}
			case 7: { // web link bookmark
				bindBookmark(tag, item, context);
				feedBackground = true;
				break;
			}
			case 9: { // meet
				bindMeet(tag, item, context);
				break;
			}
			case 10: { // email
				bindEmail(tag, item, context);
				break;
			}
			case 11: { // todo
				bindTodoComment(tag, item, context);
				break;
			}
			case 27: { // a flow's to-do activity
				setFlowContent(tag, item, context);
				break;
			}
			case 13: // loading
			case 16: { // unread message line
				break;
			}
			case 14: { // beginning of a binder
				setBinderInfo(tag, item);
				break;
			}
			case 15: { // position comment
				bindPositionComment(tag, item);
				break;
			}
			case 17: { // pin
				setFeedPin(tag, item, context);
				break;
			}
			case 18: { // info message
				bindContentText(tag, item, context);
				break;
			}
			case 19:
			case 30: { // UC call, missed call or meet
				bindMissedCall(tag, item);
				break;
			}
			case 22:
			case 26: { // sign
				setSignatureFileFlow(tag, item, context);
				break;
			}
			case 28: { // vcf contact card
				bindAttachment(tag, item, context);
				feedBackground = true;
				break;
			}
			case 29: { // transaction
				bindTransaction(tag, item, context);
				break;
			}
			default: {
				showUnsupportedMessage(tag);
				break;
			}
		}
		float chatBubbleRadius = adapterContext.getResources().getDimension(R.dimen.chat_bubble_radius);
		float topLeftRadius = 0.0f;
		float topRightRadius = 0.0f;
		// Corners are shaped only for rows whose layout has a bubble drawable. The two top radii
		// are recorded for the preview and header steps below; GradientDrawable takes eight radii,
		// as x,y pairs going clockwise from top-left.
		if (gradientDrawable != null) {
			float[] radii;
			// Own bubbles keep a flat bottom-right corner, others a flat bottom-left corner.
			if (item.isSentByMe()) {
				// Own rows: a lone or group-leading bubble rounds every corner except
				// bottom-right. A middle bubble also flattens top-right. The group's last bubble
				// flattens only top-right.
				gradientDrawable.setColor(this.myBubbleColor);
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
				// Received rows mirror this on the left: a leading or lone bubble flattens
				// bottom-left, a middle one flattens both left corners, and the last one flattens
				// only top-left.
				if (this.otherBubbleColor != 0) {
					gradientDrawable.setColor(this.otherBubbleColor);
				}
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
		// Only media, bookmark and contact rows reach this step. The preview and thumbnail round
		// just the top corners the bubble kept. Example: a received middle bubble gives the
		// preview {0,0,r,r,0,0,0,0}, so only its top-right corner is rounded.
		if (feedBackground) {
			if (tag.previewBackground != null && tag.previewBackground.getBackground() != null) {
				((GradientDrawable) tag.previewBackground.getBackground()).setCornerRadii(
						new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0.0f, 0.0f, 0.0f, 0.0f});
			}
			if (tag.thumbnailView != null) {
				((RoundImageView) tag.thumbnailView).setRadii(topLeftRadius, topRightRadius, 0.0f, 0.0f);
			}
		}
		// Transaction rows get a new header drawable on each bind, filled with the branding color
		// and given the same top radii as the bubble. It replaces the header background only when
		// the header already has one.
		if (item.getItemType() == 29 && tag.brandedHeader != null && tag.brandedHeader.getBackground() != null) {
			final GradientDrawable brandedHeaderDrawable = new GradientDrawable();
			brandedHeaderDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
			brandedHeaderDrawable.setCornerRadii(
					new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0.0f, 0.0f, 0.0f, 0.0f});
			tag.brandedHeader.setBackgroundDrawable(brandedHeaderDrawable);
		}
		// A row is highlighted only when the highlighted entity is a BinderFeed with this item's
		// feed id. Every other row is set back to transparent, so a recycled row drops a highlight
		// it showed for another item.
		if (this.highlightedEntity != null && this.highlightedEntity instanceof BinderFeed
				&& item.getFeed() != null
				&& this.highlightedEntity.getId().equals(item.getFeed().getId())) {
			view.setBackgroundColor(0x8FFFFF00);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Nothing is redrawn here; the highlight appears when rows are next bound.
	 */
	public void setHighlight(EntityBase entityBase, int flag) {
		this.highlightFlag = flag;
		this.highlightedEntity = entityBase;
	}

    public static Pattern URL_PATTERN;
    private List items;
    private Context ctx;
    private int maxImageWidth;
    private int maxImageHeight;
    private int brandingColor;
    private int textColor;
    private int secondaryTextColor;
    private int linkColor;
    private int bubbleColorTo;
    private int bubbleColorFrom;
    private int bubbleBorderColorTo;
    private int bubbleBorderColorFrom;
    private int bubbleStrokeWidth;
    private int bubbleCornerRadius;
    private int avatarSize;
    private int audioIconSize;
    private int iconTintColor;
    private int inactiveIconColor;
    private int highlightColor;
    private ColorFilter toColorFilter;
    private ColorFilter fromColorFilter;
    private ColorFilter activeColorFilter;
    private ColorFilter inactiveColorFilter;
    private int highlightedPosition;
    private EntityBase entity;
    /**
     * The other member with the earliest access time, picked by updateReadStatus.
     * onReadStatusChanged refreshes the list only for status changes of this member.
     */
    private BinderMember member;
    private Bitmap avatarBitmap;
    private BitmapDrawable avatarDrawable;

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        // The layout follows the item's type and sender, the same two inputs getItemViewType
        // encodes. A view recycled for a given view type therefore has the layout this switch
        // would build.
        final ChatItem item = (ChatItem) getItem(position);
        final ViewHolder holder = new ViewHolder();
        // The row's bubble drawable, stored as tag_key_1 for bindView. It stays null for layouts
        // without a bubble.
        GradientDrawable background = null;
        View row;
        switch (item.getItemType()) {
            case 0: // audio
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                // Views given this adapter as listener send their taps to onClick and onLongClick,
                // which tell them apart by view id.
                holder.playButton = (ImageView) row.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_audio_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);
                holder.audioPlayer = new AudioPlayerView(row);
                background = (GradientDrawable) row.findViewById(R.id.layout_audio_content).getBackground();
                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                applyAudioPlayerColor(item, holder.audioPlayer);
                break;
            case 1: { // text message
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                bindAvatarViews(holder, row);

                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_talk_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);

                background = (GradientDrawable) holder.contentLayout.getBackground();
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));
                holder.messageText.setLinkTextColor(ctx.getResources().getColor(R.color.mxColorPrimary));
                holder.messageText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                // Handles the rich text view's own events: image taps open the BBCode image, the
                // in-text button reports MXBUTTON, and a long press on the text reports
                // CONTAINER_LONG.
                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView v) {
                        UIDevice.tapOnBBCodeImage(getContext(), v);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isExpanded) {
                    }

                    @Override
                    public void onMxButtonClick(View button) {
                        // Reads the item from the text view's tag, which bindCommentText refreshes
                        // on each bind, so the button reports the row's current item.
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        if (notification != null && tmpItem != null) {
                            notification.onItemClick(ItemAction.MXBUTTON, tmpItem, button, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View rootView) {
                    }

                    @Override
                    public boolean onRootViewLongClick(View rootView) {
                        if (notification != null) {
                            notification.onItemClick(ItemAction.CONTAINER_LONG, item, holder.messageText, null);
                        }
                        return true;
                    }
                };
                holder.messageText.setNeedHighLightMention(false);
                holder.messageText.setLinkClickable(true);
                holder.messageText.setOnViewClickListener(onViewClickListener);
                holder.messageText.setOnLongClickListener(this);
                holder.messageText.setImgClickable(true);
                applyTextColors(item, holder.messageText);
                bindFeedViews(item, holder, row);

                // Preview card views read by bindUrlPreview; rows of other types leave these null.
                holder.urlLayout = (ConstraintLayout) row.findViewById(R.id.row_talk_url_layout);
                holder.urlLoadStatusLayout = (ConstraintLayout) row.findViewById(R.id.url_load_status_layout);
                holder.urlNormalStatusLayout = (ConstraintLayout) row.findViewById(R.id.url_normal_status_layout);
                holder.urlLoadStatusText = (AppCompatTextView) row.findViewById(R.id.url_load_status_text);
                holder.urlTitleText = (AppCompatTextView) row.findViewById(R.id.url_normal_status_title);
                holder.urlSubtitleText = (AppCompatTextView) row.findViewById(R.id.url_normal_status_subtitle);
                holder.urlImage = (ImageView) row.findViewById(R.id.url_normal_status_image);
                holder.urlNoImage = (ImageView) row.findViewById(R.id.url_normal_status_no_image);
                holder.urlInvalidIcon = (ImageView) row.findViewById(R.id.url_load_invalid_icon);
                holder.urlLoadProgress = (com.belrazo.binder.ui.widget.ProgressBar) row.findViewById(R.id.url_load_status_progress);
                break;
            }
            case 2:
            case 24:
            case 25:
            case 31: { // reply
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.replySendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending1);

                holder.picImage = (ImageView) row.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.replyTitleText = (TextView) row.findViewById(R.id.tv_reply_title);
                holder.replyTitleText.setOnClickListener(this);
                holder.replyTitleText.setOnLongClickListener(this);

                holder.reText = (TextView) row.findViewById(R.id.tv_re);
                holder.commentText = (TextView) row.findViewById(R.id.tv_comment);
                holder.baseObjectOwnerText = (TextView) row.findViewById(R.id.tv_base_object_owner);
                holder.audioLayout = (LinearLayout) row.findViewById(R.id.layout_audio);

                // Play button of a quoted voice message. Only its listener is set here; no holder
                // field keeps the button.
                row.findViewById(R.id.iv_play_btn).setOnClickListener(this);

                holder.attachmentContainer = (LinearLayout) row.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);

                holder.attachmentNameText = (TextView) row.findViewById(R.id.tv_attachment_name);
                holder.deleteInfoText = (TextView) row.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) row.findViewById(R.id.iv_attachment_indicator);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_reply_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.audioPlayer = new AudioPlayerView(row);
                holder.picContainer = (ViewGroup) row.findViewById(R.id.pic_container);

                holder.positionPreview = (CalriZoPreview) row.findViewById(R.id.iv_position_reply);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);
                bindAvatarViews(holder, row);
                linkHolderViews(holder, row);

                background = (GradientDrawable) row.findViewById(R.id.layout_reply_container).getBackground();
                break;
            }
            case 3:
            case 20:
            case 21:
            case 23: { // info
                // Info rows have no bubble, so background stays null and bindView shapes no
                // corners.
                row = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                holder.timeStampText = (TextView) row.findViewById(R.id.tv_timer_stamp);
                linkHolderViews(holder, row);
                break;
            }
            case 5:
            case 8:
            case 12: { // page
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.uploadingProgress = (ProgressBar) row.findViewById(R.id.pb_uploading);

                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.videoPlayButton = (ImageView) row.findViewById(R.id.iv_video_play_btn);
                holder.videoPlayButton.setOnClickListener(this);

                // The cancel button may be missing from a layout, so it is wired only when found.
                ImageView cancelImageView = (ImageView) row.findViewById(R.id.iv_cancel);
                holder.cancelButton = cancelImageView;
                if (cancelImageView != null) {
                    cancelImageView.setOnClickListener(this);
                }

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                holder.pageCountText = (TextView) row.findViewById(R.id.tv_page_count);
                holder.pageCountText.setAlpha(0.6f);
                // bindMediaFeed names the file (a place's name for a location) through timeText
                // and counts the pages through ownerText1.
                holder.timeText = holder.titleText;
                holder.ownerText1 = holder.pageCountText;

                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                bindAvatarViews(holder, row);

                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                bindFeedViews(item, holder, row);
                linkHolderViews(holder, row);
                break;
            }
            case 6: { // annotation
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.titleText = (TextView) row.findViewById(R.id.tv_annotation_title);
                holder.titleText.setOnClickListener(this);

                holder.picContainer = (ViewGroup) row.findViewById(R.id.pic_container);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_annotation_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                bindAvatarViews(holder, row);
                applyTextColors(item, holder.titleText);
                background = (GradientDrawable) row.findViewById(R.id.layout_annotation_container).getBackground();
                break;
            }
            case 7: { // web link bookmark
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);

                holder.titleText = (TextView) row.findViewById(R.id.tv_weblink_title);
                holder.subtitleText = (TextView) row.findViewById(R.id.tv_weblink_abstract);
                holder.urlText = (TextView) row.findViewById(R.id.tv_weblink_url);
                // bindBookmark writes the title through timeText, the description through
                // dateText and the URL through todoText.
                holder.timeText = holder.titleText;
                holder.dateText = holder.subtitleText;
                holder.todoText = holder.urlText;

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                linkHolderViews(holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            case 9: { // meet
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_meet_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                holder.titleText = (TextView) row.findViewById(R.id.tv_meet_topic);
                holder.subtitleText = (TextView) row.findViewById(R.id.tv_operation_info);

                holder.actionButton = (BrandingStateButton) row.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);

                holder.repeatText = (TextView) row.findViewById(R.id.tv_repeat);
                holder.scheduledTimeText = (TextView) row.findViewById(R.id.tv_scheduled_time);
                holder.meetInfoLayout = (ViewGroup) row.findViewById(R.id.layout_meet_info);
                holder.joinMeetLayout = (ViewGroup) row.findViewById(R.id.layout_join_meet);
                holder.indicatorImage = (ImageView) row.findViewById(R.id.miv_indicator);

                holder.playLayout = (LinearLayout) row.findViewById(R.id.btn_play_layout);
                holder.playLayout.setOnClickListener(this);

                holder.meetSubInfoLayout = (ViewGroup) row.findViewById(R.id.layout_meet_sub_info);
                holder.recordTitleText = (TextView) row.findViewById(R.id.tv_record_title);
                holder.recordingIndicator = (ImageView) row.findViewById(R.id.meet_recording_indicator);
                holder.recordingPlayImage = (ImageView) row.findViewById(R.id.meet_recording_play);
                holder.meetCancelInfoText = (TextView) row.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) row.findViewById(R.id.space);
                // bindMeet writes the topic through timeText and the time through titleText; it
                // shows the recording box (bodyContainer) in place of the meet's info
                // (contentContainer) only for a recorded meet, the labelled topic ("Ended ...")
                // through nameText, a recording's name through detailText and the Join box
                // (ownerContainer3) only while the meet is live.
                holder.timeText = holder.titleText;
                // This must follow the timeText assignment above. Reversing the two would point
                // both names at the scheduled-time view and lose the topic view.
                holder.titleText = holder.scheduledTimeText;
                holder.contentContainer = holder.meetInfoLayout;
                holder.bodyContainer = holder.meetSubInfoLayout;
                holder.nameText = holder.infoText;
                holder.detailText = holder.recordTitleText;
                holder.ownerContainer3 = holder.joinMeetLayout;

                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_meet_container).getBackground();
                break;
            }
            case 10: { // email
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.infoText = (TextView) row.findViewById(R.id.tv_email);
                // bindEmail writes the subject through nameText.
                holder.nameText = holder.infoText;

                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.emailIndicator = (BrandingStateImageView) row.findViewById(R.id.email_indicator);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                View[] dividers = new View[1];
                holder.attachmentDividers = dividers;
                dividers[0] = row.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) row.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            case 11:
            case 27: { // todo
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitleText = (TextView) row.findViewById(R.id.tv_todo_title);
                // setTodoText (a flow's activity sentence) writes the title through chatText.
                holder.chatText = holder.todoTitleText;
                holder.todoCheckbox = (BrandingStateImageView) row.findViewById(R.id.iv_todo_checkbox);

                // The to-do container may be missing, so its listeners are wired only when it is
                // found.
                LinearLayout layout = (LinearLayout) row.findViewById(R.id.layout_todo_container);
                holder.todoContainer = layout;
                if (layout != null) {
                    layout.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }

                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_todo_container).getBackground();
                break;
            }
            case 13: // loading
                // A bare spinner with an empty holder; its bind runs only the shared, null-checked
                // steps.
                row = new ProgressBar(context);
                break;
            case 14: { // beginning of a binder
                row = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.binderTopicText = (TextView) row.findViewById(R.id.tv_binder_topic);
                holder.binderDescriptionText = (TextView) row.findViewById(R.id.tv_description);
                holder.addMembersText = (TextView) row.findViewById(R.id.tv_add_members);
                holder.memberCountText = (TextView) row.findViewById(R.id.tv_member_count);
                holder.addMembersText.setOnClickListener(this);
                holder.separator = row.findViewById(R.id.separator);
                holder.rootLayout = (ViewGroup) row.findViewById(R.id.rootView);
                // The header's links: edit the description, the binder's e-mail address.
                holder.binderDescriptionText.setOnClickListener(this);
                holder.binderEmailText = (TextView) row.findViewById(R.id.tv_email_to_binder);
                holder.binderEmailText.setOnClickListener(this);
                linkHolderViews(holder, row);
                break;
            }
            case 15: { // position comment
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.commentText = (TextView) row.findViewById(R.id.tv_comment);

                holder.positionPreview = (CalriZoPreview) row.findViewById(R.id.iv_position_base);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);

                holder.replyAvatarContainer = (LinearLayout) row.findViewById(R.id.layout_reply_avatar_container);
                holder.feedAvatarFrame = (FrameLayout) row.findViewById(R.id.layout_feed_avatar_container);
                holder.replyCountText = (TextView) row.findViewById(R.id.tv_feed_reply_count);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_reply_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                linkHolderViews(holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_reply_container).getBackground();
                break;
            }
            case 16: // unread message line
                row = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 17: { // pin
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }
                holder.allPinnedItemsText = (TextView) row.findViewById(R.id.tv_all_pinned_items);
                holder.allPinnedItemsText.setOnClickListener(this);

                holder.pinTitleText = (TextView) row.findViewById(R.id.tv_pin_title);
                holder.pinSubtitleText = (TextView) row.findViewById(R.id.tv_pin_subtitle);
                holder.pinContentText = (TextView) row.findViewById(R.id.tv_pin_content);

                holder.pinContainer = (LinearLayout) row.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);

                holder.pinAudioContent = (ViewGroup) row.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) row.findViewById(R.id.pic_container);
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);

                holder.playButton = (ImageView) row.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_timer_conter);
                holder.audioProgress = (ProgressBar) row.findViewById(R.id.pb_audio_progressing);
                holder.audioPlayer = new AudioPlayerView(row);
                // setFeedPin binds the pin through the pinned* names.
                holder.pinnedTitleText = holder.pinTitleText;
                holder.pinnedSubtitleText = holder.pinSubtitleText;
                holder.pinnedMessageText = holder.pinContentText;
                holder.pinnedAudioView = holder.pinAudioContent;
                holder.pinnedThumbnailView = holder.pinPicContainer;
                holder.pageThumbnailImage = holder.picImage;
                holder.pinnedHeaderView = holder.pinContainer;
                holder.pinnedBodyView = holder.allPinnedItemsText;

                bindAvatarViews(holder, row);
                break;
            }
            case 18: { // info message
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                // bindContentText writes the row's text through nameText.
                holder.nameText = holder.infoText;

                bindAvatarViews(holder, row);
                applyTextColors(item, holder.infoText);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            case 19: { // UC call
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                bindAvatarViews(holder, row);
                linkHolderViews(holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_call_info_container).getBackground();
                break;
            }
            case 22:
            case 26: { // sign
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                // The sign file's first page, as setSignatureFileFlow shows it.
                holder.meetImage = (ImageView) row.findViewById(R.id.iv_pic_src);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_sign_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                applyTextColors(item, holder.titleText);
                background = (GradientDrawable) row.findViewById(R.id.layout_sign_container).getBackground();
                break;
            }
            case 28: { // vcf contact card
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.actorAvatar = (MXAvatarImageView) row.findViewById(R.id.vcf_avatar);
                holder.vcardNameText = (TextView) row.findViewById(R.id.vcf_name);

                // The save button may be missing from a layout, so it is wired only when found.
                TextView saveVcf = (TextView) row.findViewById(R.id.tv_save);
                holder.saveVcardButton = saveVcf;
                if (saveVcf != null) {
                    saveVcf.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                holder.actorProgress = (ProgressBar) row.findViewById(R.id.progress);

                bindAvatarViews(holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                bindFeedViews(item, holder, row);
                break;
            }
            case 29: { // transaction
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.transactionStatus = (TransactionStatusView) row.findViewById(R.id.tran_status);
                holder.expiryDateLayout = (LinearLayout) row.findViewById(R.id.layout_expiry_date);
                holder.expiryDateText = (TextView) row.findViewById(R.id.tv_expiry_date);
                holder.attachmentLayout = (RelativeLayout) row.findViewById(R.id.layout_attachment);
                holder.attachmentCountText = (TextView) row.findViewById(R.id.tv_attachment_count);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));
                holder.messageText.setLinkTextColor(ctx.getResources().getColor(R.color.mxColorPrimary));
                holder.messageText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView v) {
                        UIDevice.tapOnBBCodeImage(getContext(), v);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isExpanded) {
                    }

                    @Override
                    public void onMxButtonClick(View button) {
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        if (notification != null && tmpItem != null) {
                            notification.onItemClick(ItemAction.MXBUTTON, tmpItem, button, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View rootView) {
                        // Taps on the message body of a non-actionable item are ignored; any other
                        // tap opens the transaction as a FLOW action.
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        if (tmpItem != null && !tmpItem.isActionable()) {
                            return;
                        }
                        ItemAction action = ItemAction.FLOW;
                        if (notification != null && tmpItem != null && action != null) {
                            notification.onItemClick(action, tmpItem, rootView, null);
                        }
                    }

                    @Override
                    public boolean onRootViewLongClick(View rootView) {
                        if (notification != null) {
                            notification.onItemClick(ItemAction.CONTAINER_LONG, item, holder.messageText, null);
                        }
                        return true;
                    }
                };
                holder.messageText.setNeedHighLightMention(false);
                holder.messageText.setLinkClickable(true);
                holder.messageText.setOnViewClickListener(onViewClickListener);
                holder.messageText.setOnLongClickListener(this);
                holder.messageText.setImgClickable(true);
                applyTextColors(item, holder.messageText);

                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                holder.assignLayout = (LinearLayout) row.findViewById(R.id.layout_assign);

                background = (GradientDrawable) holder.container.getBackground();
                bindAvatarViews(holder, row);
                bindFeedViews(item, holder, row);
                break;
            }
            // Type 30 chooses between two layouts based on isUCMeetItem. Neither layout depends on
            // the sender, and neither has a bubble background.
            case 30: // missed call or meet
                if (isUCMeetItem(item)) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallLayout = row.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) row.findViewById(R.id.tv_missed_call);
                bindAvatarViews(holder, row);
                break;
            default: {
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                // Fallback for item types with no case of their own. bindView shows the
                // unsupported-type message in this layout, and the layout may also carry an
                // app-update link.
                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));

                bindAvatarViews(holder, row);

                BrandingTextView brandingTextView = (BrandingTextView) row.findViewById(R.id.tv_update_version_content);
                holder.updateVersionText = brandingTextView;
                // Underline the app update link
                if (brandingTextView != null) {
                    brandingTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.updateVersionText.getPaint().setAntiAlias(true);
                    holder.updateVersionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the platform store page for this app's own package.
                            AndroidUtils.goToMarket(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getPackageName());
                        }
                    });
                }

                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_other_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);

                background = (GradientDrawable) holder.contentLayout.getBackground();

                bindAvatarViews(holder, row);
                break;
            }
        }
        // bindView reads these two tags back. It casts tag_key_2 to ViewHolder without a check, so
        // every row must carry one.
        row.setTag(R.id.tag_key_1, background);
        row.setTag(R.id.tag_key_2, holder);
        // Running this again for rows whose case already called it changes nothing, because it
        // fills only aliases that are still null.
        linkHolderViews(holder, row);
        ImageRecycler.addAdapterView(this, row);
        return row;
    }

    /**
     * The row binders were written against different names for the same views of a row: the
     * content box, the picture box, the avatar box of a reply, the thumbnail and the hint text. Each name is pointed at the view
     * the row layout has, once its views are looked up.
     */
    private void linkHolderViews(ViewHolder holder, View row) {
        // The content box is the row's contentLayout when it has one, and its container otherwise.
        ViewGroup content = holder.contentLayout != null ? holder.contentLayout : holder.container;
        // Each alias is filled only when it is still null, so names set explicitly in createView
        // keep their views.
        if (holder.ownerContainer1 == null) {
            holder.ownerContainer1 = holder.picContainer;
        }
        if (holder.headerContainer == null) {
            holder.headerContainer = content;
        }
        if (holder.meetImage == null) {
            holder.meetImage = holder.picImage;
        }
        // A row's reply avatar box comes from bindFeedViews' lookup when there was one, and from a
        // direct lookup by id otherwise.
        if (holder.replyAvatarContainer == null) {
            holder.replyAvatarContainer = holder.feedAvatarContainer != null ? holder.feedAvatarContainer
                    : (LinearLayout) row.findViewById(R.id.layout_reply_avatar_container);
        }
        // In a meet row nameText and statusText both end up as the infoText view: createView sets
        // the first and this line the second.
        if (holder.statusText == null) {
            holder.statusText = holder.infoText;
        }
        // The quoted-text line falls back to a lookup of tv_comment when the row has no
        // commentText.
        if (holder.hintText1 == null) {
            holder.hintText1 = holder.commentText != null ? holder.commentText : (TextView) row.findViewById(R.id.tv_comment);
        }
        if (holder.hintText2 == null) {
            holder.hintText2 = holder.attachmentNameText;
        }
        if (holder.ownerText2 == null) {
            holder.ownerText2 = holder.deleteInfoText;
        }
        if (holder.titleText == null) {
            holder.titleText = holder.replyTitleText;
        }
        // In reply rows the to-do title and the general title are both the reply title view, so
        // to-do names written by setTodoIconText appear there.
        if (holder.todoTitleText == null) {
            holder.todoTitleText = holder.replyTitleText;
        }
        // Aliases for the beginning row's header: the info box, title, member count and invite
        // link.
        if (holder.binderInfoView == null) {
            holder.binderInfoView = holder.rootLayout;
        }
        if (holder.binderTitleText == null) {
            holder.binderTitleText = holder.binderTopicText;
        }
        if (holder.binderMembersText == null) {
            holder.binderMembersText = holder.memberCountText;
        }
        if (holder.inviteButton == null) {
            holder.inviteButton = holder.addMembersText;
        }
    }
    /**
     * Per-position date flags, one Boolean per row. The constructor points dateSeparatorFlags and
     * mItems at this same list.
     */
    private List items2;
    private Context context2;
    private int initialIndex;
    private int initialOffset;
    private int actionButtonRes;
    private int bottomMargin2;
    private int myHintColor;

    /**
     * Icon tint for own meet rows: a lighting filter with the outgoing text color, or null when
     * that color is not configured.
     */
    private ColorFilter dimFilter;
    /**
     * Icon tint for received meet rows, built from the incoming text color the same way.
     */
    private ColorFilter highlightFilter;
    /**
     * Read-status tint for rows another member has read.
     */
    private ColorFilter avatarFilter;
    /**
     * Read-status tint for rows not yet read; when it is null, updateReadStatus uses mxCommon3
     * instead.
     */
    private ColorFilter mentionFilter;

    private int flagPosition = -1;
    private Bitmap readStatusBitmap;
    private BitmapDrawable readStatusDrawable;
    private Bitmap unreadStatusBitmap;
    private Bitmap pendingBitmap;
    private BitmapDrawable unreadStatusDrawable;
    private BitmapDrawable pendingDrawable;
    private BitmapDrawable incomingDrawable;
    private BitmapDrawable outgoingDrawable;

    /**
     * Filter modes for setFilterMode: CHAT keeps only chat messages, and NONE shows every item.
     */
    public enum ChatListChange {
        NONE,
        CHAT
    }

    @Override
    public void onClick(View view) {
        ChatItem item;
        int id = view.getId();
        // Only views tagged with a ChatItem are handled; a tap on a view with any other tag does
        // nothing.
        if (view.getTag() instanceof ChatItem) {
            item = (ChatItem) view.getTag();

            // Checked before the clickable test, so an upload can be cancelled even while the item
            // reports it is not clickable. The extra argument is the item itself.
            if (id == R.id.iv_cancel) {
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.CANCEL_UPLOADING, item, view, view.getTag());
                }

                return;
            }

            // Every branch below needs a clickable item.
            if (item != null) {
                if (item.isClickable()) {
                } else {
                    return;
                }
            }

            // A branch either dispatches and returns, or sets itemAction for the single dispatch
            // at the end. A branch that leaves itemAction null sends nothing.
            ItemAction itemAction = null;
            if (id == R.id.iv_play_btn) {
                itemAction = ItemAction.AUDIO;

            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src ||
                    id == R.id.layout_sign_container || id == R.id.tv_file_name || id == R.id.layout_annotation_container) {

                // Feeds of type 250 ignore taps on the picture, sign, file name and annotation
                // views.
                if (item.getFeed().getType() == 250) {
                    return;
                }

                // Type 22 sign rows open signing. Bookmarks and every other type, including sign
                // type 26, open as a page.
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
                    // Otherwise bookmarks open as a page, contact cards show the contact's
                    // details, transactions open as a flow, and everything else opens as a page.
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
                // Pending items ignore the tap, and a null to-do or flow sends nothing.
                if (item != null && !item.isPending()) {
                    EntityBase binderTodo = null;
                    // Example: feed type 625 sends the feed's flow, while feed type 605 sends its
                    // to-do.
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
                // Header actions pass a null item because they concern the binder, not a row.
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.BEGINNING_ADD_MEMBERS, null, view, null);
                }

                return;
            } else if (id == R.id.tv_description) {
                // The editor starts from the binder's description as it stands.
                if (this.notification != null) {
                    BinderObject binderObject = item.getFeed().getBinderObject();
                    this.notification.onItemClick(ItemAction.BEGINNING_EDIT, null, view,
                            binderObject == null ? null : binderObject.getDescription());
                }

                return;
            } else if (id == R.id.tv_email_to_binder) {
                if (this.notification != null) {
                    this.notification.onItemClick(ItemAction.BEGINNING_EMAIL_TO_BINDER, null, view, null);
                }

                return;

            } else if (id == R.id.btn_action) {

                // The extra argument is the item bindMeet stored on the button.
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
                // The item only gates the tap; the listener gets a null item and receives the item
                // as the extra argument.
                if (item != null && !item.isPending()) {
                    if (this.notification != null) {
                        this.notification.onItemClick(ItemAction.ALL_PINNED_ITEMS, null, view, view.getTag());
                    }
                }

                return;
            } else if (id == R.id.layout_pin_container) {
                BinderFeed feed = item.getFeed();
                if (feed != null) {
                    // Only pinned content of type 200 opens; other pins leave itemAction null and
                    // send nothing.
                    if (feed.getPinnedFeedContentType() == 200) {
                        itemAction = ItemAction.PAGE;
                    }
                }
            } else if (id == R.id.iv_video_play_btn) {
                // The page and image view are read from tag keys 1 and 2 of the tapped view. A GIF
                // page plays in place and the button hides itself; anything else sends VIDEO.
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

                // Replies and position comments on a to-do send the to-do; all others open as a
                // flow.
                if (item.getFeed().isTodoFeed()) {
                    BinderTodo todo = item.getFeed().getTodo();
                    if (notification != null && todo != null) {
                        notification.onItemClick(ItemAction.TODO, item, view, todo);
                    }
                } else {
                    itemAction = ItemAction.FLOW;
                }
            } else if (id == R.id.layout_meet_container) {
                // Meet detail needs the feature flag, and a deleted meet ignores the tap.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail)) {
                    return;
                }

                if (item != null && item.getFeed().isMeetDeleted()) {
                    return;
                }

                itemAction = ItemAction.FLOW;

            } else if (id == R.id.layout_flow_attachment) {
                BinderFeed feed = item.getFeed();
                // Type 606 feeds carry their attachment on the to-do reference and others on the
                // flow reference. A deleted attachment sends nothing.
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
                // Opens the read-receipt screen directly rather than through the listener. It
                // passes a BinderFeedVO copy of the feed, wrapped by Parcels, under the key
                // "BinderFeedVO".
                ChatItem chatItem = (ChatItem) view.getTag();
                BinderFeedVO binderFeed = new BinderFeedVO();
                binderFeed.copyFrom(chatItem.getFeed());
                Bundle data = new Bundle();
                data.putParcelable("BinderFeedVO", Parcels.wrap(binderFeed));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ReadReceiptsFragment.class.getName(), data);
                return;

            } else if (id == R.id.tv_save) {
                itemAction = ItemAction.SAVE_CONTACT;

            } else if (id == R.id.layout_missed_call){
                itemAction = ItemAction.INITIATE_AUDIO_CALL;
            }

            // Single dispatch for branches that set an action; the extra argument is always null
            // here.
            if (this.notification != null && item != null && itemAction != null) {
                this.notification.onItemClick(itemAction, item, view, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        int id = view.getId();
        ChatItem item = (ChatItem) view.getTag();
        // An avatar long press sends AVATAR_LONG with the tagged item.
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


            // Any container, picture, preview or text view in the list above sends CONTAINER_LONG
            // with the row's item.
            if (this.notification != null) {
                this.notification.onItemClick(ItemAction.CONTAINER_LONG, item, view, null);
            }
        }

        // Returns true for every view. The long press is consumed and no click follows, even for
        // ids with no branch.
        return true;
    }

    /**
     * Finds the item by reference, not by equals, scanning from the top. Returns null when the
     * item is the last row or is not present; the scan takes longer as the row count grows.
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

    public void setFilterMode(ChatListChange filterMode) {
        // "chat" and the empty tag are the two tags matches handles; the empty tag keeps every
        // item.
        if(filterMode == ChatListChange.CHAT) {
            super.filter("chat");
        } else {
            super.filter("");
        }
    }

    @Override
    public boolean matches(Object item, String filterTag) {
        // Under the "chat" tag only items reporting isChatMessage pass; any other tag lets every
        // item through.
        return filterTag.equals("chat") ? ((ChatItem) item).isChatMessage() : true;
    }

    @Override
    protected Comparator getComparator() {
        return null;
    }

    /**
     * Recycles the cached bitmaps, cancels the tasks still held in itemCache and drops the
     * drawables. itemCache is null afterwards, so a later call skips that step.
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

        // Each task is cancelled with mayInterruptIfRunning set to true.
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

    /**
     * Refreshes only when read receipts are on and the status belongs to the member
     * updateReadStatus tracks. Before any own row is bound that member is null, and nothing
     * refreshes.
     */
    public void onReadStatusChanged(BinderInteractor.ReadStatus readStatus) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        if (this.member != null && this.member.getId().equals(readStatus.member.getId())) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies ChatConfig colors into the fields the binders read. A zero from the config means
     * unset, and the binders then fall back to resource colors; each filter is built only for a
     * nonzero color.
     */
    private void applyChatConfig() {
        if (null != chatConfig) {
            dateTextColor = chatConfig.getSystemMessageTextColor();
            mDateTextColor = dateTextColor;

            int tempColor = chatConfig.getIncomingChatMessageTextColor();
            descriptionColor = tempColor;
            fileIconSize = tempColor;
            errorColor = tempColor;
            deletedTodoColor = tempColor;
            disabledIconColor = tempColor;

            actionButtonRes = tempColor;
            otherTextColor = tempColor;
            mFriendTextColor = tempColor;
            // The two custom bubble colors take effect only at the next notifyDataSetChanged.
            customOtherBubbleColor = chatConfig.getIncomingChatMessageBackgroundColor();
            accentTextColor = chatConfig.getChatActorNameTextColor();
            mAccentTextColor = accentTextColor;

            tempColor = chatConfig.getOutgoingChatMessageTextColor();
            myTextColor = tempColor;
            activeTextColor = tempColor;

            myAccentColor = tempColor;
            bottomMargin = tempColor;
            activeIconColor = tempColor;
            bottomMargin2 = tempColor;
            myHintColor = tempColor;
            mMyTextColor = tempColor;

            customMyBubbleColor = chatConfig.getOutgoingChatMessageBackgroundColor();

            // The read and unread colors become avatarFilter and mentionFilter below, which
            // updateReadStatus uses to tint the read-status icon.
            otherQuoteColor = chatConfig.getReadStatusColor();
            mentionColor = chatConfig.getUnReadStatusColor();

            // LightingColorFilter(0xFF000000, c) multiplies each RGB channel by zero and then adds
            // c, so every pixel takes color c and keeps its alpha. Example: a white icon with c
            // set to blue draws blue.
            if (myTextColor != 0) {
                dimFilter = new LightingColorFilter(0xFF000000, myTextColor);
            }

            if (otherTextColor != 0) {
                highlightFilter = new LightingColorFilter(0xFF000000, otherTextColor);
            }

            // SRC_IN paints the icon's whole shape in the read color. Without a read color the
            // own-text filter is used instead, and it may be null too.
            if (otherQuoteColor != 0) {
                avatarFilter = new PorterDuffColorFilter(otherQuoteColor, PorterDuff.Mode.SRC_IN);
            } else {
                avatarFilter = dimFilter;
            }

            if (mentionColor != 0) {
                mentionFilter = new PorterDuffColorFilter(mentionColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public ChatListViewAdapter(Context context, BinderChatProvider binderProvider) {
        super(context);

        this.context2 = context;
        // The row binders name the adapter's context and list fields differently; all of them
        // are this one context.
        this.ctx = context;
        this.context = context;
        this.mContext = context;
        this.adapterContext = context;
        this.chatProvider = binderProvider;
        this.items2 = new ArrayList<>();
        // One flag per row, true where a date header goes; updateDateSeparators fills it, and the
        // binders read it under these names too.
        this.dateSeparatorFlags = this.items2;
        this.mItems = this.items2;

        // Without a provider or a registered controller, chatConfig stays null. Every configurable
        // color then stays zero so binders use resource colors, and read receipts follow the
        // feature flag alone.
        if (binderProvider != null) {
            // The controller is found by the binder's id under the key "ChatController" and cast
            // to ChatControllerImpl.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderProvider.getBinderId(), "ChatController");

            mController = chatController;
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();

                applyChatConfig();
            }
        }
    }


    private Bitmap bitmapD;
    private Bitmap secondaryBitmap;

    /**
     * Which icon getTypeIconSpan draws over a text placeholder.
     */
    enum SpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION,
        BOARDCREATE
    }


    private void bindTransactionFeed(ViewHolder holder, ChatItem item) {
        holder.replyAvatarContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.hintText1.setVisibility(View.GONE);

        if (holder.downloadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        BinderTransaction transaction = item.getFeed().getTransaction();

        if (holder.authorText != null) {
            holder.authorText.setVisibility((transaction != null) ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String actorFullName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.authorText.setText(ApplicationDelegate.getString(R.string.Created_by_, actorFullName));
            }
        }

        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.VISIBLE);
            holder.ownerContainer1.setBackgroundDrawable(null);
        }
        if (holder.meetImage != null) {
            holder.meetImage.setImageResource(R.drawable.ic_trans_logo);
            holder.meetImage.setVisibility(View.VISIBLE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.ownerText2 != null) {
            holder.ownerText2.setVisibility(View.GONE);
        }
        if (holder.positionPreview != null) {
            holder.positionPreview.setVisibility(View.GONE);
        }

        BinderFeed feed = item.getFeed();
        switch (feed.getType()) {
            case 1222:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    if (feed.isTransactionActive() && steps != null) {
                        String[] strings = new String[steps.size()];
                        int i = 0;
                        for (BinderTransaction.Step step : steps) {
                            strings[i++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        }
                        String chatHint = ApplicationDelegate.getString(
                                R.string.Main_Chat_Transaction_Action_Required, StringUtils.join(strings, " "));
                        // imagetag + chatHint
                        String taggedText = "[QUOTE]" + chatHint;
                        SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(taggedText);
                        tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                                taggedText.indexOf("[QUOTE]"), taggedText.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (holder.hintText1 != null) {
                            holder.hintText1.setVisibility(View.VISIBLE);
                            holder.hintText1.setText(tagQuoteStr);
                        }
                    } else {
                        JSONObject status = feed.getTransactionDisplayStatus();
                        if (status != null) {
                            String chatHint = ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));

                            // imagetag + chatHint
                            String taggedText = "[QUOTE]" + chatHint;
                            SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(taggedText);
                            tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                                    taggedText.indexOf("[QUOTE]"), taggedText.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.hintText1 != null) {
                                holder.hintText1.setVisibility(View.VISIBLE);
                                holder.hintText1.setText(tagQuoteStr);
                            }
                        }
                    }
                }
                break;
            case 1226:
                setTransactionTitle(holder, item, transaction);
                break;
            case 1227:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    String chatHint = ApplicationDelegate.getString(R.string.Transaction_expired);

                    // imagetag + chatHint
                    String taggedText = "[QUOTE]" + chatHint;
                    SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(taggedText);
                    tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                            taggedText.indexOf("[QUOTE]"), taggedText.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.hintText1 != null) {
                        holder.hintText1.setVisibility(View.VISIBLE);
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
                break;
            case 1225:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    String chatHint = BinderFeedUtil.getSubmittedFeedMsg(feed);

                    // imagetag + chatHint
                    String taggedText = "[QUOTE]" + chatHint;
                    SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(taggedText);
                    tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                            taggedText.indexOf("[QUOTE]"), taggedText.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.hintText1 != null) {
                        holder.hintText1.setVisibility(View.VISIBLE);
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
                break;
        }
    }


    private void setTransactionTitle(ViewHolder holder, ChatItem item, BinderTransaction binderTransaction) {
        if (holder.titleText != null) {
            holder.titleText.setVisibility(View.VISIBLE);
            String title = binderTransaction.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.titleText.setText(String.format("%s%s", title, " "));
            } else {
                holder.titleText.setText("");
            }
        }
    }


    /**
     * Dispatches a reply-style row on its feed type to a pair of helpers: one binds the object
     * replied to, the other the reply's comment or attachment. Example: feed type 632 binds the
     * base file and then the flow comment.
     */
    private void bindFlowFeed(ViewHolder holder, ChatItem item, Context context) {
        // These three views are used without null checks, so only layouts that have them can reach
        // this method.
        holder.replyAvatarContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.hintText1.setVisibility(View.GONE);

        // The download spinner shows until the feed has come from the server.
        if (holder.downloadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        if (holder.meetImage != null) {
            holder.meetImage.setVisibility(View.GONE);
        }
        if (holder.authorText != null) {
            holder.authorText.setVisibility(View.GONE);
        }
        if (holder.ownerContainer1 != null) {
            // reset it first
            holder.ownerContainer1.setVisibility(View.GONE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.ownerText2 != null) {
            holder.ownerText2.setVisibility(View.GONE);
        }
        if (holder.positionPreview != null) {
            holder.positionPreview.setVisibility(View.GONE);
        }

        BinderFeed originalFeed = item.getFeed();
        switch (originalFeed.getType()) {
            case 102:
                // For type 102 the helper pair depends on the flow's base object type (10, 70, 60,
                // 50 or 80). Any other base type, or a missing flow, leaves the row as reset
                // above.
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null) {
                    return;
                }
                // dispatch on the kind of object the flow is based on
                int type = flow.getBaseObjectType();
                if (type == 10) {
                    bindCommentFlowWithFlowComment(holder, item, context);
                } else if (type == 70) {
                    bindFileFlowWithComment(holder, item, context);
                } else if (type == 60) {
                    bindMeetFlowWithComment(holder, item, context);
                } else if (type == 50) {
                    bindSignatureFileFlowWithComment(holder, item, context);
                } else if (type == 80) {
                    bindTransactionFlowWithComment(holder, item, context);
                }
                break;
            case 260:
                // For type 260 only position-comment replies are bound.
                if (item.getFeed().isPositionCommentReplyFeed()) {
                    bindPositionCommentWithFlowComment(holder, item, context);
                }
                break;
            case 605:
                bindTodoComment(holder, item, context);
                break;
            case 630:
                bindCommentFlowWithFlowComment(holder, item, context);
                break;
            case 632:
                bindFileFlowWithFlowComment(holder, item, context);
                break;
            case 635:
                bindMeetFlowWithComment(holder, item, context);
                break;
            case 636:
                bindSignatureFileFlowWithComment(holder, item, context);
                break;
            case 637:
                bindTodoFlowWithFlowComment(holder, item, context);
                break;
            case 640:
            case 720:
                bindCommentFlowWithAttachment(holder, item, context);
                break;
            case 641:
            case 642:
            case 721:
            case 722:
                bindFileFlowWithAttachment(holder, item, context);
                break;
            case 645:
                bindMeetFlowWithAttachment(holder, item, context);
                break;
            case 646:
            case 726:
                bindSignatureFileFlowWithAttachment(holder, item, context);
                break;
            case 647:
                bindTodoFlowWithAttachment(holder, item, context);
                break;
            case 724:
                bindFlowDetails(holder, item, context);
                break;
        }

    }

    private void bindCommentFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseComment(holder, item, context);
        setFlowComment(holder, item);
    }

    private void bindCommentFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseComment(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    private void bindTodoFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTodo(holder, item, context);
        setFlowComment(holder, item);
    }

    private void bindTodoFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTodo(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    /**
     * Writes the flow's name, behind a to-do icon, into the to-do title. An empty name leaves the
     * title as it was.
     */
    private void setFlowBaseTodo(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFlow flow = item.getFeed().getFlow();
        if (flow == null) {
            return;
        }
        String name = flow.getName();
        if (!TextUtils.isEmpty(name)) {
            setTodoIconText(item, holder, name, flow.isCompleted(), context);
        }
    }

    /**
     * For a comment base, voice comments show the localized word "audio" in brackets and text
     * comments show their text. Other base objects leave the title unchanged.
     */
    private void setFlowBaseComment(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFlow flow = item.getFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase flowBinder = flow.getBaseObject();
        if (flowBinder instanceof BinderComment) {
            String txt;
            BinderComment comment = (BinderComment) flowBinder;
            if (comment.hasMedia()) {
                txt = "[" + ApplicationDelegate.getString(R.string.audio) + "]";
            } else {
                txt = comment.getText();
            }
            bindTitle(holder, txt, false);
        }
    }


    /**
     * Quotes the feed's own comment, while setFlowComment quotes the flow comment; both go through
     * bindQuotedComment.
     */
    private void setFeedComment(ViewHolder holder, ChatItem item) {
        if (item == null) {
            return;
        }
        BinderFeed originalFeed = item.getFeed();
        bindQuotedComment(holder, item, originalFeed.getBinderComment());
    }

    private void setFlowComment(ViewHolder holder, ChatItem item) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        bindQuotedComment(holder, item, feed.getFlowComment());
    }

    /**
     * A null comment changes nothing, so the quote stays hidden as the caller's reset left it.
     */
    private void bindQuotedComment(ViewHolder holder, ChatItem item, BinderComment comment) {
        if (comment != null) {
            // A voice comment shows the avatar box and the audio player instead of quoted text.
            if (comment.hasMedia()) {
                // show content for audio message
                if (holder.replyAvatarContainer != null) {
                    holder.replyAvatarContainer.setVisibility(View.VISIBLE);
                }
                if (holder.audioPlayer != null) {
                    holder.audioPlayer.itemView.setEnabled(true);
                    holder.audioPlayer.bind(item);
                }
            } else {
                String txt = BinderCommentUtil.getComment(comment);
                // "[QUOTE]" is a placeholder: the span set next draws the quote icon over its
                // seven characters. Example: "hi" becomes "[QUOTE]hi", with the icon covering
                // indexes 0 to 7.
                String taggedText = "[QUOTE]" + txt;
                SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(taggedText);
                tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                        taggedText.indexOf("[QUOTE]"), taggedText.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.hintText1 != null) {
                    holder.hintText1.setVisibility(View.VISIBLE);
                    // Edited comments go through EditTagUtil, which gets the spanned text with its
                    // icon.
                    if (comment.isModified()) {
                        holder.hintText1.setText(EditTagUtil.getEditTagString(tagQuoteStr));
                    } else {
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
            }
        }
    }

    /**
     * Shows the flow's attachment name, colored by side and by whether the attachment was deleted.
     * A missing reference only logs a warning.
     */
    private void setFlowAttachment(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            boolean fileDeleted = flowReference.isDeleted();
            int flowAttachColor = 0;
            int iconColor = 0;
            // Sent and received rows each pick a color for a deleted attachment and one for a live
            // attachment; zero means none is configured.
            if (item.isSentByMe()) {
                if (fileDeleted) {
                    flowAttachColor = bottomMargin;
                } else {
                    flowAttachColor = activeIconColor;
                }
                iconColor = myAccentColor;
            } else {
                if (fileDeleted) {
                    flowAttachColor = deletedTodoColor;
                } else {
                    flowAttachColor = disabledIconColor;
                }
                iconColor = bottomMargin2;
            }
            List<EntityBase> files = flowReference.getFiles();
            if (files != null && !files.isEmpty()) {
                // Only the first file is named. When it has no page name, a BinderFile falls back
                // to its first page's default name.
                EntityBase refer = files.get(0);
                if (refer != null) {
                    String fileName = BinderPageUtil.getPageName(refer);
                    if (TextUtils.isEmpty(fileName) && refer instanceof BinderFile) {
                        fileName = BinderPageUtil.getDefaultFileName(((BinderFile) refer).getFirstPage());
                    }
                    ((View) holder.attachmentContainer).setVisibility(View.VISIBLE);
                    holder.hintText2.setText(fileName);
                }
            }

            // A deleted attachment shows the deleted notice, and its name takes the deleted color,
            // grey (mxCommon5) when unset. A live attachment hides the notice and takes the
            // branding color when unset.
            if (fileDeleted) {
                holder.ownerText2.setVisibility(View.VISIBLE);
                holder.hintText2.setTextColor(flowAttachColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon5) : flowAttachColor);
            } else {
                holder.ownerText2.setVisibility(View.GONE);
                holder.hintText2.setTextColor(flowAttachColor == 0 ? OrgBranding.getInstance().getBrandingColor() : flowAttachColor);
            }
            // The check icon is tinted only when the row has one and an icon color is set; it is
            // activated for a live attachment.
            if (holder.checkImage != null && iconColor != 0) {
                if (fileDeleted) {
                    holder.checkImage.setDefaultColor(iconColor);
                    holder.checkImage.setActivated(false);
                } else {
                    holder.checkImage.setActivateDefaultColor(iconColor);
                    holder.checkImage.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feed);
        }
    }


    private void bindFileFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindFileFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFlowComment(holder, item);
    }

    /**
     * Position comment
     *
     * @param holder
     * @param item
     * @param context
     */
    private void bindPositionCommentWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setPositionCommentFlow(holder, item, context);
        setFlowComment(holder, item);
    }


    private void bindFileFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    /**
     * Binds a file-based flow: its title, uploader and thumbnail. The base object may be the file
     * or one of its pages; in both cases the file and a page are resolved.
     */
    private void setFlowBaseFile(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        EntityBase flowBinder = flow.getBaseObject();
        BinderPage binderPage = null;
        BinderFile binderFile = null;
        String fileName = "";
        if (flowBinder instanceof BinderFile) {
            binderFile = (BinderFile) flowBinder;
            binderPage = binderFile.getFirstPage();
            fileName = binderFile.getName();
        } else if (flowBinder instanceof BinderPage) {
            binderPage = (BinderPage) flowBinder;
            binderFile = binderPage.getFile();
            fileName = binderFile.getName();
        }
        // The uploader is the page's creator, then the creator of the file's original resource; if
        // neither exists it stays null.
        UserObject creator = null;
        if (binderPage != null) {
            creator = binderPage.getCreator();
        }
        if (creator == null && binderFile != null) {
            BinderResource resource = binderFile.getOriginalResource();
            if (resource != null) {
                creator = resource.getCreator();
            }
        } else if (binderFile == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        bindTitle(holder, fileName, true);
        if (holder.authorText != null) {
            holder.authorText.setVisibility(View.VISIBLE);
            String actorFullName = UserNameUtil.getActorFullName(creator);
            holder.authorText.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, actorFullName));
        }
        // GIF pages here follow the same size and network rules as in bindFileThumbnail.
        bindFileThumbnail(holder, binderFile, binderPage, true);
    }


    private void bindMeetFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseMeet(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindMeetFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseMeet(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    /**
     * Binds a meet-based flow by writing only the meet's name, behind a meet icon, into the title.
     * A missing flow, a base that is not a meet or an empty name leaves the title unchanged.
     */
    private void setFlowBaseMeet(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder binder = null;
        EntityBase flowBinder = flow.getBaseObject();
        if (flowBinder instanceof UserBinder) {
            binder = (UserBinder) flowBinder;
        }
        if (binder == null) {
            return;
        }
        String name = binder.getName();
        if (!TextUtils.isEmpty(name)) {
            // Newlines are removed so the name stays on one line. "[ICONTAG]" is nine characters,
            // and the icon span set next covers them. Example: "Weekly\nSync" gives "[ICONTAG]
            // WeeklySync ".
            String txt = "[ICONTAG]" + " " + name.replaceAll("\n", "") + " ";
            SpannableString spanString = new SpannableString(txt);
            spanString.setSpan(getTypeIconSpan(item, SpanType.MEET),
                    txt.indexOf("[ICONTAG]"), txt.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.titleText != null) {
                if (!TextUtils.isEmpty(spanString)) {
                    holder.titleText.setText(spanString);
                } else {
                    holder.titleText.setText("");
                }
            }
        }

    }

    private void bindTransactionFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTransaction(holder, item, context);
        setFeedComment(holder, item);
    }

    /**
     * Binds a transaction-based flow: the title with a trailing space, the transaction logo in the
     * picture box and the creator line.
     */
    private void setFlowBaseTransaction(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTransaction transaction = null;
        EntityBase flowBinder = flow.getBaseObject();
        if (flowBinder instanceof BinderTransaction) {
            transaction = (BinderTransaction) flowBinder;
        }
        if (transaction == null) {
            return;
        }

        String title = transaction.getTitle();

        if (holder.titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.titleText.setText(String.format("%s%s", title, " "));
            } else {
                holder.titleText.setText("");
            }
        }


        // The picture box loses its background so the logo shows on its own.
        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.VISIBLE);
            holder.ownerContainer1.setBackgroundDrawable(null);
        }
        if (holder.meetImage != null) {
            holder.meetImage.setImageResource(R.drawable.ic_trans_logo);
            holder.meetImage.setVisibility(View.VISIBLE);
        }

        if (holder.authorText != null) {
            holder.authorText.setVisibility(View.VISIBLE);
            String actorFullName = UserNameUtil.getActorFullName(transaction.getCreator());
            holder.authorText.setText(ApplicationDelegate.getString(R.string.Created_by_, actorFullName));
        }
    }


    private void bindSignatureFileFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setSignatureFileFlow(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindSignatureFileFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setSignatureFileFlow(holder, item, context);
        setFlowAttachment(holder, item, context);
    }
    private int myActivityTextColor;
    private int myActiveIconColor;
    private int myQuoteColor;
    private int myLinkColor;
    private int otherActivityTextColor;
    private int otherAccentColor;
    private int otherActiveIconColor;
    private int otherLinkColor;

    /**
     * Binds a signature-file flow: the file name as title, the creator line and the first-page
     * thumbnail, with GIFs not animated.
     */
    private void setSignatureFileFlow(final ViewHolder holder, ChatItem chatItem, final Context a) {
        if (chatItem == null) {
            return;
        }

        BinderFlow flow = chatItem.getFeed().getFlow();
        if (flow == null) {
            return;
        }

        SignatureFile sigfile = null;
        EntityBase otherObject = flow.getBaseObject();
        if (otherObject instanceof SignatureFile) {
            sigfile = (SignatureFile) otherObject;
        }

        if (sigfile == null) {
            return;
        }

        String binderName = sigfile.getName();
        if (!TextUtils.isEmpty(binderName)) {
            bindTitle(holder, binderName, true);
        }

        // The same base object is read as a BinderFile to get its first page.
        BinderFile file = (BinderFile) otherObject;
        BinderPage filePage = file.getFirstPage();
        BinderMember member = sigfile.getCreator();

        if (holder.creatorText != null) {
            holder.creatorText.setVisibility(View.VISIBLE);
            String nameInfo = UserNameUtil.getActorFullName((UserObject) member);
            holder.creatorText.setText(ApplicationDelegate.getString(R.string.Created_by_, nameInfo));
        }

        bindFileThumbnail(holder, file, filePage, false);
    }

    private void bindFlowDetails(ViewHolder holder, ChatItem item, final Context mContext) {
        setTodoFlowName(holder, item, mContext);
        setFlowAttachment(holder, item, mContext);
    }

    /**
     * Writes the base to-do's name behind a to-do icon, struck through once completed. Other base
     * objects leave the title unchanged.
     */
    private void setTodoFlowName(final ViewHolder holder, ChatItem chatItem, final Context a) {

        if (chatItem == null) {
            return;
        }

        BinderFlow flow = chatItem.getFeed().getFlow();
        if (flow == null) {
            return;
        }

        BinderTodo todo = null;
        EntityBase otherObject = flow.getBaseObject();
        if (otherObject instanceof BinderTodo) {
            todo = (BinderTodo) otherObject;
        }

        if (todo == null) {
            return;
        }

        String binderName = todo.getName();
        if (!TextUtils.isEmpty(binderName)) {
            setTodoIconText(chatItem, holder, binderName, todo.isCompleted(), a);
        }
    }

    /**
     * Binds the position comment a reply refers to: its text as the title, plus the page preview.
     * A deleted or missing page only logs a warning and shows no preview.
     */
    private void setPositionCommentFlow(final ViewHolder holder, ChatItem chatItem, final Context a) {
        if (chatItem == null) {
            return;
        }

        BinderFlow flow = chatItem.getFeed().getFlow();
        if (flow == null) {
            return;
        }

        EntityBase otherObject = flow.getBaseObject();
        if (otherObject instanceof BinderPositionComment) {
            BinderPositionComment bpc = (BinderPositionComment) otherObject;
            BinderPage bp = bpc.getPage();
            String binderName = BinderCommentUtil.getComment(bpc);
            if (!TextUtils.isEmpty(binderName)) {
                bindTitle(holder, binderName, true);
            }

            if (null != bp && !bp.isDeleted()) {
                bindPositionComment(holder, bp, bpc, chatItem);
            } else {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }

    /**
     * Binds a pinned-item row. The timestamp, audio, thumbnail and quoted text are hidden first,
     * and only the branch for the pin's content type shows its parts again.
     */
    private void setFeedPin(final ViewHolder holder, ChatItem chatItem, final Context a) {
        if (holder == null || chatItem == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + chatItem);
            return;//no feed to attach
        }

        BinderFeed feedObject = chatItem.getFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        // Both tappable views carry the item so onClick can read it back.
        if (holder.pinnedHeaderView != null) {
            holder.pinnedHeaderView.setTag(chatItem);
        }
        if (holder.pinnedBodyView != null) {
            holder.pinnedBodyView.setTag(chatItem);
        }

        int contentType = feedObject.getPinnedFeedContentType();
        if (holder.pinnedSubtitleText != null) {
            holder.pinnedSubtitleText.setVisibility(View.GONE); // hide time stamp initially
        }

        if (holder.pinnedAudioView != null) {
            holder.pinnedAudioView.setVisibility(View.GONE); // hide audio player initially
        }

        if (holder.pinnedThumbnailView != null) {
            holder.pinnedThumbnailView.setVisibility(View.GONE); // hide Page Thumnail initially
        }

        if (holder.pinnedMessageText != null) {
            holder.pinnedMessageText.setVisibility(View.GONE); // hide text initially
        }

        // Content type 102 is a message. Voice messages show the audio player and text messages
        // the quoted text; the subtitle reads "<name>・<date and time>" from the commenter and the
        // update time.
        if (contentType == 102) {
            if (holder.pinnedTitleText != null) {
                holder.pinnedTitleText.setText(R.string.Pinned_a_message);
            }

            BinderComment comment = feedObject.getBinderComment();
            if (comment != null) {
                if (comment.hasMedia()) {
                    if (holder.pinnedAudioView != null) {
                        holder.pinnedAudioView.setVisibility(View.VISIBLE); // show audio player
                    }

                    if (holder.audioPlayer != null) {
                        holder.audioPlayer.bind(chatItem);
                    }
                } else {
                    if (holder.pinnedMessageText != null) {
                        holder.pinnedMessageText.setVisibility(View.VISIBLE);// show text
                        holder.pinnedMessageText.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                // When there is no name the first part is empty, so the subtitle starts with the
                // separator.
                String info = "";
                String userName = UserNameUtil.getActorFullName(comment.getCommenter());
                if (userName != null) {
                    info = userName;
                }

                String timeStamp = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(),
                        AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                if (holder.pinnedSubtitleText != null) {
                    holder.pinnedSubtitleText.setVisibility(View.VISIBLE);
                    holder.pinnedSubtitleText.setText(String.format("%s\u30fb%s", info, timeStamp));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
            // Web link pins, detected by BinderFeedUtil before the type 200 check, show the link's
            // URL as subtitle.
            if (holder.pinnedTitleText != null) {
                holder.pinnedTitleText.setText(R.string.Pinned_a_link);

            }

            if (holder.pinnedSubtitleText != null) {
                holder.pinnedSubtitleText.setVisibility(View.VISIBLE);
                holder.pinnedSubtitleText.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
            }
        } else if (contentType == 200) {
            if (holder.pinnedTitleText != null) {
                holder.pinnedTitleText.setText(R.string.Pinned_a_file);
            }

            // File pins show the resource's name, or the first page's name when that is empty. The
            // thumbnail loads only when there is a first page.
            String displayText = null;
            BinderPage page = feedObject.getFirstPage();
            BinderResource resource = feedObject.getResource();
            if (null != resource) {
                displayText = resource.getName();
            }

            if (holder.pinnedSubtitleText != null) {
                holder.pinnedSubtitleText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(displayText)) {
                    holder.pinnedSubtitleText.setText(displayText);
                } else if (null != page) {
                    holder.pinnedSubtitleText.setText(page.getName());
                }

            }

            if (page != null) {
                if (holder.pinnedThumbnailView != null) {
                    holder.pinnedThumbnailView.setVisibility(View.VISIBLE); // show Page thumbnail
                }

                MXImageLoader.loadPageThumbnail(page, holder.pageThumbnailImage);
            }
        }
    }

    /**
     * Fills the binder's header row: title, description, member count and invite link.
     * Conversations, and feeds without a binder object, hide the whole header.
     */
    private void setBinderInfo(final ViewHolder holder, ChatItem chatItem) {
        if (holder == null || chatItem == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + chatItem);
            return;//no feed to attach
        }

        BinderObject binderObject = chatItem.getFeed().getBinderObject();
        if (binderObject == null || binderObject.isConversation()) {
            if (holder.binderInfoView != null) {
                holder.binderInfoView.setVisibility(View.GONE); // hide binder info
            }
            return;
        }

        if (holder.binderInfoView != null) {
            holder.binderInfoView.setVisibility(View.VISIBLE); // show binder info
        }
        if (holder.binderTitleText != null) {
            holder.binderTitleText.setText(BinderUtil.getDisplayTitle(chatItem.getFeed())); //title
        }

        String desc = chatItem.getFeed().getBinderObject().getDescription();
        if (holder.binderDescriptionText != null) {
            // An empty description falls back to the provider's text for this feed.
            if (TextUtils.isEmpty(desc)) {
                desc = getBinderDescription(chatItem);
            }
            holder.binderDescriptionText.setText(desc); //desc
        }

        // Example: with three members, the plural form for 3 is picked and 3 is inserted into it.
        if (holder.binderMembersText != null) {
            holder.binderMembersText.setText(context2.getResources().getQuantityString(R.plurals.members, binderObject.getMemberCount(), binderObject.getMemberCount())); //members
        }
        if (holder.inviteButton != null) {
            // Example: the localized word "Invite" gives "+ INVITE".
            holder.inviteButton.setText("+ " + context2.getString(R.string.Invite).toUpperCase()); //Invite
        }
        if (holder.inviteButton != null) {
            // With the flag on, only members who can write see the invite link. With it off,
            // visibility follows isConversation, which is false at this point, so the link is
            // hidden.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                holder.inviteButton.setVisibility(binderObject.canWrite() ? View.VISIBLE : View.GONE);
            } else {
                holder.inviteButton.setVisibility(binderObject.isConversation() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns null for a null item; otherwise the chat provider supplies the text.
     */
    private String getBinderDescription(ChatItem chatItem) {
        if (chatItem == null)
            return null;

        return chatProvider.getBinderDescription(chatItem.getFeed());
    }

    private void setTodoFeedContent(final ViewHolder holder, ChatItem chatItem, final Context a) {
        BinderTodo t = chatItem.getFeed().getTodo();
        if (t != null) {
            setTodoText(holder, chatItem, t.getName(), t.isCompleted());
        }
    }

    /**
     * Binds the activity sentence of a flow (type 27 rows) through setTodoText.
     */
    private void setFlowContent(final ViewHolder holder, ChatItem chatItem, final Context a) {
        BinderFlow t = chatItem.getFeed().getFlow();
        if (t != null) {
            setTodoText(holder, chatItem, t.getName(), t.isCompleted());
        }
    }

    /**
     * Builds the to-do activity text for a row. Known feed types put the title into a localized
     * italic sentence behind a to-do icon; any other type shows the bare title with a checkbox
     * icon. Colors come from the sender's side and fall back to resource colors when zero.
     */
    private void setTodoText(ViewHolder holder, ChatItem chatItem, String todoText, boolean isCompleted) {
        if (chatItem == null || holder == null) {
            return;
        }

        // Re-tagged here so the to-do box opens this row's item.
        if (holder.todoContainer != null) {
            holder.todoContainer.setTag(chatItem);
        }

        // The strike-through paint flag persists on a recycled view, so it is cleared before any
        // branch decides.
        if (holder.chatText != null) {
            ((Paint) holder.chatText.getPaint()).setFlags(((Paint) holder.chatText.getPaint()).getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        int textColor;
        int accentColor;
        int iconDisabledColor;
        int iconActiveColor;
        int textActiveColor;
        // adjust colors for it's own feed
        if (chatItem.isSentByMe()) {
            textColor = this.myTextColor;
            accentColor = this.myAccentColor;
            textActiveColor = this.myActivityTextColor;
            // On both sides the disabled icon color is the accent color.
            iconDisabledColor = accentColor;
            iconActiveColor = this.myActiveIconColor;
        } else {
            textColor = this.otherTextColor;
            accentColor = this.otherAccentColor;
            textActiveColor = this.otherActivityTextColor;
            iconDisabledColor = accentColor;
            iconActiveColor = this.otherActiveIconColor;
        }

        // customize message
        String iconHolder = "[TODOICON]";
        String str = null;
        // Newlines are removed so the title stays on one line inside the sentence.
        String todoTitle = todoText.replaceAll("\n", "");// remove next line
        String todoTitleSpan = " " + iconHolder + " " + todoTitle;
        boolean bCompleted = false;
        boolean bSetIcon = false;
        int feedType = chatItem.getFeedType();
        switch (feedType) {
            // Types 608 and 625 also strike the title through; types 609 and 626 use the reopened
            // template.
            case 608:
            case 625:
                str = context2.getString(R.string.Completed_x, todoTitleSpan);
                bCompleted = true;
                break;
            case 609:
            case 626:
                str = context2.getString(R.string.Reopened_x, todoTitleSpan);
                break;
            // Type 624 reads the assignee from the activity's flow: no assignee reads as removal,
            // the current user as "assigned to you", and anyone else by full name.
            case 624: {
                BinderMember assignee1 = chatItem.getFeed().getActivityFlow().getAssignee();
                if (assignee1 == null) {
                    str = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, todoTitleSpan);
                } else {
                    if (assignee1.isMyself())
                        str = ApplicationDelegate.getString(R.string.Assigned_to_you, todoTitleSpan);
                    else
                        str = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(assignee1), todoTitleSpan);
                }
                break;
            }
            // Type 604 does the same with the affected user; a missing or nameless user reads as
            // removal.
            case 604:
                BinderMember assignee = chatItem.getFeed().getEffectedUser();
                if (assignee != null && !TextUtils.isEmpty(assignee.getName())) {
                    if (assignee.isMyself())
                        str = ApplicationDelegate.getString(R.string.Assigned_to_you, todoTitleSpan);
                    else
                        str = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(assignee), todoTitleSpan);
                } else {
                    str = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, todoTitleSpan);
                }
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                str = ApplicationDelegate.getString(R.string.Added_a_checklist, todoTitleSpan);
                break;
            case 780:
                str = ApplicationDelegate.getString(R.string.Updated_title_x, todoTitleSpan);
                break;
            case 781:
                str = ApplicationDelegate.getString(R.string.Updated_description_x, todoTitleSpan);
                break;
            case 602:
                str = ApplicationDelegate.getString(R.string.Updated_x, todoTitleSpan);
                break;
            // Bare title: the paint's strike flag follows completion. The checkbox shows a filled,
            // disabled icon for a completed to-do and an empty, enabled one otherwise. The text is
            // written only when the row has both the text view and the checkbox.
            default:
                if (holder.todoCheckIcon != null) {
                    holder.todoCheckIcon.setVisibility(View.VISIBLE);
                }
                if (holder.chatText != null && holder.todoCheckIcon != null) {
                    holder.chatText.setText(todoText);// without span

                    ((Paint) holder.chatText.getPaint()).setFlags(isCompleted ? (((Paint) holder.chatText.getPaint()).getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (((Paint) holder.chatText.getPaint()).getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG)));
                    if (isCompleted) {
                        ((ImageView) holder.todoCheckIcon).setImageResource(R.drawable.ic_chat_todo);
                        if (iconDisabledColor != 0) {
                            holder.todoCheckIcon.setDisableDefaultColor(iconDisabledColor);
                        }
                        ((AppCompatImageView) holder.todoCheckIcon).setActivated(false);
                        holder.todoCheckIcon.setEnabled(false);
                    } else {
                        ((ImageView) holder.todoCheckIcon).setImageResource(R.drawable.ic_chat_todo_empty);
                        if (iconActiveColor != 0) {
                            holder.todoCheckIcon.setActivateDefaultColor(iconActiveColor);
                        }
                        ((AppCompatImageView) holder.todoCheckIcon).setActivated(true);
                        holder.todoCheckIcon.setEnabled(true);
                    }
                }
                // The bare-title types show the to-do icons, except type 627.
                bSetIcon = feedType != 627;
                break;
        }

        // A sentence replaces the checkbox and the icon row, which are both hidden.
        if (!TextUtils.isEmpty(str)) {
            if (holder.todoCheckIcon != null) {
                holder.todoCheckIcon.setVisibility(View.GONE);
            }
            if (holder.todoIconsView != null) {
                holder.todoIconsView.setVisibility(View.GONE);
            }
            str += " ";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            // The icon span covers the placeholder, the accent color and any strike-through cover
            // the title, and italics cover the whole sentence. Positions come from indexOf on the
            // final text, so the first occurrence of the title is the one styled.
            builder.setSpan(this.getTypeIconSpan(chatItem, SpanType.TODO), str.indexOf(iconHolder), str.indexOf(iconHolder) + iconHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (0 == accentColor) {
                accentColor = ApplicationDelegate.getColor(R.color.mxCommon4);
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(accentColor);
            builder.setSpan(foregroundColorSpan, str.indexOf(todoTitle), str.indexOf(todoTitle) + todoTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bCompleted) {
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                builder.setSpan(strikethroughSpan, str.indexOf(todoTitle), str.indexOf(todoTitle) + todoTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            StyleSpan bss = new StyleSpan(Typeface.ITALIC);
            builder.setSpan(bss, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.chatText.setText(builder);
            // Sentences are limited to two lines and bare titles to five.
            holder.chatText.setTextColor(textActiveColor != 0 ? textActiveColor : context2.getResources().getColor(R.color.mxCommon3));
            holder.chatText.setMaxLines(2);
        } else {
            holder.chatText.setTextColor(textColor != 0 ? textColor : context2.getResources().getColor(R.color.chat_text_color));
            holder.chatText.setMaxLines(5);
        }
        bindNoOpStyle(chatItem, holder);

        // show icons
        if (bSetIcon) {
            // Icons follow the item only for bare titles (apart from type 627); sentences pass
            // null, which just hides the icons.
            this.updateTodoFlowIcons(holder, chatItem);
        } else {
            this.updateTodoFlowIcons(holder, null);
        }
    }

    /**
     * Binds a to-do row (type 11, and reply type 605 through bindFlowFeed). The optional bodies
     * are reset and the to-do title is written; feed type 605 then adds its comment and 606 its
     * attachment.
     */
    private void bindTodoComment(ViewHolder holder, ChatItem chatItem, final Context a) {
        // The send status shows until the feed has come from the server.
        if (holder.sendStatusView != null) {
            if (chatItem.getFeed().isServerFeed()) {
                holder.sendStatusView.setVisibility(View.GONE);
            } else {
                holder.sendStatusView.setVisibility(View.VISIBLE);
            }
        }

        //  hide image body initially
        if (holder.imageBody != null) {
            holder.imageBody.setVisibility(View.GONE);
        }

        if (holder.quoteBody != null)
            holder.quoteBody.setVisibility(View.GONE);// hide the quote body initially

        if (holder.fileBody != null) {
            holder.fileBody.setVisibility(View.GONE);// hide the file body initially
        }

        if (holder.audioBody != null) {
            holder.audioBody.setVisibility(View.GONE);//hide the audio body initially
        }

        if (holder.voiceBody != null) {
            holder.voiceBody.setVisibility(View.GONE);
        }
        {
            BinderTodo todo = chatItem.getFeed().getTodo();
            BinderComment todoObject = chatItem.getFeed().getTodoComment();
            if (todo != null) {
                this.setTodoIconText(chatItem, holder, todo.getName(), todo.isCompleted(), a);
            }
            if (chatItem.getFeed().getType() == 605) {
                setTodoCommentContent(holder, chatItem, todoObject);
            } else if (chatItem.getFeed().getType() == 606) {
                bindTodo(holder, chatItem);
            }
        }
    }

    /**
     * Writes the to-do name behind a to-do icon into the to-do title, struck through when
     * completed; an empty name clears the title.
     */
    private void setTodoIconText(ChatItem chatItem, ViewHolder holder, String todoName, boolean completed, final Context a) {
        if (holder.todoTitleText != null) {
            if (!TextUtils.isEmpty(todoName)) {
                String lessNext = todoName.replaceAll("\n", "");// remove next line
                String str = "[TODOICON]" + " " + lessNext + " ";
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                builder.setSpan(this.getTypeIconSpan(chatItem, SpanType.TODO), str.indexOf("[TODOICON]"), str.indexOf("[TODOICON]") + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (completed) {
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    // strike the name only, without the trailing space
                    builder.setSpan(strikethroughSpan, str.length() - lessNext.length() - 1, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.todoTitleText.setText(builder);
            } else {
                holder.todoTitleText.setText("");
            }
        }
    }

    private void setTodoCommentContent(final ViewHolder holder, ChatItem chatItem, BinderComment todoObject) {
        bindQuotedComment(holder, chatItem, todoObject);
    }
	private int otherDeletedTodoColor;
	private int mySecondaryColor;
	private int otherSecondaryColor;

	private int itemWidth;
	private int itemHeight;

	/**
	 * Binds an email row: subject, preview, avatar, attachment list, to-do icons and attachment
	 * colors.
	 */
	private void bindEmail(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		else if (holder == null) {
			return;
		} else {
			// name - email subject
			if (holder.nameText != null) {
				holder.nameText.setText(item.getFeed().getEmailSubject());
			}
			// Email rows use the page preview path without GIF playback.
			bindFeedItem(holder, item);
			bindAvatar(holder, item);
			// A non-empty list rebuilds the attachment views; otherwise views left from a recycled
			// row are removed.
			final List<?> attachments = item.getFeed().getEmailAttachments();
			if (attachments != null && !attachments.isEmpty()) {
				(this).showAttachments(item, holder);
			} else {
				this.clearAttachments(holder);
			}
			this.updateTodoFlowIcons(holder, item);
			this.applyAttachmentColors(item, holder);
		}
	}

	/**
	 * Binds a meet row. The reset block returns each part to its default state, then the feed type
	 * chooses the label, whether time and repeat details show, the icon and the Join box.
	 */
	private void bindMeet(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		if (holder.subtitleText != null) {
			holder.subtitleText.setVisibility(View.GONE);
		}
		if (holder.nameText != null) {
			holder.nameText.setVisibility(View.GONE);
			holder.nameText.setMaxLines(1);
			holder.nameText.setTypeface(holder.nameText.getTypeface(),Typeface.ITALIC);

		}
		if (holder.timeText != null) {
			holder.timeText.setVisibility(View.GONE);
			holder.timeText.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
		}
		if (holder.bodyContainer != null) {
			holder.bodyContainer.setVisibility(View.GONE);
		}
		if (holder.ownerContainer2 != null) {
			holder.ownerContainer2.setVisibility(View.VISIBLE);
		}
		if (holder.ownerContainer3 != null) {
			holder.ownerContainer3.setVisibility(View.GONE);
		}
		if (holder.contentContainer != null) {
			holder.contentContainer.setVisibility(View.VISIBLE);
		}

		if (holder.statusText != null) {
			holder.statusText.setVisibility(View.GONE);
		}
		if (holder.titleText != null) {
			holder.titleText.setVisibility(View.GONE);
		}
		if (holder.spacer != null) {
			holder.spacer.setVisibility(View.VISIBLE);
		}
		if (holder.todoImage != null) {
			holder.todoImage.clearColorFilter();
		}
		boolean showTodoFlowIcon = false;
		boolean showDetails = true;
		boolean showDueDateIcon = true;
		boolean showTypeSpan = false;
		ColorFilter iconColorFilter;
		int timeTextColor;
		int detailTextColor;
		int nameTextColor;
		int iconTextColor;

		final BinderFeed feed = item.getFeed();
		 String allName = BinderFeedUtil.getActorFullName(feed);
		String text = null;
        // The meet's name is used when there is a meet object; otherwise the feed's topic.
        final UserBinder meet = feed.getMeet();
        if (meet != null) {
            text = meet.getName();
        } else {
			text = feed.getMeetTopic();
		}
		final boolean meetDeleted = feed.isMeetDeleted();
		// Deleted meets show only the topic, in grey; the icons are cleared and the method stops.
		if (meetDeleted) {
			if (holder.statusText != null) {
				holder.statusText.setVisibility(View.VISIBLE);
			}
			if (holder.timeText != null) {
				holder.timeText.setText((text));
				holder.timeText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
				holder.timeText.setVisibility(View.VISIBLE);
			}
			if (holder.todoImage != null) {
				holder.todoImage.setImageResource(R.drawable.ic_meet_cancel_badge);
				// hide icon meet
				holder.todoImage.setVisibility(View.GONE);
			}
			if (holder.spacer != null) {
				holder.spacer.setVisibility(View.GONE);
			}
            updateTodoFlowIcons(holder, null);
            return;
		}
		((View) holder.statusText).setVisibility(View.GONE);
		// Own rows use the outgoing colors with dimFilter, received rows the incoming colors with
		// highlightFilter; a null filter falls back to the branding filter.
		if (item.isSentByMe()) {
			iconColorFilter = this.dimFilter;
			timeTextColor = this.myTextColor;
			detailTextColor = this.activeTextColor;
			nameTextColor = this.myAccentColor;
		} else {
			iconColorFilter = this.highlightFilter;
			timeTextColor = this.otherTextColor;
			detailTextColor = this.descriptionColor;
			nameTextColor = this.fileIconSize;
		}
		if (iconColorFilter == null) {
			iconColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
		}
		int iconTextRes = 0;
		final int type = feed.getType();
		// Type 800 shows the plain topic with a meet icon and to-do icons. Types 801, 803, 805 and
		// 806 put the topic into the rescheduled, ended, removed or renamed label. Type 802 shows
		// the Join box or a started label, 804 swaps in the recording box, and any other type
		// shows the plain topic.
		if (type != 800) {
			if (type != 801) {
				// type 802: LIVE
				if (type != 802) {
					// type 803: ENDED
					if (type != 803) {
						// type 804: RECORDED
						if (type != 804) {
							// type 805: REMOVED
							if (type != 805) {
								// type 806: RENAMED
								if (type != 806) {
									showTypeSpan = false;
								}
								else{
									showTypeSpan = true;
									showDueDateIcon = true;
									iconTextRes = R.string.Renamed_x;
								}
							}
							else{
								showTypeSpan = true;
								showDueDateIcon = true;
								iconTextRes = R.string.Removed_x;
							}
						}
						else{
							// Recorded meets hide the meet info, show the recording box with the
							// recording's name, and let the label take two lines.
							showTypeSpan = true;
							showDueDateIcon = true;
							showDetails = false;
							iconTextRes = R.string.flow_available_recording_for;
							if (holder.contentContainer != null) {
								holder.contentContainer.setVisibility(View.GONE);
							}
							// The box and the play layout carry the item, so a tap on the play
							// layout can report it.
							if (holder.bodyContainer != null) {
								holder.bodyContainer.setVisibility(View.VISIBLE);
								holder.bodyContainer.setTag(item);
								holder.playLayout.setTag(item);
							}
							if (holder.detailText != null && feed.getMeetRecordName() != null) {
								holder.detailText.setText(feed.getMeetRecordName());
							}
							if (holder.nameText != null) {
								holder.nameText.setMaxLines(2);
							}
						}
					}
					else{
						showTypeSpan = true;
						showDueDateIcon = true;
						showTodoFlowIcon = false;
						iconTextRes = R.string.Ended_x;
					}
				}
				else {
					// For a live meet the Join box shows only when the last meet status is 20 and
					// the meet started no earlier than its start time. Otherwise the row reads as
					// started and shows the to-do icons.
					showDueDateIcon = false;
					// room call started
					if (feed.getLastMeetStatus() == 20 && meet != null
							&& feed.getMeetStartedTime() >= meet.getMeetStartTime()) {
						if (holder.ownerContainer2 != null) {
							holder.ownerContainer2.setVisibility(View.GONE);
						}
						if (holder.ownerContainer3 != null) {
							holder.ownerContainer3.setVisibility(View.VISIBLE);
						}
						if (holder.actionButton != null) {
							holder.actionButton.setMeetStyle();
							((View) holder.actionButton).setTag(item);
						}
							if (holder.dateText != null) {
								holder.dateText.setText(ApplicationDelegate.getString(R.string.x_is_calling_to_meet, allName));
							}
						}
						else {
							if (holder.ownerContainer2 != null) {
								holder.ownerContainer2.setVisibility(View.VISIBLE);
							}
							if (holder.ownerContainer3 != null) {
								holder.ownerContainer3.setVisibility(View.GONE);
							}
							showDueDateIcon = true;
							showTypeSpan = true;
							showTodoFlowIcon = true;
							iconTextRes = R.string.Stared_x;
						}
				}
			} else {
				showTypeSpan = true;
				showDueDateIcon = true;
				iconTextRes = R.string.Rescheduled_x;
			}
		} else {
            showDueDateIcon = false;
            showTodoFlowIcon = true;
        }
		// A zero color leaves the view's current color.
		if (timeTextColor != 0) {
			if (holder.timeText != null) {
				holder.timeText.setTextColor(timeTextColor);
			}
			if (holder.detailText != null) {
				holder.detailText.setTextColor(timeTextColor);
			}
		}
		if (detailTextColor != 0) {
			if (holder.nameText != null) {
				holder.nameText.setTextColor(detailTextColor);
			}
		}
		if (type == 804) {
			if (holder.pageImage != null) {
				holder.pageImage.setColorFilter(iconColorFilter);
			}
		}
		// room recorded - set icon room color as primary room color
		if (type == 804) {
			if (holder.thumbnailImage != null) {
				holder.thumbnailImage.setColorFilter(iconColorFilter);
			}
		}
		// The template's argument is " [ICONTAG] " plus the topic. The icon covers the
		// placeholder, and for a non-empty topic the name color covers everything after it.
		// Example: the topic "Planning" in a rescheduled row colors " Planning" and whatever the
		// template puts after it.
		if (showTypeSpan && holder.nameText != null) {
			boolean empty = text == null || text.isEmpty();
			String tag = " [ICONTAG] " + text;
			String  text2 = ApplicationDelegate.getString(iconTextRes, tag);
			final SpannableString s = new SpannableString((CharSequence) text2);
			// The label is built from a localized template whose argument is " [ICONTAG] " plus
			// the name. The placeholder is then found with indexOf and covered by the meet icon
			// span. iconTextRes must take that argument, or indexOf returns -1 and setSpan throws.
			s.setSpan(getTypeIconSpan(item, SpanType.MEET), text2.indexOf("[ICONTAG]"), text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!empty) {
				if (nameTextColor != 0) {
					s.setSpan(new ForegroundColorSpan(nameTextColor),text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (type == 804 || type == 801) {
					s.setSpan(ChatListViewAdapter.accentColorSpan,text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// With no name color, rescheduled and recorded rows use the shared accent span
			// instead.
			holder.nameText.setText((CharSequence) s);
			holder.nameText.setVisibility(View.VISIBLE);
		}
		else if (holder.timeText != null) {
			// Unlabelled types show the topic plainly in timeText.
			holder.timeText.setText((CharSequence) (text));
			holder.timeText.setVisibility(View.VISIBLE);
		}
		if (showDetails) {
			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				// Live rows show when the meet started and ended rows when it ended; all others
				// show the scheduled start and the duration.
				if (type != 802 && type != 803) {
					String timeString = null;
					long meetScheduledStartTime;
					long deltaTimeMillis;
					if (meet != null) {
						timeString = DateUtils.formatDateTime(this.getContext(),
							meet.getScheduledStartTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext()));
						final long startTime = BinderUtil.getMeetRealStartTime(meet);
						final long endTime = BinderUtil.getMeetRealEndTime(meet);
						// The duration is the real end minus the real start. Example: a meet from
						// 10:00 to 10:45 passes 2,700,000 ms to DurationUtils.
						deltaTimeMillis = endTime - startTime;
						meetScheduledStartTime = startTime;
					} else {
						timeString = DateUtils.formatDateTime(this.getContext(),
								feed.getMeetScheduledStartTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext()));
						// Without a meet object, the feed's scheduled times are used.
						meetScheduledStartTime =  feed.getMeetScheduledStartTime();
						deltaTimeMillis = feed.getMeetScheduledEndTime() - meetScheduledStartTime;
					}
					holder.titleText.setText((CharSequence) String.format("%s - %s", new Object[] { timeString, DurationUtils.format(this.getContext(), deltaTimeMillis)}));
				} else if (type == 802) {
					final String timeString2 = DateUtils.formatDateTime(this.getContext(),
							feed.getMeetStartedTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext()));
					holder.titleText.setText(timeString2);
				} else {
					final String timeString2 = DateUtils.formatDateTime(this.getContext(),
							feed.getMeetEndedTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext()));
					holder.titleText.setText(timeString2);
				}
			}
		}
		else if (holder.titleText != null) {
			holder.titleText.setVisibility(View.GONE);
		}
		if (showDetails && holder.subtitleText != null) {
            holder.subtitleText.setVisibility(View.GONE);
            // Repeat details need a parsed RRULE. The subtitle becomes visible only when the
            // frequency is not NEVER, although its text is set either way.
            if (type != 802 && type != 803) {
                final IcalFactory iFac = ApplicationDelegate.getInstance().getIcalFactory();
                if (iFac != null) {
                    if (meet != null) {
                        final String rruleStr = meet.getRRule();
                        final RepeatEntity repeat = iFac.getProvider().fromRRule(rruleStr);
                        if ((repeat != null)) {
                            String subTitle = ApplicationDelegate.getString(R.string.Repeat) + " ";
                            if (repeat.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                subTitle += BinderUtil.getRepeatMeetFrequencyDescription(repeat);
                                holder.subtitleText.setVisibility(View.VISIBLE);
                            }
                            String endDateStr = null;
                            if (repeat.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                endDateStr = DateUtils.formatDateTime(context2, repeat.getEndDate().getTime(),
                                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                            } else {
                                endDateStr = context2.getString(R.string.Never);
                            }
                            // Example: "Repeat <frequency> \nEnd Repeat: <date>", or the localized
                            // "Never" in place of the date when the repeat has no end.
                            subTitle += (" \n" + context2.getString(R.string.End_Repeat) + ": " + endDateStr);
                            holder.subtitleText.setText(subTitle);
                        }
                    }
                }
            }
		}
		else if (holder.subtitleText != null) {
			holder.subtitleText.setVisibility(View.GONE);
		}
		if (holder.todoImage != null) {
			// Fresh WRAP_CONTENT params on every bind keep the ALIGN_PARENT_TOP or
			// CENTER_VERTICAL rule from a recycled row from lingering.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Either the due-date icon, aligned to the top and using the time color, or the meet
			// icon, centred and using the name color. A detail color then re-tints the icon.
			if (showDueDateIcon) {
				holder.todoImage.setImageResource(R.drawable.ic_flow_due_date);
				holder.todoImage.setColorFilter(ApplicationDelegate.getColor(R.color.mxCommon4));
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				iconTextColor = ((timeTextColor != 0) ? timeTextColor : ApplicationDelegate.getColor(R.color.chat_text_color));
			}
			else {
				holder.todoImage.setImageResource(R.drawable.ic_meet);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				iconTextColor = ((nameTextColor != 0) ? nameTextColor : ApplicationDelegate.getColor(R.color.mxCommon3));
			}
			holder.todoImage.setLayoutParams(params);
			holder.todoImage.setVisibility(View.VISIBLE);
			// -16777216 is 0xFF000000, the same multiplier as the other lighting filters, so the
			// icon takes the detail color.
			if (detailTextColor != 0) {
				holder.todoImage.setColorFilter(new LightingColorFilter(-16777216, detailTextColor));

			}
			if (holder.titleText != null) {
				holder.titleText.setTextColor(iconTextColor);
			}
			if (holder.subtitleText != null) {
				holder.subtitleText.setTextColor(iconTextColor);
			}
		}
		// Only type 800 rows and live rows showing the started label show the to-do icons.
		if (showTodoFlowIcon) {
			this.updateTodoFlowIcons(holder, item);
		}
		else {
			this.updateTodoFlowIcons(holder, null);
		}
	}

	/**
	 * Binds the attachment of a to-do reply (feed type 606): the first file's name, colored by
	 * side and deleted state. A missing reference changes nothing.
	 */
	private void bindTodo(final ViewHolder holder, final ChatItem item) {
		if (item == null) {
			return;
		}
		// whether TODO is removed or not
		final BinderReference todo = item.getFeed().getTodoReference();
		if (todo != null) {
			final boolean deleted = todo.isDeleted();
				int n;
				// Each side has a deleted color and a live color. Zero falls back below to grey
				// when deleted and to the branding color otherwise.
				if (item.isSentByMe()) {
					if (deleted) {
						n = this.deletedTodoColor;
					} else {
						n = this.activeIconColor;
					}
				} else if (deleted) {
					n = this.otherDeletedTodoColor;
				} else {
					n = this.disabledIconColor;
				}
			// set files
			final List<? extends EntityBase> files = todo.getFiles();
			// Only the first file is shown.
			if (files != null) {
				if (!files.isEmpty()) {
					EntityBase page = files.get(0);
					if (page != null) {
						String name = BinderPageUtil.getPageName(page);
						holder.attachmentContainer.setVisibility(View.VISIBLE);
						holder.hintText2.setText(name);
					}
				}
			}
			// For deleted flow
			if (deleted) {
				holder.ownerText2.setVisibility(View.VISIBLE);
				TextView hintText2 = holder.hintText2;
				if (n == 0) {
					n = ApplicationDelegate.getColor(R.color.mxCommon5);
				}
				hintText2.setTextColor(n);
			} else {
				holder.ownerText2.setVisibility(View.GONE);
				TextView hintText3 = holder.hintText2;
				if (n == 0) {
					n = OrgBranding.getInstance().getBrandingColor();
				}
				hintText3.setTextColor(n);
			}
		}
	}

	/**
	 * Binds a web-link row: cover image, title, description and URL. A missing page, or a page not
	 * of type 60, only logs a warning and leaves everything but the icons as it was.
	 */
	private void bindBookmark(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		else if (holder == null) {
			return;
		} else {
			final BinderFeed feed = item.getFeed();
			final BinderPage page = feed.getFirstPage();
			String title = null;
			String subtitle = null;
			String url = null;
			boolean hasCover = false;
			if (page == null) {
				Log.w(ChatListViewAdapter.TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
			} else {
				if (page.getType() != 60) {
					Log.w(ChatListViewAdapter.TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",page.getType());
				} else {
					// The file's name wins over the page's name.
					final BinderFile pageFile = page.getFile();
					if (pageFile != null) {
						title = pageFile.getName();
					} else {
						title = page.getName();
					}
					subtitle = page.getDescription();
					url = page.getUrl();
					Log.d(ChatListViewAdapter.TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}",page.hasThumbnail(), title, subtitle, url);
					if (!page.hasThumbnail()) {
						holder.ownerContainer1.setVisibility(View.GONE);
					} else {
						holder.ownerContainer1.setVisibility(View.VISIBLE);
						hasCover = true;
						holder.meetImage.setVisibility(View.VISIBLE);
						// The cover keeps the page's aspect ratio, scaled by a factor from
						// ImageUtil. Example: a 1200 x 630 page with factor 0.25 gives 300 x 157,
						// the height truncated by the int cast.
						final float ratio = ImageUtil.getImageRatioForWebLinkPage((int) page.getWidth(), (int) page.getHeight());
						final int thumbnailWidth = (int) (page.getWidth() * ratio);
						final int thumbnailHeight = (int) (page.getHeight() * ratio);
						if (holder.meetImage != null) {
							final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.meetImage.getLayoutParams();
							params.width = thumbnailWidth;
							params.height = thumbnailHeight;
							holder.meetImage.setLayoutParams(params);
						}
						MXImageLoader.loadPageThumbnail(page, holder.meetImage, thumbnailWidth, thumbnailHeight);
					}
					// hasCover ends true when a cover, a title or a description shows, and only
					// then is the URL kept to one line.
					if (TextUtils.isEmpty((CharSequence) title)) {
						holder.timeText.setVisibility(View.GONE);
					} else {
						holder.timeText.setVisibility(View.VISIBLE);
						holder.timeText.setText((CharSequence) title);
						hasCover = true;
					}
					if (TextUtils.isEmpty((CharSequence) subtitle)) {
						holder.dateText.setVisibility(View.GONE);
					} else {
						holder.dateText.setVisibility(View.VISIBLE);
						hasCover = true;
						holder.dateText.setText((CharSequence) subtitle);
					}
					if (TextUtils.isEmpty((CharSequence) url)) {
						Log.w(ChatListViewAdapter.TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
						holder.todoText.setVisibility(View.GONE);
					} else {
						holder.todoText.setVisibility(View.VISIBLE);
						// When the URL is the only content, it wraps and autolinks every link type
						// (Linkify.ALL). Next to other content it stays on one ellipsized line
						// with links off.
						if (!hasCover) {
							// To detect URLs
							holder.todoText.setSingleLine(false);
							holder.todoText.setEllipsize((TextUtils.TruncateAt) null);
							holder.todoText.setAutoLinkMask(Linkify.ALL);
						} else {
							holder.todoText.setSingleLine();
							holder.todoText.setEllipsize(TextUtils.TruncateAt.END);
							holder.todoText.setAutoLinkMask(0);
						}
						holder.todoText.setText((CharSequence) url);
					}
				}
			}
			// The to-do icons follow the item.
			this.updateTodoFlowIcons(holder, item);
		}
	}
    /**
     * The constructor's context, used by the voice and text binders for dp conversion.
     */
    private Context context;
    private int primaryTextColor;
    private int linkTextColor;

    /**
     * Binds an info row for a file: the uploader and thumbnail, then the file's name in timeText
     * when the row has that view; an empty name clears it.
     */
    private void bindFileFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        bindUploadedBy(holder, item, true);
        if (holder.timeText != null) {
            // The name view carries the item so a tap on it can report the item.
            holder.timeText.setTag(item);
            String ext = BinderFeedUtil.getFileName(item.getFeed());
            String name = null;
            if (!TextUtils.isEmpty(ext)) {
                name = ext;
                holder.timeText.setText(name);
            } else {
                holder.timeText.setText("");
            }

        }
    }

    // binds an audio item and its play state
    private void bindAudioFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        bindFeedItem(holder, item);
        bindFileName(holder, item, context);
        if (holder.leftIcon != null) {
            int v = item.isUploading() ? View.GONE : View.VISIBLE;
            holder.leftIcon.setVisibility(v);
            holder.leftIcon.setTag(item);
        }
        Object o = item.getAudioInfo().getState();
        if (o instanceof AudioState) {
            AudioState state = (AudioState) o;
            if (holder.leftIcon != null) {
                if (AudioState.PLAYING == state) {
                    holder.leftIcon.setImageResource(R.drawable.stop_button);
                } else {
                    holder.leftIcon.setImageResource(R.drawable.mx_play_button);
                }
            }
        }

        if (holder.uploadProgress != null) {
            boolean show = true;
            BinderPage page = item.getFeed().getFirstPage();
            if (page != null && page.isServerPage()) {
                show = false;
            }
            View view = holder.uploadProgress;
            int v = show ? View.VISIBLE : View.GONE;
            view.setVisibility(v);
            if (holder.leftIcon != null) {
                holder.leftIcon.setEnabled(!show);
            }
        }

        if (holder.trailingImage != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.trailingImage.setVisibility(v);
        }

        if (holder.sendProgress != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.sendProgress.setVisibility(v);
            holder.sendProgress.setProgress((int) item.getFeed().getTotalProgress());
        }
        updateTodoFlowIcons(holder, item);
    }


    //显示时间
    private void bindNameAndTime(final ViewHolder holder, final ChatItem item) {
        // Rows without a feed keep whatever the name line showed before.
        BinderFeed feed = item.getFeed();
        if (feed == null) {
            return;
        }
        long timestamp = feed.getTimestamp();
        String name = null;
        // items of type 10 carry the sender's own name or email
        if (item.getItemType() == 10) {
            // Email items (type 10) show the sender's name and fall back to the sender's address.
            name = item.getFeed().getSenderName();
            if (TextUtils.isEmpty(name)) {
                name = item.getFeed().getSenderEmail();
            }
        } else {
            name = BinderFeedUtil.getActorFullName(feed);
        }
        if (holder.actorNameView != null) {
            // The width goes back to WRAP_CONTENT on every bind.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.actorNameView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.actorNameView.setLayoutParams(lp);
            if (dateTextColor != 0) {
                holder.actorNameView.setTimeTextColor(dateTextColor);
            }
            // The name shows only on the first row of a sender group and when the item does not
            // hide it; other rows show just the time. Example: "<name> - 10:15" on the first row
            // and "10:15" on the rest.
            if (!item.isNameHidden() && isFirstInGroup(indexOf(item))) {
                if (accentTextColor != 0) {
                    holder.actorNameView.setNameTextColor(accentTextColor);
                }
                holder.actorNameView.setVisibility(View.VISIBLE);
                holder.actorNameView.setText(name, " - " + DateFormatUtil.formatOnlyTime(timestamp));
            } else {
                holder.actorNameView.setVisibility(View.VISIBLE);
                holder.actorNameView.setText("", DateFormatUtil.formatOnlyTime(timestamp));
            }
        }
    }

    /**
     * Binds a page, video or location row: upload progress, preview with GIF playback, file name,
     * to-do icons and the right-hand icon.
     */
    private void bindMediaFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        BinderFeed feed = item.getFeed();
        // Upload progress hides once the item reports it is uploaded.
        boolean hideIcon = item.isUploaded();
        if (holder.uploadProgress != null) {
            int v = hideIcon ? View.GONE : View.VISIBLE;
            holder.uploadProgress.setVisibility(v);
        }
        if (holder.trailingImage != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.trailingImage.setVisibility(v);
        }

        // Send progress shows while uploading, at the feed's total progress cast to int.
        if (holder.sendProgress != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.sendProgress.setVisibility(v);
            holder.sendProgress.setProgress((int) feed.getTotalProgress());
        }
        loadFeedPreview(holder, item, true);

        bindFileName(holder, item, context);

        updateTodoFlowIcons(holder, item);

        updateFeedIcon(holder, feed);
    }

    private void updateFeedIcon(ViewHolder holder, BinderFeed feed) {
        if (holder.rightIcon == null) {
            return;
        }
        if (feed == null) {
            return;
        }
        // The right icon shows only for feed types shouldShowIcon allows whose first page is of
        // type 20.
        if (shouldShowIcon(feed)) {
            BinderPage page = feed.getFirstPage();
            if (page == null) {
                holder.rightIcon.setVisibility(View.GONE);
            } else if (page.getType() == 20) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
            }
        } else {
            holder.rightIcon.setVisibility(View.GONE);
        }
    }

    // feed types whose first page may show the right icon
    private boolean shouldShowIcon(BinderFeed feed) {
        if (feed == null) return false;
        int type = feed.getType();
        switch (type) {
            // Page-create feeds hide the icon for subtypes 5 and 6; every type listed below falls
            // through to false.
            case 200:
                int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                if (5 == subType || 6 == subType) {
                    return false;
                }
                break;

            case 250:

            case 100:
            case 101:
            case 102:

            case 270:
            case 271:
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
                return false;
        }
        // Any other type may show the icon.
        return true;
    }

    private void bindFileName(final ViewHolder holder, final ChatItem item, Context context) {
        if (holder.timeText == null) {
            return;
        }
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        // A missing view or item leaves the name as it was.
        String name = BinderFeedUtil.getFileName(feed);
        holder.timeText.setText(name);
    }


    /*设置文字部分 */
    private void bindSpannableFeedText(final ViewHolder holder, final ChatItem item, final Context context) {
        BinderFeed feed = item.getFeed();
        String time = " - " + DateFormatUtil.formatOnlyTime(item.getFeed().getTimestamp());
        int type = feed.getType();
        String keyName = "[ICONTAG]";
        if (type == 603 || type == 805 || type == 1201 || type == 250 || type == 742 || type == 628 || type == 100) {
            SpanType spanType;
            String actor = BinderFeedUtil.getActorName(feed);
            String c;
            if (type == 603) {
                // deleted to-do
                spanType = SpanType.TODO;
                c = keyName + " " + feed.getActivityTodo().getName();
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 742 || type == 628) {
                // deleted flow
                spanType = SpanType.TODO;
                c = keyName + " " + feed.getActivityFlow().getName();
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 805) {
                // canceled meet
                spanType = SpanType.MEET;
                c = keyName + " " + feed.getMeetTopic();
                c = ApplicationDelegate.getString(R.string.canceled_x, actor, c);
            } else if (type == 1201) {
                // deleted signature file
                spanType = SpanType.FILE;
                String fileName = SignUtils.getSignatureFileName(feed);
                c = keyName + " " + fileName;
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 250) {
                // deleted files
                spanType = SpanType.FILE;
                List<BinderFile> files = feed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                c = StringUtils.join(names, " , ");
                c = keyName + " " + c;
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else {
                // board created
                c = ApplicationDelegate.getString(R.string.Messages_to_this_chat_and_calls_are_now_secured);
                c = keyName + " " + c;
                spanType = SpanType.BOARDCREATE;
            }
            if (type != 100) {
                c += time;
            }
            SpannableString str = new SpannableString(c);
            str.setSpan(getTypeIconSpan(item, spanType), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null)
                holder.nameText.setText(str);
            return;
        }
        if (type == 1200) {
            // signing completed, the file name is clickable
            SpanType spanType = SpanType.FILE;
            String fileName = SignUtils.getSignatureFileName(feed);
            String c = keyName + " " + fileName;
            c = ApplicationDelegate.getString(R.string.Signing_completed_, c);
            c += time;
            SpannableString str = new SpannableString(c);
            str.setSpan(getTypeIconSpan(item, spanType), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(),
                    new ClickableSpanNoUnderline.OnClickListener() {
                        @Override
                        public void onClick(View widget, ClickableSpanNoUnderline span) {
                            if (notification != null) {
                                notification.onItemClick(ItemAction.SIGN, item, holder.nameText, null);
                            }

                        }
                    }), c.indexOf(fileName), c.indexOf(fileName) + fileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null) {
                holder.nameText.setText(str);
                holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }
        if (type == 1221) {
            // deleted transaction
            String actor = BinderFeedUtil.getActorName(feed);
            String title = feed.getTransactionTitle();
            if (title == null) {
                title = "";
            }
            String c = keyName + " " + title;
            c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            c += time;
            SpannableString str = new SpannableString(c);
            str.setSpan(getTypeIconSpan(item, SpanType.FILE), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null) {
                holder.nameText.setText(str);
                holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }
        String name = chatProvider.getFeedContentText(feed);
        name += time;
        int status = feed.getStatus();
        if (status == 10
                || status == 20
                || status == 30) {
            if (holder.nameText != null)
                holder.nameText.setText(name);
        } else {
            holder.nameText.setText(name);
        }
    }

    /**
     * Feeds of types 610 and 623 get a styled due-today sentence; all others get the provider's
     * text.
     */
    private void bindContentText(final ViewHolder holder, final ChatItem item, final Context context) {
        final BinderFeed feed = item.getFeed();
        int type = feed.getType();
        if (type == 610 || type == 623) {
            bindTodoText(holder, item);
            return;
        }
        final String name = chatProvider.getFeedContentText(feed);
        if (holder.nameText != null) {
            // Max lines goes back to unlimited because bindTodoText sets two on this same view
            // when the row last showed a to-do.
            holder.nameText.setMaxLines(Integer.MAX_VALUE);
            holder.nameText.setText(name);
        }
    }

    /**
     * Builds "<due-today text> [ICONTAG] <name>". The prefix gets mxCommon4, the placeholder the
     * to-do icon, and a completed name a strike-through.
     */
    private void bindTodoText(final ViewHolder holder, final ChatItem item) {
        BinderFeed feed = item.getFeed();
        int type = feed.getType();
        boolean done = false;
        SpanType spanType = null;
        String keyName = "[ICONTAG]";
        String c = "";
        int end = 0;
        // Type 610 uses the activity's to-do and 623 the feed's flow. Without a flow, c stays
        // empty, no icon span is set and the color covers the whole text.
        if (type == 610) {
            spanType = SpanType.TODO;
            String name = feed.getActivityTodo().getName();
            c = " " + keyName + " " + name;
            feed.getTodoDueDate();
            done = feed.getActivityTodo().isCompleted();
            end = name.length();
        } else {
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                feed.getDueDate();
                spanType = SpanType.TODO;
                String name = flow.getName();
                done = flow.isCompleted();
                end = name.length();
                if (spanType != null)
                    c = " " + keyName + " " + name;
                else {
                    c = " " + name;
                }
            }
        }
        String od = ApplicationDelegate.getString(R.string.feed_todo_due_today) + c;
        SpannableString str = new SpannableString(od);
        if (spanType != null)
            str.setSpan(getTypeIconSpan(item, spanType), od.indexOf(keyName), od.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The prefix is everything before c. Example: the name "Report" gives c = " [ICONTAG]
        // Report" (17 characters), so the color covers od.length() - 17 characters and the strike
        // the last 6.
        str.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon4)), 0, od.length() - c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (done)
            str.setSpan(new StrikethroughSpan(), od.length() - end, od.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (holder.nameText != null) {
            holder.nameText.setMaxLines(2);
            holder.nameText.setText(str);
        }
    }


    /**
     * Binds a position-comment row: the preview of the page spot, the comment text (marked when
     * edited) and the to-do icons. A missing position comment only logs a warning.
     */
    private void bindPositionComment(final ViewHolder holder, final ChatItem item) {
        BinderPositionComment comment = item.getFeed().getPositionComment();
        if (comment == null) {
            Log.w(TAG, "bindPositionComment: no position comment!");
            return;
        }
        BinderPage page = comment.getPage();
        // Upload progress shows until the feed has come from the server.
        if (holder.uploadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.uploadProgress.setVisibility(View.GONE);
            } else {
                holder.uploadProgress.setVisibility(View.VISIBLE);
            }
        }
        // The preview carries the item so taps and long presses can report it.
        holder.positionPreview.setVisibility(View.VISIBLE);
        holder.positionPreview.setTag(item);
        showPositionPreview(holder, page, comment);

        String s = BinderCommentUtil.getComment(comment);
        if (holder.hintText1 != null) {
            holder.hintText1.setVisibility(View.VISIBLE);
            if (comment.isModified()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                holder.hintText1.setText(EditTagUtil.getEditTagString(ssb));
            } else {
                holder.hintText1.setText(s);
            }
        }
        updateTodoFlowIcons(holder, item);
    }

    /**
     * Binds an annotation row. Optional parts are hidden, the uploader and thumbnail are shown
     * except for web-link pages without a cover, then the file name and the quoted page comment
     * are written.
     */
    private void bindCommentFeed(final ViewHolder holder, final ChatItem item) {
        if (holder.downloadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }
        if (holder.replyAvatarContainer != null) {
            holder.replyAvatarContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.hintText1 != null) {
            holder.hintText1.setVisibility(View.GONE);
        }
        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.GONE);
        }
        if (holder.authorText != null) {
            holder.authorText.setVisibility(View.GONE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment comment = item.getFeed().getPageComment();

        BinderPage page = item.getFeed().getFirstPage();
        if (page != null) {
            // For a page of type 60 without a thumbnail, the uploader and thumbnail step is
            // skipped.
            if (page.getType() != 60 || page.hasThumbnail()) {
                bindUploadedBy(holder, item, true);
            }
        }
        bindTitle(holder, BinderFeedUtil.getFileName(item.getFeed()), true);
        bindQuotedComment(holder, item, comment);
    }

    private void bindTitle(final ViewHolder holder, final String name, boolean isblue) {
        if (holder.titleText != null) {
            if (!TextUtils.isEmpty(name)) {
                // Newlines are removed and a trailing space is added; an empty name clears the
                // title.
                holder.titleText.setText(String.format("%s%s", name.replaceAll("\n", ""), " "));
            } else {
                holder.titleText.setText("");
            }
        }
    }

    /**
     * Binds a voice-message row: widens the bubble for the to-do flag, then binds the audio player
     * and the to-do icons.
     */
    private void bindFlowFeed(final ViewHolder holder, final ChatItem item) {
        BinderFlow flow = item.getFeed().getFlow();
        // With the to-do flag, the bubble is at least the name line's width plus 40dp. Otherwise
        // the minimum goes back to zero, because a recycled row may have been widened.
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.headerContainer != null) {
                int width = holder.actorNameView.getRealWidth()
                        + UIDevice.dip2px(context, 40.0F);
                holder.headerContainer.setMinimumWidth(width);
            }
        } else {
            holder.headerContainer.setMinimumWidth(0);
        }

        if (holder.audioPlayer != null) {
            holder.audioPlayer.bind(item);
        }

        updateTodoFlowIcons(holder, item);
    }

    private void bindCommentText(final ViewHolder holder, final ChatItem item) {
        if (holder.messageText == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        // With the to-do flag, the text is at least the name line's width plus 20dp; otherwise the
        // minimum goes back to zero.
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.actorNameView != null) {
                int width = holder.actorNameView.getRealWidth()
                        + UIDevice.dip2px(context, 20.0F);
                holder.messageText.setMinWidth(width);
            }
        } else {
            holder.messageText.setMinWidth(0);
        }
        if (holder.urlLayout != null) {
            // A preview check still pending from the row's previous bind is dropped.
            holder.urlLayout.removeCallbacks((Runnable) holder.urlLayout.getTag(R.id.tag_key_1));
        }
        BinderComment comment = feed.getBinderComment();
        if (comment != null) {
            String msg = null;
            // Rich text is used when present, plain text otherwise.
            if (!TextUtils.isEmpty(comment.getRichText())) {
                msg = comment.getRichText();
            } else {
                msg = comment.getText();
            }
            bindUrlPreview(holder, comment);
            // Edited comments get a fixed marker appended to the text handed to the rich text
            // view.
            if (comment.isModified()) {
                msg += "~!@#_EDIT_TAG_~!@#";
            }
            holder.messageText.setText(msg);
        } else {
            // A missing comment clears text left from a recycled row.
            holder.messageText.setText("");
        }
        // The tag lets onMxButtonClick find this row's item.
        holder.messageText.setTag(item);
        if (holder.uploadProgress != null) {
            int v = feed.isServerFeed() ? View.GONE : View.VISIBLE;
            holder.uploadProgress.setVisibility(v);
        }
        updateTodoFlowIcons(holder, item);
    }

    private void readFeed(ViewHolder holder, ChatItem item) {
        item.getFeed();
    }

    private void bindMissedCall(ViewHolder holder, ChatItem entry) {
        if (holder.missedCallText != null) {
            // The time shown is the meet's end time.
            String text =
                ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME, DateFormatUtil.formatOnlyTime(entry.getFeed().getMeetEndedTime()));
            holder.missedCallText.setText(text);
        }
        if (holder.attachmentHeader != null) {
            if (isUCMeetItem(entry)) {
                holder.attachmentHeader.setOnClickListener(this);
            }
        }
    }

    private void applyAudioTextColor(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isSentByMe() ? myTextColor : otherTextColor;
            if (textColor != 0) {
                holder.audioPlayer.setTextColor(textColor);
            }
        }
    }

    private void applyAudioPlayerColor(ChatItem entry, AudioPlayerView player) {
        if (entry != null && player != null) {
            // The player's text color follows the sender's side; zero leaves the player's color.
            int textColor = entry.isSentByMe() ? myTextColor : otherTextColor;
            if (textColor != 0) {
                player.setTextColor(textColor);
            }
        }
    }

    private void applyTitleTextColor(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null && holder.titleText != null && titleTextColor != 0) {
            holder.titleText.setTextColor(titleTextColor);
        }
    }

    private void applyBadgeColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isSentByMe() ? myTextColor : otherTextColor;
            if (textColor == 0) {
                return;
            }
            if (holder.badgeText != null) {
                holder.badgeText.setTextColor(context2.getResources().getColor(R.color.white));
                holder.badgeText.setBackgroundColor(textColor);
            }
            if (holder.timeText != null) {
                holder.timeText.setTextColor(textColor);
            }
        }
    }

    private void applyMessageTextColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isSentByMe() ? myTextColor : otherTextColor;
            int secondaryColor = entry.isSentByMe() ? mySecondaryTextColor : otherSecondaryTextColor;
            if (holder.timeText != null && textColor != 0) {
                holder.timeText.setTextColor(textColor);
            }
            if (holder.subtitleText != null && textColor != 0) {
                holder.subtitleText.setTextColor(textColor);
            }
            if (holder.bodyText != null && secondaryColor != 0) {
                holder.bodyText.setTextColor(secondaryColor);
                holder.bodyText.setLinkTextColor(secondaryColor);
            }
        }
    }

    /**
     * Tints the email row title and attachment icons by side; zero colors change nothing.
     */
    private void applyAttachmentColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isSentByMe() ? myTextColor : otherTextColor;
            int accentColor = entry.isSentByMe() ? myAccentColor : otherAccentColor;
            if (holder.titleText != null && textColor != 0) {
                holder.titleText.setTextColor(textColor);
            }
            if (holder.fileIcon != null && accentColor != 0) {
                holder.fileIcon.setDefaultColor(accentColor);
            }
            if (holder.attachmentsContainer != null && accentColor != 0) {
                int childCount = holder.attachmentsContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Each child is one inflated attachment line. Its icon gets the accent color
                    // both as default color and as a lighting filter.
                    ViewGroup child = (ViewGroup) holder.attachmentsContainer.getChildAt(i);
                    View icon = child.findViewById(R.id.iv_file_icon);
                    View nameView = child.findViewById(R.id.tv_attachment_name);
                    if (icon != null && icon instanceof BrandingStateImageView) {
                        BrandingStateImageView brandingIcon = (BrandingStateImageView) icon;
                        brandingIcon.setDefaultColor(accentColor);
                        // Tint the icon with the accent color.
                        brandingIcon.setColorFilter(new LightingColorFilter(Color.BLACK, accentColor));
                    }
                    if (icon != null) {
                        boolean isTextView = nameView instanceof TextView;
                    }
                }
            }
        }
    }

    private void bindNoOpStyle(ChatItem entry, ViewHolder holder) {

    }

    private void bindNoOpExtras(ChatItem entry, ViewHolder holder) {

    }

    private void applyFeedColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int secondaryColor = entry.isSentByMe() ? mySecondaryTextColor : otherSecondaryTextColor;
            int accentColor = entry.isSentByMe() ? myAccentColor : otherAccentColor;
            if (holder.feedTitleText != null && accentColor != 0) {
                holder.feedTitleText.setTextColor(accentColor);
            }
            if (holder.feedDescriptionText != null && secondaryColor != 0) {
                holder.feedDescriptionText.setTextColor(secondaryColor);
            }
            if (holder.feedActionText != null && accentColor != 0) {
                holder.feedActionText.setTextColor(accentColor);
            }
            if (holder.feedDetailText != null && secondaryColor != 0) {
                holder.feedDetailText.setTextColor(secondaryColor);
            }
            if (holder.audioPlayer != null) {
                applyAudioPlayerColor(entry, holder.audioPlayer);
            }
            applyAudioPlayerColor(entry, holder.audioPlayer);
        }
    }

    /**
     * Tints the to-do icons with the filter for the sender's side; when that filter is null the
     * icons are left as they are.
     */
    private void applyIconFilters(ChatItem entry, ViewHolder holder) {
        if (entry == null) {
            return;
        }
        ColorFilter filter = entry.isSentByMe() ? myIconFilter : otherIconFilter;
        int labelColor = entry.isSentByMe() ? myLabelColor : otherLabelColor;
        if (filter == null) {
            return;
        }
        if (holder.todoIndicator != null) {
            holder.todoIndicator.setColorFilter(filter);
        }
        if (holder.dueDateIcon != null) {
            holder.dueDateIcon.setColorFilter(filter);
        }
        if (holder.checklistIcon != null) {
            holder.checklistIcon.setColorFilter(filter);
        }
        if (holder.assigneeIcon != null) {
            holder.assigneeIcon.setColorFilter(filter);
        }
        if (holder.priorityIcon != null) {
            holder.priorityIcon.setColorFilter(filter);
        }
        if (holder.iconLabelText != null && labelColor != 0) {
            holder.iconLabelText.setTextColor(labelColor);
        }
    }

    private void bindSignatureText(ViewHolder holder, ChatItem item) {
        boolean isTodo = false;
        String signatureText = "";
        BinderFeed feed = item.getFeed();
        SignatureFile file = feed.getSignatureFile();
        String signatureFileName = SignUtils.getSignatureFileName(feed);
        int iconColor = item.isSentByMe() ? myAccentColor : otherAccentColor;
        int textColor = item.isSentByMe() ? mySecondaryTextColor : otherSecondaryTextColor;
        String review_file_name = "[TAGICON]";
        signatureFileName = review_file_name + " " + signatureFileName.replaceAll("\n", "");
        switch (feed.getType()) {
            case 1200:
                switch (file.getSignStatus()) {
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            signatureText = ApplicationDelegate.getString(R.string.Signed_, signatureFileName);
                        }
                        break;
                    case 30:
                        if (feed.isSelfSigned()) {
                            signatureText = ApplicationDelegate.getString(R.string.Signed_, signatureFileName);
                            isTodo = true;
                        } else {
                            signatureText = ApplicationDelegate.getString(R.string.Signing_completed_, signatureFileName);
                        }
                        break;
                    case 40:
                        signatureText = ApplicationDelegate.getString(R.string.Declined_to_sign_, signatureFileName);
                        break;
                    case 20:
                        signatureText = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, signatureFileName);
                        isTodo = true;
                        break;
                }
                break;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(signatureText);
        ssb.setSpan((getTypeIconSpan(item, SpanType.FILE)), signatureText.indexOf(review_file_name), signatureText.indexOf(review_file_name) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (iconColor == 0)
            iconColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        ssb.setSpan(new ForegroundColorSpan(iconColor), 0, signatureText.length() - signatureFileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.timeText.setText(ssb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.timeText.setLayoutParams(layoutParams);
        if (textColor == 0)
            textColor = context2.getResources().getColor(R.color.mxCommon3);
        holder.timeText.setTextColor(textColor);

        if (isTodo) {
            updateTodoFlowIcons(holder, item);
        } else {
            updateTodoFlowIcons(holder, null);
        }
    }

    private void bindNoteText(ViewHolder holder, ChatItem item) {
        String noteName = BinderFeedUtil.getFileName(item.getFeed());
        String review_file_name = "[TAGICON]";
        noteName = review_file_name + " " + noteName.replaceAll("\n", "");
        String txt = ApplicationDelegate.getString(R.string.Updated_a_note_, noteName);
        int iconColor = item.isSentByMe() ? myAccentColor : otherAccentColor;
        int textColor = item.isSentByMe() ? mySecondaryTextColor : otherSecondaryTextColor;
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        ssb.setSpan((getTypeIconSpan(item, SpanType.FILE)), txt.indexOf(review_file_name), txt.indexOf(review_file_name) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (iconColor == 0)
            iconColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        ssb.setSpan(new ForegroundColorSpan(iconColor), 0, txt.length() - noteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.timeText.setText(ssb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.timeText.setLayoutParams(layoutParams);
        if (textColor == 0)
            textColor = context2.getResources().getColor(R.color.mxCommon3);
        holder.timeText.setTextColor(textColor);
    }

    /**
     * Binds the avatar for received rows only; own rows hide it. Email feeds get a fixed picture,
     * others the actor's picture or initials, and only the last row of a sender group shows it.
     */
    private void bindAvatar(ViewHolder holder, ChatItem item) {
        if (holder.avatarImage == null) {
            return;
        }

        if (item.isSentByMe()) {
            holder.avatarImage.setVisibility(View.GONE);
            return;
        }

        holder.avatarImage.setTag(item);
        if (item.getFeedType() == 10) {
            // Email feeds use a fixed avatar.
            holder.avatarImage.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderMember actor = item.getFeed().getActor();
            if (actor != null) {
                String url = actor.getPicture();
                holder.avatarImage.loadAvatar(url, UserNameUtil.getInitials(actor));
                // With no picture URL, a key built from object id, feed id and picture sequence,
                // such as "<object>/<feed>/3", is stored for the image loader before the member
                // avatar loads.
                if (TextUtils.isEmpty(url)) {
                    String key = String.format("%s/%s/%s",
                        item.getFeed().getObjectId(), item.getFeed().getId(), actor.getPictureSequence());
                    holder.avatarImage.setTag(R.id.glide_image_view_tag, key);
                    MXImageLoader.loadBinderMemberAvatar(item, actor, holder.avatarImage);
                }
            } else {
                holder.avatarImage.loadAvatar("", UserNameUtil.getInitials(null));
            }

            // The online dot needs both the member online and the feature turned on.
            if (actor != null) {
                holder.avatarImage.setIndicatorVisible(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }
        // Example: three consecutive rows from one member show the avatar only beside the third.
        holder.avatarImage.setVisibility(isLastInGroup(indexOf(item)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides every to-do icon and empties the avatar frame, then shows icons from the entry's to-do
     * (feed type 11) or flow. A null entry only clears, which is how callers hide them. Icons of
     * completed items show disabled.
     */
    private void updateTodoFlowIcons(ViewHolder holder, ChatItem entry) {
        if (holder.todoIndicator != null) {
            holder.todoIndicator.setVisibility(View.GONE);
        }

        if (holder.dueDateIcon != null) {
            holder.dueDateIcon.setVisibility(View.GONE);
        }

        if (holder.checklistIcon != null) {
            holder.checklistIcon.setVisibility(View.GONE);
        }

        if (holder.assigneeIcon != null) {
            holder.assigneeIcon.setVisibility(View.GONE);
        }

        if (holder.priorityIcon != null) {
            holder.priorityIcon.setVisibility(View.GONE);
        }

        if (holder.feedAvatarContainer != null) {
            holder.feedAvatarContainer.setVisibility(View.GONE);
        }

        if (holder.feedAvatarFrame != null) {
            ViewGroup viewGroup = (ViewGroup) holder.feedAvatarFrame;
            viewGroup.removeAllViews();
        }

        if (entry == null) {
            return;
        }

        BinderFeed feed = entry.getFeed();
        boolean completed = false;
        // Todo feed
        if (entry.getFeedType() == 11) {
            BinderTodo todo = feed.getTodo();
            if (todo == null) {
                return;
            }

            if (holder.dueDateIcon != null) {
                completed = todo.isCompleted();
                // The due-date icon shows only for a due date above zero.
                if (todo.getDueDate() > 0) {
                    holder.dueDateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIcon.setVisibility(View.GONE);
                }
                holder.dueDateIcon.setEnabled(!completed);
            }

            if (holder.assigneeIcon != null) {
                if (todo.getAssignee() != null) {
                    holder.assigneeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.assigneeIcon.setVisibility(View.GONE);
                }
                holder.assigneeIcon.setEnabled(!completed);
            }

            if (holder.priorityIcon != null) {
                if (todo.isMarked()) {
                    holder.priorityIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIcon.setVisibility(View.GONE);
                }
                holder.priorityIcon.setEnabled(!completed);
            }
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        completed = flow.isCompleted();
        EntityBase object = flow.getBaseObject();

        if (holder.dueDateIcon != null) {
            long dueTime = flow.getDueDate();
            // A flow without its own due date uses its base to-do's due date.
            if (dueTime == 0 && object != null && object instanceof BinderTodo) {
                BinderTodo todo = (BinderTodo) object;
                dueTime = todo.getDueDate();
            }
            if (dueTime > 0) {
                holder.dueDateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dueDateIcon.setVisibility(View.GONE);
            }
            holder.dueDateIcon.setEnabled(!completed);
        }

        if (holder.checklistIcon != null) {
            if (flow.getChecklistCount() > 0) {
                holder.checklistIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checklistIcon.setVisibility(View.GONE);
            }
            holder.checklistIcon.setEnabled(!completed);
        }

        if (holder.assigneeIcon != null) {
            if (flow.getAssignee() != null) {
                holder.assigneeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.assigneeIcon.setVisibility(View.GONE);
            }
            holder.assigneeIcon.setEnabled(!completed);
        }

        if (holder.priorityIcon != null) {
            if (flow.isMarked()) {
                holder.priorityIcon.setVisibility(View.VISIBLE);
            } else {
                holder.priorityIcon.setVisibility(View.GONE);
            }
            holder.priorityIcon.setEnabled(!completed);
        }

        if (holder.todoIndicator != null) {
            if (flow.hasTodoFlag()) {
                holder.todoIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.todoIndicator.setVisibility(View.GONE);
            }
            holder.todoIndicator.setEnabled(!completed);
        }
    }

    /**
     * Shows the link preview card under a text message according to its status. Status 1 shows a
     * spinner and the host name, 2 the invalid icon and the full URL, and any other status with
     * data the title, subtitle and image. Status 4 hides the card, and missing data leaves the
     * card as it was.
     */
    private void bindUrlPreview(ViewHolder holder, BinderComment comment) {

        int status = URLPreviewUtil.getURLPreviewStatus(comment);

        if (status == 4) {
            // For own messages the text goes back to wrapping when the card hides, and is widened
            // to the max message width when it shows.
            if (comment.getCommenter() != null && comment.getCommenter().isMyself() && holder.messageText != null) {
                final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                messageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                messageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.messageText.setLayoutParams(messageParams);
            }
            holder.urlLayout.setVisibility(View.GONE);
            return;
        }

        URLPreviewUtil.URLPreviewData data = URLPreviewUtil.getURLPreviewData(comment);
        if (data == null) {
            return;
        }

        if (comment.getCommenter() != null && comment.getCommenter().isMyself() && holder.messageText != null) {
            final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.width = ApplicationDelegate.getDimen(R.dimen.chat_message_max_width);
            messageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.messageText.setLayoutParams(messageParams);
        }

        holder.urlLayout.setVisibility(View.VISIBLE);
        GradientDrawable myGrad = (GradientDrawable) ((View) holder.urlLayout).getBackground();
        // The card's background drawable gets a fixed tint on each bind.
        myGrad.setColor(Color.parseColor("#1A000000"));
        holder.urlLayout.setBackground(myGrad);
        if (status == 1) {
            holder.urlLoadStatusLayout.setVisibility(View.VISIBLE);
            holder.urlNormalStatusLayout.setVisibility(View.GONE);
            holder.urlLoadProgress.setVisibility(View.VISIBLE);
            holder.urlInvalidIcon.setVisibility(View.GONE);
            holder.urlLoadStatusText.setText(URLPreviewUtil.getHostName(data.getUrl()));
            // Check the preview again later.
            Runnable recheck = new Runnable() {
                @Override
                public void run() {
                    bindUrlPreview(holder, comment);
                }
            };
            holder.urlLayout.setTag(R.id.tag_key_1, recheck);
            holder.urlLayout.postDelayed(recheck, 10000);
        } else if (status == 2) {
            holder.urlLoadStatusLayout.setVisibility(View.VISIBLE);
            holder.urlNormalStatusLayout.setVisibility(View.GONE);
            holder.urlLoadProgress.setVisibility(View.GONE);
            holder.urlInvalidIcon.setVisibility(View.VISIBLE);
            holder.urlLoadStatusText.setText(data.getUrl());
        } else {
            holder.urlLoadStatusLayout.setVisibility(View.GONE);
            holder.urlNormalStatusLayout.setVisibility(View.VISIBLE);
            if (holder.urlTitleText != null) {
                holder.urlTitleText.setText(data.getTitle());
            }
            if (holder.urlSubtitleText != null) {
                holder.urlSubtitleText.setText(data.getSubtitle());
            }

            // With no image URL, the no-image placeholder shows instead.
            if (TextUtils.isEmpty(data.getImage())) {
                holder.urlImage.setVisibility(View.GONE);
                holder.urlNoImage.setVisibility(View.VISIBLE);
            } else {
                holder.urlImage.setVisibility(View.VISIBLE);
                holder.urlNoImage.setVisibility(View.GONE);
                if (holder.urlImage != null) {
                    MXImageLoader.loadRoundImage(data.getImage(), holder.urlImage, 5);
                }
            }
        }
    }

    private void bindFeedItem(ViewHolder holder, ChatItem item) {
        // Same preview path as for media rows, without GIF playback.
        loadFeedPreview(holder, item, false);
    }
    private int mySecondaryTextColor;
    private int myLabelColor;
    private int extraColor;
    private int otherSecondaryTextColor;
    private int otherLabelColor;
    private int titleTextColor;
    private int layoutMode;
    private int layoutFlags;

    /**
     * Same controller as chatController; bindTransaction hands its transaction button listener to
     * each step view.
     */
    protected ChatControllerImpl mController;
    /**
     * Same list as items2: the per-row date flags.
     */
    private List<Boolean> mItems;
    private Context mContext;
    private int mMyTextColor, mMyLinkColor, mMyClickHighlightColor;
    private int mFriendTextColor, mFriendLinkColor;
    private int mDateTextColor, mAccentTextColor;

    private ColorFilter mDimFilter;
    private ColorFilter mHighlightFilter;

    /**
     * Sizes the preview box and loads the first page into meetImage. With the to-do flag the box
     * is at least the name line plus 40dp, never below page_min_width.
     */
    private void loadFeedPreview(ViewHolder h, final ChatItem item, boolean show_gif) {
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        int default_width = (int) mContext.getResources().getDimension(R.dimen.page_min_width);
        if (flow == null || !flow.hasTodoFlag()) {
            h.ownerContainer1.setMinimumWidth(default_width);
        } else {
            if (h.ownerContainer1 != null) {
                int element_width = h.actorNameView.getRealWidth() + UIDevice.dip2px(mContext, 40.0f);
                if (element_width <= default_width) {
                    element_width = default_width;
                }
                h.ownerContainer1.setMinimumWidth(element_width);
            }
        }
        if (h.ownerText1 != null) {
            h.ownerText1.setVisibility(View.GONE);
        }
        BinderPage firstPage = feed.getFirstPage();
        if (h.leftIcon != null) {
            h.leftIcon.setVisibility(View.GONE);
        }
        BinderFile uploadFile = null;
        // Type 22 sign rows preview the original signature file; others preview the feed's file.
        if (item.getItemType() == 22) {
            uploadFile = feed.getOriginalSignatureFile();
        } else {
            uploadFile = feed.getFile();
        }
        // No page: a box 1.2 times the minimum width and the minimum height holds the file type's
        // icon, or a default icon, at wrap size. The image-loader tag is set to an empty string.
        if (firstPage == null) {
            h.ownerContainer1.setMinimumWidth((int) (default_width * 1.2));
            h.ownerContainer1.setMinimumHeight(default_width * 1);
            h.meetImage.setVisibility(View.VISIBLE);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
            if (h.meetImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) h.meetImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.meetImage.setLayoutParams(params);
            }
            BinderResource resource = feed.getResource();
            if (uploadFile == null) {
                if (resource != null)
                    uploadFile = resource.getFile();
            }
            if (uploadFile != null) {
                h.meetImage.setImageResource(CoreFileUtil.getFileTypeIcon(uploadFile, true));
            } else {
                h.meetImage.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            h.ownerContainer1.setMinimumWidth(default_width);
            h.ownerContainer1.setMinimumHeight(default_width);
            h.meetImage.setVisibility(View.VISIBLE);
            int pageCount = 0;
            if (uploadFile != null) {
                pageCount = uploadFile.getPageCount();
            }
            // The page count shows only for two or more pages.
            if (h.ownerText1 != null && pageCount > 1) {
                h.ownerText1.setVisibility(View.VISIBLE);
                h.ownerText1.setText(ApplicationDelegate.getString(R.string._Pages, pageCount));
            }
            // The page is scaled by an ImageUtil factor, then its longer side is capped at
            // chat_page_max_width_h, keeping the page's own aspect. Example: 600 x 300 with a cap
            // of 400 becomes 400 x 200. A zero side gives a square of the cap size.
            float ratio = ImageUtil.getImageRatioForFeedPage((int) firstPage.getWidth(), (int) firstPage.getHeight());
            int tmpWidth = (int) (firstPage.getWidth() * ratio);
            int tmpHeight = (int) (firstPage.getHeight() * ratio);
            int maxSize = mContext.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            if (tmpWidth == 0 || tmpHeight == 0) {
                tmpWidth = maxSize;
                tmpHeight = maxSize;
            } else {
                int newSize;
                if (tmpWidth > maxSize || tmpHeight > maxSize) {
                    if (tmpWidth > tmpHeight) {
                        newSize = maxSize;
                        tmpHeight = (int) ((float) firstPage.getHeight() / (float) firstPage.getWidth() * (float) newSize);
                        tmpWidth = newSize;
                    } else {
                        newSize = maxSize;
                        tmpWidth = (int) ((float) firstPage.getWidth() / (float) firstPage.getHeight() * (float) newSize);
                        tmpHeight = newSize;
                    }
                }
            }
            if (h.meetImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) h.meetImage.getLayoutParams();
                params.width = tmpWidth;
                params.height = tmpHeight;
                h.meetImage.setLayoutParams(params);
            }
            // A whiteboard drawable of the final size is the placeholder while the GIF loads.
            Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(tmpWidth, tmpHeight);
            if (show_gif && firstPage.isGif()) {
                // Large GIFs that are not cached are not loaded without Wi-Fi; a play icon is shown instead
                if (AndroidUtils.isWifiConnected() || firstPage.existOriginalImage() || firstPage.getOriginalResource() == null ||
                        firstPage.getOriginalResource().getContentLength() <= 2 * 1024 * 1024) {
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.GONE);
                    }
                    // GIFs play when on Wi-Fi, already local, without an original resource, or at
                    // most 2 MiB (2,097,152 bytes) long.
                    BinderPageUtil.showOriginalResource(firstPage, h.meetImage, holderDrawable);
                } else {
                    // Otherwise the play icon shows and keeps the page and the image view under
                    // tag keys 1 and 2, the keys the video-play branch of onClick reads.
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.VISIBLE);
                        h.leftIcon.setTag(R.id.tag_key_1, firstPage);
                        h.leftIcon.setTag(R.id.tag_key_2, h.meetImage);
                    }
                }
            } else {
                // Other pages load as thumbnails at the computed size.
                MXImageLoader.loadPageThumbnail(firstPage, h.meetImage, tmpWidth, tmpHeight);
            }
        }
    }

    /**
     * Shows who uploaded the feed's file, then its thumbnail. The first page falls back to the
     * file's first page, and the uploader to the creator of the original resource.
     */
    private void bindUploadedBy(ViewHolder h, ChatItem item, boolean show_gif) {
        BinderFeed feed = item.getFeed();
        BinderPage firstPage = feed.getFirstPage();
        BinderFile uploadFile = feed.getFile();
        if (firstPage == null) {
            if (uploadFile != null) {
                firstPage = uploadFile.getFirstPage();
            }
        }
        UserObject uploadedByUser = null;
        if (firstPage != null)
            uploadedByUser = firstPage.getCreator();
        if (uploadedByUser == null) {
            if (uploadFile != null) {
                BinderResource res = uploadFile.getOriginalResource();
                if (res != null)
                    uploadedByUser = res.getCreator();
            }
        }
        if (h.authorText != null) {
            h.authorText.setVisibility(View.VISIBLE);
            String userName = UserNameUtil.getActorFullName(uploadedByUser);
            h.authorText.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, userName));
        }
        bindFileThumbnail(h, uploadFile, firstPage, show_gif);
    }

    /**
     * Draws the comment's spot on its page, from the page thumbnail when there is a path and from
     * a whiteboard bitmap otherwise. Both are posted to the preview, so drawing runs on the UI
     * thread after the current bind; an invalid page only logs.
     */
    private void showPositionPreview(final ViewHolder h, final BinderPage page, final BinderPositionComment comment) {
        if (null == page || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        final String filePath = page.getThumbnailPath();
        if (TextUtils.isEmpty(filePath)) {
            h.positionPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable whiteboard = BinderPageUtil.createWhiteboardHolder(page);
                    h.positionPreview.showPositionComment(AndroidUtils.toBitmap(whiteboard), comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(), page.getRotation());
                }
            });
        } else {
            h.positionPreview.post(new Runnable() {
                @Override
                public void run() {
                    h.positionPreview.showPositionComment(filePath, comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(), page.getRotation());
                }
            });
        }
    }

    /**
     * Reply variant: hides the picture box and shows the position preview in its place.
     */
    private void bindPositionComment(final ViewHolder h, final BinderPage page, final BinderPositionComment comment, final ChatItem chatItem) {
        if (h.leftIcon != null) {
            h.leftIcon.setVisibility(View.GONE);
        }
        h.positionPreview.setVisibility(View.VISIBLE);
        h.ownerContainer1.setVisibility(View.GONE);
        h.positionPreview.setTag(chatItem);
        showPositionPreview(h, page, comment);
    }

    /**
     * Sizes and fills a reply thumbnail. No page hides the box, image and uploader. A web link
     * without a cover shows a link icon at wrap size. Other pages use the reply ratio, fallback
     * sizes and a minimum box size.
     */
    private void bindFileThumbnail(ViewHolder h, BinderFile file, BinderPage page, boolean show_gif) {
        if (h.leftIcon != null) {
            h.leftIcon.setVisibility(View.GONE);
        }
        if (h.ownerContainer1 != null) {
            h.ownerContainer1.setVisibility(View.VISIBLE);
        }
        if (page == null) {
            if (h.ownerContainer1 != null) {
                h.ownerContainer1.setVisibility(View.GONE);
            }
            h.meetImage.setVisibility(View.GONE);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
            if (h.authorText != null) {
                h.authorText.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams param = h.ownerContainer1.getLayoutParams();
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            h.ownerContainer1.setLayoutParams(param);
            h.meetImage.setImageResource(R.drawable.weblink);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
        } else {
            h.meetImage.setVisibility(View.VISIBLE);
            float ratio = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(), (int) page.getHeight());
            int tmpWidth = (int) (page.getWidth() * ratio);
            int tmpHeight = (int) (page.getHeight() * ratio);

            int image_width = tmpWidth;
            int image_height = tmpHeight;
            // A zero side falls back to the small reply maximum width and height.
            if (image_width == 0 || image_height == 0) {
                image_width = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                image_height = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }
            if (h.ownerContainer1 != null) {
                int minSize = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) h.ownerContainer1.getLayoutParams();
                int param_width = image_width;
                int param_height = image_height;
                // Example: a 30 x 80 image with a minimum of 48 gets a 48 x 80 box, while the
                // image loads at 30 x 80.
                if (param_width < minSize) {
                    param_width = minSize;
                }
                if (param_height < minSize) {
                    param_height = minSize;
                }
                param.width = param_width;
                param.height = param_height;
                h.ownerContainer1.setLayoutParams(param);
            }
            Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(image_width, image_height);
            // Same GIF rule as in loadFeedPreview.
            if (show_gif && page.isGif()) {
                if (AndroidUtils.isWifiConnected() || page.existOriginalImage() || page.getOriginalResource() == null ||
                        page.getOriginalResource().getContentLength() <= 2 * 1024 * 1024) {
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, h.meetImage, holderDrawable);
                } else {
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.VISIBLE);
                        h.leftIcon.setTag(R.id.tag_key_1, page);
                        h.leftIcon.setTag(R.id.tag_key_2, h.meetImage);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, h.meetImage, image_width, image_height);
            }
        }
    }

    /**
     * Shows the day above a row when its flag is true and the feed type is not 100, and hides it
     * otherwise. A position without a flag returns without changing visibility.
     */
    private void bindFeedDate(ViewHolder h, int position, BinderFeed feed) {
        if (h.dateText == null) {
            return;
        }

        if (position >= mItems.size()) {
            return;
        }

        if (mDateTextColor != 0) {
            h.dateText.setTextColor(mDateTextColor);
        }

        if ((boolean) mItems.get(position) && feed.getType() != 100) {
            long create_time = feed.getTimestamp();
            h.dateText.setText(DateFormatUtil.formatDate(create_time));
            h.dateText.setVisibility(View.VISIBLE);
        } else {
            h.dateText.setVisibility(View.GONE);
        }
    }

    /**
     * Colors a text view by side: a FlexibleRichTextView gets text and link colors, a plain
     * TextView only the text color. Zero leaves the color.
     */
    private void applyTextColors(ChatItem item, View v) {
        if (item == null || v == null)
            return;

        int textColor = 0;
        int linkColor = 0;
        if (item.isSentByMe()) {
            textColor = mMyTextColor;
            linkColor = mMyLinkColor;
        } else {
            textColor = mFriendTextColor;
            linkColor = mFriendLinkColor;
        }
        if (v instanceof FlexibleRichTextView) {
            if (textColor != 0)
                ((FlexibleRichTextView) v).setTextColor(textColor);
            if (linkColor != 0)
                ((FlexibleRichTextView) v).setLinkTextColor(linkColor);
        } else if (v instanceof TextView) {
            if (textColor != 0)
                ((TextView) v).setTextColor(textColor);
        }
    }

    /**
     * Binds a transaction row: content, title, status, one view per step, expiry and attachment
     * count. A feed without a transaction leaves the row as it was.
     */
    private void bindTransaction(ViewHolder h, ChatItem item, Context context) {
        BinderFeed feed = item.getFeed();
        BinderTransaction trans = feed.getTransaction();
        if (trans == null)
            return;

        if (h.messageText != null)
            h.messageText.setText(trans.getContent());

        if (h.titleText != null)
            h.titleText.setText(trans.getTitle());

        if (h.transactionStatus != null)
            h.transactionStatus.setStatus(trans.getDisplayStatus());

        // Step views from the previous bind are removed before new ones are added.
        if (h.assignLayout != null)
            h.assignLayout.removeAllViews();

        List<BinderTransaction.Step> steps = trans.getSteps();
        if (steps != null) {
            // One counter, starting at Integer.MIN_VALUE, is shared by every step's call; each
            // call also gets the step's index and the total count.
            AtomicInteger layoutShown = new AtomicInteger(Integer.MIN_VALUE);
            int i = 0;
            for (BinderTransaction.Step step : steps) {
                if (mController != null) {
                    BinderFlowUtil.addTransStepView(mContext, h.assignLayout, mController.getOnTransactionButtonClickedListener(),
                            trans, step, layoutShown, i, steps.size(), mDateTextColor, mAccentTextColor, true);
                } else {
                    BinderFlowUtil.addTransStepView(mContext, h.assignLayout, null,
                            trans, step, layoutShown, i, steps.size(), mDateTextColor, mAccentTextColor, true);
                }
                i++;
            }
        }

        // The expiry shows only when it is set above zero: "Expired" once past, the formatted date
        // otherwise.
        long exp = trans.getExpiryDate();
        if (h.expiryDateLayout != null) {
            h.expiryDateLayout.setVisibility(exp > 0 ? View.VISIBLE : View.GONE);
        }

        if (exp > 0) {
            if (h.expiryDateText != null) {
                String text = "";
                if (trans.isExpired()) {
                    text = ApplicationDelegate.getString(R.string.Expired);
                } else {
                    text = DateFormatUtil.formatDateTime(exp, false);
                }
                h.expiryDateText.setText(text);
            }
        }

        List files = trans.getReferences();
        // Example: two references pick the plural form for 2.
        if (files.size() > 0) {
            h.attachmentLayout.setVisibility(View.VISIBLE);
            String desc = ApplicationDelegate.getQuantityString(R.plurals.x_attachments, files.size(), files.size());
            h.attachmentCountText.setText(desc);
        } else {
            h.attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a contact card: clears the name and avatar, then binds a card cached on the item, or
     * downloads the resource to get one.
     */
    private void bindAttachment(final ViewHolder h, final ChatItem item, final Context context) {
        if (h.vcardNameText != null) {
            h.vcardNameText.setText("");
            ((View) h.vcardNameText).setVisibility(View.GONE);
        }
        if (h.actorAvatar != null) {
            h.actorAvatar.setVisibility(View.GONE);
        }
        if (h.saveVcardButton != null) {
            h.saveVcardButton.setTag(item);
        }
        if (item.getVCard() != null) {
            bindVCard(h, item, item.getVCard());
            // The save button carries the card under tag_key_2 and the item as its main tag.
            if (h.saveVcardButton != null)
                h.saveVcardButton.setTag(R.id.tag_key_2, item.getVCard());
            return;
        }

        BinderResource res = item.getFeed().getResource();
        res.download(new ContactFileDownloadListener(this, res, h, item));
    }

    /**
     * Fills the contact card from a parsed VCard and caches the card on the item. A null or
     * failing card turns the row into a page row instead.
     */
    void bindVCard(final ViewHolder h, final ChatItem item, VCard v) {
        if (v == null) {
            if (h.vcardNameText != null)
                h.vcardNameText.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        // Posted to the name view, so it runs on the UI thread. Type 8 is a page
                        // type in createView and bindView, and the new view type makes the list
                        // build the page layout. Without a name view nothing happens.
                        item.type = 8;
                        notifyDataSetChanged();
                    }
                });
            return;
        }
        try {
            String name = "";
            if (h.saveVcardButton != null)
                h.saveVcardButton.setTag(R.id.tag_key_2, v);
            item.setVCard(v);
            String fristName = "";
            String lastName = "";
            // The formatted name is the shown name; the given and family names only feed the
            // initials.
            FormattedName formattedName = v.getFormattedName();
            if (formattedName != null) {
                name = formattedName.getValue();
            }
            StructuredName structuredName = v.getStructuredName();
            if (structuredName != null) {
                fristName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            // The first photo's bytes become the avatar; with no photo the initials show.
            List<Photo> photos = v.getPhotos();
            if (photos == null || photos.isEmpty()) {
                if (h.actorAvatar != null) {
                    h.actorAvatar.setVisibility(View.VISIBLE);
                    h.actorAvatar.loadAvatar((String) null, UserNameUtil.getInitials(fristName, lastName));
                }
            } else {
                Photo photo = photos.get(0);
                byte[] data = photo.getData();
                if (h.actorAvatar != null) {
                    h.actorAvatar.setVisibility(View.VISIBLE);
                    h.actorAvatar.loadImageBytes(data, UserNameUtil.getInitials(fristName, lastName));
                }
            }
            if (h.vcardNameText != null) {
                h.vcardNameText.setText(name);
                ((View) h.vcardNameText).setVisibility(View.VISIBLE);
            }
            if (h.actorProgress != null)
                h.actorProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            if (h.vcardNameText != null) {
                h.vcardNameText.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        item.type = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Shows the bookmark icon for favorite feeds, tinted by side when a color is set.
     */
    private void bindFavorite(ViewHolder h, ChatItem item) {
        if (item == null) {
            return;
        }
        int color = 0;
        if (item.isSentByMe()) {
            color = mMyTextColor;
        } else {
            color = mFriendTextColor;
        }
        if (h.bookmarkImage != null) {
            h.bookmarkImage.setVisibility(item.getFeed().isFavorite() ? View.VISIBLE : View.GONE);
            if (color != 0) {
                ((BrandingStateImageView) h.bookmarkImage).setDefaultColor(color);
            }
        }
    }

	public final int viewMode = 20;

	/**
	 * Holds a row's views, filled once in createView. Fields a layout lacks stay null, and
	 * linkHolderViews points several names at one view, so text written through one name shows
	 * through the others.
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
		public TransactionStatusView transactionStatus;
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
		// Views the row binders of the other row kinds look up under their own names.
		public MXAvatarImageView actorAvatar;
		public TextView vcardNameText;
		public View saveVcardButton;
		public TextView addMembersText;
		public TextView allPinnedItemsText;
		public LinearLayout assignLayout;
		public TextView attachmentCountText;
		public View[] attachmentDividers;
		public BrandingStateImageView attachmentIndicator;
		public RelativeLayout attachmentLayout;
		public TextView attachmentNameText;
		public View attachmentView;
		public ViewGroup attachmentsContainer;
		public View audioBody;
		public LinearLayout audioLayout;
		public ProgressBar audioProgress;
		/**
		 * The same view as avatarView; bindAvatarViews sets both.
		 */
		public MXAvatarImageView avatarImage;
		public TextView badgeText;
		public TextView baseObjectOwnerText;
		public TextView binderDescriptionText;
		public TextView binderEmailText;
		public View binderInfoView;
		public TextView binderMembersText;
		public TextView binderTitleText;
		public TextView binderTopicText;
		public TextView bodyText;
		public ViewGroup bookmarkContainer;
		public View brandedHeader;
		public View bubbleView;
		public View cancelButton;
		public TextView chatText;
		public TextView commentText;
		public ViewGroup container;
		public LinearLayout contentLayout;
		public View contentView;
		public TextView creatorText;
		public TextView deleteInfoText;
		public TextView detailText;
		public View downloadButton;
		public BrandingStateImageView emailIndicator;
		public LinearLayout expiryDateLayout;
		public TextView expiryDateText;
		public TextView feedActionText;
		public TextView feedDescriptionText;
		public TextView feedDetailText;
		public TextView feedTitleText;
		public View fileBody;
		public BrandingStateImageView fileIcon;
		public View fileView;
		public TextView hintText1;
		public TextView hintText2;
		public TextView iconLabelText;
		public View imageBody;
		public ImageView indicatorImage;
		public TextView infoText;
		public TextView inviteButton;
		public ViewGroup joinMeetLayout;
		public View linkView;
		public TextView meetCancelInfoText;
		public ViewGroup meetInfoLayout;
		public ViewGroup meetSubInfoLayout;
		public TextView memberCountText;
		public View missedCallLayout;
		public TextView missedCallText;
		public View moreButton;
		public View nameView;
		public View ownerContainer1;
		public View ownerContainer2;
		public View ownerContainer3;
		public TextView ownerText1;
		public View ownerText2;
		public TextView pageCountText;
		public ImageView pageThumbnailImage;
		public ViewGroup picContainer;
		public ImageView picImage;
		public ViewGroup pinAudioContent;
		public LinearLayout pinContainer;
		public TextView pinContentText;
		public ViewGroup pinPicContainer;
		public TextView pinSubtitleText;
		public TextView pinTitleText;
		public View pinnedAudioView;
		public View pinnedBodyView;
		public View pinnedHeaderView;
		public TextView pinnedMessageText;
		public TextView pinnedSubtitleText;
		public View pinnedThumbnailView;
		public TextView pinnedTitleText;
		public ImageView playButton;
		public LinearLayout playLayout;
		public View previewBackground;
		public View quoteBody;
		public TextView reText;
		public View reactionView;
		public TextView recordTitleText;
		public ImageView recordingIndicator;
		public ImageView recordingPlayImage;
		public TextView repeatText;
		public LinearLayout replyAvatarContainer;
		public ProgressBar replySendingProgress;
		public TextView replyTitleText;
		public View replyView;
		public ViewGroup rootLayout;
		public TextView scheduledTimeText;
		public View sendStatusView;
		public View separator;
		public Space space;
		public View thumbnailView;
		public TextView timeStampText;
		public View titleView;
		public BrandingStateImageView todoCheckIcon;
		public BrandingStateImageView todoCheckbox;
		public View todoContainer;
		public View todoIconsView;
		public TextView todoTitleText;
		public View transactionContainer;
		public TextView updateVersionText;
		public ProgressBar uploadingProgress;
		public ImageView urlImage;
		public ImageView urlInvalidIcon;
		public ConstraintLayout urlLayout;
		public com.belrazo.binder.ui.widget.ProgressBar urlLoadProgress;
		public ConstraintLayout urlLoadStatusLayout;
		public AppCompatTextView urlLoadStatusText;
		public ImageView urlNoImage;
		public ConstraintLayout urlNormalStatusLayout;
		public AppCompatTextView urlSubtitleText;
		public TextView urlText;
		public AppCompatTextView urlTitleText;
		public TextView authorText;
		public ImageView videoPlayButton;
		public View voiceBody;
	}

	// pre-cached resources to avoid loading the same again and again
	private BitmapDrawable typeIconQuote;
	private BitmapDrawable typeIconFile;
	private BitmapDrawable typeIconMeet;
	private BitmapDrawable typeIconToDo;
	private BitmapDrawable typeIconTransaction;
	private BitmapDrawable typeIconBoardCreate;

	/**
	 * Looks up the avatar, name-and-time line, read-status icon and bookmark icon that most bubble
	 * layouts share. The avatar and the read-status icon send their taps to this adapter.
	 */
	private void bindAvatarViews(ViewHolder holder, View base) {
		// bindAvatar draws the sender's picture through avatarImage, the taps come through avatarView.
		holder.avatarView = holder.avatarImage = (MXAvatarImageView) base.findViewById(R.id.avatar);
		if (holder.avatarView != null) {
			holder.avatarView.onAvatarSizeChanged(2,
					getContext().getResources().getColor(R.color.white));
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

	/**
	 * Looks up the reply count and to-do icon views, wires the reply count to onClick and tints
	 * the icons once when the row is created.
	 */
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
			// Old attachment views are removed first, the item is marked as showing attachments,
			// and each resource gets a line that reports its index.
			clearAttachments(holder);
			chatItem.setAttachmentsShown(true);
			for (int i = 0; i < resources.size(); i++) {
				final BinderResource resource = resources.get(i);
				addAttachmentView(holder.attachmentContainer, resource, chatItem, i);
			}

			if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
				View child = holder.attachmentViews[0];
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	private void clearAttachments(final ViewHolder holder) {
		// Removes the attachment lines and hides the first divider view.
		if (holder != null && holder.attachmentContainer != null)
			holder.attachmentContainer.removeAllViews();
		if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
			// Hide first holder
			View child = holder.attachmentViews[0];
			child.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one attachment line for the sender's side. A tap on its name reports EMAIL_RESOURCE
	 * and a tap on share reports EMAIL_RESOURCE_SHARE, both with the index.
	 */
	private void addAttachmentView(ViewGroup container, BinderResource rc, final ChatItem chatItem, final int index) {
		View base = null;
		if (chatItem.isSentByMe()) {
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

				// Share shows only when the branding allows it and, if a ChatConfig exists, when
				// it allows file sharing too. Example: branding allows and config refuses, so the
				// button hides.
				boolean shareEnable = Branding.getInstance().hasShareOption();
				if (chatConfig != null) {
					shareEnable = shareEnable && chatConfig.isShareFileEnabled();
				}
				if (!shareEnable) {
					shareView.setVisibility(View.GONE);
				}
			}
			container.addView(base);
		}
	}

	private void notifyResourceShare(ChatItem chatItem, Integer index) {
		// These reports carry no view, only the item and the index.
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
		// 20, 21, 3, 30 or 16, has another actor, or is marked in items2.
		if (position < this.getCount() - 1) {
			BinderFeed nextFeed = ((ChatItem) this.getItem(position + 1)).getFeed();
			BinderFeed currentFeed = ((ChatItem) this.getItem(position)).getFeed();
			int eventType = ((ChatItem) this.getItem(position + 1)).getItemType();
			if (eventType == 20 || eventType == 21 || eventType == 3 ||
			eventType == 30 || eventType == 16) {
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
		// only if it has the same actor, is not of type 20, 21, 3, 30 or 16, and items2 marks no break
		// at this position.
		if (position > 1 && position < this.getCount()) {
			BinderFeed preFeed = ((ChatItem) this.getItem(position - 1)).getFeed();
			BinderFeed currentFeed = ((ChatItem) this.getItem(position)).getFeed();
			int eventType = ((ChatItem) this.getItem(position - 1)).getItemType();
			if (eventType == 20 || eventType == 21 || eventType == 3 ||
					eventType == 30 || eventType == 16) {
				isFirst = true;
			} else if (!TextUtils.equals(preFeed.getActor().getUserId(), currentFeed.getActor().getUserId()) || (Boolean) items2.get(position)) {
				isFirst = true;
			} else {
				isFirst = false;
			}
		}
		return isFirst;
	}

	/**
	 * Builds an icon span for a text placeholder. The color follows the item type and side, and
	 * the drawable comes from a per-type cache when no color is needed.
	 */
	private ImageSpan getTypeIconSpan(ChatItem chatItem, SpanType spanType) {

		int eventType = chatItem.getItemType();
		int selColor = 0;
		// Reply rows (2, 24, 25) use the accent or description color for quotes and the active or
		// incoming color otherwise; info rows use the system-message color; all others use the
		// active or incoming color.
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
				// With a color, a fresh drawable is decoded so the filter set below goes onto this
				// span's own drawable; that drawable also becomes the cached one.
				if (typeIcon == null || selColor != 0) {
					typeIcon = createBitmapDrawable(R.drawable.ic_quote_badge);
					typeIconQuote = typeIcon;
				}
				// Quote icons align with the text's bottom; the others align with the baseline.
				align = DynamicDrawableSpan.ALIGN_BOTTOM;
				break;
			case FILE:
				BinderFeed feed = chatItem.getFeed();
				BinderFeed feedRef = feed;
				SignatureFile signatureFile = feedRef.getSignatureFile();
				// For a type 1200 feed whose signature file has status 30 and was not self-signed,
				// the file icon is always new and tinted with the branding color.
				if (feedRef.getType() == 1200
						&& signatureFile != null
						&& signatureFile.getSignStatus() == 30
						&& !feedRef.isSelfSigned()) {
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

		if (selColor != 0) {
			// The lighting filter turns the icon into selColor.
			typeIcon.setColorFilter(new LightingColorFilter(0xFF000000, selColor));
		}
		return new ImageSpan(typeIcon, align);
	}

	/**
	 * Decodes a drawable resource and sets its bounds to its intrinsic size, because ImageSpan
	 * measures the span from the drawable's bounds; negative sizes become zero.
	 */
	private BitmapDrawable createBitmapDrawable(int src) {
		BitmapDrawable typeIcon = new BitmapDrawable(context2.getResources(), BitmapFactory.decodeResource(context2.getResources(),
		src));
		int width = typeIcon.getIntrinsicWidth();
		int height = typeIcon.getIntrinsicHeight();
		if (width <= 0) width = 0;
		if (height <= 0) height = 0;
		typeIcon.setBounds(0, 0, width, height);
		return typeIcon;
	}


	/**
	 * Shows the read-status icon on own rows: the read tint once the least recently active other
	 * member accessed the binder after the feed was created, the unread tint otherwise. Example:
	 * members who accessed at 100 and 50 with a feed created at 70: the member at 50 is tracked,
	 * and 50 < 70 gives unread.
	 */
	private void updateReadStatus(ViewHolder holder, ChatItem item) {
		if (!isReadReceiptEnabled()) {
			return;
		}
		BinderObject binderObject = item.getFeed() == null ? null : item.getFeed().getBinderObject();
		// Received rows, and feeds without a binder object, are left as they are.
		if (binderObject == null || !item.isSentByMe()) {
			return;
		}
		List<BinderMember> members = binderObject.getMembers();
		if (members != null && members.size() > 0) {
			// The first other member seeds the search. With no other member, the field keeps its
			// previous value.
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

			if (member.getAccessedTime() > item.getFeed().getCreatedTime()) {
				if (StringUtils.equals("examplebank", "universal")) {
					holder.readStatusImage.setColorFilter(new LightingColorFilter(0xFF000000, 0x608EBC));
				} else {
					holder.readStatusImage.setColorFilter(avatarFilter != null ? avatarFilter : OrgBranding.getInstance().getBrandingColorFilter());
				}
			} else {
				// The unread tint is mentionFilter, or mxCommon3 as a lighting filter when it is
				// null.
				LightingColorFilter mListColor = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon3));
				holder.readStatusImage.setColorFilter(mentionFilter != null ? mentionFilter : mListColor);

			}

		}

	}

	/**
	 * When a ChatConfig exists it alone decides; otherwise the feature flag does.
	 */
	private boolean isReadReceiptEnabled() {
		boolean enabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
		if (chatConfig != null) {
			enabled = chatConfig.isReadReceiptEnabled();
		}
		return enabled;
	}

	/**
	 * True only for type 30 items whose meet is a UC meet; a missing feed or meet gives false.
	 */
	private static boolean isUCMeetItem(ChatItem chatItem) {
		if (chatItem.getItemType() != 30) {
			return false;
		}
		if (chatItem.getFeed() != null && chatItem.getFeed().getMeet() != null) {
			return chatItem.getFeed().getMeet().isUCMeet();
		}
		return false;
	}

	private void showUnsupportedMessage(ViewHolder holder) {
		// Only layouts with a rich text view, the fallback layout among them, can show the
		// message.
		if (holder.messageText != null) {
			holder.messageText.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesn_support_this_message_type));
		}
	}

	/**
	 * Actions of each Item
	 */
	public enum ItemAction {AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE,
		EMAIL_RESOURCE_SHARE, TODO, TODO_ACTIVITIES, NOTE, TODO_LONG, CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE,
		BEGINNING_EMAIL_TO_BINDER, PLAY_MEET_RECORDING, JOIN_MEET, ALL_PINNED_ITEMS, CANCEL_UPLOADING, MXBUTTON, SIGN,
		FLOW, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE,SAVE_CONTACT,SHOW_CONTACT_DETAILS,INITIATE_AUDIO_CALL}
}

package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.util.List;

import app.binder.share.ChatItem;

public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements
		View.OnClickListener, View.OnLongClickListener {
	private final static String TAG = ChatListViewAdapter.class.getSimpleName();
	private static final ForegroundColorSpan accentColorSpan;

	public final int viewType;

	private ChatListViewAdapterNotification notification;

	private ColorFilter dimFilter;
	private ColorFilter highlightFilter;

	private int myAccentColor;
	private int myTextColor;
	private int otherTextColor;
	private int activeTextColor;
    private int deletedTodoColor;
	private int otherDeletedTodoColor;

	private int descriptionColor;
	private int activeIconColor;
	private int disabledIconColor;
	private int fileIconSize;
	private int mySecondaryColor;
	private int otherSecondaryColor;

	private ChatConfig chatConfig;
	private Context context2;

	private int itemWidth;
	private int itemHeight;
	private List items2;
	protected ChatControllerImpl chatController;

	enum SpanType {
		QUOTE,
		FILE,
		MEET,
		TODO,
		TRANSACTION,
		BOARDCREATE
	}

	private void bindEmail(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		else if (holder == null) {
			return;
		} else {
			// name - email subject
			if (holder.nameText != null) {
				holder.nameText.setText(item.c().getEmailSubject());
			}
			bindFeedItem(holder, item);
			bindAvatar(holder, item);
			final List<?> attachments = item.c().getEmailAttachments();
			// Attachments are cleared when there are none, so a reused row does not keep another
			// email's attachments.
			if (attachments != null && !attachments.isEmpty()) {
				(this).showAttachments(item, holder);
			} else {
				this.clearAttachments(holder);
			}
			this.updateTodoFlowIcons(holder, item);
			this.applyFileColors(item, holder);
		}
	}

	private void bindMeet(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		// Rows are reused, so every view is reset to a base state first. The branches below show
		// only what their feed type needs.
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

		final BinderFeed feed = item.c();
		 String allName = BinderFeedUtil.getActorFullName(feed);
		String text = null;
        final UserBinder meet = feed.getMeet();
        if (meet != null) {
            text = meet.getName();
        } else {
			text = feed.getMeetTopic();
		}
		final boolean meetDeleted = feed.isMeetDeleted();
		if (meetDeleted) {
			if (holder.statusText != null) {
				holder.statusText.setVisibility(View.VISIBLE);
			}
			if (holder.timeText != null) {
				holder.timeText.setText((text));
				holder.timeText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
				holder.timeText.setVisibility(View.VISIBLE);
			}
			holder.todoImage.setImageResource(R.drawable.ic_meet_cancel_badge);
			// hide icon meet
			holder.todoImage.setVisibility(View.GONE);
			if (holder.spacer != null) {
				holder.spacer.setVisibility(View.GONE);
			}
            // A deleted meet shows only its name in timeText and the status text, then stops.
            // Passing null clears the flow icons.
            updateTodoFlowIcons(holder, null);
            return;
		}
		((View) holder.statusText).setVisibility(View.GONE);
		if (item.q()) {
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
		// Falls back to the organization branding filter when the adapter filter is unset.
		if (iconColorFilter == null) {
			iconColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
		}
		int iconTextRes = 0;
		final int type = feed.getType();
		// Types 801 to 806 set the label template. Type 800 shows no type span and no due-date
		// icon but keeps the flow icons. Any other type shows the plain name in timeText.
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
							showTypeSpan = true;
							showDueDateIcon = true;
							showDetails = false;
							iconTextRes = R.string.flow_available_recording_for;
							if (holder.contentContainer != null) {
								holder.contentContainer.setVisibility(View.GONE);
							}
							if (holder.bodyContainer != null) {
								holder.bodyContainer.setVisibility(View.VISIBLE);
								holder.bodyContainer.setTag(item);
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
					showDueDateIcon = false;
					// room call started
					if (feed.getLastMeetStatus() == 20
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
		// Zero means no color is configured for this side, and the view keeps its current color.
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
		// Only recorded meets tint the page and thumbnail images.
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
		if (showTypeSpan && holder.nameText != null) {
			boolean empty = text == null || text.isEmpty();
			String tag = " [ICONTAG] " + text;
			String  text2 = ApplicationDelegate.getString(iconTextRes, tag);
			final SpannableString s = new SpannableString((CharSequence) text2);
			// The label is built from a localized template whose argument is " [ICONTAG] " plus
			// the name. The placeholder is then found with indexOf and covered by the meet icon
			// span. iconTextRes must take that argument, or indexOf returns -1 and setSpan throws.
			// Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
			s.setSpan(getTypeIconSpan(item, SpanType.MEET), text2.indexOf("[ICONTAG]"), text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), 33);
			if (!empty) {
				if (nameTextColor != 0) {
					// The color runs from just after the placeholder to the end of the string, so
					// any template text after the name is tinted too. When there is no name, no
					// color span is added.
					s.setSpan(new ForegroundColorSpan(nameTextColor),text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text2.length(), 33);
				} else if (type == 804 || type == 801) {
					s.setSpan(ChatListViewAdapter.accentColorSpan,text2.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text2.length(), 33);
				}
			}
			holder.nameText.setText((CharSequence) s);
			holder.nameText.setVisibility(View.VISIBLE);
		}
		else if (holder.timeText != null) {
			holder.timeText.setText((CharSequence) (text));
			holder.timeText.setVisibility(View.VISIBLE);
		}
		if (showDetails) {
			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				// 802 shows the started time, 803 the ended time, and every other type the start
				// plus duration. Flags 21 are FORMAT_SHOW_TIME, FORMAT_SHOW_YEAR and
				// FORMAT_SHOW_DATE, with 12/24-hour added from the system setting. A one-hour meet
				// gives deltaTimeMillis = 3,600,000.
				if (type != 802 && type != 803) {
					String timeString = null;
					long meetScheduledStartTime;
					long deltaTimeMillis;
					if (meet != null) {
						timeString = DateUtils.formatDateTime(this.getContext2(),
							meet.getScheduledStartTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext2()));
						final long startTime = BinderUtil.getMeetRealStartTime(meet);
						final long endTime = BinderUtil.getMeetRealEndTime(meet);
						deltaTimeMillis = endTime - startTime;
						meetScheduledStartTime = startTime;
					} else {
						timeString = DateUtils.formatDateTime(this.getContext2(),
								feed.getMeetScheduledStartTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext2()));
						meetScheduledStartTime =  feed.getMeetScheduledStartTime();
						deltaTimeMillis = feed.getMeetScheduledEndTime() - meetScheduledStartTime;
					}
					holder.titleText.setText((CharSequence) String.format("%s - %s", new Object[] { timeString, DurationUtils.format(this.getContext2(), deltaTimeMillis)}));
				} else if (type == 802) {
					final String timeString2 = DateUtils.formatDateTime(this.getContext2(),
							feed.getMeetStartedTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext2()));
					holder.titleText.setText(timeString2);
				} else {
					final String timeString2 = DateUtils.formatDateTime(this.getContext2(),
							feed.getMeetEndedTime(), 21 | AndroidUtils.getSystemHourFormat(this.getContext2()));
					holder.titleText.setText(timeString2);
				}
			}
		}
		else if (holder.titleText != null) {
			holder.titleText.setVisibility(View.GONE);
		}
		if (showDetails && holder.subtitleText != null) {
            // The subtitle stays hidden unless the rule repeats. With FREQUENCY_TYPE_NEVER the
            // text is still set but not shown.
            holder.subtitleText.setVisibility(View.GONE);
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
                            // The end date is formatted only for rules that end. Otherwise the
                            // localized "Never" is used.
                            if (repeat.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                endDateStr = DateUtils.formatDateTime(context2, repeat.getEndDate().getTime(),
                                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                            } else {
                                endDateStr = context2.getString(R.string.Never);
                            }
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
			// Fresh WRAP_CONTENT params on every bind keep the ALIGN_PARENT_TOP (10) or
			// CENTER_VERTICAL (15) rule from a recycled row from lingering.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
			if (showDueDateIcon) {
				holder.todoImage.setImageResource(R.drawable.ic_flow_due_date);
				holder.todoImage.setColorFilter(ApplicationDelegate.getColor(R.color.mxCommon4));
				params.addRule(10);
				// With the due-date icon, the title and subtitle follow the time color. With the
				// meet icon, they follow the name color. Each has its own fallback.
				iconTextColor = ((timeTextColor != 0) ? timeTextColor : ApplicationDelegate.getColor(R.color.chat_text_color));
			}
			else {
				holder.todoImage.setImageResource(R.drawable.ic_meet);
				params.addRule(15);
				iconTextColor = ((nameTextColor != 0) ? nameTextColor : ApplicationDelegate.getColor(R.color.mxCommon3));
			}
			holder.todoImage.setLayoutParams(params);
			holder.todoImage.setVisibility(View.VISIBLE);
			if (detailTextColor != 0) {
				// A multiplier of 0xFF000000 zeroes the source RGB, and LightingColorFilter leaves
				// alpha alone. The icon is drawn solid in detailTextColor with its own
				// transparency.
				holder.todoImage.setColorFilter(new LightingColorFilter(-16777216, detailTextColor));

			}
			if (holder.titleText != null) {
				holder.titleText.setTextColor(iconTextColor);
			}
			if (holder.subtitleText != null) {
				holder.subtitleText.setTextColor(iconTextColor);
			}
		}
		// The flow icons are cleared with null rather than left alone, so a recycled row drops the
		// previous item's icons.
		if (showTodoFlowIcon) {
			this.updateTodoFlowIcons(holder, item);
		}
		else {
			this.updateTodoFlowIcons(holder, null);
		}
	}

	private void bindTodo(final ViewHolder holder, final ChatItem item) {
		if (item == null) {
			return;
		}
		// whether TODO is removed or not
		final BinderReference todo = item.c().getTodoReference();
		if (todo != null) {
			final boolean deleted = todo.isDeleted();
				int n;
				// Four colors cover own or other items, each deleted or active. Zero later falls
				// back to mxCommon5 for deleted items and to the branding color for active ones.
				if (item.q()) {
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
			// Only the first file's page name is shown.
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

	private void bindBookmark(final ViewHolder holder, final ChatItem item, final Context context) {
		if (item == null) {
			return;
		}
		else if (holder == null) {
			return;
		} else {
			final BinderFeed feed = item.c();
			final BinderPage page = feed.getFirstPage();
			String title = null;
			String subtitle = null;
			String url = null;
			boolean hasCover = false;
			if (page == null) {
				Log.w(ChatListViewAdapter.TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
			} else {
				// Only type 60 pages are bound. Any other page, or a missing one, is just logged,
				// and only the flow icons are updated.
				if (page.getType() != 60) {
					Log.w(ChatListViewAdapter.TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",page.getType());
				} else {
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
						// The thumbnail keeps the page's aspect ratio. A 1200x600 page with ratio
						// 0.25 gets 300x150. The existing layout params are changed in place.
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
					// hasCover turns true when there is a thumbnail, a title or a description. It
					// decides how the URL is shown.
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
						// When the URL is the only content, it wraps and autolinks with mask 15
						// (Linkify.ALL). Next to other content it stays on one ellipsized line
						// with links off.
						if (!hasCover) {
							// To detect URLs
							holder.todoText.setSingleLine(false);
							holder.todoText.setEllipsize((TextUtils.TruncateAt) null);
							holder.todoText.setAutoLinkMask(15);
						} else {
							// The autolink mask is reset to 0 here, so a reused view loses links
							// set by an earlier binding.
							holder.todoText.setSingleLine();
							holder.todoText.setEllipsize(TextUtils.TruncateAt.END);
							holder.todoText.setAutoLinkMask(0);
						}
						holder.todoText.setText((CharSequence) url);
					}
				}
			}
			this.updateTodoFlowIcons(holder, item);
		}
	}

}

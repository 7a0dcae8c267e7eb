package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;

/**
 * Base adapter for chat rows. Views inside a row are tagged with their ChatItem so the click and
 * long-click handlers this class implements can get the item back from the view.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG15 = "ChatListViewAdapter";
    public final int viewType;
    private ChatListViewAdapterNotification notification = null;
    private Context context2;
    protected ChatControllerImpl chatController;

    private int myTextColor;
    private int myActivityTextColor;
    private int myAccentColor;
    private int myActiveIconColor;
    private int myQuoteColor;
    private int myLinkColor;
    private int otherTextColor;
    private int otherActivityTextColor;
    private int otherAccentColor;
    private int otherActiveIconColor;
    private int otherQuoteColor;
    private int otherLinkColor;
    private int dateTextColor;
    private BinderChatProvider chatProvider;

    /**
     * Kinds of inline icon spans that getTypeIconSpan can produce.
     */
    enum SpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION,
        BOARDCREATE
    }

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
        // An empty name leaves the title untouched.
        if (!TextUtils.isEmpty(binderName)) {
            bindTitle(holder, binderName, true);
        }

        // This is the same object that passed the SignatureFile check above, read as a file so its
        // first page can be used for the thumbnail.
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
        // Sets the to-do name first, then binds any attachment of the flow.
        setTodoFlowName(holder, item, mContext);
        bindFlowAttachment(holder, item, mContext);
    }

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

    private void setCalriZoFlow(final ViewHolder holder, ChatItem chatItem, final Context a) {
        if (chatItem == null) {
            return;
        }

        BinderFlow flow = chatItem.getFeed().getFlow();
        if (flow == null) {
            return;
        }

        EntityBase otherObject = flow.getBaseObject();
        if (otherObject instanceof BinderCalriZo) {
            BinderCalriZo bpc = (BinderCalriZo) otherObject;
            BinderPage bp = bpc.getPage();
            String binderName = BinderCommentUtil.getComment(bpc);
            if (!TextUtils.isEmpty(binderName)) {
                bindTitle(holder, binderName, true);
            }

            // When the page is missing or deleted, only the title is bound and the position
            // comment body is skipped.
            if (null != bp && !bp.isDeleted()) {
                bindCalriZo(holder, bp, bpc, chatItem);
            } else {
                Log.w(TAG15, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }

    private void setFeedPin2(final ViewHolder holder, ChatItem chatItem, final Context a) {
        if (holder == null || chatItem == null) {
            Log.e(TAG15, "setFeedPin(), holder = " + holder + ", feed = " + chatItem);
            return;//no feed to attach
        }

        BinderFeed feedObject = chatItem.getFeed();
        if (feedObject == null) {
            Log.e(TAG15, "setFeedPin(), feedObject is null");
            return;
        }

        if (holder.pinnedHeaderView != null) {
            holder.pinnedHeaderView.setTag(chatItem);
        }
        if (holder.pinnedBodyView != null) {
            holder.pinnedBodyView.setTag(chatItem);
        }

        int contentType = feedObject.getPinnedFeedContentType();
        if (holder.pinnedSubtitleText != null) {
            // All optional pin parts are hidden first because holders are reused. Each content
            // type below then shows only the parts it fills.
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

        // Type 102 is checked before the web link test, so a pin of this type never shows as a
        // link.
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

                    if (holder.pinnedAudioBinder != null) {
                        holder.pinnedAudioBinder.bind(chatItem);
                    }
                } else {
                    if (holder.pinnedMessageText != null) {
                        holder.pinnedMessageText.setVisibility(View.VISIBLE);// show text
                        // The message is wrapped in double quotes, e.g. hi becomes "hi".
                        holder.pinnedMessageText.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                // When no commenter name is found, the subtitle starts directly with the
                // separator.
                String info = "";
                String userName = UserNameUtil.getActorFullName(comment.getCommenter());
                if (userName != null) {
                    info = userName;
                }

                // The 12/24-hour flag from the system setting is combined with date and time, so
                // both are shown.
                String timeStamp = DateUtils.formatDateTime(getContext2(), comment.getUpdatedTime(),
                        AndroidUtils.getSystemHourFormat(getContext2()) | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                if (holder.pinnedSubtitleText != null) {
                    holder.pinnedSubtitleText.setVisibility(View.VISIBLE);
                    // Subtitle is "<name>・<time>", joined by U+30FB KATAKANA MIDDLE DOT.
                    holder.pinnedSubtitleText.setText(String.format("%s\u30fb%s", info, timeStamp));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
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

            String displayText = null;
            BinderPage page = feedObject.getFirstPage();
            BinderResource resource = feedObject.getResource();
            if (null != resource) {
                displayText = resource.getName();
            }

            if (holder.pinnedSubtitleText != null) {
                holder.pinnedSubtitleText.setVisibility(View.VISIBLE);
                // The resource name takes priority. The first page's name is used only when the
                // resource name is missing or empty.
                if (!TextUtils.isEmpty(displayText)) {
                    holder.pinnedSubtitleText.setText(displayText);
                } else if (null != page) {
                    holder.pinnedSubtitleText.setText(page.getName());
                }

            }

            // The thumbnail is shown only when the pinned feed has a first page.
            if (page != null) {
                if (holder.pinnedThumbnailView != null) {
                    holder.pinnedThumbnailView.setVisibility(View.VISIBLE); // show Page thumbnail
                }

                MXImageLoader.loadPageThumbnail(page, holder.pageThumbnailImage);
            }
        }
    }

    private void setBinderInfo(final ViewHolder holder, ChatItem chatItem) {
        if (holder == null || chatItem == null) {
            Log.e(TAG15, "setFeedPin(), holder = " + holder + ", feed = " + chatItem);
            return;//no feed to attach
        }

        BinderObject binderObject = chatItem.getFeed().getBinderObject();
        // Conversations and feeds without a binder object get no binder info panel.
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
            // An empty binder description falls back to the one supplied by chatProvider. This
            // fallback can itself be null.
            if (TextUtils.isEmpty(desc)) {
                desc = getBinderDescription(chatItem);
            }
            holder.binderDescriptionText.setText(desc); //desc
        }

        if (holder.binderMembersText != null) {
            holder.binderMembersText.setText(context2.getResources().getQuantityString(R.plurals.members, binderObject.getMemberCount(), binderObject.getMemberCount())); //members
        }
        if (holder.inviteButton != null) {
            // Produces "+ " followed by the upper-cased Invite string, using the default locale.
            holder.inviteButton.setText("+ " + context2.getString(R.string.Invite).toUpperCase()); //Invite
        }
        if (holder.inviteButton != null) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                holder.inviteButton.setVisibility(binderObject.canWrite() ? View.VISIBLE : View.GONE);
            } else {
                // Conversations already returned at the top, so isConversation() is false here.
                // This hides the button whenever the flag is off.
                holder.inviteButton.setVisibility(binderObject.isConversation() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private String getBinderDescription(ChatItem chatItem) {
        // Returns null for a null item rather than asking the provider.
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

    private void setFlowContent(final ViewHolder holder, ChatItem chatItem, final Context a) {
        BinderFlow t = chatItem.getFeed().getFlow();
        if (t != null) {
            setTodoText(holder, chatItem, t.getName(), t.isCompleted());
        }
    }

    private void setTodoText(ViewHolder holder, ChatItem chatItem, String todoText, boolean isCompleted) {
        if (chatItem == null || holder == null) {
            return;
        }

        if (holder.todoContainer != null) {
            holder.todoContainer.setTag(chatItem);
        }

        // Rows are recycled, so the strike-through paint flag left by an earlier completed item is
        // cleared before anything else. Only the default branch below sets it again.
        if (holder.chatText != null) {
            ((Paint) holder.chatText.getPaint()).setFlags(((Paint) holder.chatText.getPaint()).getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        int textColor;
        int accentColor;
        int iconDisabledColor;
        int iconActiveColor;
        int textActiveColor;
        // adjust colors for it's own feed
        if (chatItem.isMyFeed()) {
            textColor = this.myTextColor;
            accentColor = this.myAccentColor;
            textActiveColor = this.myActivityTextColor;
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
        // Only "\n" is removed. Other line breaks such as "\r" stay in the title.
        String todoTitle = todoText.replaceAll("\n", "");// remove next line
        String todoTitleSpan = " " + iconHolder + " " + todoTitle;
        boolean bCompleted = false;
        boolean bSetIcon = false;
        int feedType = chatItem.getFeedType();
        // Every case except default builds an activity sentence in str. A non-empty str selects
        // the span and italic path below, and an empty str selects the plain text path.
        switch (feedType) {
            case 608:
            case 625:
                str = context2.getString(R.string.Completed_x, todoTitleSpan);
                // Only these types strike the title inside the sentence. The default branch
                // strikes the whole plain text according to isCompleted instead.
                bCompleted = true;
                break;
            case 609:
            case 626:
                str = context2.getString(R.string.Reopened_x, todoTitleSpan);
                break;
            case 624: {
                BinderMember assignee1 = chatItem.getFeed().getActivityFlow().getAssignee();
                // A null assignee on the activity flow is shown as "removed the assignee".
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
            case 604:
                BinderMember assignee = chatItem.getFeed().getEffectedUser();
                // An assignee with an empty name counts as removed, the same as a null one.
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
            // Types with no activity sentence show the raw name, without spans, next to a check
            // icon. The icon's look and enabled state follow isCompleted.
            default:
                if (holder.todoCheckIcon != null) {
                    holder.todoCheckIcon.setVisibility(View.VISIBLE);
                }
                if (holder.chatText != null && holder.todoCheckIcon != null) {
                    holder.chatText.setText(todoText);// without span

                    ((Paint) holder.chatText.getPaint()).setFlags(isCompleted ? (((Paint) holder.chatText.getPaint()).getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (((Paint) holder.chatText.getPaint()).getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG)));
                    if (isCompleted) {
                        ((ImageView) holder.todoCheckIcon).setImageResource(R.drawable.ic_chat_todo);
                        // A color of 0 means none was configured, so the icon keeps its default
                        // color.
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
                // Flow icons are drawn only on the default path, and never for type 627. Every
                // other path passes null so those icons are cleared.
                bSetIcon = feedType != 627;
                break;
        }

        if (!TextUtils.isEmpty(str)) {
            if (holder.todoCheckIcon != null) {
                holder.todoCheckIcon.setVisibility(View.GONE);
            }
            if (holder.todoIconsView != null) {
                holder.todoIconsView.setVisibility(View.GONE);
            }
            str += " ";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(this.getTypeIconSpan(chatItem, SpanType.TODO), str.indexOf(iconHolder), str.indexOf(iconHolder) + iconHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // An accent of 0 means none was configured, so the title falls back to mxCommon4.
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
            // The italic span covers the whole sentence, including the appended trailing space.
            builder.setSpan(bss, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.chatText.setText(builder);
            // Activity sentences use the activity text color, or mxCommon3 when it is 0, and are
            // capped at two lines. Plain to-do text gets five lines.
            holder.chatText.setTextColor(textActiveColor != 0 ? textActiveColor : context2.getResources().getColor(R.color.mxCommon3));
            holder.chatText.setMaxLines(2);
        } else {
            holder.chatText.setTextColor(textColor != 0 ? textColor : context2.getResources().getColor(R.color.chat_text_color));
            holder.chatText.setMaxLines(5);
        }
        bindNoOpStyle(chatItem, holder);

        // show icons
        if (bSetIcon) {
            this.updateTodoFlowIcons(holder, chatItem);
        } else {
            this.updateTodoFlowIcons(holder, null);
        }
    }

    private void bindTodoComment(ViewHolder holder, ChatItem chatItem, final Context a) {
        // Feeds not yet confirmed by the server show the send status indicator.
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
            this.setTodoIconText(chatItem, holder, todo.getName(), todo.isCompleted(), a);
            if (chatItem.getFeed().getType() == 605) {
                setTodoCommentContent(holder, chatItem, todoObject);
            } else if (chatItem.getFeed().getType() == 606) {
                bindTodo(holder, chatItem);
            }
        }
    }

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
                // Clears the title so a recycled row does not keep the previous to-do's name.
                holder.todoTitleText.setText("");
            }
        }
    }

    private void setTodoCommentContent(final ViewHolder holder, ChatItem chatItem, BinderComment todoObject) {
        bindComment(holder, chatItem, todoObject);
    }
}

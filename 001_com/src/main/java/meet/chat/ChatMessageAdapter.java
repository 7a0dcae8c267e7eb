/*
 * Renders live-meeting chat messages as bubbles using two row layouts. Type 0 is for messages sent
 * by the current participant. Type 1 is for all others, including null items and messages without
 * a sender. newView inflates the layout for the type and stores a ViewHolder in the view's tag.
 * bindView reads that holder back and fills it. getItemViewType is evaluated for the same position
 * in both calls, so the layout and the binding always agree.
 */
package meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import app.binder.share.ContactItem;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;

public class ChatMessageAdapter extends EnhancedArrayAdapter {

    /**
     * Caches the row's subviews. nameText and avatarView may be null if a layout lacks them, so
     * binding checks them before use.
     */
    private class ViewHolder {
        FlexibleRichTextView messageText;
        MXAvatarImageView avatarView;

        public TextView nameText;

        private ViewHolder() {
        }

    }

    public ChatMessageAdapter(Context context) {
        super(context);
    }

    /**
     * z is true for incoming rows, whose header reads "<sender name> - <time>". Own messages, and
     * incoming ones with no sender, show only the time. A null message only clears the text and
     * leaves the header and avatar as the recycled row had them.
     */
    private void bindViewHolder(ViewHolder viewHolder, MxChatMessage mxChatMessage, boolean z) {
        String str;
        if (mxChatMessage != null) {
            SessionRoster sender = (SessionRoster) mxChatMessage.getSender();
            if (viewHolder.nameText != null) {
                if (z) {
                    if (sender != null) {
                        TextView textView = viewHolder.nameText;
                        StringBuilder sb = new StringBuilder();
                        sb.append(sender.getName());
                        sb.append(" - ");
                        sb.append(DateFormatUtil.formatOnlyTime(mxChatMessage.getCreatedTime()));
                        textView.setText(sb.toString());
                    } else {
                        viewHolder.nameText.setText(DateFormatUtil.formatOnlyTime(mxChatMessage.getCreatedTime()));
                    }
                } else {
                    viewHolder.nameText.setText(DateFormatUtil.formatOnlyTime(mxChatMessage.getCreatedTime()));
                }
            }
            viewHolder.messageText.setText(mxChatMessage.getMessage());
            if (sender != null) {
                str = sender.getAvatar();
            } else {
                str = null;
            }
            // The sender is kept as the avatar's tag. A null sender gives a null avatar URL, in
            // which case loadAvatar has only the initials to work with.
            if (viewHolder.avatarView != null) {
                viewHolder.avatarView.setTag(sender);
                viewHolder.avatarView.loadAvatar(str, ContactItem.getRosterInitials(sender));
                viewHolder.avatarView.setIndicatorVisible(false);
            }
        } else {
            viewHolder.messageText.setText("");
        }
    }

    @Override
    public int getItemViewType(int i) {
        Participant sender;
        MxChatMessage mxChatMessage = (MxChatMessage) getItem(i);
        // Null items and senderless messages are treated as incoming (type 1).
        if (mxChatMessage == null || (sender = mxChatMessage.getSender()) == null) {
            return 1;
        }
        return sender.isMyself() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so that recycled rows are reused only
        // for the same layout.
        return 2;
    }

    @Override
    protected void bindView(View view, Context context, int i) {
        MxChatMessage mxChatMessage = (MxChatMessage) super.getItem(i);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        boolean z = true;
        // z is true only for incoming rows, which are the only rows that show the sender's name.
        if (getItemViewType(i) != 1) {
            z = false;
        }
        bindViewHolder(viewHolder, mxChatMessage, z);
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewGroup, int i2) {
        View view = null;
        ViewHolder viewHolder = new ViewHolder();
        int itemViewType = getItemViewType(i);
        // setCornerRadii takes four (x, y) pairs for top-left, top-right, bottom-right and
        // bottom-left. Zeroing one pair squares that corner.
        float dimension = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        if (itemViewType == 0) {
            view = (RelativeLayout) View.inflate(viewGroup.getContext(), R.layout.row_live_chat_talk_to, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_actor_name);
            viewHolder.messageText = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
            viewHolder.messageText.setTextColor(Color.WHITE);
            viewHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.avatar);
            viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.chat_text_color));
            viewHolder.messageText.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
            // Own messages get a white fill with a 1px stroke, and their bottom-right corner is
            // square.
            GradientDrawable gradientDrawable = (GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground();
            gradientDrawable.setColor(context.getResources().getColor(R.color.white));
            gradientDrawable.setStroke(1, context.getResources().getColor(R.color.mxCommon5));
            gradientDrawable.setCornerRadii(new float[]{dimension, dimension, dimension, dimension, 0.0f, 0.0f, dimension, dimension});
        } else if (itemViewType == 1) {
            view = (RelativeLayout) View.inflate(viewGroup.getContext(), R.layout.row_live_chat_talk_from, null);
            viewHolder.nameText = view.findViewById(R.id.tv_actor_name);
            viewHolder.nameText.setTextColor(Color.BLACK);
            viewHolder.messageText = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
            viewHolder.avatarView = view.findViewById(R.id.avatar);
            viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.chat_text_color));
            viewHolder.messageText.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
            ((GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground()).setCornerRadii(new float[]{dimension, dimension, dimension, dimension, dimension, dimension, 0.0f, 0.0f});
        }
        // view stays null only for a type other than 0 or 1, which getItemViewType never returns.
        if (view != null) {
            view.setTag(viewHolder);
        }
        return view;
    }
}

/*
 * Base holder for bookmark rows. It looks up the shared row's controls, hides the content behind a
 * progress bar, and can inflate a type-specific details layout into the flow-details stub.
 * bindItem fills in the binder name, the actor and the favourite time, and tags the dismiss, reply
 * and binder-name views with the feed. It then swaps the progress bar for the content. Clicks on
 * those tagged views, and item clicks, become OnActionListener calls that carry the feed, so no
 * events arrive until the adapter sets the listener.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

import app.binder.share.ChatItem;
import app.flow.checklist.AudioPlayerView;

/**
 * RecyclerView item holder for each list items.
 */
public class BookmarksViewHolder extends ItemViewHolder implements View.OnClickListener {
    protected BookmarksAdapter adapter;
    protected Context context;

    private ImageView bookmarkIcon;

    /**
     * The inflated details view stays null when no content layout id is given. So do
     * nameAndTimeView and detailsHolder, which come from it.
     */
    protected ViewStub flowDetailsStub;
    protected View flowDetailsView;

    protected NameAndTimeTextView nameAndTimeView;
    public AudioPlayerView detailsHolder;

    private ProgressBar progressBar;
    private ViewGroup contentLayout;
    private TextView binderNameView;
    private TextView dismissButton;
    private LinearLayout dismissLayout;
    private LinearLayout replyLayout;
    protected OnActionListener actionListener;

    /**
     * With no content layout, the stub is left uninflated. The adapter uses this form for the
     * default and invalid rows.
     */
    public BookmarksViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        initViews(0);
    }

    public BookmarksViewHolder(Context context, View itemView, int contentRes,
                               BookmarksAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        initViews(contentRes);
    }

    /**
     * Every lookup is null-checked, because the invalid row passes a bare View on which none of
     * these ids exist.
     */
    private void initViews(int contentRes) {
        contentLayout = (ViewGroup) itemView.findViewById(R.id.layout_bookmark_list_item);
        // Content stays hidden and the progress bar visible until bindItem calls
        // setLoading(false).
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }

        binderNameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        if (binderNameView != null) {
            binderNameView.setOnClickListener(this);
        }

        dismissButton = (TextView) itemView.findViewById(R.id.btn_dismiss);
        dismissLayout = (LinearLayout) itemView.findViewById(R.id.layout_dismiss);
        if (dismissLayout != null) {
            dismissLayout.setOnClickListener(this);
            dismissLayout.setVisibility(View.GONE);
        }

        replyLayout = (LinearLayout) itemView.findViewById(R.id.layout_reply);
        if (replyLayout != null) {
            replyLayout.setOnClickListener(this);
            replyLayout.setVisibility(View.GONE);
        }

        bookmarkIcon = (ImageView) itemView.findViewById(R.id.iv_bookmark);
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        }

        flowDetailsStub = (ViewStub) itemView.findViewById(R.id.stub_flow_details);
        flowDetailsView = inflateFlowDetails(contentRes);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (flowDetailsView != null) {
            nameAndTimeView = (NameAndTimeTextView) flowDetailsView.findViewById(R.id.tv_name_and_time);
            detailsHolder = new AudioPlayerView(flowDetailsView);
        }
    }

    private View inflateFlowDetails(int contentRes) {
        View flowDetailsView = null;
        // The stub is touched only for a non-zero layout id. A ViewStub replaces itself when
        // inflated, so this may run once per holder.
        if (contentRes != 0) {
            flowDetailsStub.setLayoutResource(contentRes);
            flowDetailsView = flowDetailsStub.inflate();
        }
        return flowDetailsView;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void bindItem(int position) {
        setLoading(false);
        BinderFeed itemVO = adapter.getItem(position).getFeed();
        if (itemVO != null) {
            dismissLayout.setVisibility(View.VISIBLE);
            // The tags carry the feed, so onClick can pass it to the listener without looking up a
            // position.
            dismissLayout.setTag(itemVO);

            replyLayout.setVisibility(View.VISIBLE);
            replyLayout.setTag(itemVO);

            dismissButton.setText(context.getString(R.string.Remove));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_remove_bookmark);
            // setCompoundDrawables draws a drawable at its own bounds, so without setBounds the
            // icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dismissButton.setCompoundDrawables(drawable, null, null, null);

            //binder name layout
            binderNameView.setTag(itemVO);
            String binderName = BinderUtil.getDisplayTitle(itemVO);
            binderNameView.setText(binderName);

            String nameText = UserNameUtil.getActorFullName(itemVO.getActor());
            // The name-and-time view exists only when a details layout was inflated.
            if (nameAndTimeView != null) {
                nameAndTimeView.setText(nameText, DateFormatUtil.formatTime(itemVO.getFavoriteTimestamp()));
            }
        } else {
            // Hides the controls and clears their tags so a click cannot hand on a stale feed.
            if (dismissLayout != null) {
                dismissLayout.setVisibility(View.GONE);
                dismissLayout.setTag(null);
            }
            if (replyLayout != null) {
                replyLayout.setVisibility(View.GONE);
                replyLayout.setTag(null);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (actionListener != null) {
            // Item clicks always report isFlowView as false, while reply clicks report true.
            actionListener.onItemClick(view, adapter.getItem(position).getFeed(), false);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch passes the clicked view's tag, which bindItem set to the row's feed.
        int id = view.getId();
        if (id == R.id.layout_dismiss) {
            if (actionListener != null) {
                actionListener.onDismissClick(view, (BinderFeed)view.getTag());
            }
        } else if (id == R.id.layout_reply) {
            if (actionListener != null) {
                actionListener.onReplyClick(view, (BinderFeed)view.getTag(), true);
            }
        } else if (id == R.id.tv_binder_name) {
            if (actionListener != null) {
                actionListener.onBinderClick(view, (BinderFeed)view.getTag());
            }
        }
    }

    /**
     * The progress bar and the content are shown one at a time; loading hides the content.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks for row actions. This holder calls every one except onAudioCommentClick.
     */
    public interface OnActionListener {
        void onReplyClick(View view, BinderFeed itemVO, boolean isFlowView);

        void onDismissClick(View view, BinderFeed itemVO);

        void onBinderClick(View view, BinderFeed itemVO);

        void onItemClick(View view, BinderFeed itemVO, boolean isFlowView);

        void onAudioCommentClick(View view, ChatItem feedItemVO);
    }
}

/*
 * Binds the detail row of a position comment: a page preview with the comment's marker, and under
 * it the commenter's avatar, name, time and text. The page and the marker position come from
 * setEntity, which takes them from the arguments when pageId, binderId, x and y are all present,
 * and otherwise from the entity's own page; setArguments therefore has to be called first.
 * bindItem fills the text block and posts loadThumbnail, which uses the page's thumbnail path or
 * downloads one, then lets renderPreview draw the marker. Clicking the preview opens the page
 * view, and long presses on the text are passed to the row's view.
 */
package calrizo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.CalriZoPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

import java.net.MalformedURLException;
import java.net.URL;

public class PositionCommentViewHolder extends BaseFlowDetailsViewHolder {
    private RelativeLayout textCommentLayout;
    private MXAvatarImageView avatarView;
    private FlexibleRichTextView commentTextView;
    private NameAndTimeTextView nameAndTimeView2;
    private CalriZoPreview pagePreview;
    /**
     * Chooses in bindItem between the list item background and none; starts as true.
     */
    private boolean showBackground = true;
    private BinderPage page;
    /**
     * Marker coordinates from the arguments, truncated to whole numbers in setEntity and used only
     * while the entity has no id.
     */
    private float positionX;
    private float positionY;
    private Bundle arguments;

    /**
     * Defaults to an editable, not read-only, holder.
     */
    public PositionCommentViewHolder(Context context, View view, OnItemClickListener listener) {
        this(context, view, listener, false);
    }

    public PositionCommentViewHolder(Context context, View view, OnItemClickListener listener, boolean readOnly) {
        super(context, view, listener, readOnly);
        pagePreview = (CalriZoPreview) view.findViewById(R.id.page_preview);
        // A read-only holder gets no preview click listener. A click does something only when flow
        // is set; it opens the page view for the entity's page, with a BinderObject that holds
        // just the flow's binder id.
        if (!readOnly) {
            pagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flow != null){
                        BinderObject boe = new BinderObject();
                        boe.setObjectId(flow.getBinderId());
                        Navigator.navigateToPageView(PositionCommentViewHolder.this.context, boe, ((BinderPositionComment)entity).getPage());
                    }
                }
            });
        }

        textCommentLayout = (RelativeLayout) view.findViewById(R.id.layout_text_comment);
        // Starts hidden; bindItem decides whether there is a comment to show.
        textCommentLayout.setVisibility(View.GONE);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        nameAndTimeView2 = (NameAndTimeTextView) view.findViewById(R.id.tv_name_and_time);
        commentTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_comment);
        FlexibleRichTextView.OnViewClickListener commentViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onRootViewClick(View rootView) {

            }

            @Override
            public boolean onRootViewLongClick(View rootView) {
                // Long presses on the rich text, here and in the listener below, are passed to the
                // row's view so a long press on the text acts like one on the row.
                view.performLongClick();
                return true;
            }

            @Override
            public void onMxButtonClick(View mxButton) {

            }

            @Override
            public void onQuoteButtonClick(View quoteButton, boolean collapseOnExpand) {

            }

            @Override
            public void onImgClick(ImageView ivIcon) {
                // The image URL is kept in the view's tag. An empty tag does nothing; a malformed
                // one prints its stack trace and null is passed to openURL.
                String url = (String) ivIcon.getTag();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                URL imgUrl = null;
                try {
                    imgUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), imgUrl != null ? imgUrl.toString() : null);
            }

            @Override
            public void onAttClick(Attachment att) {

            }
        };
        commentTextView.setOnViewClickListener(commentViewClickListener);
        commentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                view.performLongClick();
                return true;
            }

        });
    }


    /**
     * A saved comment, one with a non-empty id, uses its own page position and x/y; otherwise the
     * position is 0 and the argument coordinates apply. Example: arguments x=120.7 and y=45.2 are
     * stored as 120.0 and 45.0 and drawn at (120, 45). Page width and height are cut to ints
     * before drawing.
     */
    private void renderPreview(String thumbnailPath) {
        int positionId = 0;
        int x = (int) positionX;
        int y = (int) positionY;
        if (!TextUtils.isEmpty(((BinderPositionComment)entity).getId())) {
            positionId = ((BinderPositionComment)entity).getPagePosition();
            x = ((BinderPositionComment)entity).getX();
            y = ((BinderPositionComment)entity).getY();
        }

        if (TextUtils.isEmpty(thumbnailPath)) {
            //create position temp preview by white board
            Drawable preview = BinderPageUtil.createWhiteboardHolder(page);
            pagePreview.showPositionComment(AndroidUtils.toBitmap(preview), positionId, (int) page.getWidth(), (int) page.getHeight(),  x,  y, page.getRotation());
        } else {
            pagePreview.showPositionComment(thumbnailPath, positionId, (int) page.getWidth(), (int) page.getHeight(),  x,  y, page.getRotation());
        }

    }

    /**
     * Nothing is drawn without a page. A known thumbnail path renders at once; otherwise the path
     * is downloaded and rendered from onComplete, and a failed download draws nothing.
     */
    private void loadThumbnail() {
        if (page != null) {
            String thumbnailUrl = page.getThumbnailPath();
            if (TextUtils.isEmpty(thumbnailUrl)) {
                page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String token, long downloaded, long total) {
                    }

                    @Override
                    public void onComplete(String token, String path) {
                        renderPreview(path);
                    }

                    @Override
                    public void onError(String token, int errCode, String errMsg) {

                    }
                });
            } else {
                renderPreview(thumbnailUrl);
            }
        }
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);
        // Set background
        if (showBackground) {
            textCommentLayout.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            // remove background color
            textCommentLayout.setBackgroundDrawable(null);
        }

        // Posted to the preview's queue, so the thumbnail loads after bindItem returns rather than
        // during it.
        pagePreview.post(new Runnable() {
            @Override
            public void run() {
                loadThumbnail();
            }
        });

        // && binds tighter than ||, so the block is hidden for a read-only holder whose flow has
        // comments, for a missing entity, or for an entity with no object id. Example: an editable
        // holder whose entity has an object id shows it; a read-only holder whose flow has 2
        // comments hides it.
        if (readOnly && flow.getTotalCommentCount() != 0 || entity == null || TextUtils.isEmpty(((BinderPositionComment)entity).getObjectId())) {
            textCommentLayout.setVisibility(View.GONE);
        } else {
            textCommentLayout.setVisibility(View.VISIBLE);
            BinderMember commenter = ((BinderPositionComment)entity).getCommenter();
            long createdTime = ((BinderPositionComment)entity).getCreatedTime();
            if (nameAndTimeView2 != null) {
                nameAndTimeView2.setText(UserNameUtil.getActorFullName(commenter),
                        DateFormatUtil.formatTime(createdTime));
            }
            String pictureURL = null;
            if (commenter != null) {
                pictureURL = commenter.getPicture();
            }
            if (avatarView != null) {
                avatarView.loadAvatar(pictureURL, UserNameUtil.getInitials(commenter));
            }

            if (commentTextView != null && entity != null) {
                String text = BinderCommentUtil.getComment((BinderComment)entity);
                if(((BinderPositionComment)entity).isModified()){
                    // Modified comments get a fixed marker appended to the text that is handed to
                    // the rich text view.
                    text += "~!@#_EDIT_TAG_~!@#";
                }
                commentTextView.setText(text);
            }
        }
    }

    @Override
    public void setEntity(EntityBase bpc) {
        super.setEntity(bpc);

        if(arguments !=null && arguments.containsKey("pageId") && arguments.containsKey("binderId") && arguments.containsKey("x") && arguments.containsKey("y") ){
            String binderID = arguments.getString("binderId");
            String pageID = arguments.getString("pageId");

            page = new BinderPage();
            page.setObjectId(binderID);
            page.setId(pageID);

            positionX = (int) arguments.getFloat("x");
            positionY = (int) arguments.getFloat("y");
        }else{
            page = ((BinderPositionComment)entity).getPage();
        }

    }

    /**
     * Stored only; setEntity reads them on its next call.
     */
    public void setArguments(Bundle arguments){
        this.arguments = arguments;
    }
}

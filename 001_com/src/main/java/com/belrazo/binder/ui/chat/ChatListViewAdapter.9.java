package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.binder.share.ChatItem;

/**
 * Abstract adapter that binds chat feed items into recycled row views. Every bind method resets
 * visibility and tags it may have set before, because a row may still show state from a different
 * item.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ChatListViewAdapter";

    protected ChatControllerImpl mController;
    private List<Boolean> mItems;
    private Context mContext;
    private int mMyTextColor, mMyLinkColor, mMyClickHighlightColor;
    private int mFriendTextColor, mFriendLinkColor;
    private int mDateTextColor, mAccentTextColor;

    private ColorFilter mDimFilter;
    private ColorFilter mHighlightFilter;

    private void loadFeedPreview(ViewHolder h, final ChatItem item, boolean show_gif) {
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        int default_width = (int) mContext.getResources().getDimension(R.dimen.page_min_width);
        if (flow == null || !flow.hasTodoFlag()) {
            ((View) h.ownerContainer1).setMinimumWidth(default_width);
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
        if (item.getType() == 22) {
            uploadFile = feed.getOriginalSignatureFile();
        } else {
            uploadFile = feed.getFile();
        }
        // With no first page, a file-type icon is shown in a box 1.2 times as wide as it is tall.
        // For example, a default_width of 100 gives 120x100.
        if (firstPage == null) {
            ((View) h.ownerContainer1).setMinimumWidth((int) (default_width * 1.2));
            ((View) h.ownerContainer1).setMinimumHeight(default_width * 1);
            h.meetImage.setVisibility(View.VISIBLE);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
            if (h.meetImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) h.meetImage.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.meetImage.setLayoutParams(params);
            }
            BinderResource resource = feed.getResource();
            // The resource's file is only a fallback when the feed has no file of its own, or for
            // type 22 no original signature file.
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
            ((View) h.ownerContainer1).setMinimumWidth(default_width);
            ((View) h.ownerContainer1).setMinimumHeight(default_width);
            h.meetImage.setVisibility(View.VISIBLE);
            int pageCount = 0;
            if (uploadFile != null) {
                pageCount = uploadFile.getPageCount();
            }
            // The page-count label only appears for files with more than one page. It was hidden
            // above, so single pages leave it hidden.
            if (h.ownerText1 != null && pageCount > 1) {
                h.ownerText1.setVisibility(View.VISIBLE);
                h.ownerText1.setText(ApplicationDelegate.getString(R.string._Pages, pageCount));
            }
            float ratio = ImageUtil.getImageRatioForFeedPage((int) firstPage.getWidth(), (int) firstPage.getHeight());
            int tmpWidth = (int) (firstPage.getWidth() * ratio);
            int tmpHeight = (int) (firstPage.getHeight() * ratio);
            int maxSize = mContext.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A page with no known size would give a zero dimension, so it falls back to a square
            // of maxSize.
            if (tmpWidth == 0 || tmpHeight == 0) {
                tmpWidth = maxSize;
                tmpHeight = maxSize;
            } else {
                int newSize;
                if (tmpWidth > maxSize || tmpHeight > maxSize) {
                    if (tmpWidth > tmpHeight) {
                        newSize = maxSize;
                        // Scales from the page's own size, not the ratio-scaled size, so the
                        // aspect ratio holds. For example, with maxSize 300 a 1200x800 page
                        // becomes 300x200.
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
            Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(tmpWidth, tmpHeight);
            if (show_gif && firstPage.isGif()) {
                // Large GIFs that are not cached are not loaded without Wi-Fi; a play icon is shown instead
                if (AndroidUtils.isWifiConnected() || firstPage.existOriginalImage() || firstPage.getOriginalResource() == null ||
                        firstPage.getOriginalResource().getContentLength() <= 2 * 1024 * 1024) {
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(firstPage, h.meetImage, holderDrawable);
                } else {
                    // The page and target image view are stored on the icon so its click handler
                    // can load the GIF later.
                    if (h.leftIcon != null) {
                        h.leftIcon.setVisibility(View.VISIBLE);
                        h.leftIcon.setTag(R.id.tag_key_1, firstPage);
                        h.leftIcon.setTag(R.id.tag_key_2, h.meetImage);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(firstPage, h.meetImage, tmpWidth, tmpHeight);
            }
        }
    }

    private void bindUploadedBy(ViewHolder h, ChatItem item, boolean show_gif) {
        BinderFeed feed = item.getFeed();
        // Falls back to the file's first page when the feed has none, then to the original
        // resource's creator when the page has no creator.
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
        if (h.valueText3 != null) {
            h.valueText3.setVisibility(View.VISIBLE);
            // uploadedByUser can still be null here if neither page nor resource supplied a
            // creator.
            String userName = UserNameUtil.getActorFullName(uploadedByUser);
            h.valueText3.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, userName));
        }
        bindFileThumbnail(h, uploadFile, firstPage, show_gif);
    }

    private void showPositionPreview(final ViewHolder h, final BinderPage page, final BinderCalriZo comment) {
        if (null == page || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        // An empty thumbnail path draws a whiteboard placeholder built from the page's size
        // instead of loading a file.
        final String filePath = page.getThumbnailPath();
        if (TextUtils.isEmpty(filePath)) {
            // Drawing is deferred with post so it runs on the view's thread after the current bind
            // has finished.
            h.positionPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable whiteboard = BinderPageUtil.createWhiteboardHolder(page);
                    h.positionPreview.showCalriZo(AndroidUtils.toBitmap(whiteboard), comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(), page.getRotation());
                }
            });
        } else {
            h.positionPreview.post(new Runnable() {
                @Override
                public void run() {
                    h.positionPreview.showCalriZo(filePath, comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(), page.getRotation());
                }
            });
        }
    }

    private void bindCalriZo(final ViewHolder h, final BinderPage page, final BinderCalriZo comment, final ChatItem chatItem) {
        if (h.leftIcon != null) {
            h.leftIcon.setVisibility(View.GONE);
        }
        h.positionPreview.setVisibility(View.VISIBLE);
        h.ownerContainer1.setVisibility(View.GONE);
        // The chat item is kept on the preview so its click handler can resolve which comment was
        // tapped.
        h.positionPreview.setTag(chatItem);
        showPositionPreview(h, page, comment);
    }

    private void bindFileThumbnail(ViewHolder h, BinderFile file, BinderPage page, boolean show_gif) {
        if (h.leftIcon != null) {
            h.leftIcon.setVisibility(View.GONE);
        }
        if (h.ownerContainer1 != null) {
            h.ownerContainer1.setVisibility(View.VISIBLE);
        }
        // With no page, the whole thumbnail area and the uploader label are hidden.
        if (page == null) {
            if (h.ownerContainer1 != null) {
                h.ownerContainer1.setVisibility(View.GONE);
            }
            h.meetImage.setVisibility(View.GONE);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
            if (h.valueText3 != null) {
                h.valueText3.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams param = ((View) h.ownerContainer1).getLayoutParams();
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((View) h.ownerContainer1).setLayoutParams(param);
            h.meetImage.setImageResource(R.drawable.weblink);
            h.meetImage.setTag(R.id.glide_image_view_tag, "");
        } else {
            h.meetImage.setVisibility(View.VISIBLE);
            float ratio = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(), (int) page.getHeight());
            int tmpWidth = (int) (page.getWidth() * ratio);
            int tmpHeight = (int) (page.getHeight() * ratio);

            int image_width = tmpWidth;
            int image_height = tmpHeight;
            // A zero width or height falls back to the small max width and height dimensions.
            if (image_width == 0 || image_height == 0) {
                image_width = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                image_height = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }
            if (h.ownerContainer1 != null) {
                int minSize = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) h.ownerContainer1).getLayoutParams();
                int param_width = image_width;
                int param_height = image_height;
                // Only the container is clamped to minSize on each side. The image keeps
                // image_width and image_height. For example, with minSize 80 a 200x40 image sits
                // in a 200x80 container.
                if (param_width < minSize) {
                    param_width = minSize;
                }
                if (param_height < minSize) {
                    param_height = minSize;
                }
                param.width = param_width;
                param.height = param_height;
                ((View) h.ownerContainer1).setLayoutParams(param);
            }
            Drawable holderDrawable = BinderPageUtil.createWhiteboardHolder(image_width, image_height);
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

    private void bindFeedDate(ViewHolder h, int position, BinderFeed feed) {
        if (h.contentContainer == null) {
            return;
        }

        // mItems holds one date-header flag per position. Positions past its end return without
        // changing the date view.
        if (position >= mItems.size()) {
            return;
        }

        // A color of 0 means no custom color, so the layout's own color stays.
        if (mDateTextColor != 0) {
            h.contentContainer.setTextColor(mDateTextColor);
        }

        // The date is shown only where the flag is set, and never for feed type 100.
        if ((boolean) mItems.get(position) && feed.getType() != 100) {
            long create_time = feed.getTimestamp();
            h.contentContainer.setText(DateFormatUtil.formatDate(create_time));
            h.contentContainer.setVisibility(View.VISIBLE);
        } else {
            h.contentContainer.setVisibility(View.GONE);
        }
    }

    private void applyTextColors(ChatItem item, View v) {
        if (item == null || v == null)
            return;

        // A color of 0 means none is configured, so the view keeps its current color.
        int textColor = 0;
        int linkColor = 0;
        if (item.isMyself()) {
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

    private void bindTransaction(ViewHolder h, ChatItem item, Context context) {
        BinderFeed feed = item.getFeed();
        BinderTransaction trans = feed.getTransaction();
        if (trans == null)
            return;

        if (h.messageText != null)
            h.messageText.setText(trans.getContent());

        if (h.timeText != null)
            h.timeText.setText(trans.getTitle());

        if (h.transactionStatus != null)
            h.transactionStatus.setStatus(trans.getDisplayStatus());

        // Step views are added fresh on every bind, so old ones from a recycled row are removed
        // first.
        if (h.bookmarkContainer != null)
            h.bookmarkContainer.removeAllViews();

        List<BinderTransaction.Step> steps = trans.getSteps();
        if (steps != null) {
            // One counter is shared across all steps so addTransStepView can carry state from one
            // step to the next. It starts at Integer.MIN_VALUE.
            AtomicInteger layoutShown = new AtomicInteger(Integer.MIN_VALUE);
            int i = 0;
            for (BinderTransaction.Step step : steps) {
                // Without a controller the step buttons get no click listener.
                if (mController != null) {
                    BinderFlowUtil.addTransStepView(mContext, h.bookmarkContainer, mController.getOnTransactionButtonClickedListener(),
                            trans, step, layoutShown, i, steps.size(), mDateTextColor, mAccentTextColor, true);
                } else {
                    BinderFlowUtil.addTransStepView(mContext, h.bookmarkContainer, null,
                            trans, step, layoutShown, i, steps.size(), mDateTextColor, mAccentTextColor, true);
                }
                i++;
            }
        }

        long exp = trans.getExpiryDate();
        if (h.transactionContainer != null) {
            // Expiry values of 0 or below hide the expiry row.
            h.transactionContainer.setVisibility(exp > 0 ? View.VISIBLE : View.GONE);
        }

        if (exp > 0) {
            if (h.eventText != null) {
                String text = "";
                if (trans.isExpired()) {
                    text = ApplicationDelegate.getString(R.string.Expired);
                } else {
                    text = DateFormatUtil.formatDateTime(exp, false);
                }
                h.eventText.setText(text);
            }
        }

        List files = trans.getReferences();
        if (files.size() > 0) {
            ((View) h.eventLayout).setVisibility(View.VISIBLE);
            // The plural form is chosen by the attachment count, which is also the format
            // argument.
            String desc = ApplicationDelegate.getQuantityString(R.plurals.x_attachments, files.size(), files.size());
            h.eventDetailText.setText(desc);
        } else {
            ((View) h.eventLayout).setVisibility(View.GONE);
        }
    }

    private void bindAttachment(final ViewHolder h, final ChatItem item, final Context context) {
        // Name and avatar are cleared before the vCard is known, so a recycled row never shows
        // another contact.
        if (h.actorText1 != null) {
            h.actorText1.setText("");
            ((View) h.actorText1).setVisibility(View.GONE);
        }
        if (h.actorAvatar != null) {
            h.actorAvatar.setVisibility(View.GONE);
        }
        if (h.actorText2 != null) {
            h.actorText2.setTag(item);
        }
        // A vCard already on the item is bound directly, with no new download.
        if (item.getVCard() != null) {
            bindVCard(h, item, item.getVCard());
            if (h.actorText2 != null)
                h.actorText2.setTag(R.id.tag_key_2, item.getVCard());
            return;
        }

        BinderResource res = item.getFeed().getResource();
        // The vCard arrives through the listener after the download completes, and binding
        // continues there.
        res.download(new ContactFileDownloadListener(this, res, h, item));
    }

    private void bindVCard(final ViewHolder h, final ChatItem item, VCard v) {
        // An unparsable or failed vCard switches the item to type 8 and refreshes the list. The
        // post runs this on the UI thread after the current bind.
        if (v == null) {
            if (h.actorText1 != null)
                h.actorText1.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        item.type = 8;
                        notifyDataSetChanged();
                    }
                });
            return;
        }
        try {
            String name = "";
            if (h.actorText2 != null)
                h.actorText2.setTag(R.id.tag_key_2, v);
            // The parsed vCard is stored on the item so later binds reuse it instead of
            // downloading again.
            item.setVCard(v);
            String fristName = "";
            String lastName = "";
            FormattedName formattedName = v.getFormattedName();
            if (formattedName != null) {
                name = formattedName.getValue();
            }
            StructuredName structuredName = v.getStructuredName();
            if (structuredName != null) {
                fristName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            List<Photo> photos = v.getPhotos();
            if (photos == null || photos.isEmpty()) {
                if (h.actorAvatar != null) {
                    h.actorAvatar.setVisibility(View.VISIBLE);
                    h.actorAvatar.setAvatar((String) null, UserNameUtil.getInitials(fristName, lastName));
                }
            } else {
                // Only the first photo is used. Without photos, the avatar shows initials from the
                // given and family names.
                Photo photo = photos.get(0);
                byte[] data = photo.getData();
                if (h.actorAvatar != null) {
                    h.actorAvatar.setVisibility(View.VISIBLE);
                    h.actorAvatar.setAvatar(data, UserNameUtil.getInitials(fristName, lastName));
                }
            }
            if (h.actorText1 != null) {
                h.actorText1.setText(name);
                ((View) h.actorText1).setVisibility(View.VISIBLE);
            }
            if (h.actorProgress != null)
                h.actorProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            if (h.actorText1 != null) {
                h.actorText1.post(new Runnable() {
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

    private void bindFavorite(ViewHolder h, ChatItem item) {
        if (item == null) {
            return;
        }
        int color = 0;
        if (item.isMyself()) {
            color = mMyTextColor;
        } else {
            color = mFriendTextColor;
        }
        if (h.bookmarkImage != null) {
            // The bookmark is tinted with the sender-side text color unless that color is 0.
            h.bookmarkImage.setVisibility(item.getFeed().isFavorite() ? View.VISIBLE : View.GONE);
            if (color != 0) {
                ((BrandingStateImageView) h.bookmarkImage).setDefaultColor(color);
            }
        }
    }
}

/*
 * Shows a binder's cover in a child image view inflated from layout_binder_cover. The image is a
 * placeholder or downloaded thumbnail, a circled picture of the one other member of a
 * conversation, the binder's initials, or a fixed resource for a list of invitees. Each load
 * stores a key in the image view's tag. Download callbacks draw only if the tag still holds their
 * key, and an equal key skips the reload. The child views are looked up in onFinishInflate, and
 * until it runs they are null.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.avatar.CircleBorderTransformation;
import app.avatar.CircleTextDrawable;
import app.bitmap.UriScheme;
import maintabs.NullAssertions;
import app.binder.share.ExternalInvitee;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderCoverContainer extends FrameLayout {
    private static final String TAG = "BinderCoverContainer";
    private ImageView thumbnailView;
    private ImageView orgForegroundView;
    private ImageView orgIndicatorView;
    /**
     * Taken from the context in init; used as the authority when building android.resource URIs
     * and passed to BinderUtil when the placeholder is chosen.
     */
    private String packageName = null;
    /**
     * Read only by showThumbnail(Uri, boolean), so changing it through showBorder affects later
     * loads and not the image already shown.
     */
    private boolean borderEnabled = true;

    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's views as children of this FrameLayout,
     * where onFinishInflate finds them by id.
     */
    private void init(Context context) {
        packageName = context.getPackageName();
        LayoutInflater.from(context).inflate(R.layout.layout_binder_cover, this);
    }

    /**
     * The pair's first value is the placeholder URI and its second is passed on as the circled
     * flag. Only a conversation with no placeholder URI uses the member picture path; every other
     * binder uses the thumbnail path.
     */
    private void loadCover(UserBinder binder) {
        Pair<Uri, Boolean> uriPair = BinderUtil.getCoverPlaceholderUri(packageName, binder);
        if (binder.isConversation() && uriPair.first == null) {
            loadMemberThumbnail(binder);
        } else {
            loadThumbnail(binder, uriPair);
        }
    }

    private void loadThumbnail(final UserBinder binder, Pair<Uri, Boolean> uriPair) {
        // The thumbnail sequence is part of the key, so a new sequence forces a reload. For
        // example, object id o1, id b2 and sequence 5 give "o1/b2/5", and sequence 6 gives a
        // different key.
        final String thumbnailKey = String.format("%s/%s/%s", binder.getObjectId(),
                binder.getId(), binder.getInnerBinder().getThumbnailSequence());
        String oldKey = (String) thumbnailView.getTag(R.id.glide_image_view_tag);
        // The early return needs both keys to be non-empty and equal; an empty tag always leads to
        // a load.
        if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(thumbnailKey) && TextUtils.equals(oldKey, thumbnailKey)) {
            //the picture already set
            return;
        }
        // The tag is written before the placeholder is shown and the download starts, so the
        // callback below can tell whether this view has since been given another binder.
        thumbnailView.setTag(R.id.glide_image_view_tag, thumbnailKey);
        showThumbnail(uriPair.first, uriPair.second);

        binder.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String s, String path) {
                Log.d(TAG, "downloadThumbnailPath: result={}", path);
                // A result for a key that is no longer in the tag is dropped, so a reused view
                // never shows another binder's cover.
                if (thumbnailView != null && TextUtils.equals(thumbnailKey, (String) thumbnailView.getTag(R.id.glide_image_view_tag))) {
                    // An empty download path falls back to the branding cover. If that is also
                    // empty, nothing is drawn and the placeholder stays.
                    if (TextUtils.isEmpty(path))
                        path = Branding.getInstance().getDefaultBrandingCoverPath();
                    if (!TextUtils.isEmpty(path)) {
                        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                        // Loads through the application context with disk caching off and
                        // dontTransform, so the downloaded cover stays unclipped, unlike the
                        // circled member picture.
                        Glide.with(ApplicationDelegate.getContext()).asDrawable().load(path).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside().dontTransform()).transition(DrawableTransitionOptions.withCrossFade(factory)).into(thumbnailView);
                    }
                }
            }

            @Override
            public void onError(String s, int err, String msg) {
                // A failed download is only logged, and the placeholder shown earlier stays in
                // place.
                Log.e(TAG, "downloadThumbnailPath: errorCode={}, errorMessage={}", err, msg);
            }

            @Override
            public void onProgressUpdate(String s, long l, long l1) {

            }

        });

    }

    /**
     * Load the thumbnail for conversation binder
     */
    private void loadMemberThumbnail(final UserBinder binder) {
        // Stays unset unless exactly one non-null member remains after the current user is
        // removed.
        final BinderMember other;
        InnerBinder innerBinder = binder.getInnerBinder();
        if (innerBinder != null) {
            List<BinderMember> members = innerBinder.getMembers();
            if (members != null) {
                // Remove myself
                BinderMember myself = null;
                for (BinderMember member : members) {
                    if (member != null) {
                        if (member.isMyself()) {
                            myself = member;
                            break;
                        }
                    }
                }
                // Only the first entry that reports isMyself is removed from the list that
                // getMembers returned.
                if (myself != null) {
                    members.remove(myself);
                }
                // Get other member now
                if (members.size() == 1) {
                    // Exactly one remaining member is needed. A three-member conversation leaves
                    // two after removal and falls through to the initials.
                    other = members.get(0);
                    if (other != null) {
                        // A member that is not personal also falls through to the initials.
                        if (other.isPersonal()) {
                            // This key uses the member's picture sequence, so a changed profile
                            // picture is loaded again even for the same member.
                            final String thumbnailKey = String.format("%s/%s/%s", other.getObjectId(), other.getId(), other.getPictureSequence());
                            String oldKey = (String) thumbnailView.getTag(R.id.glide_image_view_tag);
                            if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(thumbnailKey) && TextUtils.equals(oldKey, thumbnailKey)) {
                                //the picture already set
                                return;
                            }
                            thumbnailView.setTag(R.id.glide_image_view_tag, thumbnailKey);
                            // Show initials
                            showThumbnail(BinderUtil.getInitials(binder), true);
                            // Initials are shown first. A download error is ignored, so the
                            // initials stay.
                            other.downloadPicture(new EntityBase.OnDownloadListener() {

                                @Override
                                public void onProgressUpdate(String s, long totalSize, long downloadedSize) {

                                }

                                @Override
                                public void onError(String s, int errCode, String errorMsg) {

                                }

                                @Override
                                public void onComplete(String s, String msg) {
                                    // An empty path is treated as having no picture, and the
                                    // initials stay.
                                    if (thumbnailView != null && !TextUtils.isEmpty(msg)) {
                                        if (TextUtils.equals(thumbnailKey, (String) thumbnailView.getTag(R.id.glide_image_view_tag))) {
                                            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                                            // Uses the same two-unit mxCommon5 circle border as
                                            // the initials in showThumbnail(String, boolean), so
                                            // the picture replaces them without a change of shape.
                                            Glide.with(ApplicationDelegate.getContext()).asDrawable().load(msg).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside().transform(new CircleBorderTransformation(2, ApplicationDelegate.getColor(R.color.mxCommon5)))).transition(DrawableTransitionOptions.withCrossFade(factory)).into(thumbnailView);
                                        }
                                    }

                                }
                            });
                            // Returning here keeps the initials fallback below from overwriting
                            // the picture that is loading.
                            return;
                        }
                    }
                }
            }
        }
        // Show initials
        showThumbnail(BinderUtil.getInitials(binder), true);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up on the container itself; the show methods rely on these
        // references being set first.
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    /**
     * Both overlay views are shown or hidden together.
     */
    public void showRestrictedIndicator(boolean restricted) {
        orgForegroundView.setVisibility(restricted ? VISIBLE : GONE);
        orgIndicatorView.setVisibility(restricted ? VISIBLE : GONE);
    }

    public void showThumbnail(Uri uri) {
        showThumbnail(uri, false);
    }

    /**
     * A null URI changes nothing, and the old image and background remain. The border background
     * is set only for square images when borderEnabled is true; otherwise the background is
     * cleared with 0.
     */
    public void showThumbnail(Uri uri, boolean circled) {
        if (uri != null) {
            super.setBackgroundResource((!circled && borderEnabled)? R.drawable.binder_cover_bg: 0);
            MXImageLoader.load(uri, R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], thumbnailView, false, true,
                    circled ? new CircleBorderTransformation() : null, ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * The null URI makes the loader fall back to the initials drawable, which is given as both the
     * placeholder and the error image. The background is always cleared, so no square border
     * appears behind a circle.
     */
    public void showThumbnail(String initials, boolean circled) {
        super.setBackgroundResource(0);
        MXImageLoader.load((Uri) null,
                new CircleTextDrawable(initials),
                new CircleTextDrawable(initials),
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                thumbnailView, false, true,
                circled ? new CircleBorderTransformation(2, ApplicationDelegate.getColor(R.color.mxCommon5)) : null,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    public void showCover(final UserBinder binder) {
        // A null binder leaves the current cover unchanged.
        if (binder == null) return;

        loadCover(binder);
    }

    public void showCover(List<ExternalInvitee> inviteeList, boolean isNewConv) {
        if (inviteeList == null) return;
        // Clearing the key means a later showCover(UserBinder) for the same binder cannot skip its
        // load because of a stale match.
        thumbnailView.setTag(R.id.glide_image_view_tag, null);
        List<ExternalInvitee> invitees = new ArrayList(inviteeList);
        for (ExternalInvitee invitee : invitees) {
            NullAssertions.checkNull(invitee);
        }
        // More than one invitee shows the group cover. A single invitee in a new conversation
        // changes nothing on screen. No invitees, or one invitee outside a new conversation, shows
        // the default thumbnail.
        if (invitees.size() > 1) {
            // The resource id is turned into an android.resource URI of the form package/id, so
            // MXImageLoader can load it like any other URI.
            showThumbnail(Uri.parse(UriScheme.ANDROID_RESOURCE.toUriString(packageName + '/' + R.raw.binder_cover_group1)));
        } else if (invitees.size() == 1 && isNewConv) {
            ExternalInvitee invitee = invitees.get(0);
            NullAssertions.checkNull(invitee);
        } else {
            showThumbnail(Uri.parse(UriScheme.ANDROID_RESOURCE.toUriString(packageName + '/' + R.drawable.home_default_thumb_image)));
        }
    }

    public void showBorder(boolean show) {
        borderEnabled = show;
    }
}

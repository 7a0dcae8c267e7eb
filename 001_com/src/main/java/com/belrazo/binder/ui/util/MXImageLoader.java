/*
 * Puts images into Android views through Glide: avatars, binder covers, bundled drawables,
 * arbitrary URIs and binder page thumbnails. The ImageView avatar and cover loaders only pick
 * placeholder and error drawables and a size from AppDefs, then go down the chain of String load
 * overloads to the ten-argument one, which builds a single RequestOptions and starts the request.
 * Every Glide request here except the round image one turns off disk caching, runs on the
 * application context and cross-fades with the shared crossFadeFactory. The thumbnail and member
 * avatar loaders first fetch a local file through the entity's download call. They compare a key
 * stored under the view's glide_image_view_tag so that a result for a view since bound to
 * something else is dropped.
 */
package com.belrazo.binder.ui.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BinderPageThumbnailKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.widget.AvatarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import app.avatar.RectTextDrawable;

import app.binder.share.ChatItem;

public class MXImageLoader {
    /**
     * Log tag for the messages written when a target is null or a thumbnail download fails.
     */
    private static final String TAG = "MXImageLoader";
    /**
     * Shared by every cross-fade transition in this class except loadRoundImage. With cross-fading
     * enabled Glide fades the previous drawable, usually the placeholder, out while the new image
     * fades in, instead of only fading the new image in over it.
     */
    private static DrawableCrossFadeFactory crossFadeFactory =
            new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    /**
     * Loads a remote avatar with a prebuilt RectTextDrawable shown until the image arrives. No
     * error drawable is set. dontTransform stops Glide from applying any transformation, including
     * one it would otherwise derive from the view's scale type.
     */
    public static void loadAvatar(@NonNull AvatarView avatarView,
                                  @NonNull RectTextDrawable holder,
                                  @NonNull String url) {

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(holder);

        Glide.with(ApplicationDelegate.getContext())
                .load(url)
                .apply(options.dontTransform())
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(avatarView);
    }

    /**
     * Same as the overload above, but the placeholder is a drawable resource id instead of a
     * drawable instance.
     */
    public static void loadAvatar(@NonNull AvatarView avatarView,
                                  @DrawableRes int holder,
                                  @NonNull String url) {

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(holder);

        Glide.with(ApplicationDelegate.getContext())
                .load(url)
                .apply(options.dontTransform())
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(avatarView);
    }

    /**
     * Passes a null transformation, so the four-argument overload takes its dontTransform branch.
     */
    public static void loadAvatar(@NonNull AvatarView avatarView,
                                  @NonNull RectTextDrawable holder,
                                  @DrawableRes int res) {
        loadAvatar(avatarView, holder, res, null);
    }

    public static void loadAvatar(@NonNull AvatarView avatarView,
                                  @NonNull RectTextDrawable holder,
                                  @DrawableRes int res,
                                  Transformation transformation) {
        // A supplied transformation is applied to the resource. Without one, dontTransform keeps
        // Glide from deriving a transformation from the view's scale type.
        if (transformation != null) {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).transform(transformation).placeholder(holder);

            Glide.with(ApplicationDelegate.getContext())
                    .load(res)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(avatarView);
        } else {

            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(holder);

            Glide.with(ApplicationDelegate.getContext())
                    .load(res)
                    .apply(options.dontTransform())
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(avatarView);
        }
    }

    /**
     * Keeps Glide's memory cache in use; see the three-argument overload.
     */
    public static void loadAvatar(ImageView target, String uri) {
        loadAvatar(target, uri, false);
    }

    /**
     * Roster avatars use their own default drawable, in both the error and placeholder slots. They
     * are resized to the AppDefs avatar size, with index 0 passed as width and index 1 as height.
     */
    public static void loadRosterAvatar(ImageView target, String uri) {
        int holder = R.drawable.livemeet_default_avatar;
        load(uri,
                holder,
                holder,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                target, false, true);
    }

    /**
     * Same as above, with a caller-chosen drawable in both the error and placeholder slots.
     */
    public static void loadRosterAvatar(ImageView target, @DrawableRes int holder, String uri) {
        load(uri,
                holder,
                holder,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                target, false, true);
    }

    /**
     * The one default avatar id serves as both error and placeholder, and resize is true, so the
     * decode is overridden to the AppDefs avatar size. With skipMemoryCache true and disk caching
     * off, a URI whose content has changed is fetched again instead of being served from memory.
     */
    public static void loadAvatar(ImageView target, String uri, boolean skipMemoryCache) {
        int holder = R.drawable.user_default_avatar;
        load(uri,
                holder,
                holder,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                target, skipMemoryCache, true);
    }

    /**
     * Keeps Glide's memory cache in use.
     */
    public static void loadAvatar2x(ImageView target, String uri) {
        loadAvatar2x(target, uri, false);
    }

    /**
     * Builds exactly the same request as loadAvatar(ImageView, String, boolean): same placeholder,
     * same error drawable and same size.
     */
    public static void loadAvatar2x(ImageView target, String uri, boolean skipMemoryCache) {
        int holder = R.drawable.user_default_avatar;
        load(uri,
                holder,
                holder,
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1],
                target, skipMemoryCache, true);
    }

    /**
     * Keeps Glide's memory cache in use.
     */
    public static void loadResource(ImageView target, @DrawableRes int res) {
        loadResource(target, res, false);
    }

    /**
     * Passes 0 as the placeholder id.
     */
    public static void loadResource(ImageView target, @DrawableRes int res, boolean skipMemoryCache) {
        loadResource(target, res, 0, skipMemoryCache);
    }

    /**
     * Loads a bundled drawable with no transformation. Disk caching is off, and memory caching
     * follows skipMemoryCache.
     */
    public static void loadResource(ImageView target, @DrawableRes int res, @DrawableRes int holder, boolean skipMemoryCache) {

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .dontTransform()
                .placeholder((holder))
                .skipMemoryCache(skipMemoryCache);

        Glide.with(ApplicationDelegate.getContext())
                .load(res)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);

    }

    /**
     * Keeps Glide's memory cache in use.
     */
    public static void loadBigBinderCover(ImageView target, String uri, boolean team) {
        loadBigBinderCover(target, uri, team, false);
    }

    /**
     * Team binders and other binders get different default covers, each shown both while loading
     * and on failure. The image is resized to the binder cover size from AppDefs.
     */
    public static void loadBigBinderCover(ImageView target, String uri, boolean team, boolean skipMemoryCache) {
        int error = team ? R.drawable.default_team_cover
                : R.drawable.home_default_thumb_image;
        int holder = team ? R.drawable.default_team_cover
                : R.drawable.home_default_thumb_image;
        load(uri,
                error,
                holder,
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                target, skipMemoryCache, true);
    }

    public static void loadSmallBinderCover(ImageView target, String uri, boolean team) {
        loadSmallBinderCover(target, uri, team, false);
    }

    /**
     * Same as the big cover loader, except that team binders fall back to a smaller team thumbnail
     * drawable. The requested size is still the binder cover size.
     */
    public static void loadSmallBinderCover(ImageView target, String uri, boolean team, boolean skipMemoryCache) {
        int error = team ? R.drawable.home_team_thumb_image
                : R.drawable.home_default_thumb_image;
        int holder = team ? R.drawable.home_team_thumb_image
                : R.drawable.home_default_thumb_image;
        load(uri,
                error,
                holder,
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                target, skipMemoryCache, true);
    }

    /**
     * Shortest entry to the String chain. Memory cache on, resize on, CENTER_INSIDE scale and no
     * custom transformation are filled in by the overloads below.
     */
    public static void load(String uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target) {
        load(uri, error, placeHolder, width, height, target, false, true);
    }

    public static void load(String uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize) {
        load(uri, error, placeHolder, width, height, target, skipMemoryCache, resize, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Passes a null transformation, so the scale type alone decides the transform.
     */
    public static void load(String uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize,
                            ImageView.ScaleType scaleType) {
        load(uri, error, placeHolder, width, height, target, skipMemoryCache, resize, null, scaleType);
    }

    /**
     * Builds and starts the request for a string URI. A null target is logged and ignored, and no
     * other argument is checked. Width and height only take effect when resize is true.
     */
    public static void load(String uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(skipMemoryCache);
        // Ids of 0 or below mean none, so a caller skips the error or placeholder drawable by
        // passing 0.
        if (error > 0)
            options.error(error);
        if (placeHolder > 0)
            options.placeholder(placeHolder);
        // override makes Glide decode to that target size before the scale transform runs. For
        // example, a 2000 by 1000 source with an override of 200 by 200 and centerInside comes out
        // 200 by 100.
        if (resize)
            options.override(width, height);
        // Only three scale types are mapped: CENTER_INSIDE and CENTER_CROP to the matching Glide
        // transforms, and FIT_XY to fitCenter, which keeps the aspect ratio instead of stretching.
        // Any other scale type, including null, adds no transform here.
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE)
            options.centerInside();
        else if (scaleType == ImageView.ScaleType.CENTER_CROP)
            options.centerCrop();
        else if (scaleType == ImageView.ScaleType.FIT_XY)
            options.fitCenter();

        // A custom transformation replaces the scale transform chosen above. If neither is set,
        // dontTransform keeps Glide from deriving one from the view's own scale type.
        if (transformation != null) {
            options.transform(transformation);
        } else if (!options.isTransformationSet()) {
            options.dontTransform();
        }

        Glide.with(ApplicationDelegate.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Uri form of the nine-argument String overload; it forwards a null transformation.
     */
    public static void load(Uri uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize,
                            ImageView.ScaleType scaleType) {
        load(uri, error, placeHolder, width, height, target, skipMemoryCache, resize, null, scaleType);
    }

    /**
     * Same steps as the ten-argument String version, but Glide loads from an android.net.Uri.
     */
    public static void load(Uri uri,
                            int error,
                            int placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(skipMemoryCache);
        if (error > 0)
            options.error(error);
        if (placeHolder > 0)
            options.placeholder(placeHolder);
        if (resize)
            options.override(width, height);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE)
            options.centerInside();
        else if (scaleType == ImageView.ScaleType.CENTER_CROP)
            options.centerCrop();
        else if (scaleType == ImageView.ScaleType.FIT_XY)
            options.fitCenter();

        if (transformation != null) {
            options.transform(transformation);
        } else if (!options.isTransformationSet()) {
            options.dontTransform();
        }

        Glide.with(ApplicationDelegate.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Uri loader that takes ready drawables for the error and placeholder slots, where null means
     * none.
     */
    public static void load(Uri uri,
                            Drawable error,
                            Drawable placeHolder,
                            int width,
                            int height,
                            ImageView target,
                            boolean skipMemoryCache,
                            boolean resize,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(skipMemoryCache);
        if (error != null)
            options.error(error);
        if (placeHolder != null)
            options.placeholder(placeHolder);
        if (resize)
            options.override(width, height);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE)
            options.centerInside();
        else if (scaleType == ImageView.ScaleType.CENTER_CROP)
            options.centerCrop();
        else if (scaleType == ImageView.ScaleType.FIT_XY)
            options.fitCenter();

        // Unlike the resource-id overloads, this calls dontTransform whenever no custom
        // transformation is given, without first checking isTransformationSet.
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        Glide.with(ApplicationDelegate.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Same as the Drawable overload above, but for a string URI and with no size override, so
     * Glide sizes the decode from the target view.
     */
    public static void load(String uri,
                            Drawable error,
                            Drawable placeHolder,
                            ImageView target,
                            boolean skipMemoryCache,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(skipMemoryCache);
        if (error != null)
            options.error(error);
        if (placeHolder != null)
            options.placeholder(placeHolder);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE)
            options.centerInside();
        else if (scaleType == ImageView.ScaleType.CENTER_CROP)
            options.centerCrop();
        else if (scaleType == ImageView.ScaleType.FIT_XY)
            options.fitCenter();

        // As in the Drawable Uri overload, dontTransform is set whenever no custom transformation
        // is given.
        if (transformation != null) {
            options.transform(transformation);
        } else {
            options.dontTransform();
        }

        Glide.with(ApplicationDelegate.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                .into(target);
    }

    /**
     * Reloads a member's avatar only when the view is still bound to that member's picture.
     * Whoever binds the view must have stored the same key string under glide_image_view_tag,
     * otherwise this returns without doing anything. The view is cast to FrameLayout to read the
     * tag.
     */
    public static void loadBinderMemberAvatar(final ChatItem item, final BinderMember member, final MXAvatarImageView view) {
        if (item == null || member == null)
            return;

        // The key joins the feed's object id, the feed's id and the member's picture sequence. For
        // example, "B7", 42 and 3 give "B7/42/3", so a new picture sequence no longer matches an
        // older tag.
        final String key = String.format("%s/%s/%s", item.getFeed().getObjectId(), item.getFeed().getId(), member.getPictureSequence());

        // Only refresh when the view is already bound to this member's picture
        String tag = (String) ((FrameLayout) view).getTag(R.id.glide_image_view_tag);
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(key) || !TextUtils.equals(tag, key)) {
            return;
        }

        // Fetches the 2x picture file. The tag is checked again on completion because the view may
        // have been rebound to another member while the download ran. Errors and progress are
        // ignored, so a failed download leaves the current avatar as it was.
        member.downloadPicture2x(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(@NonNull String entityId, @NonNull String filePath) {
                if (null == view) {
                    return;
                }

                String tag = (String) ((FrameLayout) view).getTag(R.id.glide_image_view_tag);
                if (TextUtils.equals(key, tag)) {
                    view.loadAvatar(filePath, UserNameUtil.getInitials(member));
                }
            }

            @Override
            public void onError(@NonNull String entityId, int errorCode, @Nullable String errorMessage) {

            }

            @Override
            public void onProgressUpdate(@NonNull String entityId, long progress, long max) {

            }
        });
    }

    /**
     * Passes -1 for both sizes, which makes the four-argument overload build its placeholder from
     * the page.
     */
    public static void loadPageThumbnail(final BinderPage page, ImageView view) {
        loadPageThumbnail(page, view, -1, -1);
    }

    /**
     * Passes -1 for both sizes, so no size override is applied.
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, ImageView view, @DrawableRes int placeholderId) {
        loadPageThumbnailForSmallIcon(page, view, -1, -1, placeholderId);
    }

    /**
     * Unlike loadPageThumbnail, this rebinds on every call: it writes the key into the tag and
     * shows the placeholder at once, even if the view already holds this thumbnail. The "icon/"
     * prefix keeps these keys different from loadPageThumbnail's, so a view switching between the
     * two styles is never taken as already bound.
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, final ImageView view, int width, int height, @DrawableRes final int placeholderId) {
        if (page == null || view == null) {
            return;
        }

        final String key = String.format("icon/%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        view.setTag(R.id.glide_image_view_tag, key);

        view.setImageResource(placeholderId);

        // The options are built once, before the download, and captured by the callback. Width and
        // height must both be positive for a size override.
        final RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
        if (width > 0 && height > 0) {
            options.override(width, height);
        }
        if (placeholderId > 0) {
            options.placeholder(placeholderId);
        }

        // The page signature goes into Glide's cache key next to the path, so loads of the same
        // path with different signatures do not share a cached image.
        options.signature(BinderPageThumbnailKey.create(page))
                .centerInside();

        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(@NonNull String id, @NonNull String path) {
                if (null == view) {
                    return;
                }

                // A mismatched tag means the view has since been given another key, so this result
                // is dropped.
                if (!TextUtils.equals(key, (String) view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }

                Glide.with(ApplicationDelegate.getContext())
                        .asDrawable()
                        .load(path)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .into(view);
            }

            @Override
            public void onProgressUpdate(@NonNull String id, long progress, long max) {

            }

            @Override
            public void onError(@NonNull String id, int error, @Nullable String message) {
                // Failures are only logged, and the placeholder already shown stays.
                Log.e(TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", error, message);
            }
        });
    }

    /**
     * Does nothing when the view's tag already equals this page's key, so a repeated call for an
     * unchanged thumbnail neither resets the placeholder nor reloads. A new thumbnail sequence
     * changes the key and forces a reload.
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView view, int width, int height) {
        if (page == null || view == null) {
            return;
        }

        Object[] args = new Object[3];
        args[0] = page.getObjectId();
        args[1] = page.getId();
        args[2] = page.getThumbnailSequence();
        // String.format receives the array as its varargs, so the three values fill the three %s
        // in order. For example, object id "B7", page id 12 and sequence 4 give "B7/12/4".
        final String key = String.format("%s/%s/%s", args);

        String tag = (String) view.getTag(R.id.glide_image_view_tag);
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key) && TextUtils.equals(tag, key)) {
            return;
        }

        // The tag is written before the download starts, so the callback can tell whether the view
        // was rebound in the meantime.
        view.setTag(R.id.glide_image_view_tag, key);

        Drawable holder = null;
        // Any size of 0 or more, including 0 by 0, builds a holder of that size. Only a negative
        // value, as the two-argument overload passes, falls back to a holder built from the page
        // itself.
        if (width >= 0 && height >= 0) {
            holder = BinderPageUtil.createWhiteboardHolder(width, height);
        } else {
            holder = BinderPageUtil.createWhiteboardHolder(page);
        }
        view.setImageDrawable(holder);

        // The holder is shown at once and reused as Glide's placeholder, so the view keeps the
        // same drawable until the cross-fade.
        final Drawable finalHolder = holder;

        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(@NonNull String entityId, @NonNull String filePath) {
                if (null == view) {
                    return;
                }

                String tag = (String) view.getTag(R.id.glide_image_view_tag);
                if (TextUtils.equals(key, tag)) {
                    // These options are built fresh with the page signature, the holder as
                    // placeholder and centerInside, and have no size override.
                    Glide.with(ApplicationDelegate.getContext())
                            .asDrawable()
                            .load(filePath)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                    .signature(BinderPageThumbnailKey.create(page))
                                    .placeholder(finalHolder)
                                    .centerInside())
                            .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                            .into(view);
                }
            }

            @Override
            public void onProgressUpdate(@NonNull String entityId, long progress, long max) {

            }

            @Override
            public void onError(@NonNull String entityId, int errorCode, @Nullable String errorMessage) {
                Log.e(TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * The image is circle-cropped. Because the options are fresh, Glide's default disk caching
     * applies instead of DiskCacheStrategy.NONE, and no cross-fade transition is set.
     */
    public static void loadRoundImage(String imgUrl, ImageView imageview, int pLaceHolder){
        RequestOptions myOptions = new RequestOptions();
        // This request is tied to the view's lifecycle rather than the application context. The
        // last argument is not used as a placeholder: the callers pass 5, which is no drawable id.
        Glide.with(imageview)
                .load(imgUrl)
                .apply(myOptions.circleCrop())
                .into(imageview);

    }
}

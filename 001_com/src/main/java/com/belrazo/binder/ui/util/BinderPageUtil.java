/*
 * Static helpers answer questions about binder pages from their integer type code: which actions
 * apply (annotation, laser, rotation, saving, open-in), what default or sort name a page gets, and
 * where a location page keeps its address in its JSON tags. renderPage builds a bitmap for a page
 * and rotates it. It draws the stored SVG elements through drawPageElements and drawElement only
 * when isDrawable allows it and annotations are requested. showOriginalResource tags an ImageView
 * with a key built from the page and shows a white placeholder sized by createWhiteboardHolder. It
 * loads the downloaded image with Glide only if the view still carries that tag when the download
 * finishes.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.am.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BinderPageThumbnailKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.media.MediaProcessTask;

import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {

    private static final String TAG = "BinderPageUtil";

    /**
     * Builds a white rectangle for use as a placeholder, with an intrinsic size that keeps the
     * page's aspect ratio but is capped at MAX_IMG_SIZE_PAGE_THUMBNAIL (index 0 is width, index 1
     * is height); a null page gives null.
     */
    public static Drawable createWhiteboardHolder(BinderPage binderPage) {
        if (binderPage == null) {
            return null;
        }
        ShapeDrawable holder = new ShapeDrawable(new RectShape());
        // An empty Rect gives zero padding on every side, so the intrinsic size alone decides the
        // placeholder's footprint.
        holder.setPadding(new Rect());
        // set intrinsic size according to binder page aspect ratio with max image size.
        int imageWidth = (int) binderPage.getWidth();
        int imageHeight = (int) binderPage.getHeight();

        // fall back to the max thumbnail size when the page has no width/height.
        if (imageWidth <= 0) {
            imageWidth = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
        }

        if (imageHeight <= 0) {
            imageHeight = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1];
        }

        // After the fallbacks above, both sides are positive unless a cap entry is itself zero or
        // negative; if the check fails, no intrinsic size is set.
        if (imageHeight > 0 && imageWidth > 0) {
            // Scaling happens only when either side reaches its cap; smaller pages keep their own
            // size. The long casts in the comparison below keep the cross products from
            // overflowing int.
            if (imageHeight >= AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                    || imageWidth >= AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                // The ratios are compared by cross-multiplication. For a 2000 x 1000 page and a
                // 1000 x 1000 cap, 1000*1000 is not above 1000*2000. So the width is pinned to
                // 1000 and the height becomes 1000*1000/2000 = 500.
                if ((long) imageHeight * AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]
                        > (long) AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * imageWidth) {
                    // Height-limited case: a 1000 x 3000 page with a 1000 x 1000 cap has 3000*1000
                    // > 1000*1000, so the height is pinned to 1000 and the width becomes
                    // 1000*1000/3000 = 333 after integer division.
                    holder.setIntrinsicWidth(
                            AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * imageWidth / imageHeight);
                    holder.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
                } else {
                    holder.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                    holder.setIntrinsicHeight(
                            AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * imageHeight / imageWidth);
                }
            } else {
                holder.setIntrinsicWidth(imageWidth);
                holder.setIntrinsicHeight(imageHeight);
            }
        }
        holder.getPaint().setColor(Color.WHITE);
        return holder;
    }

    /**
     * Sizes the placeholder directly from the caller's numbers; only an exact zero in either
     * dimension gives null, and no padding is set here.
     */
    public static Drawable createWhiteboardHolder(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }

        ShapeDrawable holder = new ShapeDrawable(new RectShape());
        holder.setIntrinsicWidth(width);
        holder.setIntrinsicHeight(height);
        holder.getPaint().setColor(Color.WHITE);
        return holder;
    }

    /**
     * Returns true for any type outside the set 70, 40, 60, 30, 80, 90, except that a type 20 page
     * whose original document name ends in .eml or .html also returns false; a null page gives
     * false.
     */
    public static boolean isAnnotationAvailable(BinderPage entry) {
        if (entry == null) {
            return false;
        }

        boolean ret = false;

        int type = entry.getType();
        if (type == 70 ||
                type == 40 ||
                type == 60 ||
                type == 30 ||
                type == 80 ||
                type == 90) {
            ret = true;
        }

        // The original document name matters only for type 20 pages, so a null name on any other
        // type changes nothing.
        String vectorPath = entry.getOriginalDocumentName();
        if (type == 20 &&
                (vectorPath != null && (vectorPath.endsWith(".eml") || vectorPath.endsWith(".html")))) {
            ret = true;
        }

        return !ret;
    }

    /**
     * Uses the same exclusion set as isAnnotationAvailable but adds type 20 unconditionally, with
     * no file name check.
     */
    public static boolean isLaserAvailable(BinderPage entry) {
        if (entry == null) {
            return false;
        }
        boolean ret = false;

        int type = entry.getType();
        if (type == 70 ||
                type == 40 ||
                type == 60 ||
                type == 20 ||
                type == 30 ||
                type == 80 ||
                type == 90) {
            ret = true;
        }
        return !ret;
    }

    /**
     * A null or empty list gives false; otherwise every page must pass the single-page check, and
     * the loop stops at the first page that fails.
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }
        for (BinderPage item : pages) {
            if (!canSaveToAlbum(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only type 90 pages carry an address. It reads the "geo_location" tag, parses it as JSON
     * through JSONUtil and returns its "address" entry; each missing step is logged and gives
     * null.
     */
    public static String getGeoLocationAddress(BinderPage entry) {
        if (entry == null) {
            return null;
        }

        if (entry.getType() != 90) {
            return null;
        }

        Map<String, String> tags = entry.getPageTags();
        if (tags == null) {
            Log.e(TAG, "page.getPageTags() null ");
            return null;
        }

        String geoLocation = tags.get("geo_location");
        if (TextUtils.isEmpty(geoLocation)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return null;
        }
        Map<String, Object> map = JSONUtil.parse(geoLocation);
        if (map == null) {
            Log.e(TAG, "getLocation() map null ");
            return null;
        }
        return (String) map.get("address");
    }

    /**
     * Maps the type code to a localized string resource; a null page or a type not listed here
     * gives an empty string, never null.
     */
    public static String getDefaultFileName(BinderPage page) {
        if (page == null) {
            return "";
        }
        int type = page.getType();
        String title = "";
        if (type == 60) {
            title = ApplicationDelegate.getString(R.string.Web_Page);
        } else if (type == 0) {
            title = ApplicationDelegate.getString(R.string.Whiteboard);
        } else if (type == 20) {
            title = ApplicationDelegate.getString(R.string.Note);
        } else if (type == 10) {
            title = ApplicationDelegate.getString(R.string.Image_File);
        } else if (type == 30) {
            title = ApplicationDelegate.getString(R.string.Video_File);
        } else if (type == 50) {
            title = ApplicationDelegate.getString(R.string.PDF_File);
        } else if (type == 70) {
            title = ApplicationDelegate.getString(R.string.Clip_File);
        } else if (type == 90) {
            title = ApplicationDelegate.getString(R.string.Location);
        }
        return title;
    }

    /**
     * Copies the location address to the clipboard and confirms with a long toast; pages without
     * an address do nothing.
     */
    public static void onCopyAddress(BinderPage page) {
        if (page == null) {
            return;
        }
        String address = getGeoLocationAddress(page);
        if (address == null) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    /**
     * True only for a page whose type is outside the listed set and that is not a GIF. For
     * example, a type 10 page returns true, while the same page flagged as a GIF returns false.
     */
    public static boolean canRotate(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        boolean ret = false;
        if (type == 70 || type == 0 || type == 40 || type == 60 || type == 20 || type == 30
                || type == 80 || type == 90) {
            ret = true;
        }

        if (page.isGif()) {
            ret = true;
        }

        return !ret;
    }

    /**
     * Whitelist check: only types 10, 30, 70, 20, 50 and 0 can be saved; every other type and a
     * null page give false.
     */
    public static boolean canSaveToAlbum(BinderPage page) {
        if (page == null) {
            return false;
        }

        int type = page.getType();

        if (type == 10 ||
                type == 30 ||
                type == 70 ||
                type == 20 ||
                type == 50 ||
                type == 0) {
            return true;
        }
        return false;
    }

    public static boolean hasElements(BinderPage page) {
        return (page != null && page.getElementCount() > 0);
    }

    /**
     * A BinderPage takes its file's name when it belongs to a file, and its own name only when it
     * has none. If that name is empty, the type's default name is used, so a page whose file has
     * an empty name never falls back to its own name. Any EntityBase that is neither a page nor a
     * file gives null.
     */
    public static String getPageName(EntityBase page) {
        if (page == null) {
            return null;
        }
        String name = null;
        if (page instanceof BinderPage) {
            BinderPage val = (BinderPage) page;
            BinderFile file = val.getFile();
            if(file!=null) {
                name = file.getName();
            } else {
                name = val.getName();
            }

            if (TextUtils.isEmpty(name)) {
                name = getDefaultFileName(val);
            }
        } else if (page instanceof BinderFile) {
            BinderFile val = (BinderFile) page;
            name = val.getName();
            if (TextUtils.isEmpty(name)) {
                // An unnamed file is named after the type of its first page.
                name = getDefaultFileName(val.getFirstPage());
            }
        }
        return name;
    }

    /**
     * Type 0 draws onto a blank white bitmap of the page's size. Other types decode the background
     * image at the page's size, and only when isReady passes. An empty background path or a page
     * that is not ready gives null. The picture comes out turned by the page's rotation.
     */
    public static Bitmap renderPage(PageElementsDataProvider dataProvider,
                                    BinderPage page, boolean renderAnnotation) {
        if (dataProvider == null || page == null) {
            return null;
        }

        Bitmap bitmap = null;
        // Type 0 pages have no background file. The bitmap is sized from the page's width and
        // height cast to int; a zero or negative size makes createBitmap throw, which is caught
        // and gives null.
        if (page.getType() == 0) {
            try {
                bitmap = Bitmap
                        .createBitmap((int) page.getWidth(), (int) page.getHeight(),
                                Bitmap.Config.ARGB_8888);
                // The bitmap is painted white before the elements are drawn, so they land on a
                // white background instead of a transparent one.
                bitmap.eraseColor(Color.WHITE);
                drawPageElements(bitmap, dataProvider, page, renderAnnotation);
            } catch (Throwable e) {
                Log.e(TAG, "Error when draw image.{}", e);
                bitmap = null;
            }
        } else {
            String backgroundPath = page.getBackgroundPath();
            if (!TextUtils.isEmpty(backgroundPath)) {
                if (isReady(page)) {
                    try {
                        bitmap = ImageResizer.decodeFile(backgroundPath, (int) page.getWidth(),
                                (int) page.getHeight(), true);
                        // If decoding returns null, drawPageElements returns at once and the null
                        // bitmap passes through unrotated.
                        drawPageElements(bitmap, dataProvider, page, renderAnnotation);
                    } catch (Throwable e) {
                        Log.e(TAG, "Error when draw image.{}", e);
                        bitmap = null;
                    }
                }
            }
        }

        // Rotate page
        long rotation = page.getRotation() % 360;
        // Java's remainder keeps the sign, so a rotation of 450 gives 90 and a rotation of -90
        // stays -90 when passed to rotateImage.
        if (bitmap != null && rotation != 0) {
            bitmap = AndroidUtils.rotateImage((int) rotation, bitmap);
        }
        return bitmap;
    }

    /**
     * Draws into the given bitmap in place through a Canvas. Elements are drawn only for types 0,
     * 10 and 50 and only when renderAnnotation is set, so other types come back as the bare
     * background.
     */
    private static void drawPageElements(Bitmap dstBitmap,
                                         PageElementsDataProvider dataProvider,
                                         BinderPage page, boolean renderAnnotation) {
        if (dstBitmap == null) {
            return;
        }
        if (page == null || dataProvider == null) {
            return;
        }

        Canvas canvas = new Canvas(dstBitmap);

        if (isDrawable(page) && renderAnnotation) {
            // Draw elements
            List<BinderPageElement> elements = dataProvider.getPageElements(page);
            if (elements != null) {
                for (BinderPageElement element : elements) {
                    drawElement(canvas, element);
                }
            }
        }
    }

    /**
     * Parses the element's SVG tag into SvgElements and draws each onto the canvas. Each element
     * gets a ModelCallback whose create, update and delete hooks do nothing, so drawing here never
     * writes back to the model. Only resource path lookups are answered, through the page element.
     * A parse or IO failure is printed and nothing from this element is drawn.
     */
    private static void drawElement(Canvas canvas,
                                    final BinderPageElement pageElement) {
        if (pageElement == null) {
            return;
        }
        try {
            List<SvgElement> svgElements =
                    (List<SvgElement>) (List) SvgParser.parse(pageElement.getSvgTag()).getElements();
            for (SvgElement elementItem : svgElements) {
                final SvgElement element = elementItem;
                element.setModelCallback(new ModelCallback() {

                    @Override
                    public void createElement(String s, String s1, int i, List list, List list1,
                                              Interactor.Callback callback) {
                    }

                    @Override
                    public void updateElement(String s, String s1, int i, List list, List list1,
                                              Interactor.Callback callback) {
                    }

                    @Override
                    public void deleteElement(String s, int i, final Interactor.Callback callback) {
                    }

                    @Override
                    public void getResourcePath(String s, String resId,
                                                final Interactor.Callback callback) {
                        // The lookup is delegated to the page element; both the result and the
                        // error code are passed straight back to the SVG element's callback, and
                        // errors are logged.
                        pageElement
                                .fetchResourcePath(resId, new Interactor.Callback<String>() {
                                    @Override
                                    public void onCompleted(String val) {
                                        callback.onCompleted(val);
                                    }

                                    @Override
                                    public void onError(int errCode, String message) {
                                        Log.e(TAG,
                                                "fetchResourcePath: onError() called with: errorCode = {}, message = {}",
                                                errCode, message);
                                        callback.onError(errCode, message);
                                    }
                                });
                    }
                });
                // Tags the drawn SVG element with the owning page element's id.
                element.setUniqueId(pageElement.getId());
                // The load callback ignores both outcomes, and draw is called as soon as
                // loadResources returns.
                element.loadResources(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void val) {

                    }

                    @Override
                    public void onError(int errCode, String message) {

                    }
                });
                element.draw(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 20, 30, 40 and 70 are ready once they have a non-empty vector path; types 10 and 50
     * once they have a non-empty background path. Every other type counts as ready at once, while
     * a null page gives false.
     */
    public static boolean isReady(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        switch (type) {
            case 20:
            case 30:
            case 40:
            case 70: {
                String vectorPath = page.getVectorPath();
                return !(vectorPath == null || vectorPath.isEmpty());
            }
            case 10: {
                return !org.apache.commons.lang3.StringUtils.isEmpty(page.getBackgroundPath());
            }
            case 50: {
                return !org.apache.commons.lang3.StringUtils
                        .isEmpty(page.getBackgroundPath());
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Only whiteboard-like types 0, 10 and 50 accept drawn elements in renderPage.
     */
    public static boolean isDrawable(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        return (type == 0
                || type == 10
                || type == 50);
    }

    /**
     * True when every page in the list has the same type, with the first page's type as the
     * reference (-1 means none has been taken yet). A single page gives true; types [10, 10, 50]
     * give false at the third page.
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return false;
        }
        int type = -1;
        boolean result = true;
        for (BinderPage item : pages) {
            if (type == -1) {
                type = item.getType();
                continue;
            }
            if (type != item.getType()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * True as soon as any page in the list has at least one element; a null provider or list gives
     * false.
     */
    public static boolean hasAnnotations(
            PageElementsDataProvider dataProvider,
            List<BinderPage> pages) {
        if (dataProvider == null || pages == null) {
            return false;
        }
        for (int index = 0; index < pages.size(); index++) {
            if (hasAnnotations(dataProvider, pages.get(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the provider for the page's elements and reports whether there is at least one.
     */
    public static boolean hasAnnotations(
            PageElementsDataProvider dataProvider,
            BinderPage page) {
        if (dataProvider == null || page == null) {
            return false;
        }
        List<BinderPageElement> elements = dataProvider.getPageElements(page);
        return elements.size() > 0;
    }

    /**
     * Reads "geo_location" from the photo's extras and takes the JSON "address" entry, like
     * getGeoLocationAddress does for pages. A missing or empty address gives the localized
     * Location string wrapped in square brackets.
     */
    public static String getGeoLocationFileDefaultName(
            MediaProcessTask.PhotoInfo photoInfo, Context context) {
        String address = null;
        String geoLocation = (String) photoInfo.extras.get("geo_location");
        if (geoLocation != null) {
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map != null) {
                address = (String) map.get("address");
            }
        }
        if (TextUtils.isEmpty(address)) {
            final CharSequence replaceableText = context.getString(R.string.Location);
            return "[" + replaceableText + "]";
        }
        return address;
    }

    /**
     * Holds the fallback label that getSortFileType returns for a null page or an unlisted type.
     */
    public interface InnerFileType {
        String UNKNOWN = "UNKNOWN";
    }

    /**
     * Maps type codes to fixed uppercase labels that do not depend on the locale, unlike the
     * resource strings from getDefaultFileName; codes not in the switch keep UNKNOWN.
     */
    public static String getSortFileType(BinderPage page) {
        String typeName = InnerFileType.UNKNOWN;
        if (page != null) {
            int type = page.getType();
            switch (type) {
                case 60:
                    typeName = "URL";
                    break;
                case 0:
                    typeName = "WHITEBOARD";
                    break;
                case 20:
                    typeName = "WEB";
                    break;
                case 10:
                    typeName = "IMAGE";
                    break;
                case 30:
                    typeName = "VIDEO";
                    break;
                case 50:
                    typeName = "PDF";
                    break;
                case 70:
                    typeName = "NOTE";
                    break;
                case 90:
                    typeName = "GEO";
                    break;
                case 40:
                    typeName = "AUDIO";
                    break;
            }
        }
        return typeName;
    }

    /**
     * A page without a file counts as first; otherwise it is compared with the file's first page
     * by identity or id.
     */
    public static boolean isFirstPage(BinderPage page) {
        BinderFile file = page.getFile();
        if (file != null) {
            return isSameBinderPage(page, file.getFirstPage());
        }
        return true;
    }

    /**
     * The same instance matches at once. Otherwise both ids must be non-empty and equal, so two
     * distinct pages that both have empty ids do not match.
     */
    public static boolean isSameBinderPage(BinderPage firstPage, BinderPage secondPage) {
        if (secondPage == null || firstPage == null) {
            return false;
        }
        if (firstPage == secondPage) {
            return true;
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(firstPage.getId())
                || org.apache.commons.lang3.StringUtils.isEmpty(secondPage.getId())) {
            return false;
        }
        return firstPage.getId().equals(secondPage.getId());
    }

    public static void showOriginalResource(final BinderPage page, final ImageView imageView) {
        // Uses the aspect-ratio placeholder built from the page itself.
        showOriginalResource(page, imageView, createWhiteboardHolder(page));
    }

    /**
     * Shows the placeholder, then loads the page's original image into the view once it is downloaded.
     * Skipped when the view is already tagged with this page's key.
     */
    public static void showOriginalResource(final BinderPage page, final ImageView imageView, Drawable placeholder) {
        if (page == null || imageView == null) {
            return;
        }
        // The key joins object id, page id and thumbnail sequence, so a new thumbnail sequence
        // produces a new key and forces a reload.
        final String url = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        final String tag = (String) imageView.getTag(R.id.glide_image_view_tag);
        // A view already tagged with this exact key is left alone, which avoids a repeat download
        // and a flicker back to the placeholder.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url) && TextUtils.equals(tag, url)) {
            return;
        }
        // The tag is set before the download starts so the completion callback can tell whether
        // the view has since been bound to another page.
        imageView.setTag(R.id.glide_image_view_tag, url);
        imageView.setImageDrawable(placeholder);

        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String s, final String localPath) {
                // Drops the result if the view's tag changed while downloading, for example when a
                // recycled row now shows a different page.
                if (imageView == null || !TextUtils.equals(url, (String) imageView.getTag(R.id.glide_image_view_tag))) {
                    return;
                }
                // Disk caching is turned off, and the signature from BinderPageThumbnailKey keys
                // Glide's cache to this page.
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                Glide.with(ApplicationDelegate.getContext()).asGif().load(localPath)
                        .apply(options.signature(BinderPageThumbnailKey.create(page)).centerInside().placeholder(placeholder).centerInside())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            }

            // Errors and progress are ignored, so on failure the placeholder stays in the view.
            @Override
            public void onError(String s, int i, String s1) {
            }

            @Override
            public void onProgressUpdate(String s, long l, long l1) {
            }
        });
    }
}

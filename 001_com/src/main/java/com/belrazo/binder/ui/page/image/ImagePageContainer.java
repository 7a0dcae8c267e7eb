/*
 * Shows one binder page as three stacked views (the picture, the annotation layer and the
 * position-comment layer) inside a single FrameLayout, so sizing, rotation and zoom always apply
 * to all three at once. Attaching to a window calls reload. reload reads the page's vector
 * annotations into the annotation view and renders the picture on a background thread, downloading
 * the background file first unless the page is of type 0 or its file is already on disk. A tap is
 * mapped back through the content and annotation views into page units, where it either opens an
 * existing comment marker or places a new one. One zoom factor from 1 to 4 is shared by pinch
 * handling, tap hit-testing and getPageRectOnScreen.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image page: the page's picture with the elements others drew on it, the layer of
 * annotations the user draws, and the position comments. Pinch zooms the page while no tool is
 * in use.
 */
public class ImagePageContainer extends PageContainer {
    private static final String TAG = "ImagePageContainer";

    /**
     * Parent of the three layers. onLayout gives every child the same rectangle and rotation, and
     * setZoom scales this frame, so the layers stay aligned with one another.
     */
    private final FrameLayout content;
    private final ImageView imageView;
    private final AnnotationView annotationView;
    private final PositionCommentLayer positionCommentLayer;
    /**
     * Fed only from onTouchEvent, and only while no tool is in use.
     */
    private final ScaleGestureDetector scaleDetector;
    private PageElementsDataProvider elementsProvider;
    private boolean positionCommentEnabled;
    /**
     * Placeholder for the comment being written. While it is non-null, refreshMarkers draws one
     * extra marker at newX and newY.
     */
    private BinderPositionComment newCommentMarker;
    /**
     * Holds the contents of the last list given to setPositionComments. The caller's list is never
     * kept.
     */
    private final List<BinderPositionComment> comments = new ArrayList<>();
    /**
     * Kept between 1 and 4 by setZoom. It divides the tap slop in onPageTap and multiplies the
     * size in getPageRectOnScreen.
     */
    private float zoom = 1f;

    public ImagePageContainer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        content = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.WHITE);
        annotationView = new AnnotationView(context);
        positionCommentLayer = new PositionCommentLayer(context);
        content.addView(imageView);
        content.addView(annotationView);
        content.addView(positionCommentLayer);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so multiplying
                // accumulates the pinch. For example, zoom 2 with factor 1.1 gives 2.2, which
                // setZoom then clamps.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public AnnotationView getAnnotationView() {
        return annotationView;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    /**
     * Gives the elements drawn on the page by others, to render with its picture.
     */
    public void setElementsProvider(PageElementsDataProvider provider) {
        this.elementsProvider = provider;
    }

    /**
     * Page size in page units: 768 by 1024 is used when the entity is not a BinderPage or the
     * stored side is not positive. Every conversion between view pixels and page units in this
     * class divides by these values.
     */
    private float pageWidth() {
        EntityBase e = getPage();
        return e instanceof BinderPage && ((BinderPage) e).getWidth() > 0 ? ((BinderPage) e).getWidth() : 768f;
    }

    private float pageHeight() {
        EntityBase e = getPage();
        return e instanceof BinderPage && ((BinderPage) e).getHeight() > 0 ? ((BinderPage) e).getHeight() : 1024f;
    }

    /**
     * The page keeps its proportions, centred in the container, turned by the page's rotation
     * (the picture is kept as uploaded).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        float pw = pageWidth();
        float ph = pageHeight();
        // Java's % keeps the sign, so a rotation of -90 gives -90. It still counts as a quarter
        // turn in the check below.
        int turn = getPage() instanceof BinderPage ? ((BinderPage) getPage()).getRotation() % 360 : 0;
        // A quarter turn lays the page's width along the container's height, so the sides are
        // swapped in the fit. In a 1000 by 800 container, a 768 by 1024 page gives min(0.781,
        // 1.302) = 0.781, which is 600 by 800 at l=200, t=0. With a turn of 90 it gives min(0.977,
        // 1.042), which is 750 by 1000 at l=125, t=-100; turning that about its centre covers 1000
        // by 750.
        float scale = turn % 180 != 0 ? Math.min(w / ph, h / pw) : Math.min(w / pw, h / ph);
        int cw = (int) (pw * scale);
        int ch = (int) (ph * scale);
        int l = (w - cw) / 2;
        int t = (h - ch) / 2;
        for (int i = 0; i < content.getChildCount(); i++) {
            // The children are laid out unturned and turned with setRotation. This is why render
            // turns the bitmap back.
            content.getChildAt(i).layout(l, t, l + cw, t + ch);
            content.getChildAt(i).setRotation(turn);
        }
        // Passed on every layout so each layer can map page units onto its own laid-out size.
        annotationView.setPageSize(pw, ph);
        positionCommentLayer.setPageSize(pw, ph);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reload();
    }

    /**
     * Loads the picture (downloading it if needed) and the page's own annotations.
     */
    public void reload() {
        EntityBase entity = getPage();
        if (!(entity instanceof BinderPage)) {
            return;
        }
        final BinderPage page = (BinderPage) entity;
        // Makes onLayout fit the page again for its current size and rotation.
        requestLayout();
        // Runs on the calling thread, before any picture is shown.
        loadVector(page);
        // && binds tighter than ||. The condition reads as: type 0, or a non-empty background path
        // whose file exists.
        if (page.getType() == 0 || !TextUtils.isEmpty(page.getBackgroundPath()) && new File(page.getBackgroundPath()).exists()) {
            render(page);
        } else {
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String requestId, long bytes, long total) {
                }

                @Override
                public void onComplete(String requestId, String path) {
                    // post moves the render onto this view's UI thread queue.
                    post(() -> render(page));
                }

                @Override
                public void onError(String requestId, int errorCode, String message) {
                    // Only logged; the picture stays as it was.
                    Log.e(TAG, "download page: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void render(final BinderPage page) {
        // Rendering and decoding run off the UI thread. Only setImageBitmap is posted back,
        // because views must be touched on the UI thread.
        new Thread(() -> {
            Bitmap bitmap = BinderPageUtil.renderPage(elementsProvider, page, true);
            // The page's views turn it (see onLayout), so the picture is shown as uploaded.
            if (bitmap != null && page.getRotation() % 360 != 0) {
                bitmap = AndroidUtils.rotateImage(-(page.getRotation() % 360), bitmap);
            }
            // Fallback when rendering gave nothing: the stored background file is decoded as it
            // is.
            if (bitmap == null && !TextUtils.isEmpty(page.getBackgroundPath())) {
                bitmap = BitmapFactory.decodeFile(page.getBackgroundPath());
            }
            final Bitmap shown = bitmap;
            post(() -> {
                // A null result leaves any earlier picture in place.
                if (shown != null) {
                    imageView.setImageBitmap(shown);
                }
            });
        }, "render-page").start();
    }

    /**
     * Shows the page's original picture (as uploaded, without anything drawn on it).
     */
    public void showOriginal() {
        EntityBase entity = getPage();
        if (!(entity instanceof BinderPage)) {
            return;
        }
        ((BinderPage) entity).downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }

            @Override
            public void onComplete(String requestId, String path) {
                // The file is decoded in the callback, before posting, so the UI thread only sets
                // the bitmap.
                final Bitmap original = BitmapFactory.decodeFile(path);
                post(() -> {
                    if (original != null) {
                        imageView.setImageBitmap(original);
                        // Hiding the annotation layer leaves the original picture bare.
                        annotationView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                Log.e(TAG, "download original: errorCode={}, message={}", errorCode, message);
                // The user hears of the failure only when a page control is set.
                if (mPageControl != null) {
                    post(() -> mPageControl.showGenericError());
                }
            }
        });
    }

    private void loadVector(BinderPage page) {
        String path = page.getVectorPath();
        // A missing or empty path leaves the current shapes untouched.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        try {
            // The file is read as UTF-8 text and parsed by AnnotationSvg into the annotation
            // view's shapes. An IOException is only logged.
            annotationView.setShapes(AnnotationSvg.read(FileUtils.readFileToString(new File(path), "UTF-8")));
        } catch (IOException e) {
            Log.e(TAG, "loadVector", e);
        }
    }

    /**
     * The user's annotations as an SVG document.
     */
    public String getVectorSvg() {
        // Sized with the same pageWidth and pageHeight used for layout, including the 768 by 1024
        // fallback.
        return AnnotationSvg.write(annotationView.getShapes(), pageWidth(), pageHeight());
    }

    public void setPositionCommentEnable(boolean enabled) {
        // onPageTap reads this flag before placing a new marker. The same flag also turns marker
        // dragging on or off.
        this.positionCommentEnabled = enabled;
        positionCommentLayer.setDragEnabled(enabled);
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        positionCommentLayer.setPositionCommentDragListener(listener);
    }

    public void setPositionComments(List<BinderPositionComment> list) {
        comments.clear();
        // A null list clears every marker.
        if (list != null) {
            comments.addAll(list);
        }
        refreshMarkers();
    }

    private static float coord(Object value) {
        // A value that is not a Number, null included, gives 0, which puts the marker at the
        // page's top-left corner.
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    private void refreshMarkers() {
        positionCommentLayer.clear();
        for (BinderPositionComment c : comments) {
            // Each stored comment is numbered by its own getPagePosition.
            positionCommentLayer.addPositionComment(c, c.getPagePosition(), coord(c.getX()), coord(c.getY()));
        }
        if (newCommentMarker != null) {
            // The new marker is numbered one past the stored comments; for example, 3 stored
            // comments give 4.
            positionCommentLayer.addPositionComment(newCommentMarker, comments.size() + 1, newX, newY);
        }
    }

    /**
     * Page units of the new marker, set together with newCommentMarker in onPageTap.
     */
    private float newX;
    private float newY;

    /**
     * Takes away the marker of the position comment being written.
     */
    public void hiddenNewPositionCommets() {
        newCommentMarker = null;
        refreshMarkers();
    }

    public void resetZoom() {
        setZoom(1f);
    }

    private void setZoom(float z) {
        // Clamps to 1..4, so 5 becomes 4 and 0.5 becomes 1. Scaling content scales all three
        // layers together about its pivot.
        zoom = Math.max(1f, Math.min(4f, z));
        content.setScaleX(zoom);
        content.setScaleY(zoom);
    }

    private boolean toolInUse() {
        // A tool counts as in use while the annotation view is editing or a sign stage is active.
        // The touch handlers and onPageTap all consult this.
        return annotationView.isEditing()
                || com.belrazo.binder.ui.annotation.model.AnnotationDataMgr.getInstance().getSignStage() != com.belrazo.binder.ui.annotation.model.AnnotationDataMgr.SIGN_STAGE_NONE;
    }

    /**
     * A pinch while no tool is in use zooms the page; while a tool is in use the whole stroke is
     * the page's, so the pager does not take a level one as a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!toolInUse() && ev.getPointerCount() > 1) {
            // Taking a multi-finger gesture here keeps the children from seeing the pinch. Later
            // events go to onTouchEvent, which feeds the scale detector.
            return true;
        }
        if (toolInUse() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!toolInUse()) {
            // super still runs, so the container's own tap handling keeps working while pinching.
            scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A tap on a marker opens its comment; a tap elsewhere, where position comments may be
     * written, puts a new marker there and asks the host for its text.
     */
    @Override
    protected boolean onPageTap(MotionEvent event) {
        // Returns unhandled when there is no host, before layout (a width of 0 would make s zero),
        // or while a tool is in use.
        if (mPageControl == null || annotationView.getWidth() == 0 || toolInUse()) {
            return false;
        }
        // View pixels per page unit at zoom 1. A fitted width of 600 for a 768-unit page gives s =
        // 0.78125.
        float s = annotationView.getWidth() / pageWidth();
        float[] pt = {event.getX(), event.getY()};
        // The tap is undone outermost first: the content frame's zoom, then the annotation view's
        // own position and rotation.
        toLocal(content, pt);
        toLocal(annotationView, pt);
        // Converts to page units; for example, local x 300 with s 0.78125 gives x 384.
        float x = pt[0] / s;
        float y = pt[1] / s;
        // 24 on-screen pixels expressed in page units. With s 0.78125 and zoom 2 this gives 24 /
        // 1.5625 = 15.36.
        float slop = 24f / (s * zoom);
        // Existing markers are checked first, in list order, so a tap on a marker never creates a
        // new one.
        for (BinderPositionComment c : comments) {
            if (Math.abs(coord(c.getX()) - x) < slop && Math.abs(coord(c.getY()) - y) < slop) {
                mPageControl.showPositionComment(c);
                return true;
            }
        }
        // A new marker is placed only where comments are enabled and inside the page bounds.
        if (positionCommentEnabled && x >= 0 && y >= 0 && x <= pageWidth() && y <= pageHeight()) {
            newCommentMarker = new BinderPositionComment();
            newX = x;
            newY = y;
            refreshMarkers();
            // The host is asked for the comment's text. The placeholder stays drawn until
            // hiddenNewPositionCommets clears it.
            mPageControl.addPositionComment(x, y);
            return true;
        }
        return false;
    }

    private static void toLocal(View v, float[] pt) {
        // Turns a point in the parent's coordinates into v's own. It subtracts v's position, then
        // applies the inverse of v's matrix, which holds its scale and rotation about the pivot.
        pt[0] -= v.getLeft();
        pt[1] -= v.getTop();
        Matrix inverse = new Matrix();
        v.getMatrix().invert(inverse);
        inverse.mapPoints(pt);
    }

    /**
     * The visible part of the page, in screen pixels.
     */
    public RectF getPageRectOnScreen() {
        int[] loc = new int[2];
        annotationView.getLocationOnScreen(loc);
        // The width and height are multiplied by zoom because the content frame's scale does not
        // change the view's own size.
        return new RectF(loc[0], loc[1], loc[0] + annotationView.getWidth() * zoom,
                loc[1] + annotationView.getHeight() * zoom);
    }

    View getImageView() {
        return imageView;
    }
}

/*
 * Runs the page view's action toolbar. onFinishInflate wires the toolbar buttons, and onClick
 * sends each tap by view id to the inherited listener; for the sign bar's cancel and confirm
 * buttons, the callback is chosen by AnnotationDataMgr's current sign stage. A sign panel is
 * inflated lazily from a ViewStub the first time it is shown. Before that, its bar and its page
 * and sign navigation buttons are null, and the methods that touch them do nothing. mainToolbar is
 * used as a ViewFlipper: child 0 holds the page tools and child 1 the clip controls. The inner
 * ClipController keeps the recording state (camera open, fullscreen, clip source, pending resumes,
 * a chronometer) and rebuilds every clip control from it in updateClipControls. The code moves
 * through recording as prepareClip, then enableRecording, then lockTools/unlockTools to pause and
 * resume the timer, then disableRecording.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

/**
 * Uses the inherited listener, mainToolbar, secondaryToolbar, handler and laserPointCheckBox
 * without declaring them here; the listener is null-checked in the panel's own handlers but not in
 * ClipController or updateAnnotationButton.
 */
public class PageDetailActionPanel extends PageDetailPanel {
    private final static String TAG = "PageDetailActionPanel";

    private BrandingStateImageView   bookmarkButton;

    private PaginationView           paginationView;

    /**
     * Found only inside the sign panel, so it stays null until ensureSignPanelInflated runs, and
     * updateNavigationButtons skips it until then.
     */
    private ImageButton              prevPageButton;
    private ImageButton              nextPageButton;
    private ImageButton              pageMoreButton;
    private ImageView                commentsButton;
    private BrandingStateImageView   pageRecordButton;
    private TextView                 commentsCountView;

    private ViewStub                 signPanelStub;
    /**
     * Null until the sign panel is first inflated. onToolbarChanged treats any non-null value as a
     * reason to keep pagination visible, even after the panel is hidden again.
     */
    private View                     signPanelView;
    /**
     * Receives this panel as its click listener, so its buttons land in onClick under ids such as
     * btn_left_text and btn_right_text.
     */
    private SignActionBarView signActionBar;
    private Button                   prevSignButton;
    private Button                   nextSignButton;
    private View                     commentsContainer;
    private ImageView                signButton;

    /**
     * Receives the elapsed recording time in whole seconds on each chronometer tick; may stay
     * null.
     */
    private OnRecordStatusListener recordStatusListener;

    // support full-screen camera
    private ViewGroup cameraContainer;
    private ImageButton minCameraButton;
    /**
     * Created in onFinishInflate, so every public clip method here needs inflation to have
     * finished first.
     */
    private ClipController clipController;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The base class must finish inflating first; later lookups read views from the same
        // inflated hierarchy.
        super.onFinishInflate();

        pageRecordButton = (BrandingStateImageView) findViewById(R.id.page_record);
        pageRecordButton.setOnClickListener(this);

        // Clip recording is offered only from API 21 (Lollipop) on, which is why setPageRecEnabled
        // also returns early below it.
        pageRecordButton.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);
        // The controller finds its clip views through this panel in its constructor, so the layout
        // must already contain them.
        clipController= new ClipController(PageDetailActionPanel.this);

        commentsButton = (ImageView) findViewById(R.id.page_comments);
        // Only the comments button and count badge are null-checked, so the layout may omit them;
        // the other buttons looked up here must exist.
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }

        commentsCountView = (TextView) findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the badge background with the organisation's branding filter; the badge must
            // have a background drawable.
            commentsCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }

        commentsContainer = findViewById(R.id.comments_container);

        bookmarkButton = (BrandingStateImageView) findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        pageMoreButton = (ImageButton) findViewById(R.id.page_more);
        pageMoreButton.setOnClickListener(this);

        signButton = (ImageView) findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);
        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        // Shown from the start; later changes go through onToolbarChanged and
        // setPaginationVisible.
        paginationView.setVisibility(VISIBLE);
        paginationView.setOnClickListener(this);
    }

    @Override
    protected void onToolbarChanged() {
        super.onToolbarChanged();
        // Acts only while the listener reports pagination enabled. Otherwise the pagination view
        // keeps whatever visibility it had.
        if (paginationView != null && listener != null && listener.isPaginationEnabled()) {
            // Pagination follows the main toolbar, except once the sign panel exists, because the
            // main toolbar is hidden in sign mode while pagination must stay reachable.
            paginationView.setVisibility(signPanelView != null ? View.VISIBLE : mainToolbar.getVisibility());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below fall through to the base class handler.
        int id = v.getId();
        if (id == R.id.page_comments) {
            handleCommentsClick(v);
        } else if (id == R.id.page_record) {
            notifyRecordClick(v);
        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            notifyMoreTools(v);
        } else if (id == R.id.more_todo) {
            handleTodoClick(v);
        } else if (id == R.id.more_delete) {
            handleDeleteClick(v);
        } else if (id == R.id.page_sign) {
            handleSignClick();
        } else if (id == R.id.btn_left_text) { // sign view cancel
            // check with bindersdk AnnotationDataMgr
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
                case AnnotationDataMgr.SIGN_STAGE_ASSIGN:
                case AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE:
                    if (listener != null) {
                        listener.onAssignFieldCancel();
                    }
                    break;
                case AnnotationDataMgr.SIGN_STAGE_SIGN:
                    if (listener != null) {
                        listener.onSignCancel();
                    }
                    break;
                case AnnotationDataMgr.SIGN_STAGE_CHECK:
                    if (listener != null) {
                        listener.onBeforeSignClose();
                    }
                    break;
            }
        } else if (id == R.id.btn_right_text) { // sign view confide
            // check with bindersdk AnnotationDataMgr
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
                case AnnotationDataMgr.SIGN_STAGE_ASSIGN:
                    if (listener != null) {
                        listener.onAssignFieldDone();
                    }
                    break;

                case AnnotationDataMgr.SIGN_STAGE_SIGN:
                case AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE:
                    if (listener != null) {
                        listener.onSignConfirm();
                    }
                    break;
                case AnnotationDataMgr.SIGN_STAGE_CHECK:
                    if (listener != null) {
                        listener.onBeforeSignConfirm();
                    }
                    break;
            }
        } else if (id == R.id.iv_prev_page) {
            if (listener != null) {
                listener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (listener != null) {
                listener.onNextPage();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (listener != null) {
                listener.onPrevSign();
            }
        } else if (id == R.id.btn_next_sign) {
            if (listener != null) {
                listener.onNextSign();
            }
        } else if (id == R.id.pagination_view) {
            if (listener != null) {
                listener.onPageGroupOpen();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // The button flips its own state before notifying. An inactive bookmark becomes
            // activated, so the listener gets onBookmark(true).
            v.setActivated(!v.isActivated());
            if (listener != null) {
                listener.onBookmark(v.isActivated());
            }
        } else if (id == R.id.tv_signed_title) {
            if (listener != null) {
                listener.onTitleBarClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Keeps the sign bar's bookmark and the toolbar's bookmark in the same state without notifying
     * the listener, unlike a tap in onClick.
     */
    protected void setBookmarkActivated(boolean activated) {
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }

    }

    private void handleDeleteClick(View v) {
        if (listener != null) {
            listener.onPageDeleteClick(v);
        }
    }

    private void handleTodoClick(View v) {
        if (listener != null) {
            listener.onPageTodoClick(v);
        }
    }

    private void notifyMoreTools(View v) {
        if (listener != null) {
            listener.onPageMoreClick(v);
        }
    }

    private void handleCommentsClick(View v) {
       // Thumbnails are hidden before the listener opens comments, so the two do not overlap.
       hideThumbnails();
        if (listener != null) {
            listener.onPageCommentsClick(v);
        }
    }

    private void notifyRecordClick(View v) {
        // Cancels the delayed message 1 that onAnnotationChanged posts 2000 ms after an annotation
        // appears, so pressing record drops it.
        handler.removeMessages(1);
        if (listener != null) {
            listener.onClipClick();
        }
    }

    private void handleSignClick() {
        if (listener != null) {
            listener.onSignButtonPressed();
        }
    }

    /**
     * Pauses the camera and the recording while the clip panel is shown.
     */
    public void pauseClipView() {
        // Acts only while the flipper shows the clip controls; otherwise no camera or recording is
        // held.
        if (isClipPanelShown()) {
            clipController.onViewPaused();
        }
    }

    /**
     * Resumes the camera and the recording paused by {@link #pauseClipView()}.
     */
    public void resumeClipView() {
        if (isClipPanelShown()) {
            clipController.onViewResumed();
        }
    }

    /**
     * Sets the flag indicating whether the camera preview is allowed when the movie
     * is recorded.
     *
     * @param allowed {@code true} if the camera floating window is allowed
     */
    public void setFloatingCameraEnabled(boolean allowed) {
        // Only stores the flag. It decides, at the next camera start, between the small camera and
        // the fullscreen camera.
        clipController.setCameraPreviewAllowed(allowed);
    }

    /**
     * Sets the flag indicating whether movie recording is allowed.
     *
     * @param enabled {@code true} if movie record is allowed
     */
    public void setVideoClipEnabled(boolean enabled) {
        // Refreshes the controls at once, because the flag decides whether the video toggle button
        // is shown.
        clipController.setClipVideoEnabled(enabled);
    }

    /**
     * Frames the view during the movie recording. It shows the recording control
     * panel and hides some of the buttons.
     */
    @Override
    public void enableRecording() {
        // Applies the same layout switch as prepareClip, but ends by starting the timer from zero
        // instead of preparing the clip.
        super.enableRecording();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(1);
            mainToolbar.setVisibility(View.VISIBLE);
        }
        if (pageMoreButton != null) {
            pageMoreButton.setVisibility(View.GONE);
        }
        clipController.onClipStarted();
    }

    /**
     * Unframes the view after the movie recording. It hides the recording control
     * panel and shows the already hidden buttons.
     */
    @Override
    public void disableRecording() {
        // Flips back to child 0 and brings back the comments and more buttons that enableRecording
        // hid.
        super.disableRecording();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(0);
        }
        if (pageMoreButton != null) {
            pageMoreButton.setVisibility(View.VISIBLE);
        }
        // Resets the timer and clears the saved pause offset, so the next recording starts at
        // zero.
        clipController.onClipStopped();
    }

    /**
     * Locks the tools and pauses the clip timer. It also updates the clip
     * controls, including the appearance of {@link R.id#clip_toggle_inner_image}.
     */
    @Override
    public void lockTools() {
        super.lockTools();
        // The controller saves the elapsed time before stopping the timer, so unlockTools can
        // continue from the same value.
        clipController.onClipPaused();
    }

    /**
     * Unlocks the tools and resumes the clip timer. It also updates the clip
     * controls, including the appearance of {@link R.id#clip_toggle_inner_image}.
     */
    @Override
    public void unlockTools() {
        super.unlockTools();
        // The timer base is moved forward by the paused time, so the shown duration resumes where
        // it stopped.
        clipController.onClipResumed();
    }

    /**
     * Updates the comments count of whiteboard page that are displayed
     * on the common action toolbar.
     *
     * @param count the count to show
     */
    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            // Zero clears and hides the badge. Values above 99 show "...", so 150 shows "..." and
            // 42 shows "42".
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);

                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Enables or disables the button that indicates whiteboard page can be recorded.
     *
     * @param show set {@code true} to enable the button
     */
    public void setPageRecEnabled(boolean show) {
        // Below API 21 the record button was already set GONE in onFinishInflate, so there is
        // nothing to enable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG,"showPageRecButton: clip disabled for 4.x!");
            return;
        }
        if (pageRecordButton != null) {
            pageRecordButton.setEnabled(show);
        }
    }

    /**
     * Shows the comments container and enables or disables the comments button.
     *
     * @param show set {@code true} to enable the button
     */
    public void setCommentsEnabled(boolean show) {
        // The container is always made visible; the flag only enables or disables the button. This
        // assumes the comments button exists whenever the container does.
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(show);
        }

    }

    /**
     * Sets the visibility of the bookmark button
     *
     * @param show {@code true} to show, otherwise hide
     */
    public void setBookmarkVisible(boolean show) {
        // Applies to the sign bar's bookmark once that bar is inflated, and to the toolbar's
        // bookmark.
        if (signActionBar != null) {
            signActionBar.setBookmarkVisible(show);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Shows or hides the button that indicates whiteboard page can be annotated.
     *
     * @param hasAnnotationPermission set {@code true} to show the button
     * @param hasCommentPermission  true if it is commentable
     */
    @Override
    public void updateAnnotationButton(boolean hasAnnotationPermission, boolean hasCommentPermission) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", hasAnnotationPermission, hasCommentPermission);
        super.updateAnnotationButton(hasAnnotationPermission, hasCommentPermission);

        // The clip-mode annotation button needs annotation permission and a page that is not a web
        // note. The listener must be set before this is called.
        clipController.setAnnotationState(hasAnnotationPermission && !listener.isWebNote(), hasCommentPermission);
    }

    /**
     * Enables or disables the button that indicates whiteboard page can be signed.
     *
     * @param show set {@code true} to enable the button
     */
    public void setSignEnabled(boolean show) {
        if (signButton != null) {
            signButton.setEnabled(show);
        }
    }

    /**
     * Shows or hides sign mode toolbar.
     *
     * @param show {@code true} to show and {@code false} to hide
     */
    public void showSignPanel(boolean show) {
        // Inflates even when hiding, so every sign field is non-null after any call; the
        // stage-specific setup below also runs on hide.
        ensureSignPanelInflated();
        signPanelView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (secondaryToolbar != null) {
            // The secondary toolbar is hidden whether the panel is shown or hidden.
            secondaryToolbar.setVisibility(View.GONE);
        }
        // Each branch sets the bar for one stage. For ASSIGN, the sign navigation buttons are made
        // visible and then hidden again by setSignNavigationVisible(false), so they end up hidden.
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_ASSIGN) {
            // assign stage
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.setFinishText(R.string.Finish);
            prevSignButton.setVisibility(View.VISIBLE);
            nextSignButton.setVisibility(View.VISIBLE);
            setSignNavigationVisible(false);
            setBookmarkVisible(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            // check stage
            signActionBar.setLeftText(R.string.Close);
            signActionBar.setRightText(R.string.SIGN);
            signActionBar.setRightImageVisible(false);
            // CHECK leaves the bookmark as it was, unlike the ASSIGN and SIGN branches, which hide
            // it.
            setSignNavigationVisible(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN
                || AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE) {
             // sign stage
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.setFinishText(R.string.Finish);
            signActionBar.setRightImageVisible(false);
            // Only SIGN offers previous and next signature navigation; SIGN_PAGE hides it. Any
            // other stage only changes visibility and leaves the labels as they were.
            if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
                setSignNavigationVisible(true);
            } else {
                setSignNavigationVisible(false);
            }
            setBookmarkVisible(false);
        }
    }

    /**
     * Enters (or leaves) sign mode: the sign panel and its bar stand in for the page toolbar.
     */
    public void setSignModeEnabled(boolean enabled) {
        // showSignPanel runs first so that signActionBar is inflated before setSignActionBarMode
        // uses it.
        showSignPanel(enabled);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        if (enabled) {
            // Entering sign mode always passes true as the assigner-or-author flag.
            setSignActionBarMode(true, true);
        } else if (signActionBar != null) {
            // On leaving, the null check covers a panel that was never inflated; in practice
            // showSignPanel has already inflated it.
            signActionBar.showEditMode();
        }
    }

    /**
     * The page toolbar's actions (annotate, comments, more) take taps or not, e.g. not while
     * signing.
     */
    public void setPrimaryActionsEnabled(boolean enabled) {
        if (mainToolbar != null) {
            // Works on the whole subtree, because disabling a parent view alone does not stop its
            // children from taking taps.
            setEnabledDeep(mainToolbar, enabled);
        }
    }

    /**
     * Depth-first: each view is set before its children, and the recursion is as deep as the view
     * tree.
     */
    private static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Sets the sign bar's buttons again for the current sign stage.
     */
    public void updateSignActionBar() {
        // Reapplies the stage-specific labels and buttons only while the panel is visible, for use
        // after AnnotationDataMgr's sign stage changes.
        if (signPanelView != null && signPanelView.getVisibility() == View.VISIBLE) {
            showSignPanel(true);
        }
    }

    /**
     * @return {@code true} sign panel is being shown
     */
    public boolean isSignPanelShown() {
        // Returns true only while the inflated sign panel is visible.
        return signPanelView != null && signPanelView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean shouldHideSecondary() {
        // True once the sign panel has been inflated, which is when signActionBar is set.
        return signActionBar != null;
    }

    /**
     * Shows or hides pagination view
     *
     * @param show {@code true} to show and {@code false} to hide
     */
    public void setPaginationVisible(boolean show) {
        // Skipped while the main toolbar is hidden outside signing. During any sign stage,
        // pagination may be shown even though sign mode hides the toolbar.
        if (mainToolbar.getVisibility() != View.VISIBLE && AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_NONE) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }
        if (paginationView != null) {
            paginationView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the pagination view text and available or not
     * @param pair the pair text
     * @param available {@code true} if it is tap-able, {@code false} to disable the button
     */
    public void setPaginationText(String pair, boolean available) {
        if (paginationView != null) {
            paginationView.setText(pair);
            paginationView.setAvailable(available);
        }
    }

    /**
     * Updates the navigation button state according to <code>position</code> and <code>size</code>.
     *
     * @param position the current position
     * @param size the items count
     */
    public void updateNavigationButtons(int position, int size) {
        // Example: position 0 of 3 hides previous and shows next, and position 2 of 3 shows
        // previous and hides next. With size 0 or 1, next is always hidden.
        if (prevPageButton != null) {
            prevPageButton.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(position < size - 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides all shown sub panels excluding whiteboard page group.
     */
    public void hideSubPanel() {
        // updatePanels(false) runs only while the primary panel is visible.
        if (isPrimaryVisible()) {
            updatePanels(false);
        }
    }

    // visibility control
    private void setSignNavigationVisible(boolean show) {
        // No null checks here: callers must have inflated the sign panel, as showSignPanel does
        // first.
        prevSignButton.setVisibility(show ? VISIBLE : GONE);
        nextSignButton.setVisibility(show ? VISIBLE : GONE);
    }

    private void ensureSignPanelInflated() {
        // A ViewStub can be inflated only once, because it removes itself from the layout; this
        // null check makes later calls reuse the inflated views.
        if (signPanelView == null) { // the first time is null
            signPanelView = signPanelStub.inflate();
            signActionBar = (SignActionBarView) signPanelView.findViewById(R.id.actionbar_view);
            // Routes the bar's buttons into this panel's onClick, where the cancel and confirm ids
            // are handled by stage.
            signActionBar.setOnClickListener(this);
            // cancel view text
            signActionBar.setLeftText(R.string.Cancel);
            // confide view text
            signActionBar.setRightText(R.string.Done);

            prevPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_next_page);
            prevSignButton = (Button) signPanelView.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanelView.findViewById(R.id.btn_next_sign);
            // The page and sign navigation buttons are wired only here, so they do nothing before
            // the panel first appears.
            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    /**
     * Updates the text of action bar.
     *
     * @param title the title to show
     */
    public void setTitle(String title) {
        // Does nothing before the sign panel has been inflated.
        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    /**
     * Update the sign hint
     *
     * @param title the hint
     */
    public void setSignTitle(String title) {
        if (signActionBar != null) {
            // Clears the plain title first, then sets the sign hint text.
            signActionBar.setTitle("");
            signActionBar.setSignTitle(title);
        }
    }

    /**
     * Set click listener on Sign Title
     *
     * @param listener the listener
     */
    public void setSignTitleClickListener(View.OnClickListener listener) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(listener);
        }
    }

    /**
     * Switches to signing {@code true} or edit mode {@code false}
     *
     * @param isSigingMode {@code true} if meant to show signing mode
     * @param isAssignerOrAuther {@code true} if I am the Assigner or Author
     */
    public void setSignActionBarMode(boolean isSigingMode, boolean isAssignerOrAuther) {
        // The assigner-or-author flag is applied only when switching to signing mode; edit mode
        // ignores it.
        if (isSigingMode) {
            if (signActionBar != null) {
                signActionBar.showSignMode();
                signActionBar.setAssignerOrAuthor(isAssignerOrAuther);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.showEditMode();
            }
        }
    }

    /**
     * Update Sign Bar
     *
     * @param isShow        {@code true} if meant to show signing mode
     */
    public void showSignBar(boolean isShow) {
        // The assigner-or-author flag is always passed as true.
        boolean isSignMode = true;
        setSignActionBarMode(isShow, isSignMode);
    }

    /**
     * Show / Hide more icons
     *
     * @param isShow {@code true} to show, otherwise hide
     */
    public void setMoreIconMode(boolean isShow) {
        // signActionBar is not null-checked, so the sign panel must be inflated first. Both
        // branches reset bookmark visibility from the enable_bookmark flag, which can undo the
        // hide done by showSignPanel.
        if (isShow) {
            signActionBar.setRightImage(R.drawable.ic_more);
            setBookmarkVisible(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBar.showEditMode();
            setBookmarkVisible(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    /**
     * Updates the text of next sign button.
     *
     * @param resId the text ID
     */
    public void setNextSignButtonText(int resId) {
        if (nextSignButton != null) {
            nextSignButton.setText(resId);
        }
    }

    /**
     * Returns the current text of next sign button.
     *
     * @return the button text
     */
    public String getNextSignButtonText() {
        // Returns null before the sign panel has been inflated.
        return (nextSignButton != null) ? nextSignButton.getText().toString() : null;
    }

    /**
     * To get sign button ref
     *
     * @return      {@link View}
     */
    public View getSignButton() {
        return signButton;
    }

    /**
     * Frames the full screen camera view during the movie recording.
     *
     * @param facing the camera to be opened
     */
    public void startFullscreenCamera(int facing) {
        // The controller inflates the camera view on first use, attaches it, starts the camera and
        // records that the camera is fullscreen.
        clipController.startFullscreenCamera(facing);
    }

    /**
     * Unframes the full screen camera view.
     *
     * @param withAnimation passed on to the clip controller
     */
    public void stopFullscreenCamera(boolean withAnimation) {
        clipController.stopFullscreenCamera(withAnimation);
    }

    /**
     * Gets the camera view used to capture video.
     *
     * @return the shown camera view
     */
    public CameraView getCameraView() {
        // Null until the first fullscreen camera start inflates the camera stub.
        return clipController.cameraView;
   }

    /**
     * Called when the non-fullscreen camera started to provide its frames.
     */
    public void onCameraStarted() {
        // Passing false marks the open camera as not fullscreen, which lets the annotation and
        // laser controls show while recording.
        clipController.onCameraStarted(false);
    }

    /**
     * Called when the non-fullscreen camera stopped to provide its frames.
     */
    public void onCameraStopped() {
        // Clears only cameraOpened; the controller's fullscreen flag keeps its last value.
        clipController.onCameraStopped(false);
    }

    /**
     * Sets the listener that can be notified whenever the record status changed.
     *
     * @param listener the listener
     */
    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        recordStatusListener = listener;
    }

    @Override
    public void onAnnotationChanged(boolean hasAnnotation) {
        super.onAnnotationChanged(hasAnnotation);
        // Message 1 is posted 2000 ms after an annotation appears, and it is removed when the
        // annotation goes away or when record is pressed.
        if (!hasAnnotation) {
            if (handler != null) {
                handler.removeMessages(1);
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }

    /**
     * Checks whether the clip panel is being shown.
     *
     * @return {@code true} if the clip panel is shown
     */
    public boolean isClipPanelShown() {
        // The flipper index is the only signal for clip mode. ClipController.updateClipControls
        // also relies on it, and ignores calls while index 0 is shown.
        return ((ViewFlipper) mainToolbar).getDisplayedChild() == 1;
    }

    /**
     * Shows the clip panel, and the caller can choose if the case is for clip from file
     *
     * @param fromFile {@code true} if it is to prepare for clip from file, otherwise camera clip
     */
    public void prepareClip(boolean fromFile) {
        // Uses the same layout switch as enableRecording, but the controller only prepares the
        // controls and leaves the timer stopped.
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(1);
            mainToolbar.setVisibility(View.VISIBLE);
        }
        if (pageMoreButton != null) {
            pageMoreButton.setVisibility(View.GONE);
        }
        clipController.onClipPrepared(fromFile);
    }

    /**
     * Called when the recorded clip opened.
     */
    public void onClipFileOpened() {
        clipController.onClipFileOpened();
    }

    /**
     * Holds every clip-mode control. The entry points (pause, resume, clip start and stop, camera
     * start and stop) update its flags and then call updateClipControls, which sets visibility and
     * click listeners from those flags.
     */
    private class ClipController implements View.OnClickListener {
        private final Chronometer.OnChronometerTickListener tickListener;
        private final Chronometer clipChronometer;
        private final Button clipDoneButton;
        private final TextView clipDurationView;
        private final ImageView clipToggleInnerImage;
        private final View clipToggleView;
        private final ImageButton clipFileSelectorButton;
        private final ImageButton clipVideoToggle;
        private final ImageButton annotationButton;
        private final ImageButton closeClipButton;
        private final ImageButton cameraSwitcherButton;
        private final ViewStub cameraViewStub;
        private final Animation.AnimationListener toggleAnimationListener;
        private final Animation fadeInAnimation;
        private final Animation fadeOutAnimation;
        private final View.OnClickListener startPreviewListener;
        private final View.OnClickListener stopCameraListener;
        private final View.OnClickListener switchCameraListener;
        private final View.OnClickListener pauseClickListener;
        private final View.OnClickListener recordClickListener;
        /**
         * When false, the video toggle stays hidden; it is also hidden whenever clipFileReady is
         * true.
         */
        private boolean clipVideoEnabled = false;
        /**
         * When false, every camera start from the video toggle or from onViewResumed uses the
         * fullscreen camera.
         */
        private boolean cameraPreviewAllowed = true;
        /**
         * Set from prepareClip's argument. It shows the file selector and hides the video toggle.
         */
        private boolean clipFileReady = false;
        /**
         * Set to the opposite of prepareClip's argument, and set to true by onClipFileOpened. It
         * gates the minimise button, the close button and the small-camera path in
         * startPreviewListener.
         */
        private boolean clipFromFile = false;
        private boolean cameraOpened = false;
        /**
         * The preferred camera. It flips when startPreviewListener falls back to the other camera,
         * or when a switch succeeds.
         */
        private boolean useFrontCamera = true;
        /**
         * Set by onCameraStarted and cleared by onClipFileOpened; onCameraStopped leaves it as it
         * is.
         */
        private boolean fullscreenCamera = false;
        private boolean annotationAvailable = false;
        private boolean commentsAvailable = false;
        /**
         * Set by onViewPaused when it stops an open camera, and consumed once by onViewResumed.
         */
        private boolean resumeCameraPending = false;
        /**
         * Set by onViewPaused when it pauses a live recording, and consumed once by onViewResumed.
         */
        private boolean resumeRecPending = false;
        /**
         * Base minus now at pause time. Example: base 10 000 ms, paused at 25 000 gives -15 000;
         * resuming at 40 000 sets the base to 25 000, which moves it forward by the 15 000 ms
         * spent paused.
         */
        private long pausedElapsed;
        /**
         * Inflated lazily in startFullscreenCamera and detached from its container by
         * stopFullscreenCamera.
         */
        private CameraView cameraView;

        ClipController(View parent) {
            recordClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener can veto. If the record indicator is already on, a paused
                    // recording resumes; otherwise a new page recording starts.
                    if (listener.onPreResumeRec()) {
                        if (isRecIndicatorOn()) {
                            listener.onResumeRec();
                        } else {
                            listener.onPageRecordClick(v);
                        }
                    }
                }
            };
            pauseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPauseRec();
                }
            };
            startPreviewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera id is used as an index into VideoCaptureSource.values(), so it
                    // must fall within that enum. -1 means no such camera.
                    int facing = useFrontCamera ?
                            MXCamerasUtil.getFrontCameraId() :
                            MXCamerasUtil.getBackCameraId();
                    // fall back to the other camera if the preferred one is missing
                    if(facing == -1) {
                        // Fallback example: the front camera is preferred, but its id is -1 and
                        // the back id is 0, so facing becomes 0 and useFrontCamera flips to false.
                        facing = useFrontCamera ?
                            MXCamerasUtil.getBackCameraId() :
                            MXCamerasUtil.getFrontCameraId();
                        useFrontCamera = !useFrontCamera;
                    }

                    if(facing == -1) {
                        Log.i(TAG, "startPreview failed, camera is unavailable");
                    } else {
                        // An attached camera view only changes its facing. Otherwise the small
                        // camera is requested when clipFromFile and the preview are both allowed,
                        // and the fullscreen camera in every other case.
                        if (isCameraAttached()) {
                            cameraView.setFacing(facing);
                        } else if(clipFromFile && cameraPreviewAllowed) {
                            listener.onStartCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                        }else {
                            listener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                        }
                    }
                }
            };
            stopCameraListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStopCamera();
                }
            };
            switchCameraListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks the camera opposite the current preference. If that camera does not
                    // exist, the preference and the camera stay unchanged.
                    int facing = useFrontCamera ?
                            MXCamerasUtil.getBackCameraId() :
                            MXCamerasUtil.getFrontCameraId();
                    if(facing == -1) {
                        Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    } else {
                        useFrontCamera = !useFrontCamera;
                        // Only an attached fullscreen view is switched in place; in every other
                        // case the listener performs the switch.
                        if(fullscreenCamera && isCameraAttached()) {
                            cameraView.setFacing(facing);
                        } else {
                            listener.onSwitchCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                        }
                    }
                }
            };
            tickListener = new Chronometer.OnChronometerTickListener() {

                @Override
                public void onChronometerTick(long hours, long minutes, long seconds) {
                    if (clipDurationView != null) {
                        clipDurationView.setText(AndroidUtils.formatClipTime(hours, minutes, seconds));
                    }
                    if (recordStatusListener != null) {
                        // Example: 1 h 2 min 3 s gives 3723 seconds.
                        long duration = hours * 3600 + minutes * 60 + seconds;
                        recordStatusListener.onRecordTimeTick((int) duration);
                    }
                }
            };
            // The paused indicator pulses between half and full opacity, and each direction lasts
            // 2000 ms.
            fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
            toggleAnimationListener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Starts the opposite fade each time one ends, so the pulse continues while
                    // the indicator is on and the tools are locked, and stops once either is
                    // false.
                    if (isRecIndicatorOn() && isLocked()) {
                        clipToggleInnerImage.startAnimation(animation == fadeInAnimation ? fadeOutAnimation : fadeInAnimation);
                    }
                }
            };
            closeClipButton = (ImageButton) parent.findViewById(R.id.btn_close_clip);
            closeClipButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onPageCloseClick(v);
                }
            });
            cameraSwitcherButton = (ImageButton) parent.findViewById(R.id.clip_camera_switcher);
            cameraSwitcherButton.setOnClickListener(switchCameraListener);
            annotationButton = (ImageButton) parent.findViewById(R.id.clip_annotation);
            // Hidden at first; updateClipControls and setAnnotationState decide when it appears.
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Calls the base class implementation directly, bypassing any override.
                    PageDetailActionPanel.super.startAnnotation();
                }
            });
            clipToggleView = parent.findViewById(R.id.clip_toggle);
            clipToggleInnerImage = (ImageView) parent.findViewById(R.id.clip_toggle_inner_image);
            // Display indicator on toggle image to prompt that recording is paused
            // This does not pause the capture. It is just a visual indicator.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(toggleAnimationListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(toggleAnimationListener);
            clipVideoToggle = (ImageButton) parent.findViewById(R.id.clip_video_toggle);
            clipFileSelectorButton = (ImageButton) parent.findViewById(R.id.clip_file_selector);
            clipFileSelectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClipFileSelectorClick();
                }
            });
            clipDoneButton = (Button) parent.findViewById(R.id.clip_done);
            clipDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStopRec(v);
                }
            });
            // Inflated by startFullscreenCamera only when the camera view is first needed.
            cameraViewStub = (ViewStub) parent.findViewById(R.id.stub_camera_view);
            clipDurationView = (TextView) parent.findViewById(R.id.tv_clip_duration);
            // The tick listener attached here updates the duration text and reports seconds to
            // recordStatusListener.
            clipChronometer = Chronometer.createInstance();
            clipChronometer.setOnChronometerTickListener(tickListener);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the minimise button is routed here, and it acts only when clipFromFile is true,
            // passing the camera's current facing.
            if(id == R.id.btn_min_camera && clipFromFile) {
                listener.onCameraMinimized(v, cameraView.getFacing());
            }
        }

        private void updateClipControls() {
            // Nothing is changed while the flipper shows the page tools.
            if (!isClipPanelShown()) {
                return;
            }
            // This branch covers no recording yet, or a recording paused by lockTools; the other
            // branch covers live recording.
            if (!isRecIndicatorOn() || isLocked()) {
                annotationButton.setVisibility(View.GONE);
                laserPointCheckBox.setVisibility(View.GONE);
                laserPointCheckBox.setChecked(false);
                // Show camera switch button only when full screen.
                cameraSwitcherButton.setVisibility(!isRecIndicatorOn() &&cameraOpened && fullscreenCamera && hasMultipleCameras() ? View.VISIBLE : View.GONE);

                clipToggleView.setOnClickListener(recordClickListener);
                clipToggleView.setVisibility(View.VISIBLE);
                clipToggleInnerImage.clearAnimation();
                clipToggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // Display indicator on toggle image to prompt that recording is paused
                // This does not pause the capture. It is just a visual indicator.
                if (isRecIndicatorOn()) {
                    clipToggleInnerImage.startAnimation(fadeOutAnimation);
                }
                // Choosing clip file is not allowed during on-the-air clip recording
                clipFileSelectorButton.setVisibility(!isRecIndicatorOn() && clipFileReady ?
                        View.VISIBLE : View.GONE);
                clipVideoToggle.setVisibility(!isRecIndicatorOn() && clipVideoEnabled && !clipFileReady ?
                        View.VISIBLE : View.GONE);
                clipVideoToggle.setImageResource(!isRecIndicatorOn() && cameraOpened ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                // The same toggle stops an open camera or starts the preview, depending on
                // cameraOpened.
                clipVideoToggle.setOnClickListener(!isRecIndicatorOn() && cameraOpened ?
                        stopCameraListener : startPreviewListener);
                // Done appears only while a recording exists but is paused.
                clipDoneButton.setVisibility(isRecIndicatorOn() ? View.VISIBLE : View.GONE);
                // The close button is only made visible here; it is hidden in the live branch and
                // in onClipStopped.
                if (clipFromFile || (cameraOpened && fullscreenCamera)) {
                    closeClipButton.setVisibility(View.VISIBLE);
                }
            } else {
                // In live recording, annotation and laser controls appear only when permitted and
                // when no fullscreen camera covers the page.
                annotationButton.setVisibility(annotationAvailable && (!cameraOpened || !fullscreenCamera) ?
                        View.VISIBLE : View.GONE);
                laserPointCheckBox.setVisibility(commentsAvailable && (!cameraOpened || !fullscreenCamera) ?
                        View.VISIBLE : View.GONE);
                laserPointCheckBox.setChecked(false);

                // Show camera switch button only when full screen.
                cameraSwitcherButton.setVisibility(cameraOpened && fullscreenCamera && hasMultipleCameras() ? View.VISIBLE : View.GONE);

                clipToggleView.setOnClickListener(pauseClickListener);
                clipToggleView.setVisibility(View.VISIBLE);
                clipToggleInnerImage.clearAnimation();
                clipToggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                // Choosing clip file can be available during on-the-air clip recording
                clipFileSelectorButton.setVisibility(clipFileReady ?
                        View.VISIBLE : View.GONE);
                clipVideoToggle.setVisibility(clipVideoEnabled && !clipFileReady ?
                        View.VISIBLE : View.GONE);
                clipVideoToggle.setImageResource(cameraOpened ?
                        R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                clipVideoToggle.setOnClickListener(cameraOpened ?
                        stopCameraListener : startPreviewListener);
                clipDoneButton.setVisibility(View.GONE);
                closeClipButton.setVisibility(View.GONE);
            }
        }

        private boolean isCameraAttached() {
            // The camera view is attached only while it has a parent; stopFullscreenCamera removes
            // it from its container without discarding it.
            return cameraView != null && cameraView.getParent() != null;
        }

        private boolean hasMultipleCameras() {
            int cameraCount = MXCamerasUtil.getCameraCount();
            return cameraCount > 1;
        }

        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            // Controls are refreshed before restarting anything, so their listeners match the
            // current state.
            updateClipControls();

            if (resumeCameraPending) {
                // Restarts the camera only if it was open at pause and is not open now. Fullscreen
                // is used when it was fullscreen or when the small preview is not allowed.
                if (!cameraOpened) {
                    int facing = useFrontCamera ?
                            MXCamerasUtil.getFrontCameraId() :
                            MXCamerasUtil.getBackCameraId();
                    if(fullscreenCamera || !cameraPreviewAllowed){
                        listener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                    } else {
                        listener.onStartCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                    }

                }
                resumeCameraPending = false;
            }
            if (resumeRecPending) {
                // Resumes only if the listener agrees and the indicator shows a recording exists.
                if (listener.onPreResumeRec()) {
                    if (isRecIndicatorOn()) {
                        listener.onResumeRec();
                    }
                }
                resumeRecPending = false;
            }
        }

        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            // Stops an open camera and remembers to restart it on resume.
            if (cameraOpened) {
                listener.onStopCamera();
                resumeCameraPending = true;
            } else {
                resumeCameraPending = false;
            }
            // Only a live recording is paused here. A recording the user had already paused stays
            // paused after resume.
            if (isRecIndicatorOn() && !isLocked()) {
                listener.onPauseRec();
                resumeRecPending = true;
            } else {
                resumeRecPending = false;
            }
        }

        void onClipPrepared(boolean fromFile) {
            Log.d(TAG, "onClipPrepared");
            // Example: prepareClip(true) gives clipFileReady true and clipFromFile false, so the
            // file selector shows. prepareClip(false) gives the reverse, and the video toggle can
            // show.
            clipFileReady = fromFile;
            clipFromFile = !fromFile;
            // Must run before performClick so the toggle already carries the right listener; with
            // the camera closed, that is startPreviewListener, so the camera starts at once.
            updateClipControls();
            if (clipVideoEnabled) {
                clipVideoToggle.performClick();
            }
            setTitlePanelState(true, false);
            clipDurationView.setVisibility(View.VISIBLE);
            // The duration text starts at zero before any tick arrives.
            clipDurationView.setText(AndroidUtils.formatClipTime(0, 0, 0));
            PageDetailActionPanel.this.showPanelsNow();
        }

        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            updateClipControls();
            // A base of now makes the timer count from zero for each new recording.
            clipChronometer.setBase(SystemClock.elapsedRealtime());
            clipChronometer.start();
            clipDurationView.setVisibility(View.VISIBLE);
        }

        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeClipButton.setVisibility(View.GONE);
            clipDurationView.setVisibility(View.GONE);
            clipChronometer.reset();
            // Clearing the offset stops a later resume from carrying time over from this
            // recording.
            pausedElapsed = 0;
            setTitlePanelState(false, true);
        }

        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            updateClipControls();
            // Controls are refreshed first, then the elapsed time is saved before the timer stops.
            pausedElapsed = clipChronometer.getBase() - SystemClock.elapsedRealtime();
            clipChronometer.stop();
            // The Paused label replaces the time until the next tick after resume overwrites it.
            clipDurationView.setText(R.string.Paused);
        }

        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            updateClipControls();
            // Adding the negative offset moves the base forward by the paused time, so the elapsed
            // time shown continues where it stopped.
            clipChronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            clipChronometer.start();
        }

        void setClipVideoEnabled(boolean enabled) {
            this.clipVideoEnabled = enabled;
            updateClipControls();
        }

        void setCameraPreviewAllowed(boolean allowed) {
            // No refresh is needed, because the flag is read only at the next camera start.
            this.cameraPreviewAllowed = allowed;
        }

        void startFullscreenCamera(int facing) {
            Log.i(TAG, "startFullscreenCamera: facing={}", facing);
            // Inflates the camera stub only once and keeps the view afterwards.
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                cameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = (CameraView)cameraContainer.findViewById(R.id.camera);
                minCameraButton = (ImageButton) cameraContainer.findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            // Reattaches the camera view and minimise button that stopFullscreenCamera removed.
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                cameraContainer.addView(cameraView);
                cameraContainer.addView(minCameraButton);
                cameraContainer.setVisibility(View.VISIBLE);
            }
            // Minimising is offered only when clipFromFile is true, which matches the check in
            // onClick.
            minCameraButton.setVisibility(clipFromFile ? View.VISIBLE : View.GONE);


            cameraView.setFacing(facing);
            // Starts the camera only if it is not already open, so calling this again only changes
            // the facing.
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            // Marks the camera as open and fullscreen, then refreshes the controls.
            onCameraStarted(true);
        }

        void stopFullscreenCamera(boolean withAnimation) {
               if (cameraView != null) {
                   // Stops the camera before detaching its view; the view is kept for the next
                   // fullscreen start.
                   cameraView.stop();
                   if (isCameraAttached()) {
                       Log.i(TAG, "stopFullscreenCamera: hide camera view");
                       cameraContainer.removeView(cameraView);
                       cameraContainer.removeView(minCameraButton);
                       cameraContainer.setVisibility(View.GONE);
                   }
               }
             // Runs even if no camera view was ever inflated, so cameraOpened is cleared in every
             // case.
             onCameraStopped(true);
        }

        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraOpened = true;
            // Records whether the camera is fullscreen, which decides the switcher, the minimise
            // button and the annotation and laser visibility.
            fullscreenCamera = fullscreen;
            updateClipControls();
        }

        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraOpened = false;
            updateClipControls();
        }

        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            // Leaving the fullscreen state lets annotation and laser controls appear during live
            // recording.
            clipFromFile = true;
            if(fullscreenCamera) {
                fullscreenCamera = false;
            }
            updateClipControls();
        }

        void setAnnotationState(boolean annotationAvailable, boolean commentsAvailable) {
            // The flags are always stored. The views change now only during live recording; in
            // other states the next updateClipControls applies them.
            this.annotationAvailable = annotationAvailable;
            this.commentsAvailable = commentsAvailable;
            if (isRecIndicatorOn() && !isLocked()) {
                annotationButton.setVisibility(annotationAvailable && (!cameraOpened || !fullscreenCamera) ?
                        View.VISIBLE : View.GONE);
                laserPointCheckBox.setVisibility(commentsAvailable && (!cameraOpened || !fullscreenCamera) ?
                        View.VISIBLE : View.GONE);
            }
        }
    }
}

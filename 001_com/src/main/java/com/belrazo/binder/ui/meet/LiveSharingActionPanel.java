/*
 * A page-detail panel for live meet sharing that maps the base panel's action callbacks onto a
 * smaller meet-specific listener. An anonymous OnActionPanelListener adapter forwards annotation,
 * colour, stroke, undo/redo, snap, done, delete, laser-pointer and web-page events to an optional
 * OnMeetActionPanelEventListener. Camera, recording, signing and paging callbacks do nothing. The
 * adapter is handed to the base class in onFinishInflate, which also looks up the snap and delete
 * buttons. updateAnnotationButton decides which annotation controls show, based on what the
 * presenter allows.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;
import com.belrazo.binder.ui.pageview.PageDetailPanel;
import com.belrazo.meetsdk.CameraCapture;

public class LiveSharingActionPanel extends PageDetailPanel {

    /**
     * Null until onFinishInflate finds it, so setPageSnapVisible before inflation does nothing.
     */
    private ImageView pageSnapButton;
    /**
     * Likewise null before inflation; setPageDeleteVisible checks for that.
     */
    private ImageView pageDeleteButton;

    /**
     * Optional receiver for forwarded events. While it is null, every forwarding callback does
     * nothing and isWebNote answers false.
     */
    private OnMeetActionPanelEventListener actionPanelEventListener;
    /**
     * Adapter given to the base panel. Each handler reads actionPanelEventListener at event time,
     * so replacing that listener later takes effect without re-registering the adapter.
     */
    private OnActionPanelListener actionPanelListener = new OnActionPanelListener() {
        // The camera callbacks are empty: this panel never starts, switches or stops a camera
        // itself.
        @Override
        public void onStartCamera(CameraCapture.VideoCaptureSource source) {
        }

        @Override
        public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {
        }

        @Override
        public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {
        }

        @Override
        public void onStopCamera() {
        }

        @Override
        public void onPageAnnotationClick() {
            // The null check lets events arrive before setOnActionEventListener or after it was
            // set to null without failing.
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onAnnotationClicked();
            }
        }

        @Override
        public void onPageCommentsClick(View v) {
        }

        @Override
        public void onPageTodoClick(View v) {
        }

        @Override
        public void onPageCloseClick(View v) {

        }

        @Override
        public void onPageMoreClick(View v) {

        }

        @Override
        public void onClipClick() {

        }

        @Override
        public void onClipFileSelectorClick() {

        }

        @Override
        public void onPageSnapClick(View v) {
            // The snap button's own click handler in onFinishInflate ends up here through the
            // inherited listener, then goes on to the meet listener.
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onSnapButtonClicked(v);
            }
        }

        @Override
        public void onBookmark(boolean bookmark) {

        }

        @Override
        public void onPageRecordClick(View v) {
        }

        // Done and delete clicks are passed through with their views, so the meet listener can
        // anchor UI to the button pressed.
        @Override
        public void onPageDoneClick(View v) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onDoneButtonClicked(v);
            }
        }

        @Override
        public void onPageDeleteClick(View v) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onDeleteButtonClicked(v);
            }
        }

        @Override
        public void onPageSelectedToolClick(View v) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onToolSelectedClicked(v);
            }

        }

        @Override
        public void onColorPicked(int color) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onColorPicked(color);
            }
        }

        @Override
        public void onPageSelectedColorClick(View v) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onColorSelectButtonClicked(v);
            }
        }

        @Override
        public void onTitleBarClick(View v) {
        }

        @Override
        public void onPageGroupOpen() {
        }

        // The tool type is forwarded along with the new size, so the receiver can keep a separate
        // stroke size for each annotation tool.
        @Override
        public void onStrokeSizeChanged(int toolType, int value) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onStrokeSizeChanged(toolType, value);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onStrokeSizeWindowClosed();
            }
        }

        // Annotation start and stop are both forwarded, so the meet listener can track whether
        // annotation is in progress.
        @Override
        public void onAnnotationStopped() {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onAnnotationStopped();
            }

        }

        @Override
        public void undo(View undoButton) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onUndoButtonClicked(undoButton);
            }
        }

        @Override
        public void redo(View redoButton) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onRedoButtonClicked(redoButton);
            }
        }

        @Override
        public void onAnnotationStarted(int toolType) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onAnnotationStarted(toolType);
            }
        }

        @Override
        public void onAnnotationToolSelected(int toolType) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onAnnotationToolSelected(toolType);
            }

        }

        @Override
        public void onAnnotationToolsShow(boolean show) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onAnnotationToolsShow(show);
            }

        }

        // The checked flag comes straight from the base panel's checkbox, so the receiver learns
        // the new laser-pointer state without reading the view.
        @Override
        public void onLaserPointerClick(View laserPointerButton, boolean checked) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onLaserPointerClicked(laserPointerButton, checked);
            }
        }

        @Override
        public void onWebPageEditStarted() {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onWebPageEditStarted();
            }
        }

        // Page-by-page navigation is turned off here, which fits onPrevPage and onNextPage doing
        // nothing.
        @Override
        public boolean isPaginationEnabled() {
            return false;
        }

        @Override
        public void onSignButtonPressed() {

        }

        // Returns false, and the recording callbacks below are empty, so recording is never
        // resumed from this panel.
        @Override
        public boolean onPreResumeRec() {
            return false;
        }

        @Override
        public void onResumeRec() {

        }

        @Override
        public void onPauseRec() {

        }

        @Override
        public void onStopRec(View v) {

        }

        @Override
        public void onPrevPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPrevSign() {

        }

        @Override
        public void onNextSign() {

        }

        @Override
        public void onAssignFieldDone() {

        }

        @Override
        public void onAssignFieldCancel() {

        }

        @Override
        public void onSignCancel() {

        }

        @Override
        public void onSignConfirm() {

        }

        @Override
        public void onBeforeSignClose() {

        }

        @Override
        public void onBeforeSignConfirm() {

        }

        // The base panel asks about the page type through this, and the meet listener answers.
        // With no listener the page is treated as not a web note.
        @Override
        public boolean isWebNote() {
            if (null != actionPanelEventListener) {
                return actionPanelEventListener.isWebNotePage();
            } else {
                return false;
            }
        }

        @Override
        public void onMoreToolsClick(View more) {
            if (null != actionPanelEventListener) {
                actionPanelEventListener.onMoreButtonClicked(more);
            }
        }

        // No floating camera exists here, so the panel reports it closed, and -1 as its facing,
        // rather than any real camera direction.
        @Override
        public boolean isFloatingCameraOpened() {
            return false;
        }

        @Override
        public int getFloatingCameraFacing() {
            return -1;
        }

        @Override
        public void onCameraMinimized(View decorView, int toolType) {

        }
    };

    /**
     * May be called at any time, before or after inflation; passing null stops all forwarding.
     */
    public void setOnActionEventListener(OnMeetActionPanelEventListener listener) {
        this.actionPanelEventListener = listener;
    }

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns off the base panel's hints for meet sharing.
     */
    @Override
    protected boolean isHintEnabled() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        // Hands the adapter to the base panel before super.onFinishInflate runs, so base-panel
        // actions route through the adapter.
        setOnActionPanelEventListener(actionPanelListener);

        findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();
        // The inflated layout must contain page_snap and detail_page_delete as ImageViews, or the
        // casts and setOnClickListener calls fail.
        pageSnapButton = (ImageView) findViewById(R.id.page_snap);
        pageSnapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snap click goes through the inherited listener only when one is set.
                if (listener != null) {
                    listener.onPageSnapClick(v);
                }
            }
        });

        pageDeleteButton = (ImageView) findViewById(R.id.detail_page_delete);
        pageDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageDeleteClick(v);
            }
        });

    }


    @Override
    protected void showPanels() {
        super.showPanels();
    }


    /**
     * GONE rather than INVISIBLE, so a hidden button frees its layout space.
     */
    public void setPageSnapVisible(boolean visible) {
        if (pageSnapButton != null) {
            pageSnapButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setPageDeleteVisible(boolean visible) {
        if (pageDeleteButton != null) {
            pageDeleteButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void updateAnnotationButton(boolean canAnnotate, boolean canMarkLaserPoint) {
        // annotationButton and laserPointCheckBox are inherited, and each may be missing, so each
        // is checked on its own.
        if (annotationButton != null) {
            // The meet annotation icon is set only when an inherited listener exists; otherwise
            // the existing image stays.
            if (listener != null) {
                annotationButton.setImageResource(R.drawable.meet_annotation);
            }
            // Any annotation already in progress is stopped, whether or not annotation is still
            // allowed, before the button is shown or hidden.
            if (isAnnotationActive())
                stopAnnotation();
            // Visibility follows canAnnotate alone, after any running annotation has been stopped.
            if (canAnnotate) {
                annotationButton.setVisibility(VISIBLE);
            } else {
                annotationButton.setVisibility(GONE);
            }
        }
        if (laserPointCheckBox != null) {
            // The laser pointer shows only when allowed and the panel is not locked. With
            // canMarkLaserPoint=true and isLocked()=true it is hidden but keeps its checked state.
            // With canMarkLaserPoint=false it is hidden and unchecked, so a later re-enable starts
            // off.
            laserPointCheckBox.setVisibility((canMarkLaserPoint && !isLocked()) ? VISIBLE : GONE);
            if (!canMarkLaserPoint) {
                ((CompoundButton) laserPointCheckBox).setChecked(false);
            }
        }

    }

    /**
     * Meet-side receiver for the subset of panel actions the adapter forwards; isWebNotePage is
     * its only query, the rest are notifications.
     */
    public interface OnMeetActionPanelEventListener {

        void onAnnotationClicked();

        void onDoneButtonClicked(View v);

        void onDeleteButtonClicked(View v);

        void onToolSelectedClicked(View v);

        void onSnapButtonClicked(View v);

        void onColorSelectButtonClicked(View v);

        void onColorPicked(int newColor);

        void onMoreButtonClicked(View v);

        void onAnnotationStarted(int toolType);

        void onAnnotationStopped();

        void onAnnotationToolSelected(int toolType);

        void onAnnotationToolsShow(boolean showing);

        void onStrokeSizeChanged(int toolType, int value);

        void onStrokeSizeWindowClosed();

        void onUndoButtonClicked(View v);

        void onRedoButtonClicked(View v);

        void onLaserPointerClicked(View v, boolean checked);

        boolean isWebNotePage();

        void onWebPageEditStarted();
    }

}

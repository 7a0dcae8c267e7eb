/*
 * Callbacks from the action panel to its host screen, one method per panel event. Click handlers
 * mostly receive the tapped View, the camera starters receive the capture source, and annotation
 * events carry an int tool type. A few members ask the host rather than notify it:
 * isPaginationEnabled, isWebNote, isFloatingCameraOpened, getFloatingCameraFacing and the boolean
 * from onPreResumeRec are answers the panel reads back.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.CameraCapture;

/**
 * What the page action panel (and the live-sharing panel built on it) asks of the screen that
 * hosts it: page actions, annotation tools, recording and camera, paging and signing steps.
 */
public interface OnActionPanelListener {

    /**
     * Starting the camera, starting it full screen and switching it each name the capture source
     * to use; onStopCamera takes none.
     */
    void onStartCamera(CameraCapture.VideoCaptureSource source);

    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source);

    void onSwitchCamera(CameraCapture.VideoCaptureSource source);

    void onStopCamera();

    void onPageAnnotationClick();

    void onPageCommentsClick(View v);

    void onPageTodoClick(View v);

    void onPageCloseClick(View v);

    void onPageMoreClick(View v);

    void onClipClick();

    void onClipFileSelectorClick();

    void onPageSnapClick(View v);

    void onBookmark(boolean bookmark);

    void onPageRecordClick(View v);

    void onPageDoneClick(View v);

    void onPageDeleteClick(View v);

    void onPageSelectedToolClick(View v);

    void onColorPicked(int color);

    void onPageSelectedColorClick(View v);

    void onTitleBarClick(View v);

    void onPageGroupOpen();

    void onStrokeSizeChanged(int toolType, int value);

    void onStrokeSizeWindowClosed();

    void onAnnotationStopped();

    void undo(View undoButton);

    void redo(View redoButton);

    void onAnnotationStarted(int toolType);

    void onAnnotationToolSelected(int toolType);

    void onAnnotationToolsShow(boolean show);

    void onLaserPointerClick(View laserPointerButton, boolean checked);

    void onWebPageEditStarted();

    boolean isPaginationEnabled();

    void onSignButtonPressed();

    /**
     * @return false to keep the recording paused
     */
    boolean onPreResumeRec();

    void onResumeRec();

    void onPauseRec();

    void onStopRec(View v);

    void onPrevPage();

    void onNextPage();

    void onPrevSign();

    void onNextSign();

    void onAssignFieldDone();

    void onAssignFieldCancel();

    void onSignCancel();

    void onSignConfirm();

    void onBeforeSignClose();

    void onBeforeSignConfirm();

    boolean isWebNote();

    void onMoreToolsClick(View more);

    boolean isFloatingCameraOpened();

    int getFloatingCameraFacing();

    /**
     * Passes the decor view and a camera facing, the same kind of int that getFloatingCameraFacing
     * returns.
     */
    void onCameraMinimized(View decorView, int facing);
}

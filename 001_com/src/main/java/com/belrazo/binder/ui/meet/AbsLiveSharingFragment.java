/*
 * Drives the action panel and presenter video window shown over shared live-meeting content, and
 * routes annotation commands from the panel to whichever meeting backend is active. onViewCreated
 * inflates the panel and finds the video frame. updateActionPanel then decides which tools,
 * defaults and buttons apply, choosing between screen-share defaults and regular defaults. Panel
 * events pass through actionPanelListener: tool and color choices go to the file presentation's
 * tool provider when one exists and otherwise to the screen-share annotator, while undo and redo
 * prefer the annotator. The annotationActive and annotationToolsShown flags are shared by those
 * callbacks and by the video-frame margin logic.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import annotation.tools.ActiveTool;
import annotation.tools.AnnotationToolsFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.main.MeetVideoMainView;
import com.belrazo.binder.ui.pageview.PageDetailPanel;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.IMxScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import roster.VideoWindowMode;

public abstract class AbsLiveSharingFragment extends MXFragment {
    private static final String logTag = "AbsLiveSharingFragment";
    private MXVideoFrame videoFrame;
    private ProgressBar progressBar;
    private LiveMeetFragmentContainer fragmentContainer;
    private LiveSharingActionPanel actionPanel;
    private int buttonMargin;
    /**
     * Static, so the annotation_rect bitmap width is measured once, by the first instance whose
     * view is created, and every later instance reuses it; 0 means not yet measured.
     */
    private static int iconWidth;
    /**
     * Set by a caller before the view exists; onViewCreated reads it and calls updateVideoWindow
     * once videoFrame is available.
     */
    private boolean videoPending = false;
    /**
     * True from onAnnotationStarted until onAnnotationStopped or the next updateActionPanel; while
     * true, taps on the content do not toggle the panel.
     */
    private boolean annotationActive;
    /**
     * Mirrors the panel's onAnnotationToolsShow report and selects the larger video margins when
     * the tools are shown.
     */
    private boolean annotationToolsShown;

    @Nullable
    private OnLiveSharingEventListener eventListener;
    /**
     * Receives each tap-up forwarded from the content container, before the panel visibility is
     * toggled.
     */
    private LiveMeetFragmentContainer.onMotionEventListener motionEventListener;

    private void setupActionPanel(@NonNull View view) {
        inflateActionPanel(view);
    }

    /**
     * The panel lives in a ViewStub, so it is created only here. applyAnnotationDefaults must run
     * after the cast because it dereferences actionPanel and registers actionPanelListener.
     */
    private void inflateActionPanel(View view) {
        ViewStub stub = view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        actionPanel = (LiveSharingActionPanel) stub.inflate().findViewById(R.id.MX_PageDetail_ActionPanel);

        // Set init state and click listener for the action panel
        applyAnnotationDefaults();
    }

    /**
     * Returns true only when a listener exists and reports a non-null current page that
     * BinderPageUtil accepts for annotation.
     */
    private boolean hasAnnotation() {
        if (eventListener != null) {
            BinderPage page = eventListener.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderPageUtil.isAnnotationAvailable(page);
        }

        return false;
    }

    /**
     * Makes the same checks as hasAnnotation, but asks whether the laser pointer is available for
     * the page.
     */
    private boolean hasLaser() {
        if (eventListener != null) {
            BinderPage page = eventListener.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderPageUtil.isLaserAvailable(page);
        }

        return false;
    }

    /**
     * Does nothing for a null page, for a page without an original document name, or for one whose
     * name ends in .eml or .html. Otherwise it downloads the page's vector path and opens the
     * editor from the download callback.
     */
    private void startWebNoteEdit(final BinderPage page) {

        if (page == null)
            return;

        String type = page.getOriginalDocumentName();
        if (type == null) {
            return;
        }
        if (type.endsWith(".eml") || type.endsWith(".html")) {
            return;
        }
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String s, long l, long l1) {

            }

            // Reads the downloaded file into a string and hands it to the editor; if the path is
            // empty, the content passed on is null.
            @Override
            public void onComplete(String s, String path) {
                Log.i(logTag, "downloadVectorPath(), result={}", path);

                String vectorXML = readWebContent(path);

                // Open the WebNote editor to update page
                openWebEditor(page, vectorXML);
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                Log.e(logTag, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode,
                        errorMessage);
            }
        });

    }

    /**
     * Returns null for an empty path. Otherwise it reads the file as UTF-8 and concatenates its
     * lines with the line breaks dropped, so a file holding "a" and "b" on two lines yields "ab".
     * On a read error it logs and returns whatever was read before the failure.
     */
    private String readWebContent(String vectorPath) {

        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(logTag, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder webContent = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                webContent.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.e(logTag, "readWebContent()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return webContent.toString();
    }

    /**
     * Locks the page through LiveMeetManager before opening the editor, then builds a value object
     * carrying the page's item id and object id.
     */
    private void openWebEditor(BinderPage binderPage, String htmlfile) {
        LiveMeetManager.getInst().lockWebEditor(binderPage, true);
        final BinderPageVO pageToEdit = new BinderPageVO();
        pageToEdit.setItemId(binderPage.getId());
        pageToEdit.setObjectId(binderPage.getObjectId());
        // The editor is hosted by the parent fragment when there is one, otherwise by this
        // fragment itself.
        final Fragment parentView = this.getParentFragment() == null ? this : this.getParentFragment();
        WEditorFragment.showUpdateWebNote(this.getActivity(), parentView, 302,
                BinderPageUtil.getPageName(binderPage), htmlfile, pageToEdit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "PageViewFragment onCreateView");
        // Keeps the inflated layout in the inherited mRootView before returning it.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    /**
     * Order matters here. The panel is inflated, the views are looked up, the tap listener and
     * video frame are set up and iconWidth is measured. Only after that are the pending video and
     * the panel state applied, because both depend on those fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupActionPanel(view);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        progressBar.setVisibility(View.GONE);
        fragmentContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);

        // Each tap-up goes first to motionEventListener. Then, unless annotation is active, the
        // panel toggles between VISIBLE and GONE. An INVISIBLE panel is left as it is, so a panel
        // hidden by applyAnnotationDefaults cannot be revealed by tapping.
        fragmentContainer.setMotionEventListener(new LiveMeetFragmentContainer.onMotionEventListener() {
            @Override
            public void onClickUp() {
                if (motionEventListener != null) {
                    motionEventListener.onClickUp();
                }

                if (!annotationActive && actionPanel.getVisibility() != View.INVISIBLE) {
                    actionPanel.setVisibility(actionPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        videoFrame.init();

        buttonMargin = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        // Measured only while the static width is still 0. The drawable is cast to BitmapDrawable,
        // so annotation_rect must be a bitmap resource.
        if (iconWidth == 0) {
            BitmapDrawable icon = (BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.annotation_rect);
            iconWidth = icon.getBitmap().getWidth();
        }

        // Performs a video attach that setVideoPending requested before the frame existed.
        if (videoPending) {
            updateVideoWindow();
        }

        updateActionPanel();
    }

    /**
     * When this frame holds children and the shared video view exists, the view's owner is cleared
     * so it does not keep pointing at a frame whose view is being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (videoFrame != null && videoFrame.getChildCount() != 0) {
            if (LiveMeetManager.getInst().getVideoScreenView() != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    /**
     * Does nothing until the view exists and LiveMeetManager has a video view. If a video session
     * is joined, the shared view moves into this frame in presenting mode, with margins that
     * depend on whether the annotation tools are shown. Otherwise the frame is hidden.
     */
    public void updateVideoWindow() {
        if (videoFrame == null) {
            return;
        }

        MeetVideoMainView video = LiveMeetManager.getInst().getVideoScreenView();
        if (video == null) {
            return;
        }

        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            videoFrame.setVisibility(View.VISIBLE);
            video.setOwnerView(videoFrame);
            video.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModePresenting);
            if (annotationToolsShown) {
                setVideoFrameMarginsAnnotating();
            } else {
                setVideoFrameMarginsNormal();
            }
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the bottom margin and keeps left, top and right. A later call to any of the
     * margin helpers below overwrites it. Does nothing before the view is created.
     */
    public void setVideoFrameBottomMargin(int bottom) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottom);
            videoFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only records the flag. It is read only in onViewCreated, so setting it after the view exists
     * changes nothing until the view is created again.
     */
    public void setVideoPending(boolean pending) {
        videoPending = pending;
    }

    /**
     * This setter and the redo setter below both ignore calls made before the panel is inflated.
     */
    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    /**
     * Re-evaluates the whole panel for the current meeting state. Any annotation in progress is
     * first marked ended and reported to the listener, even when the panel is not yet inflated.
     */
    public void updateActionPanel() {
        if (annotationActive) {
            annotationActive = false;
            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }
        }

        if (actionPanel == null) {
            return;
        }

        // While the screen is being shared, any tool still active on the panel is stopped.
        if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            actionPanel.stopAnnotation();
        }

        // A tap never shows an INVISIBLE panel, so it is shown here; applyAnnotationDefaults
        // hides it again for an attendee still without participant annotation.
        if (actionPanel.getVisibility() == View.INVISIBLE) {
            actionPanel.setVisibility(View.VISIBLE);
        }

        // The snap button appears only for a non-presenter when the clip feature is on, and the
        // delete button only for the presenter.
        boolean enableSnap = false;
        if (!LiveMeetManager.getInst().isPresenter() && MXUIFeatureConfig.hasClipMeetScreen()) {
            enableSnap = true;
        }

        actionPanel.setPageDeleteVisible(LiveMeetManager.getInst().isPresenter());
        actionPanel.setPageSnapVisible(enableSnap);

        // The session controller is looked up by meet id. It or its config may be absent, in which
        // case the tool mask keeps its current value.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null && controller.getMeetSessionConfig() != null) {
            actionPanel.setToolMask(controller.getMeetSessionConfig().getAnnotationToolsConfig());
        }

        boolean enableAnnotation;
        boolean enableLaser;
        // Screen-share defaults are used when the flag is on and isDsAnnotationAllowed agrees, and
        // the laser is then off. Otherwise the regular defaults apply and both buttons follow the
        // current page.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_ds_annotation) && isDsAnnotationAllowed()) {
            applyDsAnnotationDefaults();
            enableAnnotation = true;
            enableLaser = false;
            actionPanel.updateAnnotationButton(true, false);
        } else {
            applyAnnotationDefaults();

            enableAnnotation = hasAnnotation();
            enableLaser = hasLaser();
        }

        // A session config, when present, overrides the annotation choice from either branch. If
        // the config disables annotation, the button is off even in the screen-share case. The
        // laser choice is kept.
        if (controller != null && controller.getMeetSessionConfig() != null) {
            enableAnnotation = controller.getMeetSessionConfig().isAnnotationEnabled();
        }
        // This final call decides the button state and replaces the one made in the screen-share
        // branch.
        actionPanel.updateAnnotationButton(enableAnnotation, enableLaser);
    }

    /**
     * The only handler registered on the panel, set by applyAnnotationDefaults. It keeps
     * annotationActive and annotationToolsShown in step with the panel and forwards tool commands
     * to the meeting providers.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener = new LiveSharingActionPanel.OnMeetActionPanelEventListener() {
        @Override
        public void onDoneButtonClicked(View view) {
            Log.d(logTag, "onDoneButtonClicked");
        }

        @Override
        public void onAnnotationToolsShow(boolean show) {
            // Margins change at once only during annotation. Otherwise the new flag takes effect
            // the next time annotation starts or the video window is updated.
            annotationToolsShown = show;
            if (annotationActive) {
                if (!annotationToolsShown) {
                    setVideoFrameMarginsNormal();
                } else {
                    setVideoFrameMarginsAnnotating();
                }
            }
        }

        @Override
        public void onColorSelectButtonClicked(View view) {
            Log.d(logTag, "onColorSelectButtonClicked");
        }

        // Marks annotation active, notifies the listener, sizes the video frame according to
        // whether the tools are shown, and starts the screen-share annotator if screen sharing
        // provides one.
        @Override
        public void onAnnotationStarted(int toolSelectedId) {
            Log.d(logTag, "onAnnotationStarted");
            annotationActive = true;

            if (eventListener != null) {
                eventListener.onAnnotationStarted();
            }

            if (!annotationToolsShown) {
                setVideoFrameMarginsNormal();
            } else {
                setVideoFrameMarginsAnnotating();
            }

            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.start();
            }
        }

        @Override
        public void onAnnotationToolSelected(int id) {
            Log.d(logTag, "onAnnotationToolSelected id=" + id);
            // Maps the tool id to a draw style through the panel's toolStyles, which requires the
            // panel to be a PageDetailPanel. An id without a style, or a style not listed below,
            // leaves the type at None.
            ShapeDrawStyle style = (ShapeDrawStyle) ((PageDetailPanel) actionPanel).toolStyles.get(id);
            MxAnnotationToolProvider.MxAnnotationType annoType = MxAnnotationToolProvider.MxAnnotationType.None;
            if (style == ShapeDrawStyle.Points) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
            } else if (style == ShapeDrawStyle.Highlight) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Highlight;
            } else if (style == ShapeDrawStyle.Line) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Line;
            } else if (style == ShapeDrawStyle.Rect) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
            } else if (style == ShapeDrawStyle.ArrowLine) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Arrow;
            } else if (style == ShapeDrawStyle.Eraser) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Eraser;
            } else if (style == ShapeDrawStyle.LaserPointer) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
            } else if (style == ShapeDrawStyle.Ellipse) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
            } else if (style == ShapeDrawStyle.Select) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Select;
            } else if (style == ShapeDrawStyle.Text) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Text;
            } else if (style == ShapeDrawStyle.Image) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Image;
            } else if (style == ShapeDrawStyle.Signature) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.Signature;
            } else if (style == ShapeDrawStyle.AudioBubble) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
            } else if (style == ShapeDrawStyle.VoiceTag) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
            } else if (style == ShapeDrawStyle.UserPointer) {
                annoType = MxAnnotationToolProvider.MxAnnotationType.UserPointer;
            }

            // The file presentation's tool provider receives the type when it exists; the
            // screen-share annotator receives it only when there is no such provider.
            MxAnnotationToolProvider annotationToolProvider = (MxAnnotationToolProvider) getToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotationToolProvider != null) {
                annotationToolProvider.setAnnotationType(annoType);
            } else if (annotator != null) {
                annotator.setType(annoType);
            }

            if (eventListener != null) {
                eventListener.onAnnotationToolSelected();
            }

            if (actionPanel != null) {
                ((PageDetailPanel) actionPanel).showAnnotationPanel();
            }
        }

        // Clears the active flag and tells the listener before resetting the tools. For file
        // presentation the tool type becomes None; otherwise the screen-share annotator is
        // stopped. The video frame then returns to the normal margins.
        @Override
        public void onAnnotationStopped() {
            Log.d(logTag, "onAnnotationStopped");
            annotationActive = false;

            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }

            AnnotationToolProvider annotationToolProvider = getToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotationToolProvider != null) {
                annotationToolProvider.setToolType(AnnotationToolProvider.AnnotationToolType.None);
            } else if (annotator != null) {
                annotator.stop();
            }

            resetVideoFrameMargins();

        }

        // Unlike the tool and color handlers, this sends the new size to both the file
        // presentation's pen and the screen-share annotator, whenever each one exists.
        @Override
        public void onStrokeSizeChanged(int pointSize, int size) {
            Log.d(logTag, "onStrokeSizeChanged");
            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenSize(size);
            }
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.setStrokeWidth(size);
            }
        }

        // Asks for confirmation first. On confirm, and only if a file presentation exists, that
        // presentation's current page is deleted.
        @Override
        public void onDeleteButtonClicked(View view) {
            Log.d(logTag, "onDeleteButtonClicked");
            MXAlertDialog.showConfirmDialog(getContext(), null,
                    getString(R.string.Do_you_want_to_delete_the_current_page), R.string.Delete,
                    new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                                LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                                    @Override
                                    public void onCompleted(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onFailed(SessionError sessionError) {

                                    }

                                });
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }

        // For file presentation, only the provider's pen color changes. For screen share, the
        // annotator's color changes and the panel's pen, highlight and arrow defaults all take the
        // same color.
        @Override
        public void onColorPicked(int color) {
            Log.d(logTag, "onColorPicked");
            AnnotationToolProvider annotationToolProvider = getToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotationToolProvider != null) {
                annotationToolProvider.setPenColor(color);
            } else if (annotator != null) {
                annotator.setColor(color);

                actionPanel.setDefaultArrowColor(color);
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        // Undo and redo prefer the screen-share annotator and fall back to the shared
        // UndoRedoManager, the reverse of the preference used for tool and color selection.
        @Override
        public void onUndoButtonClicked(View view) {
            Log.d(logTag, "onUndoButtonClicked");
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onRedoButtonClicked(View view) {
            Log.d(logTag, "onRedoButtonClicked");
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onSnapButtonClicked(View view) {
            Log.d(logTag, "onSnapButtonClicked");
            if (eventListener != null) {
                eventListener.onSnapClick();
            }
        }

        @Override
        public void onToolSelectedClicked(View view) {
            Log.d(logTag, "onToolSelectedClicked");
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(logTag, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(logTag, "onAnnotationClicked");
        }

        // Switches only the file presentation's tool provider, to LaserPointer when enabled and to
        // None when not; the screen-share annotator is not involved. The listener hears
        // tool-selected or annotation-ended to match.
        @Override
        public void onLaserPointerClicked(View view, boolean enabled) {
            Log.d(logTag, "onLaserPointerClicked");
            if (enabled) {
                AnnotationToolProvider.AnnotationToolType toolType = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(toolType);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationToolSelected();
                }
            } else {
                AnnotationToolProvider.AnnotationToolType toolType = AnnotationToolProvider.AnnotationToolType.None;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(toolType);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationEnded();
                }
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(logTag, "onWebPageEditStarted");
            if (eventListener != null) {
                BinderPage page = eventListener.getCurrentPage();
                startWebNoteEdit(page);
            }
        }

        // True only when the listener's current page has type 20; false when there is no listener
        // or no page.
        @Override
        public boolean isWebNotePage() {
            Log.d(logTag, "isWebNotePage");
            if (eventListener != null) {
                BinderPage page = eventListener.getCurrentPage();
                if (page != null) {
                    return page.getType() == 20;
                }
                return false;
            }
            return false;
        }

        // Opens the annotation tools screen through UIDevice. The session's tool mask is passed
        // under extra_annotation_config when the controller and its config exist; otherwise the
        // bundle is empty.
        @Override
        public void onMoreButtonClicked(View view) {
            Log.d(logTag, "onMoreButtonClicked");
            final Bundle args = new Bundle();
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (controller != null && controller.getMeetSessionConfig() != null) {
                args.putInt("extra_annotation_config", controller.getMeetSessionConfig().getAnnotationToolsConfig());
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), AnnotationToolsFragment.class.getName(), args);
        }
    };

    /**
     * Worked example: with buttonMargin 10 and iconWidth 40, the frame sits at the bottom right
     * with a right margin of 10 and a bottom margin of 10*2+40 = 60.
     */
    private void setVideoFrameMarginsNormal() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, buttonMargin, buttonMargin * 2 + iconWidth);
        videoFrame.setLayoutParams(lp);
    }

    /**
     * Moves the frame further in while the tools are shown. With the same numbers, the right
     * margin becomes 10*2+40 = 60 and the bottom margin 10*3+40 = 70.
     */
    private void setVideoFrameMarginsAnnotating() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, buttonMargin * 2 + iconWidth, buttonMargin * 3 + iconWidth);
        videoFrame.setLayoutParams(lp);
    }

    /**
     * Gives the same layout as setVideoFrameMarginsNormal and is used when annotation stops.
     */
    private void resetVideoFrameMargins() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, buttonMargin, buttonMargin * 2 + iconWidth);
        videoFrame.setLayoutParams(lp);
    }

    /**
     * Null when no file presentation is running; callers use this to choose between the file path
     * and the screen-share path.
     */
    private AnnotationToolProvider getToolProvider() {
        MxFilePresentingProvider provider = LiveMeetManager.getInst().getFilePresentingProvider();
        return provider == null ? null : provider.getToolProvider();
    }

    /**
     * Null when LiveMeetManager has no screen-share provider; otherwise returns that provider's
     * annotator.
     */
    private IMxScreenShareAnnotator getScreenShareAnnotator() {
        MxScreenShareProvider provider = LiveMeetManager.getInst().getScreenShareProvider();
        return provider == null ? null : provider.getAnnotator();
    }

    /**
     * This helper and the ones below it use the file presentation's tool provider with no null
     * check and cast it to MxAnnotationToolProvider. Callers must invoke them only while a file
     * presentation is active.
     */
    public void addImageAnnotation(String path) {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).addImage(path);
    }

    public void saveSignatureAnnotation() {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).saveSignature();
    }

    public void saveAudioBubbleAnnotation(BubbleTagData data) {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).saveAudioBubble(data);
    }

    public void getAnnotationLocationOnScreen(int[] point) {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).getLocationOnScreen(point);
    }

    public void bringSelectedToFront() {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).bringSelectedElementToFront();
    }

    public void editSelectedAnnotation() {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).editSelectedElement();
    }

    public void deleteSelectedAnnotation() {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).deleteSelectedElement();
    }

    public void doneSelectedAnnotation() {
        ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).doneSelectedElement();
    }

    /**
     * Passing null detaches the host. Panel events still update local state but report nothing,
     * and page-based checks return false.
     */
    public void setEventListener(@Nullable OnLiveSharingEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.onMotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    /**
     * Null until onViewCreated has inflated the panel.
     */
    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * Screen-share defaults: pen, highlight and arrow all use yellow, the arrow size drops to 1,
     * undo and redo are enabled immediately, the more button is hidden, and a fixed list of eight
     * tool ids is made active. It neither registers the listener nor hides the panel; it relies on
     * applyAnnotationDefaults having run at inflation.
     */
    private void applyDsAnnotationDefaults() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(Color.YELLOW);

        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(Color.YELLOW);

        actionPanel.setDefaultArrowSize(1);
        actionPanel.setDefaultArrowColor(Color.YELLOW);

        setUndoEnabled(true);
        setRedoEnabled(true);

        actionPanel.setAnnotationMoreButtonVisibility(false);

        ArrayList<ActiveTool> activeTools = new ArrayList<>(8);
        activeTools.add(new ActiveTool(11, true));
        activeTools.add(new ActiveTool(9, true));
        activeTools.add(new ActiveTool(8, true));
        activeTools.add(new ActiveTool(4, true));
        activeTools.add(new ActiveTool(5, true));
        activeTools.add(new ActiveTool(3, true));
        activeTools.add(new ActiveTool(2, true));
        activeTools.add(new ActiveTool(0, true));

        actionPanel.setActiveTools(activeTools);
    }

    /**
     * Allows screen-share annotation only for a non-presenter, only while screen sharing has
     * started, and only when the presenter is known and uses the web client. The presenter itself
     * always gets false.
     */
    private static boolean isDsAnnotationAllowed() {
        if (!LiveMeetManager.getInst().isScreenSharingStarted()) {
            return false;
        }

        if (!LiveMeetManager.getInst().isPresenter()) {
            final SessionRoster presenter = LiveMeetManager.getInst().getPresenter();
            if (presenter == null) {
                return false;
            }

            // Enable DS annotation always while presenter using Web client
            boolean enabled = SessionRoster.isWebClient(presenter.getParticipantId());

            if (!enabled) {
                Log.d(logTag, "Disable DS annotation: presenter(" + presenter + ") NOT using Web client.");
            }

            return enabled;
        }

        return false;
    }

    /**
     * Regular defaults, with pen, highlight and arrow colors taken from AnnotationDataMgr.COLORS;
     * this is the only place that registers actionPanelListener. For an attendee when participant
     * annotation is off, the panel becomes INVISIBLE, a state that taps do not change.
     */
    private void applyAnnotationDefaults() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);

        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setOnActionEventListener(actionPanelListener);

        actionPanel.setAnnotationMoreButtonVisibility(true);

        if (!MXUIFeatureConfig.hasAnnotateOfParticipants() && LiveMeetManager.getInst().isAttendee()) {
            actionPanel.setVisibility(View.INVISIBLE);
        }

        ((PageDetailPanel) actionPanel).refreshActiveTools();
    }

    /**
     * Implemented by the host. It supplies the current page that the annotation, laser and
     * web-note checks depend on, and it hears annotation start, tool selection, annotation end and
     * snap clicks.
     */
    public interface OnLiveSharingEventListener {
        void onAnnotationStarted();

        void onAnnotationToolSelected();

        void onAnnotationEnded();

        void onSnapClick();

        BinderPage getCurrentPage();
    }
}

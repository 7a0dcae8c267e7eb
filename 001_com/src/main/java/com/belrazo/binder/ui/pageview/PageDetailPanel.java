/*
 * Runs the page-detail overlay of a page viewer. It holds a main toolbar, a scrollable chooser of
 * annotation tools, a colour chooser with a stroke-size popup, undo/redo, a title bar and a
 * recording alert, and it switches their visibility between browsing, choosing a tool and
 * annotating. Clicks arrive at the single onClick dispatcher, become visibility changes, and are
 * reported to an OnActionPanelListener, while recording state also drives an ActionPanelCallback
 * indicator. Tool lists from the presenter or setActiveTools are filtered by a bit mask, tagged
 * with radio-button ids, and then decide which tool buttons appear. Colour and stroke size are
 * kept per tool family (pen-like, highlight, arrow), and 0 means unset so the configured defaults
 * apply. A message with what 1 on the shared handler toggles the panels two seconds after
 * inflation unless something cancels it first.
 */
package com.belrazo.binder.ui.pageview;

import annotation.tools.ActiveTool;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public abstract class PageDetailPanel extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, ActionPanelView {
    /**
     * Seven colours, in the order the seven colour buttons show them; index 6 also seeds the
     * selected-colour button in onFinishInflate.
     */
    public static final int[] defaultPalette = new int[7];

    static {
        PageDetailPanel.defaultPalette[0] = -14671840;
        PageDetailPanel.defaultPalette[1] = -13421722;
        PageDetailPanel.defaultPalette[2] = -65536;
        PageDetailPanel.defaultPalette[3] = -16750882;
        PageDetailPanel.defaultPalette[4] = -26368;
        PageDetailPanel.defaultPalette[5] = -16724992;
        PageDetailPanel.defaultPalette[6] = -256;
    }

    /**
     * Exposes the protected setChanged: java.util.Observable.notifyObservers does nothing unless
     * setChanged was called first, so both calls are needed. The observers are the colour buttons
     * registered in onFinishInflate, and each receives the new stroke size as an Integer.
     */
    private class ToolObservable extends Observable {
        public void notifyToolChanged(final int stroke_size) {
            super.setChanged();
            super.notifyObservers(Integer.valueOf(stroke_size));
        }
    }

    private ToolObservable toolObservable;
    private ImageButton undoButton;
    private ImageButton redoButton;
    /**
     * True between enableRecording and disableRecording; while set, panel changes also switch the
     * callback's recording indicator on or off.
     */
    private boolean recordingActive;
    /**
     * While set, updateAnnotationButton keeps the laser-pointer checkbox hidden.
     */
    private boolean toolsLocked;
    private View primaryPanel;
    protected ImageView annotationButton;
    protected View mainToolbar;
    protected CheckBox laserPointCheckBox;
    protected View secondaryToolbar;
    private Button doneButton;
    private View thumbnailsPanel;
    private View undoRedoPanel;
    private View titlePanel;
    private View secondaryPanel2;
    private HListView thumbList;
    private ScrollView annotationToolsScroll;
    private ImageView selectedToolIcon;
    private ColorButton selectedColorButton;
    private RadioGroup toolGroup;
    private RadioGroup colorGroup;
    private RadioButton indicatorTool;
    private RadioButton drawTool;
    private RadioButton highlightTool;
    private RadioButton arrowTool;
    private RadioButton lineTool;
    private RadioButton ovalTool;
    private RadioButton rectangleTool;
    private RadioButton selectTool;
    private RadioButton eraserTool;
    private RadioButton pictureTool;
    private RadioButton bubbleTool;
    private RadioButton textTool;
    private ImageView moreButton;
    private Button fontDoneButton;
    private TextView recordAlertText;
    private ColorButton colorButton1;
    private ColorButton colorButton2;
    private ColorButton colorButton3;
    private ColorButton colorButton4;
    private ColorButton colorButton5;
    private ColorButton colorButton6;
    private ColorButton colorButton7;
    /**
     * Package-private so StrokeSizeDismissTask can show it again after the stroke popup closes.
     */
    View secondaryPanel3;
    private View secondaryPanel4;
    private View closeButton;
    private View recordAlertClose;
    /**
     * Receives the user actions this panel reports; calls are skipped while it is null.
     */
    protected OnActionPanelListener listener;
    protected ActionPanelCallback callback;
    /**
     * Cached stroke-size popup; while non-null, showStrokeSizePopup reuses it together with the
     * tool that was selected when it was built.
     */
    private PopupWindow strokePopup;
    /**
     * Gate for showRecordAlert; closing the alert clears it and disableRecording sets it again.
     */
    private boolean alertEnabled;
    /**
     * True from the first showAnnotationPanel call with a selected tool until stopAnnotation;
     * while set, updatePanels(false) does nothing.
     */
    private boolean annotationActive;
    private boolean pictureToolSelected;

    /**
     * While set, showPanels keeps the main toolbar hidden and shows the thumbnail strip, and
     * onFinishInflate skips the delayed toggle message.
     */
    private boolean thumbnailsVisible;
    private boolean annotationMoreVisible;
    /**
     * When set, starting and stopping annotation leave the title panel's visibility alone.
     */
    private boolean titleHidden;
    private ImageButton closeThumbnailsButton;
    /**
     * Maps a tool view id to its ShapeDrawStyle; onFinishInflate fills it and setShapeDrawTool
     * searches it in reverse.
     */
    public SparseArray toolStyles;
    /**
     * Bit (type + 1) enables ActiveTool type; -1 turns filtering off and 0 removes all tools.
     */
    private int toolMask;
    /**
     * Last list passed through applyTools, possibly null; its entries carry the view ids set by
     * setViewIdForTools.
     */
    private List activeTools;
    private TextView titleText;
    private ImageButton fontBoldButton1;
    private ImageButton fontBoldButton2;
    private ImageButton fontBoldButton3;
    private ImageButton fontBoldButton4;
    private ImageButton fontBoldButton5;
    private LinearLayout fontMenu;
    /**
     * Bound to the thread that constructs the view; message what 1 is the delayed panel toggle,
     * and removeMessages(1) cancels it wherever the panels are changed directly.
     */
    protected Handler handler;
    private ActionPanelPresenter presenter;
    /**
     * Fallbacks used whenever the matching current value below is still 0.
     */
    private int defaultPenColor;
    private int defaultHighlightColor;
    private int defaultPenSize;
    private int defaultHighlightSize;
    private int defaultArrowColor;
    private int defaultArrowSize;

    /**
     * 0 means not chosen yet, so a colour value of 0 is also treated as unset.
     */
    private int penSize;
    private int penColor;
    private int highlightColor;
    private int highlightSize;
    private int arrowColor;
    private int arrowSize;

    /**
     * All three constructors run the same setup: fresh observable and style map, no tool
     * filtering, and a handler that routes message 1 to dismissPanel.
     */
    public PageDetailPanel(Context context) {
        super(context);
        alertEnabled = true;
        annotationMoreVisible = true;
        titleHidden = false;
        toolObservable = new ToolObservable();
        toolStyles = new SparseArray();
        toolMask = -1;
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    dismissPanel();
                }
            }
        };
        // The presenter exists before inflation completes, so onFinishInflate can hand it this
        // view.
        initPresenter();
    }

    public PageDetailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        alertEnabled = true;
        annotationMoreVisible = true;
        titleHidden = false;
        toolObservable = new ToolObservable();
        toolStyles = new SparseArray();
        toolMask = -1;
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    dismissPanel();
                }
            }
        };
        initPresenter();
    }

    public PageDetailPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        alertEnabled = true;
        annotationMoreVisible = true;
        titleHidden = false;
        toolObservable = new ToolObservable();
        toolStyles = new SparseArray();
        toolMask = -1;
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    dismissPanel();
                }
            }
        };
        initPresenter();
    }

    private void initPresenter() {
        presenter = new ActionPanelPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Runs the toggle in updatePanels(false) and drops any other queued message 1, so a scheduled
     * toggle fires at most once.
     */
    private void dismissPanel() {
        updatePanels(false);
        handler.removeMessages(1);
    }

    /**
     * Colour setters only store the value; the caller updates the selected-colour button itself.
     */
    private void setPenColor(final int penColor) {
        this.penColor = penColor;
    }

    private void setHighlightColor(final int highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Unlike the colour setters, size setters broadcast the new size to the colour buttons
     * observing toolObservable.
     */
    private void setPenSize(final int penSize) {
        this.penSize = penSize;
        toolObservable.notifyToolChanged(penSize);
    }

    private void setHighlightSize(final int highlightSize) {
        this.highlightSize = highlightSize;
        toolObservable.notifyToolChanged(highlightSize);
    }

    private void setArrowSize(final int arrowSize) {
        this.arrowSize = arrowSize;
        toolObservable.notifyToolChanged(arrowSize);
    }

    /**
     * True for the arrow, line, oval and rectangle drawables; callers test pen, line, oval and
     * rect first, so in their else branch only the arrow can still match.
     */
    private boolean isShapeTool(final int drawable) {
        return drawable == R.drawable.annotation_arrow || drawable == R.drawable.annotation_line || drawable == R.drawable.annotation_oval || drawable == R.drawable.annotation_rect;
    }

    /**
     * Order matters: view ids must be set before updateToolPanel, because refreshToolButtons
     * matches buttons to tools by those ids.
     */
    private void applyTools(final List tools) {
        this.setViewIdForTools(tools);
        this.activeTools = tools;
        this.updateToolPanel(tools);
    }

    /**
     * Removes, from the given list itself, every tool whose type bit is clear in toolMask, and
     * returns that list; a null or empty list, or mask -1, passes through unchanged. Example: mask
     * 10 (binary 1010) keeps type 0 (bit 1, value 2) and type 2 (bit 3, value 8) and drops type 1
     * (bit 2, value 4). Because entries are removed in place, a later wider mask cannot bring them
     * back until a new list arrives.
     */
    private List filterTools(final List tools) {
        if (tools != null && !tools.isEmpty() && this.toolMask != -1) {
            if (this.toolMask == 0) {
                // Mask 0 yields null, which updateToolPanel treats like an empty list.
                return null;
            }
            final Iterator it = tools.iterator();
            while (it.hasNext()) {
                final ActiveTool tool = (ActiveTool) it.next();
                for (int i = 1; i < 12; ++i) {
                    // Shift binds looser than addition, so the test below reads bit type + 1.
                    final int type = tool.getType();
                    // drop tools whose bit is not set in the mask
                    if ((this.toolMask & 1 << type + 1) == 0x0) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        return tools;
    }

    /**
     * Hides the font menu and registers this panel as click listener for its buttons; it returns
     * at once when the layout has no font menu.
     */
    private void bindFontMenu() {
        if (fontMenu == null) {
            return;
        }
        fontMenu.setVisibility(View.GONE);
        fontBoldButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton1 != null) {
            fontBoldButton1.setOnClickListener((OnClickListener) this);
        }
        fontBoldButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton2 != null) {
            fontBoldButton2.setOnClickListener((OnClickListener) this);
        }
        fontBoldButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton3 != null) {
            fontBoldButton3.setOnClickListener((OnClickListener) this);
        }
        fontBoldButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton4 != null) {
            fontBoldButton4.setOnClickListener((OnClickListener) this);
        }
        fontBoldButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton5 != null) {
            fontBoldButton5.setOnClickListener((OnClickListener) this);
        }
        fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener((OnClickListener) this);
        }
    }

    /**
     * With no tools it hides every tool button and simulates a Done click, which ends annotation
     * through onClick. With tools it redraws the chooser only if it was already open, so a new
     * tool list never opens it by itself.
     */
    private void updateToolPanel(final List activeTools) {
        if (toolGroup == null) {
            return;
        }
        // Visibility is sampled before anything changes, since refreshToolButtons can close the
        // chooser through showAnnotationPanel.
        boolean opened = false;
        if (annotationToolsScroll != null && annotationToolsScroll.getVisibility() == View.VISIBLE) {
            opened = true;
        }

        if (activeTools == null || activeTools.isEmpty()) {
            final int factor = this.toolGroup.getChildCount();
            for (int i = 0; i < factor; ++i) {
                this.toolGroup.getChildAt(i).setVisibility(View.GONE);
            }
            if (doneButton != null) {
                doneButton.performClick();
            }
        } else {
            if(opened) {
                // refreshToolButtons ends in showAnnotationPanel, which hides the chooser; the
                // next call opens it again.
                refreshToolButtons();
                showAnnotationToolsPanel();
            }
        }

    }
    /**
     * The first entry whose view id equals the button id decides; a button with no entry counts as
     * inactive, and so does any entry tagged View.NO_ID.
     */
    private boolean isToolActive(final View tool, final List<ActiveTool> activeTools) {
        for (ActiveTool activeTool : activeTools) {
            if (tool.getId() == activeTool.getViewId()) {
                return activeTool.isActive();
            }
        }
        return false;
    }
    private void notifyMoreTools(final View view) {
        if (listener != null) {
            listener.onMoreToolsClick(view);
        }
    }
    private void afterClick(View view) {
        view.getId();
    }

    private void notifyUndo(final View view) {
        if (listener != null) {
            listener.undo(view);
        }
    }

    private void notifyRedo(final View view) {
        if (listener != null) {
            listener.redo(view);
        }
    }

    private void notifyTitleBarClick(final View view) {
        if (listener != null) {
            listener.onTitleBarClick(view);
        }
    }

    /**
     * Closes the colour chooser, stores the picked colour for the selected tool's family, and
     * mirrors it on the selected-colour button. Example: with the oval tool checked,
     * getSelectedToolResId gives annotation_oval, so penColor takes the colour, shared by pen,
     * line, oval and rectangle.
     */
    private void onColorButtonClick(final View view) {
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(View.VISIBLE);
        }
        // Moves the picked button to the last position in the colour group, where it stays the
        // next time the chooser opens.
        bringToFront(colorGroup, view);

        ColorButton button = (ColorButton)view;
        final int fillColor = button.getFilledColor();
        final int toolResId = getSelectedToolResId();
        if (toolResId == R.drawable.annotation_pen
                || toolResId == R.drawable.annotation_line
                || toolResId == R.drawable.annotation_oval
                || toolResId == R.drawable.annotation_rect) {
            setPenColor(fillColor);
        } else if (toolResId == R.drawable.annotation_highlight) {
            setHighlightColor(fillColor);
        } else if (isShapeTool(toolResId)) {
            arrowColor = fillColor;
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(fillColor);
            if(view instanceof ColorButton) {
                selectedColorButton.setStrokeSize(button.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }
        if (listener != null) {
            listener.onColorPicked(fillColor);
        }
    }

    /**
     * Opens the colour chooser, moves the button matching the current colour to the end of the
     * group, and shows the stroke-size slider beside it. The popup is built once and reused until
     * an outside touch clears it, so its tool and starting value are fixed when it is built.
     */
    private void showStrokeSizePopup(final View viewSelectedColorButton) {
        if (listener != null) {
            listener.onPageSelectedColorClick(viewSelectedColorButton);
        }
        setPanelVisibility(true);

        if (viewSelectedColorButton instanceof ColorButton) {
            final ColorButton btnSelectedColor = (ColorButton) viewSelectedColorButton;
            final int fillColor = btnSelectedColor.getFilledColor();
            // Looks for the first colour button whose colour equals the selected one; if none
            // matches, btnColor stays null and the order is left alone.
            final int count = ((ViewGroup) this.colorGroup).getChildCount();
            ColorButton btnColor = null;
            int i;
            for (i = 0; i < count; ++i) {
                final ColorButton currentColor = (ColorButton)((ViewGroup)this.colorGroup).getChildAt(i);
                if (fillColor == currentColor.getFilledColor()) {
                    btnColor = currentColor;
                    break;
                }
            }
            if (i >= 0 && i < ((ViewGroup) this.colorGroup).getChildCount() && btnColor != null) {
                bringToFront(colorGroup, btnColor);
            }
        }

        if (strokePopup == null) {
            final View strokeSeekbarView = View.inflate(this.getContext(),
                    R.layout.page_detail_set_stroke_size, (ViewGroup) null);
            final TextView strokeSizeText = (TextView) strokeSeekbarView
                    .findViewById(R.id.stroke_value);
            Integer defaultSize = null;
            // The tool is captured once here and used by the slider listener for as long as this
            // popup stays cached.
            final int toolResId = getSelectedToolResId();
            final SeekBar progressStrokeSize = (SeekBar) strokeSeekbarView
                    .findViewById(R.id.seek_stroke_size);
            progressStrokeSize
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(final SeekBar seekBar,
                                                      final int progress, final boolean fromUser) {
                            // The slider is zero-based while sizes start at 1: progress 4 means
                            // stroke size 5.
                            final int strokeSize = progress + 1;
                            if (toolResId == R.drawable.annotation_pen
                                    || toolResId == R.drawable.annotation_line
                                    || toolResId == R.drawable.annotation_oval
                                    || toolResId == R.drawable.annotation_rect) {
                                setPenSize(strokeSize);
                            } else if (toolResId == R.drawable.annotation_highlight) {
                                setHighlightSize(strokeSize);
                            } else if (isShapeTool(toolResId)) {
                                setArrowSize(strokeSize);
                            }
                            strokeSizeText.setText((CharSequence) String
                                    .valueOf(strokeSize));
                            if (PageDetailPanel.this.listener != null) {
                                PageDetailPanel.this.listener
                                        .onStrokeSizeChanged(toolResId,
                                                strokeSize);
                            }
                        }

                        public void onStartTrackingTouch(
                                final SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(
                                final SeekBar seekBar) {
                        }
                    });
            // The starting position follows the same families as the listener above and uses the
            // default while the stored size is 0; with highlightSize 0 and defaultHighlightSize 12
            // the thumb starts at progress 11.
            if (toolResId == R.drawable.annotation_pen
                    || toolResId == R.drawable.annotation_line
                    || toolResId == R.drawable.annotation_oval
                    || toolResId == R.drawable.annotation_rect) {
                if (this.penSize == 0) {
                    defaultSize = this.defaultPenSize;
                } else {
                    defaultSize = this.penSize;
                }
            } else if (toolResId == R.drawable.annotation_highlight) {
                if (this.highlightSize == 0) {
                    defaultSize = this.defaultHighlightSize;
                } else {
                    defaultSize = this.highlightSize;
                }
            } else if (this.isShapeTool(toolResId)) {
                if (this.arrowSize == 0) {
                    defaultSize = this.defaultArrowSize;
                } else {
                    defaultSize = this.arrowSize;
                }
            }
            // defaultSize stays null for tools outside the three families, leaving the slider at
            // its initial position.
            if (defaultSize != null) {
                progressStrokeSize.setProgress(defaultSize - 1);
                strokeSizeText.setText((CharSequence) String
                        .valueOf(defaultSize));
            }
            (this.strokePopup = this.createPopup(strokeSeekbarView, new View.OnTouchListener() {
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Clearing the field makes the next open build a fresh popup for the tool
                    // selected at that time.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                            && PageDetailPanel.this.strokePopup != null) {
                        PageDetailPanel.this.strokePopup.dismiss();
                        PageDetailPanel.this.strokePopup = null;
                    }
                    return false;
                }
            })).setOnDismissListener(new StrokeSizeDismissListener(this));
        }
        final int[] location = new int[2];

        // Posted so screen positions are read only after the visibility changes made by
        // setPanelVisibility(true) above have been applied.
        handler.post(new Runnable() {

            @Override
            public void run() {
                viewSelectedColorButton.getLocationOnScreen(location);
                int[] colorLocation;
                colorGroup.getLocationOnScreen(colorLocation = new int[2]);
                final int width = PageDetailPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                final int height = PageDetailPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                final int margin = PageDetailPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                // The popup sits right of the colour column: its left edge is the group's x plus
                // one button width and a margin.
                final int x = colorLocation[0] + viewSelectedColorButton.getWidth() + margin;
                // Vertically centred on the tapped button: a button at y 300 with height 60 and a
                // popup height of 100 gives 300 + 30 - 50 = 280.
                final int y = location[1] + viewSelectedColorButton.getHeight() / 2 - height / 2;
                PageDetailPanel.this.strokePopup.showAtLocation(viewSelectedColorButton, 0, x, y);
                // StrokeSizeDismissTask shows this panel again when the popup closes.
                if (PageDetailPanel.this.secondaryPanel3 != null) {
                    PageDetailPanel.this.secondaryPanel3.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Cancels the pending delayed toggle so the panels stay as they are when recording is pressed.
     */
    private void notifyRecordClick(final View view) {
        handler.removeMessages(1);
        if (this.listener != null) {
            this.listener.onPageRecordClick(view);
        }
    }

    private void notifyPageClose(final View view) {
        if (this.listener != null) {
            this.listener.onPageCloseClick(view);
        }
    }

    /**
     * Returns to the browsing layout: main toolbar shown, tool chooser and colours hidden, and the
     * recording indicator turned off while recording.
     */
    private void hideAllPanels() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
            this.onToolbarChanged();
        }
        if (annotationToolsScroll != null && annotationToolsScroll.getVisibility() != View.GONE) {
            annotationToolsScroll.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAnnotationToolsShow(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(false);
        }
    }
    /**
     * Opens the tool chooser in place of the main toolbar; the secondary panels and the listener
     * are touched only when the chooser was not already open.
     */
    private void showAnnotationToolsPanel() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            this.onToolbarChanged();
        }

        if (annotationToolsScroll != null) {
            if (annotationToolsScroll.getVisibility() != View.VISIBLE) {
                annotationToolsScroll.setVisibility(View.VISIBLE);
                // Scrolling is posted so it runs after the newly visible ScrollView has laid out
                // its content.
                annotationToolsScroll.post(new Runnable() {
                    public void run() {
                        annotationToolsScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                if (listener != null) {
                    listener.onAnnotationToolsShow(true);
                }
                if (secondaryToolbar != null) {
                    secondaryToolbar.setVisibility(View.GONE);
                }
                if (secondaryPanel2 != null) {
                    secondaryPanel2.setVisibility(View.GONE);
                }
                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(View.GONE);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the colour chooser and hides the secondary toolbar, false does the reverse; both
     * hide the main toolbar and the tool chooser. The recording indicator is shown only while the
     * colour chooser is closed.
     */
    void setPanelVisibility(final boolean b) {
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(b ? View.GONE : View.VISIBLE);
        }
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            this.onToolbarChanged();
        }
        if (annotationToolsScroll != null && annotationToolsScroll.getVisibility() != View.GONE) {
            annotationToolsScroll.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAnnotationToolsShow(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(!b);
        }

    }

    /**
     * Tapping the selected-tool icon toggles: with the chooser open it goes back to the annotation
     * panel, otherwise it hides the icon and colour and opens the chooser again.
     */
    private void onSelectedToolClick(final View view) {
        if (annotationToolsScroll.getVisibility() == View.VISIBLE) {
            this.showAnnotationPanel();
        } else {
            if (secondaryToolbar != null) {
                secondaryToolbar.setVisibility(View.GONE);
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onPageSelectedToolClick(view);
            }
            if (selectedToolIcon != null) {
                selectedToolIcon.setVisibility(View.GONE);
                // Resource 0 clears the icon's image, so an old tool icon is not seen.
                selectedToolIcon.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }
            showAnnotationToolsPanel();
        }
    }

    /**
     * Turns the checked radio id into the drawable id that serves as the tool key elsewhere; 0
     * means no tool, both when every tool button is hidden and when no checked id matches.
     */
    private int getSelectedToolResId() {
        if (toolGroup == null || !hasVisibleTool()) {
            return 0;
        }
        final int checkedId = toolGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        }
        if (checkedId == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        }
        if (checkedId == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        }
        if (checkedId == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        }
        if (checkedId == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        }
        if (checkedId == R.id.annotation_text) {
            return R.drawable.annotation_text;
        }
        if (checkedId == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        }
        if (checkedId == R.id.annotation_line) {
            return R.drawable.annotation_line;
        }
        if (checkedId == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        }
        if (checkedId == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        }
        if (checkedId == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        }
        if (checkedId == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }
        return 0;
    }

    /**
     * Covers only tools with a colour and stroke: text, bubble, picture, select and eraser give
     * false, which hides the selected-colour button.
     */
    private boolean isDrawingToolChecked() {
        if (toolGroup == null) {
            return false;
        }
        final int checkedId = toolGroup.getCheckedRadioButtonId();
        return checkedId == R.id.annotation_draw
                || checkedId == R.id.annotation_highlight
                || checkedId == R.id.annotation_arrow
                || checkedId == R.id.annotation_line
                || checkedId == R.id.annotation_oval
                || checkedId == R.id.annotation_rectangle
                || checkedId == R.id.annotation_indicator;
    }

    private void onToolClick(final View view) {
        bringToFront(toolGroup, view);
        // Notify listener about tool click
        if (listener != null) {
            listener.onAnnotationToolSelected(view.getId());
        }
        showAnnotationPanel();
    }

    /**
     * Moves view to the last child of the group by removing and adding it again; returns when it
     * is already last. Example: in a group of 5, index 4 returns at once while index 1 moves to
     * index 4.
     */
    private void bringToFront(final RadioGroup group, final View view) {
        final int count = ((ViewGroup) group).getChildCount();
        final int index = ((ViewGroup) group).indexOfChild(view);
        if (view == null || index == count - 1) {
            return;
        }
        ((ViewGroup) group).removeView(view);
        ((ViewGroup) group).addView(view);
    }

    /**
     * Moves from the tool chooser to the annotation panel; without force it acts only when the
     * chooser is visible, and the result tells updatePanels whether it acted.
     */
    private boolean tryFinishAnnotation(final boolean force) {
        if (!force && !isToolbarVisible()) {
            return false;
        }
        this.showAnnotationPanel();
        return true;
    }

    /**
     * True when at least one tool button is VISIBLE; false for a null group or one with every
     * button hidden, which makes getSelectedToolResId return 0.
     */
    private boolean hasVisibleTool() {
        if (toolGroup == null) {
            return false;
        }
        for (int count = ((ViewGroup) toolGroup).getChildCount(), i = 0; i < count; ++i) {
            if (((ViewGroup) toolGroup).getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tags each tool with the radio button for its type, 0 to 11; other types get View.NO_ID and
     * so never match a button in isToolActive.
     */
    private void setViewIdForTools(final List<ActiveTool> activeTools) {
        if (activeTools != null) {
            for (ActiveTool tool : activeTools) {
                switch (tool.getType()) {
                    case 0:
                        tool.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        tool.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        tool.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        tool.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        tool.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        tool.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        tool.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        tool.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        tool.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        tool.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        tool.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        tool.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        tool.setViewId(View.NO_ID);
                        break;
                }

            }
        }
    }

    /**
     * Closing the alert also blocks further alerts until disableRecording sets alertEnabled again.
     */
    private void hideRecordAlert() {
        alertEnabled = false;
        if (this.secondaryPanel4 != null) {
            this.secondaryPanel4.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses may return false to skip the two-second delayed toggle scheduled in
     * onFinishInflate.
     */
    protected boolean isHintEnabled() {
        return true;
    }

    /**
     * Filters the stored tool list again with the new mask right away; filterTools holds the bit
     * layout.
     */
    public void setToolMask(final int toolMask) {
        this.toolMask = toolMask;
        this.applyTools(this.filterTools(this.activeTools));
    }

    /**
     * Back is ignored during the signing stage. Otherwise it toggles the panels, then, if the tool
     * chooser is still open, it presses More when no tool is available or leaves the chooser for
     * the annotation panel.
     */
    public void handleBack() {
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
            return;
        }
        this.updatePanels(false);
        boolean toolActive = false;
        // Checked after updatePanels, which may already have closed the chooser through
        // tryFinishAnnotation.
        if (annotationToolsScroll != null && (annotationToolsScroll.getVisibility() == View.VISIBLE)) {
            toolActive = true;
        }
        if (!toolActive) {
            return;
        }
        if (!this.hasVisibleTool()) {
            if (this.moreButton != null) {
                this.moreButton.performClick();
            }
            return;
        }
        this.tryFinishAnnotation(true);
    }

    public void setOnActionPanelEventListener(final OnActionPanelListener listener) {
        this.listener = listener;
    }

    public void setCallback(final ActionPanelCallback callback) {
        this.callback = callback;
    }

    public void setDefaultPenColor(int defaultPenColor) {
        this.defaultPenColor = defaultPenColor;
    }

    public void setDefaultHighlightColor(int defaultHighlightColor) {
        this.defaultHighlightColor = defaultHighlightColor;
    }

    public void setDefaultPenSize(int defaultPenSize) {
        this.defaultPenSize = defaultPenSize;
    }

    public void setDefaultHighlightSize(int defaultHighlightSize) {
        this.defaultHighlightSize = defaultHighlightSize;
    }

    public void setDefaultArrowColor(int defaultArrowColor) {
        this.defaultArrowColor = defaultArrowColor;
    }

    public void setDefaultArrowSize(int defaultArrowSize) {
        this.defaultArrowSize = defaultArrowSize;
    }

    /**
     * Looks up each child, sets initial visibility, registers this panel as click and check
     * listener, and fills toolStyles; most views are null-checked, so a layout may leave them out.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        secondaryToolbar = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }
        secondaryPanel3 = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (this.secondaryPanel3 != null) {
            this.secondaryPanel3.setVisibility(View.GONE);
        }
        secondaryPanel4 = super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (this.secondaryPanel4 != null) {
            this.secondaryPanel4.setVisibility(View.GONE);
        }

        fontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        bindFontMenu();

        closeThumbnailsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener((OnClickListener) this);
        }
        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        thumbList = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbList != null) {
            thumbList.setChoiceMode(1);
        }

        mainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.VISIBLE);
        }

        annotationButton = (ImageView) super.findViewById(R.id.page_annotation);
        annotationButton.setVisibility(View.VISIBLE);
        if (annotationButton != null) {
            annotationButton.setOnClickListener((OnClickListener) this);
        }
        laserPointCheckBox = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (laserPointCheckBox != null) {
            // The laser checkbox reports through onCheckedChanged rather than onClick.
            toolStyles.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            laserPointCheckBox.setOnCheckedChangeListener(this);
        }
        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener((OnClickListener) this);
        }
        closeButton = super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener((OnClickListener) this);
        }
        toolGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (toolGroup != null) {
            toolGroup.setOnCheckedChangeListener(this);
        }
        annotationToolsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (annotationToolsScroll != null) {
            annotationToolsScroll.setVisibility(View.GONE);
        }
        colorGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        indicatorTool = (RadioButton) super.findViewById(R.id.annotation_indicator);
        // Styles are recorded even when the button is absent, so setShapeDrawTool can still find
        // them by id.
        toolStyles.put(R.id.annotation_indicator, ShapeDrawStyle.UserPointer);

        if (indicatorTool != null) {
            indicatorTool.setOnClickListener((OnClickListener) this);
        }
        drawTool = (RadioButton) super.findViewById(R.id.annotation_draw);
        toolStyles.put(R.id.annotation_draw, ShapeDrawStyle.Points);
        if (drawTool != null) {
            drawTool.setOnClickListener((OnClickListener) this);
        }
        highlightTool = (RadioButton) super.findViewById(R.id.annotation_highlight);
        toolStyles.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
        if (highlightTool != null) {
            highlightTool.setOnClickListener((OnClickListener) this);
        }
        bubbleTool = (RadioButton) super.findViewById(R.id.annotation_bubble);
        toolStyles.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
        if (bubbleTool != null) {
            bubbleTool.setOnClickListener((OnClickListener) this);
        }
        pictureTool = (RadioButton) super.findViewById(R.id.annotation_picture);
        toolStyles.put(R.id.annotation_picture, ShapeDrawStyle.Image);
        if (pictureTool != null) {
            pictureTool.setOnClickListener((OnClickListener) this);
        }
        arrowTool = (RadioButton) super.findViewById(R.id.annotation_arrow);
        toolStyles.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
        if (arrowTool != null) {
            arrowTool.setOnClickListener((OnClickListener) this);
        }
        selectTool = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        toolStyles.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
        if (selectTool != null) {
            selectTool.setOnClickListener((OnClickListener) this);
        }
        eraserTool = (RadioButton) super.findViewById(R.id.annotation_eraser);
        toolStyles.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
        if (eraserTool != null) {
            eraserTool.setOnClickListener((OnClickListener) this);
        }
        textTool = (RadioButton) super.findViewById(R.id.annotation_text);
        toolStyles.put(R.id.annotation_text, ShapeDrawStyle.Text);
        if (textTool != null) {
            textTool.setOnClickListener((OnClickListener) this);
        }
        lineTool = (RadioButton) super.findViewById(R.id.annotation_line);
        toolStyles.put(R.id.annotation_line, ShapeDrawStyle.Line);
        if (lineTool != null) {
            lineTool.setOnClickListener((OnClickListener) this);
        }
        ovalTool = (RadioButton) super.findViewById(R.id.annotation_oval);
        toolStyles.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
        if (ovalTool != null) {
            ovalTool.setOnClickListener((OnClickListener) this);
        }
        rectangleTool = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        toolStyles.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
        if (rectangleTool != null) {
            rectangleTool.setOnClickListener((OnClickListener) this);
        }
        moreButton = (ImageView) super.findViewById(R.id.annotation_more);
        if (moreButton != null) {
            moreButton.setOnClickListener((OnClickListener) this);
        }
        titleText = (TextView) super.findViewById(R.id.txt_page_title);
        if (titleText != null) {
            titleText.setOnClickListener((OnClickListener) this);
        }
        selectedToolIcon = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
            selectedToolIcon.setOnClickListener((OnClickListener) this);
        }
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // Starts with the last palette colour and stays hidden until an annotation tool is
            // shown.
            selectedColorButton.setFilledColor(PageDetailPanel.defaultPalette[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener((OnClickListener) this);
            // The colour buttons observe toolObservable, so each one receives every new stroke
            // size.
            toolObservable.addObserver(selectedColorButton);
        }
        titlePanel = super.findViewById(R.id.page_title_panel);
        if (titlePanel != null) {
            OrgBranding branding = OrgBranding.getInstance();
            titlePanel.setBackgroundColor(branding.getNavBgColor());
        }
        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener((OnClickListener) this);
            // Undo and redo start disabled until setUndoEnabled and setRedoEnabled report history.
            undoButton.setEnabled(false);
            // Redo is looked up only inside this block, so it is wired only when the undo button
            // exists.
            redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener((OnClickListener) this);
            redoButton.setEnabled(false);
        }
        colorButton1 = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener((OnClickListener) this);
            colorButton1.setFilledColor(PageDetailPanel.defaultPalette[0]);
            toolObservable.addObserver(colorButton1);
        }
        colorButton2 = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener((OnClickListener) this);
            colorButton2.setFilledColor(PageDetailPanel.defaultPalette[1]);
            toolObservable.addObserver(colorButton2);
        }
        colorButton3 = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener((OnClickListener) this);
            colorButton3.setFilledColor(PageDetailPanel.defaultPalette[2]);
            toolObservable.addObserver(colorButton3);
        }
        colorButton4 = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener((OnClickListener) this);
            colorButton4.setFilledColor(PageDetailPanel.defaultPalette[3]);
            toolObservable.addObserver(colorButton4);
        }
        colorButton5 = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener((OnClickListener) this);
            colorButton5.setFilledColor(PageDetailPanel.defaultPalette[4]);
            toolObservable.addObserver(colorButton5);
        }
        colorButton6 = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener((OnClickListener) this);
            colorButton6.setFilledColor(PageDetailPanel.defaultPalette[5]);
            toolObservable.addObserver(colorButton6);
        }
        colorButton7 = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener((OnClickListener) this);
            colorButton7.setFilledColor(PageDetailPanel.defaultPalette[6]);
            toolObservable.addObserver(colorButton7);
        }
        recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);
        recordAlertClose = super.findViewById(R.id.btn_close_record_alert);
        if (recordAlertClose != null) {
            recordAlertClose.setOnClickListener((OnClickListener) this);
        }
        // auto-hide the panels after a short delay
        if (this.isHintEnabled()) {
            if (!this.thumbnailsVisible) {
                this.handler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
        // The presenter gets the view only after all lookups, so anything it calls back into finds
        // the buttons in place.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setActiveTools(List<ActiveTool> activeTools) {
        applyTools(filterTools(activeTools));
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    public HListView getPageThumbListView() {
        return this.thumbList;
    }

    protected void hideThumbnails() {
        this.thumbnailsVisible = false;
        this.animateThumbnails(false);
    }

    /**
     * Passes the panel's current height as the offset when hiding and 0 when showing; before the
     * first layout that height is 0.
     */
    public void animateThumbnails(final boolean show) {
        if (this.thumbnailsPanel != null) {
            final int thumbHeight = this.thumbnailsPanel.getHeight();
            if (show) {
                AnimationHelper.translateY(this.thumbnailsPanel, 0, 0);
            } else {
                AnimationHelper.translateY(this.thumbnailsPanel, thumbHeight, 8);
            }
        }
    }

    /**
     * Drops the colour-button observers and tears down the presenter; the presenter stays null
     * afterwards, since only the constructors create it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toolObservable.deleteObservers();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Shows only the buttons whose tool is active, checks the last active one in child order, and
     * opens the annotation panel for it through onToolClick. Because onToolClick moves that button
     * to the end, the same tool stays last and is picked again on the next refresh while it
     * remains active.
     */
    public void refreshToolButtons() {
        if (this.activeTools == null || this.activeTools.isEmpty()) {
            return;
        }
        View selectedTool = null;
        if (this.toolGroup != null) {
            final int count = ((ViewGroup) this.toolGroup).getChildCount();
            for (int i = 0; i < count; ++i) {
                final View toolButton = ((ViewGroup) this.toolGroup).getChildAt(i);

                boolean active = isToolActive(toolButton, activeTools);
                toolButton.setVisibility(active ? View.VISIBLE : View.GONE);

                if (active) {
                    selectedTool = toolButton;
                }
            }
            if (selectedTool instanceof Checkable) {
                ((Checkable) selectedTool).setChecked(true);
                // Set only here; any tool click in onClick clears it.
                if (selectedTool.getId() == R.id.annotation_picture) {
                    pictureToolSelected = true;
                }
                this.onToolClick(selectedTool);
            }
        }
    }

    public boolean isAnnotationActive() {
        return this.annotationActive;
    }

    /**
     * Refers to the tool chooser, not the main toolbar.
     */
    public boolean isToolbarVisible() {
        return annotationToolsScroll != null
                && annotationToolsScroll.getVisibility() == View.VISIBLE;
    }

    public void onCheckedChanged(final RadioGroup group,
                                 final int checkedId) {
    }

    /**
     * Only the laser checkbox is handled; the listener call is posted so it runs after the current
     * check-state change finishes.
     */
    public void onCheckedChanged(final CompoundButton buttonView,
                                 final boolean isChecked) {
        if (buttonView.getId() == R.id.page_detail_laser_point
                && this.listener != null) {
            new Handler().post(new Runnable() {
                public void run() {
                    PageDetailPanel.this.listener.onLaserPointerClick(
                            buttonView, isChecked);
                }
            });
        }
    }

    /**
     * Single dispatcher for every button registered above; tool buttons clear pictureToolSelected
     * before onToolClick, and the seven colour buttons share onColorButtonClick.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.page_annotation) {
            this.startAnnotation();
        } else if (id == R.id.page_annotation_done) {
            if (this.listener != null) {
                this.listener.onPageDoneClick(v);
            }
            this.stopAnnotation();
        } else if (id == R.id.page_detail_close) {
            this.notifyPageClose(v);
        } else if (id == R.id.page_record) {
            this.notifyRecordClick(v);
        } else if (id == R.id.page_detail_selected_tool) {
            this.onSelectedToolClick(v);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw
                || id == R.id.annotation_indicator) {
            pictureToolSelected = false;
            this.onToolClick(v);
        } else if (id == R.id.page_detail_selected_color) {
            this.showStrokeSizePopup(v);
        } else if (id == R.id.page_detail_color_1) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_2) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_3) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_4) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_5) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_6) {
            this.onColorButtonClick(v);
        } else if (id == R.id.page_detail_color_7) {
            this.onColorButtonClick(v);
        } else if (id == R.id.txt_page_title) {
            this.notifyTitleBarClick(v);
        } else if (id == R.id.page_detail_undo) {
            this.notifyUndo(v);
        } else if (id == R.id.page_detail_redo) {
            this.notifyRedo(v);
        } else if (id == R.id.annotation_more) {
            this.notifyMoreTools(v);
        } else if (id == R.id.btn_close_record_alert) {
            this.hideRecordAlert();
        }
        this.afterClick(v);
    }

    /**
     * Wrap-content popup that does not take focus but, being touchable outside, passes
     * ACTION_OUTSIDE events to touchInterceptor; subclasses may override it.
     */
    protected PopupWindow createPopup(final View view, final View.OnTouchListener touchInterceptor) {
        final PopupWindow popupWindow = new PopupWindow(view, -2, -2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(15658734));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(touchInterceptor);
        return popupWindow;
    }

    public boolean isRecIndicatorOn() {
        return this.recordingActive;
    }

    public boolean isLocked() {
        return this.toolsLocked;
    }

    public void enableRecording() {
        this.recordingActive = true;
        this.toolsLocked = false;
    }

    /**
     * Also hides the alert panel and allows alerts again, so the next recording starts with alerts
     * enabled.
     */
    public void disableRecording() {
        this.recordingActive = false;
        this.toolsLocked = false;
        if (this.secondaryPanel4 != null) {
            this.secondaryPanel4.setVisibility(View.GONE);
        }
        this.alertEnabled = true;
    }

    /**
     * Takes effect at the next updateAnnotationButton, which then hides the laser checkbox.
     */
    public void lockTools() {
        this.toolsLocked = true;
    }

    public void unlockTools() {
        this.toolsLocked = false;
    }

    public void setPageTitle(final String title) {
        if (this.titleText != null) {
            this.titleText.setText((CharSequence) title);
        }
    }

    /**
     * toolId 0 keeps the current check, and for web notes only onWebPageEditStarted is called.
     * Otherwise the chooser opens, and when no annotation is active and no tool was given,
     * refreshToolButtons first picks a tool from the active list. With start set, the listener
     * learns the checked id, which is -1 when nothing is checked.
     */
    public void selectToolAndShow(final int toolId, final boolean start) {
        if (toolId != 0) {
            this.toolGroup.check(toolId);
        }
        if (listener != null && listener.isWebNote()) {
            listener.onWebPageEditStarted();
        } else {
            if (secondaryToolbar != null) {
                secondaryToolbar.setVisibility(View.GONE);
            }
            if (this.listener != null) {
                this.listener.onPageAnnotationClick();
            }
            if (!this.annotationActive) {
                if (toolId == 0) {
                    this.refreshToolButtons();
                }
            }
            this.showAnnotationToolsPanel();
            if (start && this.listener != null && this.toolGroup != null) {
                this.listener.onAnnotationStarted(this.toolGroup.getCheckedRadioButtonId());
            }
        }
    }

    public void selectTool(final int toolId) {
        this.selectToolAndShow(toolId, true);
    }

    /**
     * Subclasses may override this; by default it opens the chooser with the current tool and
     * announces the start.
     */
    protected void startAnnotation() {
        this.selectTool(0);
    }

    /**
     * Reverses showAnnotationPanel: clears annotationActive, hides Done and the selected-tool
     * widgets, and shows the title again unless recording or titleHidden; hideAllPanels then
     * brings back the main toolbar.
     */
    public void stopAnnotation() {
        annotationActive = false;
        doneButton.setVisibility(View.GONE);
        if (titlePanel != null && !this.isRecIndicatorOn() && !titleHidden) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(View.VISIBLE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        hideAllPanels();
        if (listener != null) {
            listener.onAnnotationStopped();
        }
    }

    /**
     * Hook called after each change to the main toolbar's visibility; empty by default.
     */
    protected void onToolbarChanged() {

    }

    /**
     * Switches to annotating with the checked tool and does nothing when getSelectedToolResId is
     * 0. Only the first call after stopAnnotation sets annotationActive, shows Done and hides the
     * title.
     */
    public void showAnnotationPanel() {
        int toolResId = getSelectedToolResId();
        if (toolResId == 0) {
            return;
        }
        if (!annotationActive) {
            annotationActive = true;
            doneButton.setVisibility(View.VISIBLE);
            if (titlePanel != null && !titleHidden) {
                titlePanel.setVisibility(View.GONE);
            }
            if (laserPointCheckBox != null) {
                laserPointCheckBox.setChecked(false);
            }
        }

        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            this.onToolbarChanged();
        }

        if (annotationToolsScroll != null) {
            if (annotationToolsScroll.getVisibility() != View.GONE) {
                annotationToolsScroll.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnnotationToolsShow(false);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(true);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.VISIBLE);
            selectedToolIcon.setImageResource(toolResId);
        }
        if (selectedColorButton != null) {
            // Only pen-like, highlight and arrow update the button; for other tools it keeps its
            // earlier values and is hidden below. Example: the arrow with arrowColor 0 shows
            // defaultArrowColor.
            if (toolResId == R.drawable.annotation_pen
                    || toolResId == R.drawable.annotation_line
                    || toolResId == R.drawable.annotation_oval
                    || toolResId == R.drawable.annotation_rect) {
                if (this.penColor == 0) {
                    selectedColorButton.setFilledColor(this.defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(this.penColor);
                }
                if (this.penSize == 0) {
                    selectedColorButton.setStrokeSize(this.defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(this.penSize);
                }
            } else if (toolResId == R.drawable.annotation_highlight) {
                if (this.highlightColor == 0) {
                    selectedColorButton.setFilledColor(this.defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(this.highlightColor);
                }
                if (this.highlightSize == 0) {
                    selectedColorButton.setStrokeSize(this.defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(this.highlightSize);
                }
            } else if (toolResId == R.drawable.annotation_arrow) {
                if (this.arrowColor == 0) {
                    selectedColorButton.setFilledColor(this.defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(this.arrowColor);
                }
                if (this.arrowSize == 0) {
                    selectedColorButton.setStrokeSize(this.defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(this.arrowSize);
                }
            }
            selectedColorButton.setVisibility(
                    this.isDrawingToolChecked() ? View.VISIBLE : View.GONE);
            // The listener receives the colour and size the button now shows, including any
            // fallback to the defaults.
            if (listener != null) {
                listener.onColorPicked(selectedColorButton.getFilledColor());
                listener.onStrokeSizeChanged(toolResId, selectedColorButton.getStrokeSize());
            }
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(true);
        }
    }

    /**
     * The icon changes only when a listener exists; the laser checkbox is visible only when
     * showLaser is true and tools are unlocked, and it is unchecked whenever showLaser is false.
     */
    public void updateAnnotationButton(final boolean enabled, final boolean showLaser) {
        if (annotationButton != null) {
            if (listener != null) {
                if (listener.isWebNote()) {
                    annotationButton.setImageResource(R.drawable.note_edit);
                } else {
                    annotationButton.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationButton.setEnabled(enabled);
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setVisibility(showLaser && !this.isLocked() ? View.VISIBLE : View.GONE);

            if (!showLaser) {
                laserPointCheckBox.setChecked(false);
            }
        }

    }

    /**
     * updatePanels uses this to choose between hiding and showing.
     */
    public boolean isPrimaryVisible() {
        return this.primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the pending delayed toggle first, so it cannot hide the panels just shown.
     */
    protected void showPanelsNow() {
        this.handler.removeMessages(1);
        this.showPanels();
    }

    /**
     * true always shows. false does nothing while annotating; otherwise, with the tool chooser
     * open it moves on to the annotation panel, else it flips the primary panel, hiding it when
     * visible and showing it when hidden.
     */
    protected void updatePanels(final boolean showImmediately) {
        if (showImmediately) {
            this.showPanels();
            return;
        }
        if (this.annotationActive) {
            return;
        }
        // Sampled before tryFinishAnnotation, which may make the primary panel visible.
        final boolean visible = this.isPrimaryVisible();
        final boolean finished = this.tryFinishAnnotation(false);
        if (!finished) {
            if (visible) {
                this.hidePanels();
            } else {
                this.showPanels();
            }
        }
    }

    public void onAnnotationChanged(final boolean dirty) {
    }

    /**
     * Hook for subclasses; true keeps the secondary toolbar hidden in showPanels.
     */
    protected boolean shouldHideSecondary() {
        return false;
    }

    /**
     * The main toolbar stays hidden while thumbnails show or during anonymous signing, and
     * secondaryPanel2 appears only while annotating. While the panels are visible the recording
     * indicator is off.
     */
    protected void showPanels() {
        if (mainToolbar != null) {
            if (!thumbnailsVisible && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mainToolbar.setVisibility(View.VISIBLE);
                this.onToolbarChanged();
            }
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(this.shouldHideSecondary() ? View.GONE : View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(this.annotationActive ? View.VISIBLE : View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (this.thumbnailsPanel != null && this.thumbnailsVisible) {
            this.thumbnailsPanel.setVisibility(View.VISIBLE);
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(false);
        }
    }

    /**
     * Also cancels the delayed toggle; with the panels hidden, the recording indicator is shown
     * instead.
     */
    protected void hidePanels() {
        handler.removeMessages(1);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            this.onToolbarChanged();
        }
        if (this.thumbnailsPanel != null && this.thumbnailsVisible) {
            this.thumbnailsPanel.setVisibility(View.GONE);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setVisibility(View.GONE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        if (callback != null && recordingActive) {
            callback.showRecIndicator(true);
        }
    }

    public void setUndoEnabled(final boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    public void setRedoEnabled(final boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    /**
     * Reverse lookup in toolStyles: finds the view id registered for drawStyle and selects it
     * without announcing a start; an unknown style is ignored.
     */
    public void setShapeDrawTool(final ShapeDrawStyle drawStyle) {
        final int index = this.toolStyles.indexOfValue(drawStyle);
        if (index != -1) {
            this.selectToolAndShow(this.toolStyles.keyAt(index), false);
        }
    }

    /**
     * Shows the text only while alerts are allowed and the alert panel exists.
     */
    public void showRecordAlert(final CharSequence text) {
        if (!this.alertEnabled) {
            return;
        }
        if (this.secondaryPanel4 == null) {
            return;
        }
        if (this.secondaryPanel4.getVisibility() == View.GONE) {
            this.secondaryPanel4.setVisibility(View.VISIBLE);
        }
        if (this.recordAlertText != null) {
            this.recordAlertText.setText(text);
        }
    }

    public void setAnnotationMoreButtonVisibility(final boolean visible) {
        this.annotationMoreVisible = visible;
        if (this.moreButton != null) {
            this.moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pulls a new list from the presenter and passes it through setActiveTools; the presenter is
     * null after detach.
     */
    public void refreshActiveTools() {
        this.setActiveTools(this.presenter.getActiveTools());
    }

    /**
     * visible sets the title panel now; titlehidden decides whether a later start or stop of
     * annotation may change it.
     */
    protected void setTitlePanelState(final boolean titlehidden, final boolean visible) {
        if (this.titlePanel != null) {
            this.titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        this.titleHidden = titlehidden;
    }

    /**
     * True only after refreshToolButtons picked the picture tool and before the next tool click.
     */
    public boolean isPictureToolSelected() {
        return pictureToolSelected;
    }
}

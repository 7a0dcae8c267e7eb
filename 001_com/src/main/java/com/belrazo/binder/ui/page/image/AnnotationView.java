/*
 * Draws and edits the annotation shapes that lie over an image page, and turns touches into
 * shapes, selections, drags, erasures and sign-field fills. Which of these a touch does depends on
 * the editing flag, the current tool and the sign stage held by the AnnotationDataMgr singleton.
 * Shapes are kept in page units and converted with a scale taken from the view width. Each add,
 * remove, move, restyle or fill changes the shape list first, then pushes an action to the
 * UndoRedoManager singleton that can reverse or repeat it, then calls changed() to repaint and
 * tell the listener. The host page is reached through IPageControl, for example for context menus,
 * pickers and the laser pointer.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The annotation layer of an image page. While editing, touches draw with the chosen tool; while
 * signing, touches fill the user's sign fields; otherwise touches pass through. Every change is
 * recorded in the UndoRedoManager. Shapes are kept in page units.
 */
public class AnnotationView extends View {

    /**
     * Hears that the shapes changed (so the page has something to save).
     */
    public interface OnShapesChangedListener {
        void onShapesChanged();

        /**
         * The text tool was tapped: a text is to be typed.
         */
        void onTextInputRequested();
    }

    /**
     * Sign-field size in page units. A check box uses FIELD_HEIGHT for both sides, so it comes out
     * square.
     */
    private static final float FIELD_WIDTH = 160f;
    private static final float FIELD_HEIGHT = 48f;

    /**
     * List order is paint order: the last shape is drawn on top and is the first one hit-tested.
     */
    private final List<AnnotationShape> shapes = new ArrayList<>();
    /**
     * Defaults to 1 and is never set to zero or less, so scale() and toPage() never divide by
     * zero.
     */
    private float pageWidth = 1f;
    private float pageHeight = 1f;
    private IPageControl pageControl;
    private OnShapesChangedListener changedListener;
    private boolean editing;
    private ShapeDrawStyle tool = ShapeDrawStyle.Points;
    private int color = AnnotationDataMgr.COLORS[3];
    private float strokeWidth = 4f;
    private TextTagData textStyle = new TextTagData();
    /**
     * The shape being drawn now. It is not in the list until the finger lifts, so a cancelled
     * stroke leaves no trace.
     */
    private AnnotationShape drawing;
    private AnnotationShape selected;
    /**
     * The page point of the previous touch in the current gesture. It moves forward on each drag
     * step, so each offset is only the distance since the last step.
     */
    private PointF lastDown;
    /**
     * Where new texts, pictures, bubbles and fields are placed. It is updated on finger-up and on
     * a down over an empty spot.
     */
    private PointF lastTap;
    private PointF laser;
    /**
     * Set once the finger has moved more than 8 view pixels since the down. A moved gesture does
     * not count as a tap.
     */
    private boolean moved;
    /**
     * Where the gesture began. It is compared with lastDown on finger-up to get the total drag
     * distance.
     */
    private PointF dragStart;

    public AnnotationView(Context context) {
        super(context);
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setOnShapesChangedListener(OnShapesChangedListener listener) {
        this.changedListener = listener;
    }

    /**
     * A width or height of zero or less becomes 1, which keeps the scale finite.
     */
    public void setPageSize(float width, float height) {
        pageWidth = width > 0 ? width : 1f;
        pageHeight = height > 0 ? height : 1f;
        invalidate();
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    /**
     * Replaces the shapes without recording undo and without notifying the listener. The selection
     * is cleared because the old selected shape may no longer be in the list.
     */
    public void setShapes(List<AnnotationShape> newShapes) {
        shapes.clear();
        shapes.addAll(newShapes);
        selected = null;
        invalidate();
    }

    public List<AnnotationShape> getShapes() {
        // Returns a copy of the list, so a caller can't add or remove shapes behind the undo
        // history. The shape objects themselves are shared.
        return new ArrayList<>(shapes);
    }

    /**
     * Leaving edit mode drops any unfinished stroke and the laser dot.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            drawing = null;
            laser = null;
        }
        invalidate();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setTool(ShapeDrawStyle tool) {
        this.tool = tool;
        // Any tool other than Select clears the selection, and select(null) also hides the context
        // menu.
        if (tool != ShapeDrawStyle.Select) {
            select(null);
        }
    }

    public ShapeDrawStyle getTool() {
        return tool;
    }

    /**
     * Always becomes the color for new shapes. It is applied to the selected shape as an undoable
     * change too, but not when that shape is a sign field.
     */
    public void setColor(int color) {
        this.color = color;
        if (selected != null && !selected.isSignField()) {
            final AnnotationShape s = selected;
            final int old = s.color;
            s.color = color;
            record(new UndoRedoManager.Action() {
                @Override
                public void undo() {
                    s.color = old;
                    changed();
                }

                @Override
                public void redo() {
                    s.color = color;
                    changed();
                }
            });
            changed();
        }
    }

    /**
     * Affects only strokes started after this call. Existing shapes keep their width.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /**
     * The style is used for new texts. The selected text shape gets a copy of it, and its color
     * when the style has a font color. This change is not pushed to the undo history.
     */
    public void setTextStyle(TextTagData style) {
        this.textStyle = style;
        if (selected != null && selected.style == ShapeDrawStyle.Text) {
            selected.textStyle = style.copy();
            if (style.mFontColor != null) {
                selected.color = style.mFontColor;
            }
            changed();
        }
    }

    /**
     * View pixels per page unit, taken from the width alone. For example, a 1080-pixel view over a
     * 540-unit page gives 2.
     */
    private float scale() {
        return getWidth() / pageWidth;
    }

    private PointF toPage(MotionEvent e) {
        float s = scale();
        return new PointF(e.getX() / s, e.getY() / s);
    }

    /**
     * Converts page units to screen coordinates, adding the view's on-screen position, so the host
     * can place its context menu.
     */
    private RectF toView(RectF r) {
        float s = scale();
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        return new RectF(r.left * s + loc[0], r.top * s + loc[1], r.right * s + loc[0], r.bottom * s + loc[1]);
    }

    private void changed() {
        invalidate();
        if (changedListener != null) {
            changedListener.onShapesChanged();
        }
    }

    /**
     * Every caller has already applied the change before recording it. The action's undo and redo
     * call changed() themselves and do not push again.
     */
    private void record(UndoRedoManager.Action action) {
        UndoRedoManager.getInstance().push(action);
    }

    /**
     * The shape is appended, so it is drawn on top. Undo also clears the selection when the
     * removed shape is the selected one.
     */
    private void addShape(final AnnotationShape shape) {
        shapes.add(shape);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                shapes.remove(shape);
                if (selected == shape) {
                    select(null);
                }
                changed();
            }

            @Override
            public void redo() {
                shapes.add(shape);
                changed();
            }
        });
        changed();
    }

    private void removeShape(final AnnotationShape shape) {
        // The index is kept so that undo puts the shape back at the same depth. It is clamped to
        // the list size, so with index 5 and only 3 shapes left it goes to the end.
        final int index = shapes.indexOf(shape);
        if (index < 0) {
            return;
        }
        shapes.remove(index);
        if (selected == shape) {
            select(null);
        }
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                shapes.add(Math.min(index, shapes.size()), shape);
                changed();
            }

            @Override
            public void redo() {
                shapes.remove(shape);
                changed();
            }
        });
        changed();
    }

    private AnnotationShape topmostAt(float x, float y) {
        // A 12-pixel touch tolerance is converted to page units, so at scale 2 it is 6 units. The
        // max() keeps a zero width before layout from dividing by zero.
        float slop = 12f / Math.max(0.01f, scale());
        // Searches from the end of the list so that the topmost shape under the finger wins.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i).hit(x, y, slop)) {
                return shapes.get(i);
            }
        }
        return null;
    }

    private void select(AnnotationShape shape) {
        selected = shape;
        // Clears the manager's current element each time the selection changes. The menu is shown
        // for a shape or hidden for null.
        AnnotationDataMgr.getInstance().setCurrentElement(null);
        if (pageControl != null) {
            if (shape != null) {
                pageControl.showSelectContextMenu(toView(shape.getBounds()), shape.style, false);
            } else {
                pageControl.hideSelectContextMenu();
            }
        }
        invalidate();
    }

    public AnnotationShape getSelected() {
        return selected;
    }

    /**
     * Returns false and leaves the selection as it was when no shape has that id.
     */
    public boolean selectById(String id) {
        for (AnnotationShape shape : shapes) {
            if (TextUtils.equals(shape.id, id)) {
                select(shape);
                return true;
            }
        }
        return false;
    }

    public void clearSelection() {
        if (selected != null) {
            select(null);
        }
    }

    public void deleteSelected() {
        if (selected != null) {
            removeShape(selected);
        }
    }

    public void bringSelectedToFront() {
        final AnnotationShape s = selected;
        if (s == null) {
            return;
        }
        // The old index is recorded before the move, so undo can put the shape back at its old
        // depth, clamped like removeShape's undo.
        final int index = shapes.indexOf(s);
        shapes.remove(s);
        shapes.add(s);
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                shapes.remove(s);
                shapes.add(Math.min(index, shapes.size()), s);
                changed();
            }

            @Override
            public void redo() {
                shapes.remove(s);
                shapes.add(s);
                changed();
            }
        });
        changed();
    }

    /**
     * A text put where the user last tapped (or the page's middle), in the current text style.
     */
    public AnnotationShape addText(String text) {
        AnnotationShape shape = new AnnotationShape(null, ShapeDrawStyle.Text);
        // Without an earlier tap, the text is placed at one third of the page's width and height.
        PointF at = lastTap != null ? lastTap : new PointF(pageWidth / 3, pageHeight / 3);
        shape.points.add(new PointF(at.x, at.y));
        shape.text = text;
        shape.textStyle = textStyle.copy();
        // The font color wins over the current stroke color when the text style has one.
        shape.color = textStyle.mFontColor != null ? textStyle.mFontColor : color;
        addShape(shape);
        return shape;
    }

    public void setText(final AnnotationShape shape, final String text) {
        final String old = shape.text;
        shape.text = text;
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                shape.text = old;
                changed();
            }

            @Override
            public void redo() {
                shape.text = text;
                changed();
            }
        });
        changed();
    }

    /**
     * A picture (image or signature) in the middle of the page, a third of its width.
     */
    public AnnotationShape addPicture(String path, ShapeDrawStyle style, float aspect) {
        AnnotationShape shape = new AnnotationShape(null, style);
        float w = pageWidth / 3;
        // A nonpositive aspect gives a square. For a 600-unit page with aspect 3, the picture is
        // 200 by about 66.7 units.
        float h = aspect > 0 ? w / aspect : w;
        PointF at = lastTap != null ? lastTap : new PointF(pageWidth / 2, pageHeight / 2);
        // The two points are opposite corners of a box centred on the anchor.
        shape.points.add(new PointF(at.x - w / 2, at.y - h / 2));
        shape.points.add(new PointF(at.x + w / 2, at.y + h / 2));
        shape.imagePath = path;
        addShape(shape);
        return shape;
    }

    public AnnotationShape addBubble(BubbleTagData data) {
        // The bubble's mIsVoice flag chooses the VoiceTag style, and otherwise the AudioBubble
        // style is used.
        AnnotationShape shape = new AnnotationShape(null, data.mIsVoice ? ShapeDrawStyle.VoiceTag : ShapeDrawStyle.AudioBubble);
        PointF at = lastTap != null ? lastTap : new PointF(pageWidth / 2, pageHeight / 2);
        shape.points.add(new PointF(at.x, at.y));
        // A 64-unit square whose top-left corner is the anchor, unlike pictures and fields, which
        // are centred on it.
        shape.points.add(new PointF(at.x + 64, at.y + 64));
        shape.bubble = data;
        addShape(shape);
        return shape;
    }

    public void replaceBubble(final AnnotationShape shape, final BubbleTagData data) {
        final BubbleTagData old = shape.bubble;
        shape.bubble = data;
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                shape.bubble = old;
                changed();
            }

            @Override
            public void redo() {
                shape.bubble = data;
                changed();
            }
        });
        changed();
    }

    /**
     * A sign field of a kind (ChooseFieldDialogFragment's ids) where the user last tapped,
     * assigned to the current assignee.
     */
    public AnnotationShape addSignField(int fieldType) {
        // The field is centred on the last tap or on the page's middle. It is 160 by 48 units, or
        // 48 by 48 for a check box.
        AnnotationShape shape = new AnnotationShape(null, ShapeDrawStyle.Sign);
        PointF at = lastTap != null ? lastTap : new PointF(pageWidth / 2, pageHeight / 2);
        float w = fieldType == AnnotationShape.FIELD_CHECKBOX ? FIELD_HEIGHT : FIELD_WIDTH;
        shape.points.add(new PointF(at.x - w / 2, at.y - FIELD_HEIGHT / 2));
        shape.points.add(new PointF(at.x + w / 2, at.y + FIELD_HEIGHT / 2));
        shape.fieldType = fieldType;
        UserObject assignee = AnnotationDataMgr.getInstance().getAssignee();
        // By user id: the signee chosen (a user or member) and the signee whose turn it is (a
        // member of the sign file) are the same user, not the same record.
        shape.assigneeId = assignee != null ? assignee.getUserId() : AnnotationDataMgr.getInstance().getAssigneeEmail();
        // The signee is registered only for a known user. A field assigned by email is stored with
        // the email alone.
        if (assignee != null) {
            AnnotationDataMgr.getInstance().setSignee(shape.id, assignee);
        }
        addShape(shape);
        // Selected right away, so its context menu shows.
        select(shape);
        return shape;
    }

    /**
     * True only for a sign field whose assigneeId equals the current signee's user id.
     */
    private boolean isMine(AnnotationShape field) {
        UserObject me = AnnotationDataMgr.getInstance().getCurrentSignee();
        return field.isSignField() && me != null && TextUtils.equals(me.getUserId(), field.assigneeId);
    }

    /**
     * The user's sign fields on this page, in page order.
     */
    public List<AnnotationShape> getMyFields() {
        List<AnnotationShape> mine = new ArrayList<>();
        for (AnnotationShape shape : shapes) {
            if (isMine(shape)) {
                mine.add(shape);
            }
        }
        return mine;
    }

    /**
     * Fills one of the user's fields: a picture for signature and initials, today for a date,
     * a tick for a check box.
     */
    public void fillField(final AnnotationShape field, String imagePath, String text) {
        final String oldImage = field.imagePath;
        final String oldText = field.text;
        final boolean oldChecked = field.checked;
        if (field.fieldType == AnnotationShape.FIELD_CHECKBOX) {
            field.checked = !field.checked;
        } else {
            field.imagePath = imagePath;
            field.text = text;
        }
        final String newImage = field.imagePath;
        final String newText = field.text;
        final boolean newChecked = field.checked;
        AnnotationDataMgr.getInstance().setLocalSignStatus(field.id, field.isFilled());
        record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                field.imagePath = oldImage;
                field.text = oldText;
                field.checked = oldChecked;
                AnnotationDataMgr.getInstance().setLocalSignStatus(field.id, field.isFilled());
                changed();
            }

            @Override
            public void redo() {
                field.imagePath = newImage;
                field.text = newText;
                field.checked = newChecked;
                AnnotationDataMgr.getInstance().setLocalSignStatus(field.id, field.isFilled());
                changed();
            }
        });
        changed();
    }

    private void onSignTap(PointF p) {
        AnnotationShape field = topmostAt(p.x, p.y);
        if (field == null || !isMine(field)) {
            return;
        }
        AnnotationDataMgr mgr = AnnotationDataMgr.getInstance();
        switch (field.fieldType) {
            case AnnotationShape.FIELD_SIGNATURE: {
                // The host's path is preferred, and the manager's path is used only when no host
                // is attached.
                String path = pageControl != null ? pageControl.getSignaturePath() : mgr.getMySignaturePath();
                if (TextUtils.isEmpty(path)) {
                    // The field is remembered directly rather than through select(), so no context
                    // menu appears and the manager's current element is left alone while the user
                    // makes a signature.
                    selected = field;
                    if (pageControl != null) {
                        pageControl.editSignature();
                    }
                } else {
                    fillField(field, path, null);
                }
                break;
            }
            case AnnotationShape.FIELD_INITIALS: {
                String path = pageControl != null ? pageControl.getInitialsPath() : mgr.getMyInitialPath();
                if (TextUtils.isEmpty(path)) {
                    selected = field;
                    if (pageControl != null) {
                        pageControl.editInitials();
                    }
                } else {
                    fillField(field, path, null);
                }
                break;
            }
            case AnnotationShape.FIELD_DATE:
                // The date comes from the host's formatter when there is a host, and from
                // Date.toString() otherwise.
                fillField(field, null, pageControl != null ? pageControl.formatDate(new Date()) : new Date().toString());
                break;
            case AnnotationShape.FIELD_CHECKBOX:
                fillField(field, null, null);
                break;
            default:
                // Field kinds not handled above are just selected.
                select(field);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Signing covers both sign stages. Assigning allows only sign fields to be picked and
        // dragged, whatever tool is current.
        int stage = AnnotationDataMgr.getInstance().getSignStage();
        boolean signing = stage == AnnotationDataMgr.SIGN_STAGE_SIGN || stage == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE;
        boolean assigning = stage == AnnotationDataMgr.SIGN_STAGE_ASSIGN;
        if (!editing && !signing && !assigning) {
            // Returning false lets the touch fall through to the views below when nothing is
            // active.
            return false;
        }
        PointF p = toPage(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDown = p;
                dragStart = p;
                moved = false;
                if (signing) {
                    // The down is consumed so that the matching up arrives, and the fill happens
                    // on finger-up.
                    return true;
                }
                if (assigning || tool == ShapeDrawStyle.Select) {
                    AnnotationShape hit = topmostAt(p.x, p.y);
                    // While assigning, a hit on a shape that is not a sign field counts as a miss.
                    if (hit != null && (!assigning || hit.isSignField())) {
                        select(hit);
                        return true;
                    }
                    select(null);
                    // Let the tap through: the host opens the field chooser for an empty spot.
                    lastTap = p;
                    // Returning false for the down means the view gets no more events from this
                    // gesture.
                    return false;
                }
                startDrawing(p);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The threshold is measured in view pixels: the page distance is multiplied by the
                // scale.
                if (lastDown != null && Math.hypot(p.x - lastDown.x, p.y - lastDown.y) * scale() > 8) {
                    moved = true;
                }
                if (signing) {
                    return true;
                }
                if (selected != null && (assigning || tool == ShapeDrawStyle.Select)) {
                    // The shape moves in small steps from lastDown. These steps are not recorded
                    // one by one; the up event records the total once.
                    selected.offset(p.x - lastDown.x, p.y - lastDown.y);
                    lastDown = p;
                    changed();
                    return true;
                }
                continueDrawing(p);
                return true;
            case MotionEvent.ACTION_UP:
                if (signing) {
                    if (!moved) {
                        onSignTap(p);
                    }
                    return true;
                }
                if (selected != null && (assigning || tool == ShapeDrawStyle.Select)) {
                    // A press and release without movement records nothing.
                    if (dragStart != null && lastDown != null
                            && (lastDown.x != dragStart.x || lastDown.y != dragStart.y)) {
                        final AnnotationShape s = selected;
                        // The total offset of the whole drag. From (10,10) to (40,25) it is 30 and
                        // 15, so one undo step reverses the entire drag.
                        final float dx = lastDown.x - dragStart.x;
                        final float dy = lastDown.y - dragStart.y;
                        record(new UndoRedoManager.Action() {
                            @Override
                            public void undo() {
                                s.offset(-dx, -dy);
                                changed();
                            }

                            @Override
                            public void redo() {
                                s.offset(dx, dy);
                                changed();
                            }
                        });
                    }
                    // The menu is shown again at the shape's new bounds after the drag.
                    pageControlMenu();
                    return true;
                }
                finishDrawing(p);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The unfinished shape is dropped without being added. The laser is cleared on
                // screen but the host is not told.
                drawing = null;
                laser = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void pageControlMenu() {
        if (pageControl != null && selected != null) {
            pageControl.showSelectContextMenu(toView(selected.getBounds()), selected.style, false);
        }
    }

    private void startDrawing(PointF p) {
        switch (tool) {
            case Points:
            case Highlight:
            case Line:
            case ArrowLine:
            case Rect:
            case Ellipse:
                drawing = new AnnotationShape(null, tool);
                drawing.color = color;
                // The highlighter is four times as wide as the chosen stroke.
                drawing.strokeWidth = tool == ShapeDrawStyle.Highlight ? strokeWidth * 4 : strokeWidth;
                drawing.points.add(new PointF(p.x, p.y));
                // Two-point shapes start with their end equal to their start, so continueDrawing
                // can replace point 1 in place. Freehand tools keep appending points instead.
                if (tool != ShapeDrawStyle.Points && tool != ShapeDrawStyle.Highlight) {
                    drawing.points.add(new PointF(p.x, p.y));
                }
                break;
            case Eraser:
                erase(p);
                break;
            case LaserPointer:
            case UserPointer:
                laser = p;
                if (pageControl != null) {
                    // Page coordinates are cut to whole numbers and reported under the id "local".
                    pageControl.onLaserPointerMoved("local", (long) p.x, (long) p.y);
                }
                break;
            // Text, image, signature and bubble tools act on finger-up, in finishDrawing, and not
            // here.
            default:
                break;
        }
        invalidate();
    }

    private void continueDrawing(PointF p) {
        if (drawing != null) {
            if (drawing.style == ShapeDrawStyle.Points || drawing.style == ShapeDrawStyle.Highlight) {
                drawing.points.add(new PointF(p.x, p.y));
            } else {
                drawing.points.set(1, new PointF(p.x, p.y));
            }
        } else if (tool == ShapeDrawStyle.Eraser) {
            erase(p);
        } else if (laser != null) {
            laser = p;
            if (pageControl != null) {
                pageControl.onLaserPointerMoved("local", (long) p.x, (long) p.y);
            }
        }
        invalidate();
    }

    private void finishDrawing(PointF p) {
        PointF tapped = lastTap;
        // The up point becomes the anchor for whatever the tap creates next.
        lastTap = p;
        if (drawing != null) {
            // The finger's last place ends the stroke or the shape.
            continueDrawing(p);
            AnnotationShape done = drawing;
            drawing = null;
            addShape(done);
            return;
        }
        if (laser != null) {
            // Only the laser pointer disappears on lift. The user pointer stays where it was left.
            if (tool == ShapeDrawStyle.LaserPointer) {
                laser = null;
                if (pageControl != null) {
                    pageControl.onLaserPointerCleared("local");
                }
            }
            invalidate();
            return;
        }
        // A drag or a missing host ends here, so the tools below only respond to taps.
        if (moved || pageControl == null) {
            return;
        }
        switch (tool) {
            case Text:
                if (changedListener != null) {
                    // The text typed since the last tap is put down there; the next goes here.
                    lastTap = tapped;
                    changedListener.onTextInputRequested();
                    lastTap = p;
                }
                // The style picker is placed in view pixels, so the page point is multiplied by
                // the scale.
                pageControl.showTextStyleSelectView(textStyle, p.x * scale(), p.y * scale());
                break;
            case Image:
                pageControl.pickImage();
                break;
            case Signature:
                String path = pageControl.getSignaturePath();
                if (TextUtils.isEmpty(path)) {
                    pageControl.editSignature();
                } else {
                    // Aspect 3 makes the signature three times as wide as it is tall.
                    addPicture(path, ShapeDrawStyle.Signature, 3f);
                }
                break;
            case AudioBubble:
            case VoiceTag:
                pageControl.createAudioBubble(new BubbleTagData(tool == ShapeDrawStyle.AudioBubble));
                break;
            default:
                break;
        }
    }

    private void erase(PointF p) {
        AnnotationShape hit = topmostAt(p.x, p.y);
        // Sign fields can't be erased.
        if (hit != null && !hit.isSignField()) {
            removeShape(hit);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = scale();
        for (AnnotationShape shape : shapes) {
            // Each shape is told whether it is the selected one and whether it is one of the
            // user's own fields.
            shape.draw(canvas, s, shape == selected, isMine(shape));
        }
        if (drawing != null) {
            // The shape still being drawn is painted over every stored shape.
            drawing.draw(canvas, s, false, false);
        }
        if (laser != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            // The dot's radius of 10 is in view pixels, so it keeps the same size at every zoom.
            canvas.drawCircle(laser.x * s, laser.y * s, 10, paint);
        }
    }
}

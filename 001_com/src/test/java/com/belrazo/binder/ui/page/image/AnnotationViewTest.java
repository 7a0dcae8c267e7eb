/*
 * Drives an AnnotationView with touch events made by hand and checks the shapes it keeps. Each
 * test lays the view out at 400×400 pixels over an 800×800 page and empties the shared
 * UndoRedoManager. It then draws one pen stroke with DOWN, MOVE and UP. The first test takes the
 * stroke through undo, redo and an SVG write-and-read. The second drags the stroke with the Select
 * tool and undoes the drag.
 */
package com.belrazo.binder.ui.page.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The annotate job on an image page: a pen stroke drawn while editing stands on the page, undo
 * and redo take it off and put it back, and the page's vector keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationViewTest {

    /**
     * Uses the same down time and event time and no meta state. The event goes straight to
     * onTouchEvent rather than through dispatch, and it is recycled because obtain takes it from a
     * shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void penStrokeIsDrawnUndoneRedoneAndSaved() {
        AnnotationView view = new AnnotationView(RuntimeEnvironment.getApplication());
        // A 400-pixel view over an 800-unit page gives a factor of 2 from view to page, which
        // every x asserted below depends on.
        view.layout(0, 0, 400, 400);
        view.setPageSize(800, 800);
        // getInstance hands out one manager for the whole process, so history left by another test
        // would otherwise change what undo and canRedo act on.
        UndoRedoManager.getInstance().clear();

        // Not editing: touches go through and nothing is drawn.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        // Editing is still off, so the Points tool has not been chosen and no shape may be
        // recorded.
        assertTrue(view.getShapes().isEmpty());

        view.setEditing(true);
        view.setTool(ShapeDrawStyle.Points);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        List<AnnotationShape> shapes = view.getShapes();
        assertEquals(1, shapes.size());
        // View pixels are page units halved: the stroke ends at page point (100, 100).
        assertEquals(100f, shapes.get(0).points.get(shapes.get(0).points.size() - 1).x, 0.01f);

        // Undo takes the stroke off the view and puts it on the redo side, which canRedo then
        // reports.
        UndoRedoManager.getInstance().undo();
        assertTrue(view.getShapes().isEmpty());
        assertTrue(UndoRedoManager.getInstance().canRedo());
        UndoRedoManager.getInstance().redo();
        assertEquals(1, view.getShapes().size());
        // After one redo the redo side is empty again, so canRedo turns false.
        assertFalse(UndoRedoManager.getInstance().canRedo());

        // The shapes are written at the 800×800 page size and parsed back. Only the style and
        // point count are compared, not the coordinates.
        List<AnnotationShape> read = AnnotationSvg.read(AnnotationSvg.write(view.getShapes(), 800, 800));
        assertEquals(1, read.size());
        assertEquals(ShapeDrawStyle.Points, read.get(0).getStyle());
        assertEquals(shapes.get(0).points.size(), read.get(0).points.size());
    }

    /** A selected stroke dragged across the page goes back with a single undo. */
    @Test
    public void aDraggedShapeGoesBackWithOneUndo() {
        AnnotationView view = new AnnotationView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setPageSize(800, 800);
        UndoRedoManager.getInstance().clear();
        view.setEditing(true);
        view.setTool(ShapeDrawStyle.Points);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 50, 50);

        view.setTool(ShapeDrawStyle.Select);
        // DOWN at view (30, 40) lands on the stroke's MOVE point, which is page (60, 80), so
        // Select picks up the stroke. The drag ends at (60, 70), 30 view pixels further right,
        // which is 60 page units, so the last x goes from 100 to 160.
        touch(view, MotionEvent.ACTION_DOWN, 30, 40);
        touch(view, MotionEvent.ACTION_MOVE, 40, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 60);
        touch(view, MotionEvent.ACTION_MOVE, 60, 70);
        touch(view, MotionEvent.ACTION_UP, 60, 70);
        AnnotationShape stroke = view.getShapes().get(0);
        assertEquals(160f, stroke.points.get(stroke.points.size() - 1).x, 0.01f);

        // One undo undoes all three MOVE steps, so the drag counts as one history entry. The check
        // reads the same stroke object held from before the undo, so undo changes that object's
        // points in place.
        UndoRedoManager.getInstance().undo();
        assertEquals(100f, stroke.points.get(stroke.points.size() - 1).x, 0.01f);
    }
}

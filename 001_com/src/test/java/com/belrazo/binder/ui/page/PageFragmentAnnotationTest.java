/*
 * Runs PageFragment inside a bare AppCompatActivity against a photo page set up through
 * StandInServer and StandInBinders. photoPage creates the binder and an 80×80 PNG file, and the
 * tests use that file's first page. open swaps a new fragment for that page into the activity's
 * content and runs the looper to idle. laidOut gives the annotation view a fixed layout, so
 * drawing and touches don't depend on the screen size. Each test edits between startEdit and
 * doneEdit(true), then opens a second fragment on the same page object, so what that fragment
 * shows can only come from what was saved.
 */
package com.belrazo.binder.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.page.image.AnnotationView;
import com.belrazo.binder.ui.page.image.ImagePageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The annotate job on a page: a stroke drawn while editing is saved with the page when editing
 * ends, and the page opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageFragmentAnnotationTest {

    /**
     * The event goes straight to onTouchEvent, bypassing dispatchTouchEvent and any touch
     * listener. It is recycled afterwards because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state, meaning no
        // modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by commits and saves has
        // finished before the next step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static PageFragment open(AppCompatActivity activity, BinderPage page) {
        PageFragment fragment = PageFragment.newInstance(page);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static AnnotationView annotations(PageFragment fragment) {
        // The cast holds because the photo page opens in an ImagePageContainer.
        return ((ImagePageContainer) fragment.getPageContainer()).getAnnotationView();
    }

    /** A photo's page, in a binder of the signed-in user. */
    private static BinderPage photoPage() throws Exception {
        // Resetting first keeps binders and files from an earlier test out of this one.
        StandInServer.get().reset();
        StandInServer.get().signIn("annotator", null);
        UserBinder binder = StandInBinders.createBinder("Pages", false, false);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A new ARGB_8888 bitmap starts fully transparent, so later pixel checks see only what
            // the annotations draw. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's path is handed over as the file's source, and the test uses the first page of
        // the returned file.
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "page.png", png.getPath(), 10);
        return file.getPages().get(0);
    }

    private static AppCompatActivity screen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat widgets need an AppCompat theme when the
        // activity builds its content.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    /** The page's annotations, laid out at half the page's size. */
    private static AnnotationView laidOut(PageFragment fragment) {
        AnnotationView view = annotations(fragment);
        // The view is laid out by hand at 400×400 over a page of 800×800, half the page's size in
        // each direction.
        view.layout(0, 0, 400, 400);
        view.setPageSize(800, 800);
        return view;
    }

    @Test
    public void strokeIsSavedWithThePageAndShownWhenItOpensAgain() throws Exception {
        BinderPage page = photoPage();
        AppCompatActivity activity = screen();

        PageFragment fragment = open(activity, page);
        AnnotationView view = laidOut(fragment);
        // The tool is chosen after startEdit, and the stroke is drawn before doneEdit(true) ends
        // the edit.
        fragment.startEdit();
        fragment.setAnnotationTool(ShapeDrawStyle.Points);
        // Down, move and up with the Points tool trace one stroke through (10,10), (30,40) and
        // (50,50); the check below expects exactly one shape from them.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, view.getShapes().size());
        // The idle after doneEdit lets the save's posted work finish before the page's vector path
        // is read.
        fragment.doneEdit(true);
        idle();

        // The vector path is set on the same page object passed in, and it must name an existing
        // file.
        assertFalse(TextUtils.isEmpty(page.getVectorPath()));
        assertTrue(new File(page.getVectorPath()).isFile());

        // A fresh fragment in the same activity on the same page, so its one shape can only come
        // from the saved file.
        PageFragment reopened = open(activity, page);
        assertEquals(1, annotations(reopened).getShapes().size());
    }

    /** A blue text given the palette's red while selected shows blue still when the page opens again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textKeepsItsFontColourWhenItOpensAgain() throws Exception {
        BinderPage page = photoPage();
        AppCompatActivity activity = screen();
        PageFragment fragment = open(activity, page);
        AnnotationView view = laidOut(fragment);
        fragment.startEdit();
        // Blue at font size 120 is set as the text style before the text is added, and the final
        // check expects the text to show blue.
        TextTagData style = new TextTagData();
        style.mFontColor = Color.BLUE;
        style.mFontSize = 120;
        fragment.setTextTagData(style);
        // The text is added and selected, so the colour set next is applied while it is selected.
        view.selectById(view.addText("WW").getId());
        // The test later finds no red pixel, so this palette colour must not become the saved
        // text's font colour.
        fragment.setColor(Color.RED);
        fragment.doneEdit(true);
        idle();

        // The reopened annotations are drawn at the same 400×400 size into an offscreen bitmap.
        // NATIVE graphics mode makes the canvas really rasterise, so the pixel colours can be read
        // back.
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        laidOut(open(activity, page)).draw(new Canvas(shown));
        int[] pixels = new int[400 * 400];
        shown.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // Only exact colours count: at least one pixel must be exactly Color.BLUE and none exactly
        // Color.RED. Anti-aliased edge pixels match neither, so the large font is what leaves
        // solid inner pixels to find.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLUE));
        assertFalse(Arrays.stream(pixels).anyMatch(p -> p == Color.RED));
    }
}

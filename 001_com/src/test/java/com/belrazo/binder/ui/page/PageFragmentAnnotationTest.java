package com.belrazo.binder.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * The annotate job on a page: a stroke drawn while editing is saved with the page when editing
 * ends, and the page opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageFragmentAnnotationTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private static void idle() {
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
        return ((ImagePageContainer) fragment.getPageContainer()).getAnnotationView();
    }

    @Test
    public void strokeIsSavedWithThePageAndShownWhenItOpensAgain() throws Exception {
        StandInServer.get().reset();
        StandInServer.get().signIn("annotator", null);
        UserBinder binder = StandInBinders.createBinder("Pages", false, false);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "page.png", png.getPath(), 10);
        BinderPage page = file.getPages().get(0);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();

        PageFragment fragment = open(activity, page);
        AnnotationView view = annotations(fragment);
        view.layout(0, 0, 400, 400);
        view.setPageSize(800, 800);
        fragment.startEdit();
        fragment.setAnnotationTool(ShapeDrawStyle.Points);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, view.getShapes().size());
        fragment.doneEdit(true);
        idle();

        assertFalse(TextUtils.isEmpty(page.getVectorPath()));
        assertTrue(new File(page.getVectorPath()).isFile());

        PageFragment reopened = open(activity, page);
        assertEquals(1, annotations(reopened).getShapes().size());
    }
}

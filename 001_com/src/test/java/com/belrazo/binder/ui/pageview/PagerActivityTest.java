package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.page.PageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page viewer job: opening a file's page (Navigator code 7) shows that page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

    private static boolean shows(FragmentManager fm, BinderPage page) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PageFragment && page.equals(((PageFragment) f).getPage())) {
                return true;
            }
            if (f.isAdded() && shows(f.getChildFragmentManager(), page)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openedPageIsShown() throws Exception {
        StandInServer.get().reset();
        StandInServer.get().signIn("viewer", null);
        UserBinder binder = StandInBinders.createBinder("Pages", false, false);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "view.png", png.getPath(), 10);
        BinderPage page = file.getPages().get(0);

        Intent intent = PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                new BinderObject(binder.getBinderId(), ""), page);
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getSupportFragmentManager(), page));
    }
}

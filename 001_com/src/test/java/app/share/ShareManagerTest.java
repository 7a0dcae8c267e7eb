/*
 * openInPhoto writes a 60 by 40 PNG, adds it to a new binder and sets the first page's rotation on
 * its server record. It then opens share options for that page on a bare AppCompatActivity, taps
 * the first dialog entry and polls for the system chooser with awaitChooser. ShareManager comes
 * from getInstance, so activity, target and data provider are set before showShareOptions, and
 * cancel ends the job once the chooser is seen. The annotation test taps through two successive
 * dialogs, each time taking the latest one shown. Both paths read the actual send from the
 * chooser's EXTRA_INTENT.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The share job on a page: "Open in" from the share options renders the page to a picture and
 * hands it to the system's send chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void openInSendsTheRenderedPage() throws Exception {
        // Rotation 0 leaves the page upright; this test checks only that a send with a stream URI
        // comes out.
        Intent send = openInPhoto(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A page turned a quarter is sent as it shows: the 60 by 40 photo stands, 40 by 60. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openInSendsATurnedPageTurned() throws Exception {
        // With rotation 90 the 60 by 40 source must come out 40 wide and 60 high, width and height
        // swapped.
        Uri sent = openInPhoto(90).getParcelableExtra(Intent.EXTRA_STREAM);
        // The sent URI is opened through the application's content resolver and decoded back to a
        // bitmap to read its size.
        Bitmap picture = BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(sent));
        assertEquals(40, picture.getWidth());
        assertEquals(60, picture.getHeight());
    }

    /** A 60 by 40 photo's page, turned by rotation, sent by "Open in": the send intent. */
    private static Intent openInPhoto(int rotation) throws Exception {
        StandInServer.get().reset();
        StandInServer.get().signIn("sharer", null);
        UserBinder binder = StandInBinders.createBinder("Photos", false, false);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 60 by 40 bitmap is enough; PNG is lossless, so the quality value of 100 has
            // no effect.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "photo.png", png.getPath(), 10);
        BinderPage page = file.getPages().get(0);
        // The page's server record is keyed by its object id and page id; the rotation must be set
        // here, before the share reads the page.
        StandInServer.get().record(page.getObjectId(), page.getId()).put("rotation", rotation);

        AppCompatActivity activity = shareScreen();

        ShareManager share = ShareManager.getInstance();
        share.setActivity(activity);
        share.setTarget(page);
        // The share is given no page elements, so only the page itself is rendered.
        share.setDataProvider(p -> new ArrayList<BinderPageElement>());
        share.showShareOptions(true, false, null, 0);
        // ShadowDialog.getLatestDialog returns the options dialog just shown; entry 0 is tapped on
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The only option without a link is "Open in".
        dialog.getListView().performItemClick(null, 0, 0);

        // The chooser may start only after the file is prepared, so it is polled for rather than
        // read once.
        Intent chooser = awaitChooser(activity);
        // cancel runs before the assertion, so the shared ShareManager's job is ended even when
        // the chooser never came.
        share.cancel();
        assertNotNull(chooser);
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; that inner intent is what
        // the callers check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A file whose annotated copy is already on the device: "Open in" → with annotation sends that copy. */
    @Test
    public void openInWithAnnotationSendsTheStoredAnnotatedCopy() throws Exception {
        StandInServer.get().reset();
        StandInServer.get().signIn("sharer", null);
        UserBinder binder = StandInBinders.createBinder("Papers", false, false);
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report-annotated.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "report.pdf", pdf.getPath(), 8);
        BinderResource resource = file.getOriginalResource();
        // The resource record, keyed by object id and resource id, points with_annotation_path at
        // the PDF just written.
        StandInServer.get().record(resource.getObjectId(), resource.getId()).put("with_annotation_path", pdf.getPath());

        AppCompatActivity activity = shareScreen();

        ShareManager share = ShareManager.getInstance();
        share.setActivity(activity);
        share.setTarget(resource);
        share.showShareOptions(true, true, null, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The image options: with annotation first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        Intent chooser = awaitChooser(activity);
        share.cancel();
        assertNotNull("the annotated copy is sent", chooser);
        // The inner send's type must be application/pdf, the type of the stored annotated copy.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private static AppCompatActivity shareScreen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that appcompat's AlertDialog, which needs an AppCompat
        // theme, can be shown on this screen.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    /** The chooser the share hands to the system, once its file is ready (up to 5 s). */
    private static Intent awaitChooser(AppCompatActivity activity) throws InterruptedException {
        Intent chooser = null;
        // At most 100 rounds with a 50 ms sleep after each miss gives the 5 s limit; each round
        // drains the main looper before checking, and null comes back if nothing was started.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            chooser = Shadows.shadowOf(activity).getNextStartedActivity();
            if (chooser == null) {
                Thread.sleep(50);
            }
        }
        return chooser;
    }
}

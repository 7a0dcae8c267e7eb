/*
 * The presenter is bound to a RecordingView that logs every path passed to showSignature, so
 * shown.get(0), get(1) and get(2) match the three initialize calls in order. Saving and deleting
 * finish through callbacks run by draining the main looper, after which MyProfileInteractorImpl's
 * singleton reports the stored signature. Between save and the second initialize, the test copies
 * the stored path into AnnotationDataMgr by hand. The editor then shows that path.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature profile job: a signature drawn in the editor is kept on the user's profile,
 * the editor shows it when opened again, and clearing removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileSignaturePresenterTest {

    private static class RecordingView implements SignatureEditView {
        /**
         * One entry per showSignature call, null included, so indexes follow the order of
         * initialize calls.
         */
        final List<String> shown = new ArrayList<>();

        @Override public void showSignature(String path) { shown.add(path); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    }

    /**
     * Runs the callbacks that save and delete post to the main looper; assertions before it would
     * see the old profile.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signatureIsSavedShownAgainAndCleared() {
        StandInServer.get().reset();
        StandInServer.get().signIn("signer", null);
        // AnnotationDataMgr.getInstance is shared across tests, so a path left by an earlier one
        // is cleared first.
        AnnotationDataMgr.getInstance().setMySignaturePath(null);

        ProfileSignaturePresenter presenter = new ProfileSignaturePresenter();
        RecordingView view = new RecordingView();
        presenter.onViewCreate(view);
        presenter.initialize(false);
        // With nothing saved, the first initialize shows null.
        assertNull(view.shown.get(0));

        presenter.saveSignature("/data/sign/mysignature.png");
        idle();
        assertTrue(MyProfileInteractorImpl.getInstance().hasSignature());
        // The profile keeps the path exactly as given to saveSignature.
        assertEquals("/data/sign/mysignature.png", MyProfileInteractorImpl.getInstance().getSignature());

        // The page viewer records the stored path; the editor opened again shows it.
        AnnotationDataMgr.getInstance().setMySignaturePath(MyProfileInteractorImpl.getInstance().getSignature());
        presenter.initialize(false);
        assertEquals("/data/sign/mysignature.png", view.shown.get(1));

        // A one-element array lets the anonymous callback set a flag the test can read afterwards.
        final boolean[] deleted = {false};
        presenter.deleteSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                deleted[0] = true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        idle();
        assertTrue(deleted[0]);
        assertFalse(MyProfileInteractorImpl.getInstance().hasSignature());
        presenter.initialize(false);
        // Once deleted, a further initialize shows null again, in slot 2.
        assertNull(view.shown.get(2));
    }
}

/*
 * Runs WebFileImportPresenter against a binder made in StandInServer. A note saved by its owner
 * must appear as one file named by its title, whose first page's background file holds exactly the
 * given HTML. A note saved by a user set to viewer must reach the view's showError instead. Each
 * test resets the server and signs in before creating the binder, initializes the presenter with
 * that binder before createWebFile, and idles the main looper so the save completes before the
 * checks.
 */
package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

/**
 * The web note job: a note written in the editor becomes a file of the binder, named by its
 * title, whose page holds the note's HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFileImportPresenterTest {

    @Test
    public void createdNoteIsAFileOfTheBinder() throws Exception {
        StandInServer.get().reset();
        StandInServer.get().signIn("writer", null);
        UserBinder binder = StandInBinders.createBinder("Notes", false, false);

        WebFileImportPresenter presenter = new WebFileImportPresenter();
        presenter.initialize(binder);
        // No view is attached in this test, so only the stored file is checked.
        presenter.createWebFile(null, "Minutes", "<p>Agenda</p>", 0, 0, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The binder id is given both as the binder and as the parent of the files to list.
        List<BinderFile> files = StandInBinders.children(StandInBinders.KIND_FILE, binder.getBinderId(),
                binder.getBinderId(), BinderFile.class);
        assertEquals(1, files.size());
        assertEquals("Minutes", files.get(0).getName());
        // The first page's background path points at a file holding the note's HTML, read back as
        // UTF-8.
        String html = FileUtils.readFileToString(new File(files.get(0).getFirstPage().getBackgroundPath()), "UTF-8");
        assertEquals("<p>Agenda</p>", html);
    }

    /** A note saved to a binder the user may only view is refused, and the editor says why. */
    @Test
    public void aRefusedNoteIsShownAsAnError() {
        StandInServer.get().reset();
        StandInServer.get().signIn("writer", null);
        UserBinder binder = StandInBinders.createBinder("Notes", false, false);
        // The save fails because the signed-in user is set to viewer after the binder is made.
        StandInBinders.setMemberRole(binder.getBinderId(), StandInServer.get().getUserId(), StandInBinders.ROLE_VIEWER);

        String[] shown = new String[1];
        WebFileImportPresenter presenter = new WebFileImportPresenter();
        presenter.initialize(binder);
        // The view is attached before createWebFile so the refusal has a view to report to.
        presenter.onViewCreate(new WEditorView() {
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { shown[0] = error; }
        });
        presenter.createWebFile(null, "Minutes", "<p>Agenda</p>", 0, 0, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No permission for the request", shown[0]);
    }
}

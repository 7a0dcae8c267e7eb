/*
 * Drives the folder picker presenter, and in the second test also the binder files presenter,
 * against a server that is reset and signed in with one new binder. The main looper is flushed
 * after each step that posts work to it. The first test records what the picker tells its view,
 * then listens on the shared event bus to check the single event that choosing a folder posts. The
 * second test pairs both presenters on the same binder: a file is queued on the files presenter,
 * the picker's selection moves it into the new folder, and the files presenter then renames that
 * folder.
 */
package app.folderchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.folder.SelectFolderView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesView;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.binder.files.BinderFilesPresenter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The folder picker (copy/move to a folder): a folder made in the picker is listed and opened,
 * and choosing it posts the caller's action id with the chosen folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolderPickerPresenterTest {

    /**
     * Events caught while this test object is registered on the bus; the first test expects
     * exactly one.
     */
    private final List<ActionEvent> received = new ArrayList<>();

    /**
     * Otto calls this for each ActionEvent posted while the test is registered. Registration
     * covers only the selection call, so posts made while the folder was created are not counted.
     */
    @Subscribe
    public void onActionEvent(ActionEvent event) {
        received.add(event);
    }

    /**
     * Minimal view that keeps only what the assertions read: the last folder passed to loadFiles,
     * every folder reported as added, and the last error text. The other callbacks do nothing.
     */
    private static class RecordingView implements SelectFolderView {
        final List<Object> added = new ArrayList<>();
        BinderFolder loaded;
        String error;

        @Override public void navigateTo(BinderFolder folder) { }
        @Override public void setListItems(List folders, List files) { }
        @Override public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) { }
        @Override public void loadFiles(BinderFolder folder) { loaded = folder; }
        @Override public void notifyFolderItemsAdded(List addedFolders) { added.addAll(addedFolders); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { this.error = error; }
    }

    @Test
    public void folderMadeInThePickerIsListedAndChosen() {
        // Reset and sign in first so the binder created next is this user's only one and nothing
        // carries over from an earlier test.
        StandInServer.get().reset();
        StandInServer.get().signIn("picker-user", null);
        UserBinder binder = StandInBinders.createBinder("Files", false, false);
        BinderObject binderObject = new BinderObject(binder.getBinderId(), "");

        FolderPickerPresenter presenter = new FolderPickerPresenter();
        RecordingView view = new RecordingView();
        presenter.initialize(binderObject);
        presenter.onViewCreate(view);
        // Let the work the presenter posted to the main looper finish before a folder is created.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        presenter.createFolder("Contracts");
        // After the looper runs, the new folder must have been loaded into the view and reported
        // as added exactly once.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.loaded);
        assertEquals("Contracts", view.loaded.getName());
        assertEquals(1, view.added.size());

        // Opening the created folder makes it the picker's current folder, which onFolderSelected
        // then reports.
        presenter.openFolder(view.loaded);
        Bundle args = new Bundle();
        args.putInt("action_id", 1201);
        // Register only around the selection so the one expected event is the one it posts. The
        // finally block unregisters even if the call throws, and cleanup releases the presenter.
        BusProvider.getInstance().register(this);
        try {
            presenter.onFolderSelected(binder, args);
        } finally {
            BusProvider.getInstance().unregister(this);
            presenter.cleanup();
        }

        assertEquals(1, received.size());
        assertEquals(1201, received.get(0).getId());
        assertSame(binder, received.get(0).getSource());
        // The chosen folder travels in the event's arguments as a Parceler-wrapped value keyed by
        // the class's simple name. Its item id must match the folder created above.
        BinderFolderVO chosen = Parcels.unwrap(received.get(0).getArguments()
                .getParcelable(BinderFolderVO.class.getSimpleName()));
        assertEquals(view.loaded.getId(), chosen.getItemId());
    }

    @Test
    public void filesTabMovesAFileIntoThePickedFolderAndRenamesIt() {
        StandInServer.get().reset();
        StandInServer.get().signIn("mover", null);
        UserBinder binder = StandInBinders.createBinder("Files", false, false);
        BinderObject binderObject = new BinderObject(binder.getBinderId(), "");
        // The file to be moved; after the move its parent must be the picked folder.
        BinderFile file = StandInBinders.addFile(binder.getBinderId(), null, "notes.txt", null, 20);
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy implements the files view. Each interface call is recorded by method
        // name and returns null, so the test can check which callbacks fired.
        FilesView filesView = (FilesView) Proxy.newProxyInstance(FilesView.class.getClassLoader(),
                new Class<?>[]{FilesView.class}, (proxy, method, methodArgs) -> {
                    calls.add(method.getName());
                    return null;
                });

        // Both presenters are initialized on the same binder object, so the folder made in the
        // picker and the move queued on the files presenter refer to one binder.
        BinderFilesPresenter files = new BinderFilesPresenter();
        files.initialize(binderObject);
        files.onViewCreate(filesView);
        FolderPickerPresenter picker = new FolderPickerPresenter();
        RecordingView view = new RecordingView();
        picker.initialize(binderObject);
        picker.onViewCreate(view);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        picker.createFolder("Contracts");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BinderFolder folder = view.loaded;

        // FilesFragment's move: the selection goes to the presenter, the picker answers with 126.
        files.setMovedFiles(Collections.singletonList(file));
        picker.openFolder(folder);
        Bundle args = new Bundle();
        args.putInt("action_id", 126);
        // After the looper runs, the file's parent must be the picked folder and the files view
        // must have been told onFileMoveSuccess.
        picker.onFolderSelected(binder, args);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(folder, file.getParent());
        assertTrue(calls.contains("onFileMoveSuccess"));

        // The folder made through the picker is renamed through the files presenter, and the same
        // folder object must show the new name once the looper runs.
        files.renameFolder(folder, "Signed contracts");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Signed contracts", folder.getName());
        // Both presenters are cleaned up at the end.
        picker.cleanup();
        files.cleanup();
    }
}

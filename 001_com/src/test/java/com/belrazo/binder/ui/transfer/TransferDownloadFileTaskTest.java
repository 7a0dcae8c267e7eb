/*
 * Runs TransferDownloadFileTask against AsyncSource, a TransferAPI that only records each download
 * request with its progress callback and target path, so each test decides when a download ends.
 * The tests cover the order of downloads with a folder skipped, cancelling by ending the wait, and
 * a synchronous source that writes nothing while a file of the same name already sits in the
 * target directory. Result keeps what the task reports, and a null field means that outcome never
 * came.
 */
package com.belrazo.binder.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import todo.UserSteps;

@RunWith(RobolectricTestRunner.class)
// a plain application: these classes need none of the app's start
@Config(application = Application.class)
public class TransferDownloadFileTaskTest {

    /** A source that downloads asynchronously: the test finishes each download by hand. */
    private static class AsyncSource implements TransferAPI {
        /**
         * The three lists grow together, one entry per downloadFile call, so index i of each list
         * belongs to the same request.
         */
        final List<TransferFileItem> asked = new ArrayList<>();
        final List<TransferDownloadProgressInterface> progress = new ArrayList<>();
        final List<String> paths = new ArrayList<>();

        /**
         * These tests never list files, so null is enough here.
         */
        @Override
        public ArrayList getFileList(String path, Object node) {
            return null;
        }

        @Override
        public LoadModel getFileListModel() {
            return LoadModel.Asynchronous;
        }

        @Override
        public void downloadFile(TransferFileItem item, String localPath, TransferDownloadProgressInterface p, Bundle data) {
            asked.add(item);
            progress.add(p);
            paths.add(localPath);
        }

        @Override
        public LoadModel getDownloadFileModel() {
            return LoadModel.Asynchronous;
        }

        @Override
        public void getThumbnail(TransferFileItem item, String localPath, OnDownloadListener listener) {
        }

        @Override
        public LoadModel getThumbnailModel() {
            return LoadModel.Asynchronous;
        }

        @Override
        public void attach(Context context) {
        }

        @Override
        public void detach() {
        }
    }

    /**
     * Stores the list on success and the reason on failure; each test checks that the other field
     * stays null.
     */
    private static class Result implements TransferDownloadFileTask.OnTransferDownloadFileListener {
        List infos;
        String failure;

        @Override
        public void onDownloadFileComplete(List infos) {
            this.infos = infos;
        }

        @Override
        public void onDownloadFileFailed(String reason) {
            failure = reason;
        }
    }

    /**
     * Sets the two fields that decide whether an item is skipped as a folder and how the local
     * file is named, for example dir + "/a.pdf".
     */
    private static TransferFileItem item(String name, boolean folder) {
        TransferFileItem item = new TransferFileItem();
        item.name = name;
        item.folder = folder;
        return item;
    }

    @Test
    public void downloadsTheFilesOneAfterTheOtherAndSkipsFolders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncSource source = new AsyncSource();
        Result result = new Result();
        TransferFileItem a = item("a.pdf", false);
        TransferFileItem folder = item("Docs", true);
        TransferFileItem b = item("b.png", false);
        String dir = activity.getCacheDir().getAbsolutePath() + "/dl";
        TransferDownloadFileTask task = new TransferDownloadFileTask(activity, source, dir,
                Arrays.asList(a, folder, b), result, null);
        // startTask asks only for the first file; the next request waits until that one completes.
        task.startTask();

        assertEquals(Arrays.asList(a), source.asked);
        assertEquals(dir + "/a.pdf", source.paths.get(0));
        // Completing a by hand makes the task pass over the folder Docs and ask for b, so asked
        // becomes [a, b] while no result is reported yet.
        source.progress.get(0).onCompleted(a, "/x/a.pdf");
        assertEquals(Arrays.asList(a, b), source.asked);
        assertNull(result.infos);
        source.progress.get(1).onCompleted(b, "/x/b.png");

        // The result lists the paths the source reported, in order, not the paths the task asked
        // for.
        assertEquals(Arrays.asList("/x/a.pdf", "/x/b.png"), result.infos);
        assertNull(result.failure);
    }

    @Test
    public void endingTheWaitCancelsTheDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncSource source = new AsyncSource();
        Result result = new Result();
        // The directory is null here; this test never gets past the first request.
        TransferDownloadFileTask task = new TransferDownloadFileTask(activity, source, null,
                Arrays.asList(item("a.pdf", false)), result, null);
        task.startTask();
        // setPaused(false) while a download is still pending ends the task with the CANCELLED
        // reason.
        task.setPaused(false);

        assertEquals(TransferDownloadFileTask.CANCELLED, result.failure);
        assertNull(result.infos);
        // a late answer of the source changes nothing
        source.progress.get(0).onCompleted(source.asked.get(0), "/x/a.pdf");
        assertNull(result.infos);
    }

    /** A file brought in before under the same name is not taken for a download that failed. */
    @Test
    public void aFailedDownloadIsNotAnsweredWithTheCopyBroughtInBefore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a source that downloads while the task waits, and here writes nothing
        AsyncSource source = new AsyncSource() {
            @Override
            public LoadModel getDownloadFileModel() {
                return LoadModel.Synchronous;
            }
        };
        String dir = activity.getCacheDir().getAbsolutePath() + "/dl";
        new File(dir).mkdirs();
        // An empty a.pdf already sits in the target directory; the task must not report it as the
        // download, since the source wrote nothing.
        new FileOutputStream(dir + "/a.pdf").close();
        Result result = new Result();
        new TransferDownloadFileTask(activity, source, dir, Arrays.asList(item("a.pdf", false)),
                result, null).startTask();
        // With a Synchronous source the outcome arrives later, so the test polls until either
        // field is set.
        UserSteps.waitUntil(() -> result.failure != null || result.infos != null);

        // The failure reason is the name of the file that did not arrive.
        assertEquals("a.pdf", result.failure);
        assertNull(result.infos);
    }
}

/*
 * Saves a list of binder pages to the device gallery in the background while a horizontal progress
 * dialog counts them off. onPreExecute counts the page types that get saved, shows the dialog with
 * that count as its maximum and starts downloads of the pages' media. doInBackground then saves
 * each page whose file is already local and parks the rest in pendingPages. Download progress
 * callbacks finish a parked page when its transfer reaches full size or reports -1, and the worker
 * polls until pendingPages is empty before the dialog is dismissed and a toast is shown. Pages of
 * types 30 and 70 are stored as videos, the others as rendered bitmaps.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Bus;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SavePagesTask extends AsyncTask<Boolean, Integer, Void> {
    private static final String TAG = SavePagesTask.class.getSimpleName();
    private final Context context;
    private final List<BinderPage> pages;
    private ProgressDialog progressDialog;
    private PageElementsDataProvider dataProvider;
    /**
     * Progress maximum from countProcessable; it is published once more when the worker finishes,
     * so the bar ends full.
     */
    private int totalCount;
    /**
     * Changed only through nextProcessedCount, once per page that is saved directly, finished
     * after its download, or failed.
     */
    private int processedCount = 0;
    /**
     * Copied from the execute argument in processPages so that pages saved later from download
     * callbacks use the same annotation choice.
     */
    private boolean withAnnotation;

    /**
     * Pages waiting on a download: filled on the worker in processPages and emptied from download
     * callbacks, while doInBackground loops until it is empty. As a Vector, a single add or remove
     * locks the list, and the iterations in isPending and removePending lock the same monitor.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();

    /**
     * The list is kept by reference; a null list makes countProcessable return 0 and processPages
     * return early.
     */
    public SavePagesTask(Context context, PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    /**
     * Runs on the UI thread before doInBackground. With no savable pages the dialog is never shown
     * and no download starts, though doInBackground still runs and the toast still appears.
     */
    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute()");
        final Bus bus = BusProvider.getInstance();
        // Registered here and unregistered in showResult.
        bus.register(this);
        totalCount = countProcessable();
        Log.d(TAG, "onPreExecute(), total processing: " + totalCount);
        if (totalCount > 0) {
            showProgressDialog(totalCount);
            downloadMedia();
        }
    }

    /**
     * The listeners react only to pages that are in pendingPages, so a page already saved directly
     * in processPages is not saved again when its download reports progress.
     */
    private void downloadMedia() {
        for (final BinderPage upage : pages) {
            final BinderPage page = upage;
            if (page == null) {
                continue;
            }
            int type = page.getType();
            // Types 0, 10 and 50 start a background download and then also fall through to the
            // vector download below; types 20, 30 and 70 get only the vector download; the
            // continue skips every other type.
            if (type == 0 || type == 10 || type == 50) {
                // these page types also need their background downloaded
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String objectID, long doneByte, long totalByte) {
                        if (isPending(page)) {
                            onDownloadProgress(page, doneByte, totalByte);
                        }
                    }

                    // Completion and failure are both read from onProgressUpdate, when doneByte
                    // equals totalByte or either is -1, so this callback and onError do nothing.
                    @Override
                    public void onComplete(String objectID, String filePath) {

                    }

                    @Override
                    public void onError(String objectID, int errorCode, String errorMessage) {

                    }
                });
            } else if (type != 20 && type != 30 && type != 50 && type != 70) {
                continue;
            }
            page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String objectID, long doneByte, long totalByte) {
                    if (isPending(page)) {
                        onDownloadProgress(page, doneByte, totalByte);
                    }
                }

                @Override
                public void onComplete(String objectID, String filePath) {

                }

                @Override
                public void onError(String objectID, int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Compares with equals. The empty check returns before taking the lock; the loop then runs
     * under the list's monitor so a concurrent add or remove can't break the iteration.
     */
    private boolean isPending(BinderPage page) {
        if (pendingPages == null || pendingPages.isEmpty()) {
            return false;
        }
        synchronized (pendingPages) {
            for (BinderPage p : pendingPages) {
                if (p != null && p.equals(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread. A page whose local file is still missing goes to pendingPages and
     * is saved and counted when its download completes, or only counted when it fails. Other pages
     * are saved and counted now. Types 30 and 70 need the vector path and are saved as video. Types
     * 10 and 50 need the background path. Type 0 is rendered directly.
     */
    private void processPages(boolean withAnnotation) {
        // With no pages nothing is parked, so doInBackground finds pendingPages empty and finishes
        // at once.
        if (pages == null || pages.isEmpty()) {
            Log.e(TAG, "process(), no pages");
            return;
        }
        this.withAnnotation = withAnnotation;
        for (BinderPage page : pages) {
            switch (page.getType()) {
                case 30:
                case 70:
                    String vpath = page.getVectorPath();
                    if (TextUtils.isEmpty(vpath)) {
                        Log.i(TAG, "process(), type = " + page.getType() + ", downloading...");
                        pendingPages.add(page);
                    } else {
                        GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), vpath);
                        publishProgress(nextProcessedCount());
                    }
                    break;
                case 10:
                case 50:
                    String bpath = page.getBackgroundPath();
                    if (TextUtils.isEmpty(bpath)) {
                        Log.i(TAG, "process(), type = " + page.getType() + ", downloading...");
                        pendingPages.add(page);
                    } else {
                        savePage(page, withAnnotation);
                        publishProgress(nextProcessedCount());
                    }
                    break;
                case 0:
                    savePage(page, withAnnotation);
                    publishProgress(nextProcessedCount());
                    break;
                // Types outside these cases are neither saved nor counted, which matches
                // countProcessable.
                default:
                    break;
            }
        }
    }

    /**
     * Counts the same types that processPages saves, so the dialog maximum equals the number of
     * progress steps; these two switches must stay in step. For example, pages of types 0, 20 and
     * 70 give 2.
     */
    private int countProcessable() {
        int count = 0;
        if (pages == null) {
            return count;
        }
        for (BinderPage page : pages) {
            switch (page.getType()) {
                case 0:
                case 10:
                case 30:
                case 50:
                case 70:
                    count++;
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    /**
     * Renders the page, with or without its annotations, into a bitmap and stores it under IMG_,
     * the fileNameFor result and the page's updated time joined by underscores. Returns false
     * without saving when rendering yields null; callers count the page either way.
     */
    private boolean savePage(BinderPage page, boolean withAnnotation) {
        String fileName = String.format("IMG_%s_%s", fileNameFor(page), page.getUpdatedTime());
        Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
        if (bitmap == null) {
            return false;
        }
        saveBitmap(bitmap, fileName);
        return true;
    }

    /**
     * Builds the middle part of the image name from the binder id and a fixed token; a null page
     * gives an empty string.
     */
    private String fileNameFor(BinderPage page) {
        if (page == null) {
            return "";
        }
        return String.format("%s_%s", page.getBinderId(), "FIXME");
    }

    /**
     * Skips a null or already recycled bitmap and an empty name. The bitmap is recycled right
     * after the gallery write, so the caller must not use it afterwards.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(fileName)) {
            return;
        }

        GalleryUtil.saveImageToGallery(ApplicationDelegate.getContext(), bitmap, fileName);

        ImageRecycler.recycle(bitmap);
    }

    /**
     * Only the first argument is read, as the annotation flag; with no argument nothing is saved.
     * The loop checks every 500 ms until each parked page is finished by a download callback; an
     * interrupt, as from cancel(true), ends the wait early. The final publishProgress sets the bar
     * to totalCount.
     */
    @Override
    protected Void doInBackground(Boolean... values) {
        if (values == null || values.length == 0) {
            return null;
        }
        processPages(values[0]);
        try {
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), exit");
        publishProgress(totalCount);
        return null;
    }

    /**
     * Called from onPostExecute, so it runs only when the task was not cancelled. The success
     * toast is shown even when a render or download failed.
     */
    protected void showResult(Void result) {
        Log.i(TAG, "onPostExecute()");
        BusProvider.getInstance().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        UIDevice.showLongToast(context, R.string.Saved_successfully);
    }

    /**
     * Publishes arrive as running counts such as 1, 2, 3 and finally totalCount; the first value
     * becomes the bar position.
     */
    protected void updateProgress(Integer... values) {
        if (values != null && values.length > 0) {
            int currentPage = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(currentPage);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    /**
     * A zero total is ignored, a complete transfer such as 4096 of 4096 bytes saves the page, and
     * -1 in either value counts it as failed. Intermediate values such as 2048 of 4096 change
     * nothing.
     */
    private void onDownloadProgress(BinderPage page, long doneByte, long totalByte) {
        if (totalByte == 0) {
            return;
        }
        if (doneByte == totalByte) {
            onPageDownloaded(page);
        }
        if (doneByte == -1 || totalByte == -1) {
            onPageFailed(page);
        }
    }

    /**
     * Synchronized because the counter is bumped both from processPages on the worker and from
     * download callbacks.
     */
    private synchronized int nextProcessedCount() {
        return ++processedCount;
    }

    /**
     * Saves the now local file the way processPages would, counts it, and only then removes it
     * from pendingPages, so the worker's wait can't end before the save is done.
     */
    private void onPageDownloaded(BinderPage page) {
        if (page.getType() == 30 || page.getType() == 70) {
            GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), page.getVectorPath());
        } else {
            savePage(page, withAnnotation);
        }
        publishProgress(nextProcessedCount());
        removePending(page);
    }

    /**
     * A failed download still advances the count, so the bar can reach its maximum and the worker
     * stops waiting for this page.
     */
    private void onPageFailed(BinderPage page) {
        publishProgress(nextProcessedCount());
        removePending(page);
    }

    /**
     * Determinate bar whose maximum is the number of savable pages.
     */
    private void showProgressDialog(int count) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Saving));
        progressDialog.setMax(count);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Removes only the first entry equal to the page, under the list's monitor; a page not in the
     * list leaves it unchanged.
     */
    private void removePending(BinderPage page) {
        if (pendingPages != null) {
            synchronized (pendingPages) {
                for (Iterator<BinderPage> iterator = pendingPages.iterator(); iterator.hasNext(); ) {
                    BinderPage p = iterator.next();
                    if (p != null && p.equals(page)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

}

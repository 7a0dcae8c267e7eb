/*
 * Prepares one binder page on a background thread and then hands it to another app. onPreExecute
 * checks whether the local file the page's type relies on is missing. If it is, it adds the page
 * to pendingPages, shows a progress dialog and starts the download, whose listener callbacks
 * remove that entry on completion or error. doInBackground first tries to render or locate the
 * file; if that yields nothing, it polls pendingPages every 500 ms until the list is empty and
 * then tries once more. onPostExecute dismisses the dialog and passes the result to sharePage,
 * which picks a map view, a send chooser, a URL view or a toast.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PageShareTask extends AsyncTask<Boolean, Integer, File> {
    private static final String TAG = PageShareTask.class.getSimpleName();

    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the page only while its download is outstanding. Removal by a download callback is
     * what lets the polling loop in doInBackground finish.
     */
    private final Vector<BinderPage> pendingPages = new Vector<BinderPage>();

    private final BinderPage page;
    private PageElementsDataProvider dataProvider;

    public PageShareTask(Context context, PageElementsDataProvider dataProvider, BinderPage page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    /**
     * Matches by equals, so any entry equal to the page counts. An empty list gives false.
     */
    private boolean isPending(BinderPage page) {
        if (pendingPages == null || pendingPages.isEmpty())
            return false;

        for (BinderPage p : pendingPages) {
            if (p != null && p.equals(page))
                return true;
        }
        return false;
    }

    /**
     * Types 0 and 10 depend on the background path, and types 20, 30, 50 and 70 depend on the
     * vector path. For example, type 20 with an empty vector path returns true. A null page or any
     * other type returns false, so no download or dialog is started for it.
     */
    private boolean needsDownload() {
        if (page == null)
            return false;

        switch (page.getType()) {
            case 0:
            case 10:
                return TextUtils.isEmpty(page.getBackgroundPath());
            case 20:
            case 30:
            case 50:
            case 70:
                return TextUtils.isEmpty(page.getVectorPath());
        }

        return false;
    }

    /**
     * Starts the downloads that needsDownload expects; the download that owns the pending entry
     * acts on it through completePage, abortPage or updateProgress.
     */
    private void downloadPageFiles() {
        if (page == null)
            return;

        // Types 0 and 10 break out of the switch and so also start the vector download below; only
        // the background listener acts on their pending entry.
        switch (page.getType()) {
            case 0:
            case 10:
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

                    // Progress, completion and error callbacks can all clear the pending entry.
                    public void onComplete(String key, String path) {
                        if (isPending(page)) {
                            completePage(page);
                        }
                    }

                    public void onError(String key, int errCode, String errMsg) {
                        abortPage(page);
                    }

                    public void onProgressUpdate(String key, long current, long total) {
                        if (isPending(page)) {
                            updateProgress(page, current, total);
                        }

                    }
                });
                break;
            case 20:
            case 30:
            case 50:
            case 70:
                break;
            default:
                // other page types have nothing to download
                return;
        }

        // For types 0 and 10 this is false, so the vector listener ignores every callback and only
        // the background listener can finish or abort the page. For type 30 it is true.
        final boolean tracksVector = page.getType() != 0 && page.getType() != 10;
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {

            public void onComplete(String key, String path) {
                if (tracksVector && isPending(page)) {
                    completePage(page);
                }
            }

            public void onError(String key, int errCode, String errMsg) {
                if (tracksVector) {
                    abortPage(page);
                }
            }

            public void onProgressUpdate(String key, long current, long total) {
                if (tracksVector && isPending(page)) {
                    updateProgress(page, current, total);
                }
            }
        });


    }

    /**
     * Types 0, 10 and 50 are rendered to a bitmap and written as a PNG temp file, with or without
     * annotations. Types 20, 30 and 70 return the already downloaded vector file when its path is
     * known. A null page, any other type or any failure gives null; doInBackground treats null as
     * "not ready yet".
     */
    private File renderPageToFile(boolean withAnnotation) {
        if (page == null) {
            Log.w(TAG, "process(), no this page");
            return null;
        }

        switch (page.getType()) {
            case 0:
            case 10:
            case 50: {
                Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
                if (bitmap == null)
                    return null;

                File file = null;
                FileOutputStream bos = null;
                try {
                    // Because ".png" is passed explicitly, getFileExtension is not consulted here.
                    file = createTempFile(ApplicationDelegate.getContext(), page, ".png");
                    if (file == null) {
                        return null;
                    }
                    bos = new FileOutputStream(file);
                    // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    // Returning inside try still runs the finally block, which closes the stream
                    // before the file is used.
                    return file;
                } catch (IOException e) {
                    Log.e(TAG, "Error when save bitmap.", e);
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }

            case 20: {
                if (!TextUtils.isEmpty(page.getVectorPath())) {
                    return new File(page.getVectorPath());
                }
                return null;
            }

            case 30:
            case 70: {
                if (!TextUtils.isEmpty(page.getVectorPath())) {
                    return new File(page.getVectorPath());
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Must run on the UI thread; it is only called from onPreExecute. The max of 100 matches the
     * percentages published by updateProgress and completePage.
     */
    private void showProgressDialog(int maxProgress) {
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        this.progressDialog.setMax(maxProgress);
        this.progressDialog.setProgress(0);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.show();
    }

    /**
     * Order matters: type 90 is handled from its tags whatever the file is, then an existing file
     * is sent, then type 60 opens its URL. Anything else, including a missing file, ends in a "not
     * ready" toast.
     */
    private void sharePage(File file, String mimeType) {
        if (context == null) {
            return;
        }
        if (null != page && 90 == page.getType()) {
            // The geo_location tag is JSON text whose parsed map is expected to hold a "title"
            // string and a "location" object with "lat" and "lng".
            String geo_location = page.getPageTags().get("geo_location");
            if (TextUtils.isEmpty(geo_location)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return;
            }
            Map map = JSONUtil.parse(geo_location);
            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return;
            }

            String title = (String) map.get("title");
            if (null == title) {
                title = "";
            }

            Object o = map.get("location");

            if (o instanceof JSONObject) {
                // If getDouble throws, the coordinates keep the 0.0 defaults, or lat keeps the
                // value already read, and the map intent is still started.
                double lat = 0.0;
                double lng = 0.0;
                try {
                    lat = ((JSONObject) o).getDouble("lat");
                    lng = ((JSONObject) o).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Example: lat 1.5, lng 2.5 and title "A B" give "geo:1.5,2.5?q=A%20B", because
                // Uri.encode turns the space into %20.
                Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(title));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
            }
        } else if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(context, file));
            // mimeType comes from getMimeType and can be null for page types it does not map.
            intent.setType(mimeType);

            context.startActivity(Intent.createChooser(intent, ApplicationDelegate.getString(R.string.Open_in)));
        } else if (null != page && 60 == page.getType()) {
            String urlString = page.getUrl();
            Uri uri = Uri.parse(urlString);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("http://" + urlString);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    /**
     * A total of 0 is skipped to avoid dividing by zero. current equal to total completes the
     * page, and -1 in either value aborts it. The percentage is still published after either case.
     */
    private void updateProgress(BinderPage page, long current, long total) {
        if (total == 0)
            return;

        if (current == total) {
            completePage(page);
        }

        if (current == -1 || total == -1) {
            abortPage(page);
        }

        // Multiplying by 1.0 forces floating-point division. For example, 512 of 2048 gives 0.25 *
        // 100 = 25.
        publishProgress((int) (current * 1.0 / total * 100));
    }

    /**
     * Unlike completePage, this publishes no progress; it only releases the polling loop, which
     * then retries the render with whatever paths the page has.
     */
    private void abortPage(BinderPage page) {
        removePendingPage(page);
    }

    /**
     * Sets the dialog to full before the entry is removed and doInBackground moves on.
     */
    private void completePage(BinderPage page) {
        publishProgress(100);
        removePendingPage(page);
    }

    /**
     * The prefix is the base name of the page name, or the page id when that is empty. The suffix
     * is ext, or getFileExtension when ext is empty. The file goes to the external cache when the
     * flag is enabled, otherwise to the internal cache. File.createTempFile needs a prefix of at
     * least three characters, which "tmp_" guarantees, and it inserts random characters before the
     * suffix. For example, "Report.pdf" with ".png" gives a name such as tmp_Report<random>.png.
     */
    private File createTempFile(Context context, BinderPage page, String ext) {
        try {
            String prefix = FilenameUtils.getBaseName(BinderPageUtil.getPageName(page));
            if (TextUtils.isEmpty(prefix)) {
                prefix = page.getId();
            }
            String suffix = ext;
            if (TextUtils.isEmpty(suffix)) {
                suffix = getFileExtension(page);
            }

            File file = null;
            if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
                file = File.createTempFile("tmp_" + prefix, suffix, context.getExternalCacheDir());
            } else {
                file = File.createTempFile("tmp_" + prefix, suffix, context.getCacheDir());
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Error when create temp file.", e);
        }

        return null;
    }

    /**
     * Type 20 maps to ".html" and type 50 to ".pdf". Other types take the extension of the
     * original document name, else of the page name. A name with no extension yields just ".", and
     * no name at all yields "".
     */
    private String getFileExtension(BinderPage page) {
        String ext = "";
        switch (page.getType()) {
            case 20: {
                ext = ".html";
                break;
            }
            case 50: {
                ext = ".pdf";
                break;
            }
            default: {
                if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                    ext = "." + FilenameUtils.getExtension(page.getOriginalDocumentName());
                } else if (!TextUtils.isEmpty(page.getName())) {
                    ext = "." + FilenameUtils.getExtension(page.getName());
                }
                break;
            }
        }
        return ext;
    }

    /**
     * Removes only the first entry equal to the page, through the iterator so the list is not
     * modified behind the loop.
     */
    private void removePendingPage(BinderPage page) {
        BinderPage deletePage;
        if (pendingPages == null) {
            return;
        }
        for (Iterator<BinderPage> it = pendingPages.iterator(); it.hasNext(); ) {
            deletePage = it.next();
            if (deletePage != null && deletePage.equals(page)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Type 50 maps to image/png because renderPageToFile writes that type as a PNG. Type 90 and
     * unlisted types return null.
     */
    private String getMimeType(BinderPage page) {
        if (page == null) {
            return null;
        }

        switch (page.getType()) {
            case 0: {
                return "image/*";
            }
            case 10: {
                return "image/*";
            }
            case 20: {
                return "text/html";
            }
            case 30: {
                return "video/*";
            }
            case 40: {
                return "audio/*";
            }
            case 50: {
                return "image/png";
            }
            case 60: {
                return "text/plain";
            }
            case 70: {
                return "video/*";
            }
            case 80: {
                return "image/*";
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread before doInBackground starts, so the pending entry already exists when
     * the polling loop first checks the list.
     */
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        if (needsDownload()) {
            pendingPages.add(page);
            showProgressDialog(100);
            downloadPageFiles();
        }
    }

    @Override
    protected File doInBackground(Boolean... params) {
        // With no argument the result is null, which ends in the "not ready" toast.
        if (params == null || params.length == 0) {
            return null;
        }

        boolean withAnnotation = params[0];

        // First attempt: if the file can already be produced, the task skips waiting.
        File file = renderPageToFile(withAnnotation);
        if (file != null) {
            Log.d(TAG, "doInBackground(), local path: " + file);
            return file;
        }

        Log.d(TAG, "doInBackground(), downloading...");

        try {
            // This waits until a download callback removes the entry. If no download was started,
            // the list is already empty and the loop ends at once. An interrupt also stops the
            // wait early.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "doInBackground(), downloaded");

        // Second attempt, after the downloads have finished or failed; null here leads to the
        // toast.
        return renderPageToFile(withAnnotation);
    }

    @Override
    protected void onPostExecute(File result) {
        Log.d(TAG, "onPostExecute(), local path: " + result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String mimeType = getMimeType(page);
        sharePage(result, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length <= 0) {
            return;
        }

        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }
}

/*
 * Copies a binder resource's local file, plain or annotated, into the app temp folder and offers
 * it through a send chooser. onPreExecute checks whether the needed path is empty. If it is, it
 * registers the resource in pendingResources, shows a progress dialog and starts the download. The
 * listener acts only while the resource is still pending, records downloadedPath and removes the
 * entry. doInBackground tries resolveFile, polls every 500 ms until the list is empty and then
 * tries again. saveResourceToTemp also sets the mimeType field, which onPostExecute passes to
 * shareFile.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class ResourceShareTask extends AsyncTask<Void, Integer, File> {
    private static final String TAG = ResourceShareTask.class.getSimpleName();

    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the resource only while its download is outstanding; emptying it ends the polling loop
     * in doInBackground.
     */
    private final Vector<BinderResource> pendingResources = new Vector<BinderResource>();

    /**
     * Written by saveResourceToTemp on the worker thread and read in onPostExecute. It stays null
     * when no path was found.
     */
    private String mimeType;

    private final BinderResource resource;
    private final boolean withAnnotation;

    /**
     * Set by the completion callback and only consulted when annotations are requested.
     */
    private String downloadedPath;

    public ResourceShareTask(Context context, BinderResource resource, boolean withAnnotation) {
        this.context = context;
        this.resource = resource;
        this.withAnnotation = withAnnotation;
    }

    /**
     * Chooses the annotated path or the plain path according to withAnnotation; an empty path
     * means the file must be downloaded first.
     */
    private boolean needsDownload() {
        if (resource == null)
            return false;

        String path = null;
        if (withAnnotation) {
            path = resource.getWithAnnotationPath();
        } else {
            path = resource.getPath();
        }

        return TextUtils.isEmpty(path);
    }

    private void startDownload() {
        // One listener serves both download kinds. Each callback checks pendingResources, so
        // callbacks arriving after the resource was removed are ignored.
        EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {
            public void onComplete(String key, String path) {
                if (resource != null && pendingResources.contains(resource)) {
                    // Stored before onDownloadComplete removes the entry, so the path is already
                    // set when the polling loop sees the empty list.
                    downloadedPath = path;
                    onDownloadComplete(resource);
                }
            }

            public void onError(String key, int errCode, String errMsg) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadFailed(resource);
                }
            }

            public void onProgressUpdate(String key, long current, long total) {
                if (resource != null && pendingResources.contains(resource)) {
                    updateProgress(current, total);
                }

            }
        };

        if (withAnnotation) {
            resource.downloadWithAnnotation(listener);
        } else {
            resource.download(listener);
        }
    }

    private File resolveFile() {
        if (resource == null) {
            Log.w(TAG, "process(), no this file");
            return null;
        }

        return saveResourceToTemp(resource);
    }

    /**
     * Returns null when there is no path, no resource name or no temp folder, when the destination
     * would leave the temp folder, or when copying fails.
     */
    private File saveResourceToTemp(BinderResource resource) {
        if (resource == null) {
            Log.w(TAG, "saveResource(), failed");
            return null;
        }

        // With annotations, the path delivered by the download callback is preferred, falling back
        // to the resource's stored annotated path.
        String path = null;
        if (withAnnotation) {
            path = TextUtils.isEmpty(downloadedPath) ? resource.getWithAnnotationPath() : downloadedPath;
        } else {
            path = resource.getPath();
        }

        if (!TextUtils.isEmpty(path)) {
            mimeType = getMimeType(resource);

            String name = resource.getName();
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            if (withAnnotation) {
                // Annotated copies get ".pdf" appended to the full name, so "Plan.docx" becomes
                // "Plan.docx.pdf".
                name += ".pdf";
            }

            String tempFolder = ApplicationDelegate.getTempFolder();
            if (TextUtils.isEmpty(tempFolder)) {
                return null;
            }
            File srcFile = new File(path);
            File destFile = new File(tempFolder, name);
            try {
                // A name whose canonical destination resolves outside the temp folder, for example
                // through ".." segments, is rejected with null.
                if (!isInsideFolder(new File(tempFolder), destFile)) {
                    Log.w(TAG, "saveResource(), invalid name");
                    return null;
                }
                // The false argument means the file date is not preserved; an existing file with
                // the same name in the temp folder is overwritten.
                FileUtils.copyFile(srcFile, destFile, false);
                return destFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Both paths are canonicalized before comparison. The trailing separator keeps a sibling
     * folder such as "cache2" from matching the base "cache".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void showProgressDialog(int maxProgress) {
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        this.progressDialog.setMax(maxProgress);
        this.progressDialog.setProgress(0);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.show();
    }

    private void shareFile(File file, String mimeType) {
        if (context == null) {
            return;
        }

        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
            intent.setType(mimeType);

            context.startActivity(Intent.createChooser(intent, ApplicationDelegate.getString(R.string.Open_in)));
        } else {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    /**
     * A total of 0 is skipped to avoid dividing by zero; 300 of 1200 publishes 25.
     */
    private void updateProgress(long current, long total) {
        if (total == 0)
            return;
        publishProgress((int) (current * 1.0 / total * 100));
    }

    /**
     * Removing the entry without publishing progress releases the polling loop; the retry then
     * fails if the path is still empty.
     */
    private void onDownloadFailed(BinderResource resource) {
        pendingResources.remove(resource);
    }

    private void onDownloadComplete(BinderResource resource) {
        publishProgress(100);
        pendingResources.remove(resource);
    }

    /**
     * A content type of "application/pdf" wins, then any annotated copy is treated as a PDF.
     * Otherwise the type follows the first page of the resource's file. No first page or an
     * unlisted type falls back to "text/plain", and type 50 maps to "application/pdf" here.
     */
    private String getMimeType(BinderResource resource) {
        if (resource == null) {
            return null;
        }

        if (resource.getContentType() != null && resource.getContentType().equals("application/pdf")) {
            return resource.getContentType();
        }

        if (withAnnotation) {
            return "application/pdf";
        }

        BinderPage page = resource.getFile().getFirstPage();
        if (page == null)
            return "text/plain";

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
                return "application/pdf";
            }
            case 70: {
                return "video/*";
            }
            case 80: {
                return "image/*";
            }
            default:
                return "text/plain";
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        // Runs on the UI thread before doInBackground, so the pending entry exists before polling
        // starts.
        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            startDownload();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = resolveFile();
        if (file != null) {
            Log.d(TAG, "doInBackground(), local path: " + file);
            return file;
        }

        Log.d(TAG, "doInBackground(), downloading...");

        try {
            // Ends immediately when no download was started; an interrupt also stops the wait.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "doInBackground(), downloaded");
        // The retry uses downloadedPath or the resource's updated path.
        return resolveFile();
    }

    @Override
    protected void onPostExecute(File result) {
        Log.d(TAG, "onPostExecute(), local path: " + result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // mimeType was set by saveResourceToTemp during doInBackground and is null if no file was
        // produced.
        shareFile(result, mimeType);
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

package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saves files and pages to the device. For a file or page with annotations the user chooses
 * between the original and a PDF with the annotations; the choice comes back through the
 * callback as the path (under the binder's board address) of what to fetch.
 */
public final class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * Hears what is to be fetched: one resource as it is, or pages rendered into a PDF. The
     * presenters name pages after their file and, when keepName is false, as a PDF (".pdf"):
     * pages always come as a PDF here.
     */
    public interface OnDownloadCallback {
        void onDownloadResource(String uriString, BinderResource resource);

        void onDownloadPages(String uriString, List<BinderPage> pages, boolean keepName);
    }

    private DownloadUtils() {
    }

    /**
     * Hands a URL to the system download manager, saved under Downloads with the given name.
     *
     * @return false when the URL is empty or the download manager refused it
     */
    public static boolean download(Context context, String url, String fileName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (!TextUtils.isEmpty(fileName)) {
                request.setTitle(fileName);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            manager.enqueue(request);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "download: " + url, e);
            return false;
        }
    }

    static String resourcePath(BinderResource resource) {
        BinderFile file = resource.getFile();
        return "/" + (file != null ? file.getId() + "/" : "") + resource.getId();
    }

    static String pagesPath(List<BinderPage> pages, boolean annotated) {
        StringBuilder ids = new StringBuilder();
        for (BinderPage page : pages) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(page.getId());
        }
        return "/pages/" + ids + (annotated ? "/annotated.pdf" : "/original.pdf");
    }

    private static boolean hasElements(PageElementsDataProvider provider, List<BinderPage> pages) {
        if (provider == null || pages == null) {
            return false;
        }
        for (BinderPage page : pages) {
            List<BinderPageElement> elements = provider.getPageElements(page);
            if (page.hasAnnotation() || elements != null && !elements.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a whole file: its original, or its pages as a PDF with annotations when it has any and
     * the user picks that.
     */
    public static void downloadByFile(Activity activity, PageElementsDataProvider provider,
                                      BinderFile file, OnDownloadCallback callback) {
        if (file == null || callback == null) {
            return;
        }
        List<BinderPage> pages = file.getPages() != null ? file.getPages() : new ArrayList<BinderPage>();
        choose(activity, file.getOriginalResource(), pages, hasElements(provider, pages), callback);
    }

    /**
     * Saves one page: its original picture, or the page as a PDF with its annotations.
     */
    public static void downloadByPage(Activity activity, PageElementsDataProvider provider,
                                      BinderPage page, OnDownloadCallback callback) {
        if (page == null || callback == null) {
            return;
        }
        List<BinderPage> pages = Collections.singletonList(page);
        choose(activity, page.getOriginalResource(), pages, hasElements(provider, pages), callback);
    }

    /**
     * Saves what a chat message carries: its file, its pages, or its resource.
     */
    public static void downloadByFeed(Activity activity, PageElementsDataProvider provider,
                                      BinderFeed feed, OnDownloadCallback callback) {
        if (feed == null || callback == null) {
            return;
        }
        List<BinderPage> pages = feed.getPages();
        if (pages != null && !pages.isEmpty()) {
            BinderResource original = pages.size() == 1 ? pages.get(0).getOriginalResource() : null;
            choose(activity, original, pages, hasElements(provider, pages), callback);
        } else if (feed.getFile() != null) {
            downloadByFile(activity, provider, feed.getFile(), callback);
        } else if (feed.getResource() != null) {
            callback.onDownloadResource(resourcePath(feed.getResource()), feed.getResource());
        }
    }

    private static void choose(Activity activity, final BinderResource original,
                               final List<BinderPage> pages, boolean annotated,
                               final OnDownloadCallback callback) {
        if (!annotated || pages.isEmpty()) {
            if (original != null) {
                callback.onDownloadResource(resourcePath(original), original);
            } else if (!pages.isEmpty()) {
                callback.onDownloadPages(pagesPath(pages, false), pages, false);
            }
            return;
        }
        if (original == null || activity == null) {
            callback.onDownloadPages(pagesPath(pages, true), pages, false);
            return;
        }
        CharSequence[] items = {
                activity.getString(R.string.Original_File),
                activity.getString(R.string.PDF_with_Annotations)
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Download)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        callback.onDownloadResource(resourcePath(original), original);
                    } else {
                        callback.onDownloadPages(pagesPath(pages, true), pages, false);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }
}

/*
 * Glide model loader that turns a BinderPage into an input stream of its thumbnail. buildLoadData
 * pairs the page's cache key from BinderPageThumbnailKey with a fetcher. The fetcher opens the
 * local thumbnail file if it exists; otherwise it asks the page to download the thumbnail and
 * opens the downloaded file. Glide calls cleanup to close the stream after the load, and cancel to
 * stop a pending download result from being delivered.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load a BinderPage's thumbnail: the local thumbnail file when the page has one,
 * else the file the core SDK downloads. Registered in MXGlideModule.
 */
public class BinderPageThumbnailLoader implements ModelLoader<BinderPage, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BinderPage page, int width, int height, @NonNull Options options) {
        // The key carries the thumbnail sequence, so a changed thumbnail gets a new cache entry.
        // Width, height and options do not change what is fetched.
        return new LoadData<>(BinderPageThumbnailKey.create(page), new PageThumbnailFetcher(page));
    }

    @Override
    public boolean handles(@NonNull BinderPage page) {
        // Claims every page. A page whose thumbnail cannot be found or downloaded ends as a load
        // failure, not as a model this loader refuses.
        return true;
    }

    private static class PageThumbnailFetcher implements DataFetcher<InputStream> {

        private final BinderPage page;
        /**
         * Kept so cleanup can close what deliver opened; it stays null when no file was opened.
         */
        private InputStream inputStream;
        /**
         * Written by cancel and read in the download callback, which may run on different threads.
         */
        private volatile boolean cancelled;

        PageThumbnailFetcher(BinderPage page) {
            this.page = page;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
            String path = page.getThumbnailPath();
            // A non-empty path must still exist on disk; if it does not, the thumbnail is
            // downloaded again.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                deliver(path, callback);
                return;
            }
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String requestId, long bytes, long total) {
                    // only the finished file is used
                }

                @Override
                public void onComplete(String requestId, String localPath) {
                    // After cancel the downloaded file is not opened and Glide's callback is not
                    // called.
                    if (cancelled) {
                        return;
                    }
                    deliver(localPath, callback);
                }

                @Override
                public void onError(String requestId, int errorCode, String message) {
                    callback.onLoadFailed(new GlideException("page thumbnail: " + errorCode + " " + message));
                }
            });
        }

        /**
         * Opens the file and hands the stream to Glide, which reads it before calling cleanup. A
         * file that cannot be opened becomes onLoadFailed.
         */
        private void deliver(String path, DataCallback<? super InputStream> callback) {
            try {
                inputStream = new FileInputStream(path);
                callback.onDataReady(inputStream);
            } catch (FileNotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // the stream is done with either way
                }
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL because both paths end by reading a file on the device, even one that was
            // downloaded first.
            return DataSource.LOCAL;
        }
    }

    /**
     * Builds the loader for Glide's registry.
     */
    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        @NonNull
        @Override
        public ModelLoader<BinderPage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader. The loader holds no state; each fetcher keeps its
            // own page and stream.
            return new BinderPageThumbnailLoader();
        }

        @Override
        public void teardown() {
            // the loader holds nothing to release
        }
    }
}

/*
 * Keeps an image cache for subclasses and runs cache upkeep off the calling thread. clearCache,
 * flushCache, closeCache and the Context form of addImageCache each start a CacheAsyncTask with an
 * operation code, and its background step maps that code to the matching internal method. A pause
 * flag guarded by its own lock lets work be held and then released. The static cancel helpers only
 * inspect the drawable currently set on an ImageView.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ImageView;

import maintabs.NullAssertions;


import app.avatar.RoundedBitmapDrawable;

public abstract class ImageWorker {
    private ImageCache.ImageCacheParams cacheParams;
    private boolean exitTasksEarly = false;
    /**
     * Change this through setPauseWork, which holds pauseWorkLock and wakes any waiting threads
     * when the flag turns false.
     */
    protected boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();
    protected Resources resources;
    private SparseArray pendingTasks = new SparseArray();


    private ImageCache imageCache;

    protected ImageWorker(Context context) {
        this.resources = context.getResources();
    }

    public static void cancelWork(ImageView imageView) {
        cancelWorkForView(imageView);
    }

    /**
     * Returns true in every case, after cancelWorkForView has looked at the view's drawable.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        cancelWorkForView(imageView);

        return true;
    }

    /**
     * Only a RoundedBitmapDrawable is looked at, and its task is passed to
     * NullAssertions.checkNull; every path returns null.
     */
    private static ImageWorker.AsyncDrawableTask cancelWorkForView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof RoundedBitmapDrawable) {
                NullAssertions.checkNull(((RoundedBitmapDrawable) drawable).getTask());
            }
        }
        return null;
    }

    /**
     * Unlike the Context form, this one does not schedule initDiskCache, so the disk cache is not
     * set up here.
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        this.imageCache = new ImageCache(cacheParams);
    }

    public void addImageCache(Context context, String diskCacheDirectoryName) {
        this.cacheParams = new ImageCache.ImageCacheParams(context, diskCacheDirectoryName);
        this.imageCache = new ImageCache(this.cacheParams);
        // Code 1 makes the background task call initDiskCacheInternal once the cache object
        // exists.
        new ImageWorker.CacheAsyncTask().execute(new Object[]{Integer.valueOf(1)});

    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing here releases any thread waiting on pauseWorkLock.
        this.setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (this.pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                // notifyAll must be called while holding the monitor it signals, which the
                // synchronized block provides.
                this.pauseWorkLock.notifyAll();
            }

        }
    }

    protected void initDiskCacheInternal() {
        if (this.imageCache != null) {
            this.imageCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (this.imageCache != null) {
            this.imageCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (this.imageCache != null) {
            this.imageCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (this.imageCache != null) {
            this.imageCache.close();
            // Cleared so the other internal cache methods do nothing after a close until
            // addImageCache runs again.
            this.imageCache = null;
        }
    }

    public void clearCache() {
        new ImageWorker.CacheAsyncTask().execute(new Object[]{Integer.valueOf(0)});
    }

    public void flushCache() {
        new ImageWorker.CacheAsyncTask().execute(new Object[]{Integer.valueOf(2)});
    }

    public void closeCache() {
        new ImageWorker.CacheAsyncTask().execute(new Object[]{Integer.valueOf(3)});
    }

    private abstract class AsyncDrawableTask extends AsyncTask {
    }

    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
        protected CacheAsyncTask() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Codes match the public callers: clearCache sends 0, addImageCache(Context, String)
            // sends 1, flushCache sends 2, closeCache sends 3; any other code does nothing.
            switch (((Integer) params[0]).intValue()) {
                case 0:
                    ImageWorker.this.clearCacheInternal();
                    break;
                case 1:
                    ImageWorker.this.initDiskCacheInternal();
                    break;
                case 2:
                    ImageWorker.this.flushCacheInternal();
                    break;
                case 3:
                    ImageWorker.this.closeCacheInternal();
            }

            return null;
        }
    }
}

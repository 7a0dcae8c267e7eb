/*
 * Keeps decoded bitmaps in an LruCache whose budget and entry sizes are counted in kilobytes, and
 * manages a DiskLruCache guarded by one lock. Bitmaps that leave memory are held softly, if they
 * are mutable and live, so findReusableBitmap can return one to decode into. initDiskCache opens
 * the disk cache, clearCache empties both caches and reopens it, and close releases it.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.belrazo.util.Log;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Bitmap cache of the image workers: a memory cache sized from the app's heap, a disk cache in
 * the app's cache folder, and the bitmaps the memory cache let go of, kept softly so a decode of
 * the same size can reuse their memory (BitmapFactory.Options.inBitmap).
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /**
     * Where and how big the caches are.
     */
    public static class ImageCacheParams {
        public File diskCacheDir;
        public long diskCacheSize = 10 * 1024 * 1024;
        public int memCacheSizeKb;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            // The disk folder sits under the app's cache directory; initDiskCache sets it to null
            // when opening fails, and getDiskCacheDir then returns that null.
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
            // an eighth of the heap, in kilobytes
            memCacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        }
    }

    private final ImageCacheParams params;
    /**
     * The set is synchronized, but iterating it must still hold its monitor, as findReusableBitmap
     * does.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    private final LruCache<String, Bitmap> memoryCache;
    private final Object diskCacheLock = new Object();
    private DiskLruCache diskCache;
    /**
     * Starts true and is cleared after each open attempt, with waiters on diskCacheLock woken;
     * clearCache sets it again.
     */
    private boolean diskCacheStarting = true;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        // The budget is at least one kilobyte, because LruCache rejects a max size of zero, which
        // a tiny heap could otherwise give.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSizeKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in kilobytes like the budget, and at least 1 so small bitmaps still
                // count; e.g. a 100x100 ARGB_8888 bitmap is 40000 bytes, so it counts as 39.
                return Math.max(1, value.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // This runs on eviction and also on replacement or removal; only mutable,
                // unrecycled bitmaps can serve as inBitmap.
                if (oldValue != null && oldValue.isMutable() && !oldValue.isRecycled()) {
                    reusableBitmaps.add(new SoftReference<>(oldValue));
                }
            }
        };
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /**
     * Opens the disk cache; called off the main thread.
     */
    public void initDiskCache() {
        synchronized (diskCacheLock) {
            if (diskCache == null || diskCache.isClosed()) {
                File dir = params.diskCacheDir;
                // Without a usable folder the cache stays null, but the flag is still cleared and
                // waiters are woken below.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    try {
                        diskCache = DiskLruCache.open(dir, 1, 1, params.diskCacheSize);
                    } catch (IOException e) {
                        Log.e(TAG, "initDiskCache()", e);
                        params.diskCacheDir = null;
                    }
                }
            }
            diskCacheStarting = false;
            diskCacheLock.notifyAll();
        }
    }

    public File getDiskCacheDir() {
        return params.diskCacheDir;
    }

    /**
     * A bitmap let go of by the memory cache that can hold a decode with these options; it is
     * taken out of the reusable set. Null when none fits.
     */
    public Bitmap findReusableBitmap(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap item = it.next().get();
                // Entries whose bitmap was collected or recycled are pruned during the scan.
                if (item == null || !item.isMutable() || item.isRecycled()) {
                    it.remove();
                } else if (canUseForInBitmap(item, options)) {
                    it.remove();
                    return item;
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options target) {
        // Compares the bytes the decode will need with the candidate's allocation; e.g. a
        // 2000x1000 source at inSampleSize 2 needs 1000*500*4 = 2000000 bytes in ARGB_8888.
        int sample = Math.max(1, target.inSampleSize);
        int width = target.outWidth / sample;
        int height = target.outHeight / sample;
        // A null config is treated as ARGB_8888, and configs not named here count as one byte per
        // pixel.
        Bitmap.Config config = candidate.getConfig() != null ? candidate.getConfig() : Bitmap.Config.ARGB_8888;
        int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4
                : (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) ? 2 : 1;
        return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            // initDiskCache below opens a fresh cache and clears the flag again; if no cache was
            // open, the flag stays true.
            diskCacheStarting = true;
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // delete closes the cache and removes its files, so a new cache is opened
                    // right after.
                    diskCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache()", e);
                }
                diskCache = null;
                initDiskCache();
            }
        }
    }

    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush()", e);
                }
            }
        }
    }

    public void close() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close()", e);
                }
                diskCache = null;
            }
        }
    }
}

/*
 * Decodes images from resources, file paths, streams and file descriptors into bitmaps scaled down
 * to about a requested size. Each decode runs BitmapFactory twice: a bounds-only pass fills
 * outWidth and outHeight, calculateInSampleSize turns these into a power-of-two sample size, and a
 * second pass decodes the pixels with it. Variants that take an ImageCache may, when
 * AndroidUtils.isHoneycomb() is true, ask the cache through applyReusableBitmap for a bitmap the
 * decoder can reuse. Several of the decodes catch OutOfMemoryError and return null instead of
 * throwing.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;


/**
 * The instance only forwards the context to ImageWorker; every decode method here is static.
 */
public class ImageResizer extends ImageWorker {
    private static final String TAG = "ImageResizer";

    public enum ViewScaleType {
        FIT_INSIDE,
        CROP
    }

    public ImageResizer(Context context) {
        super(context);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight, ImageCache reusableBitmaps) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds mode the decoder returns no bitmap and only sets outWidth and outHeight on
        // options, which calculateInSampleSize then reads.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Reuse bitmap in honey comb
        if (AndroidUtils.isHoneycomb()) {
            // Reuse is set up after inSampleSize so the options the cache sees already carry the
            // sample size of the final decode.
            applyReusableBitmap(options, reusableBitmaps);
        }

        // This must go back to false, or the second call would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Same two-pass decode, but with no reusable bitmap, so the decoder allocates its own.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
                                                         int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache reusableBitmaps) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (AndroidUtils.isHoneycomb()) {
            applyReusableBitmap(options, reusableBitmaps);
        }
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(filename, options);
        }catch(OutOfMemoryError error){
            Log.e(TAG, "decodeSampledBitmapFromFile()", error);
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeFile(String filename, int reqWidth, int reqHeight)
    {
        return decodeFile(filename, reqWidth, reqHeight, false);
    }

    /**
     * inMutable asks for a bitmap whose pixels can be changed after decoding; the three-argument
     * overload passes false.
     */
    public static Bitmap decodeFile(String filename, int reqWidth, int reqHeight, boolean inMutable)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = inMutable;
        try {
            return BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", error);
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeInputStream(InputStream in, int reqWidth, int reqHeight, boolean inMutable)
    {
        in = new BufferedInputStream(in);
        // Buffering and marking with an unbounded read limit lets the stream be rewound after the
        // bounds pass has consumed its header, because the caller's stream may not support reset.
        in.mark(Integer.MAX_VALUE);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = inMutable;
        try {
            in.reset();
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", error);
            System.gc();
            return null;
        } catch (IOException e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd, int reqWidth, int reqHeight, ImageCache reusableBitmaps) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (AndroidUtils.isHoneycomb()) {
            applyReusableBitmap(options, reusableBitmaps);
        }
        // Unlike the file and stream variants, this decode does not catch OutOfMemoryError, so
        // that error reaches the caller.
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    private static void applyReusableBitmap(BitmapFactory.Options options, ImageCache reusableBitmaps) {
        // The decoder can only reuse a bitmap into a mutable result, so inMutable is set even when
        // the cache offers nothing.
        options.inMutable = true;
        if (reusableBitmaps != null) {
            // When the cache returns null, inBitmap stays unset and the decoder allocates a new
            // bitmap.
            Bitmap inBitmap = reusableBitmaps.findReusableBitmap(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    /**
     * Returns 1 when the image already fits inside the requested size in both dimensions.
     */
    public static int calculateInSampleSize(int imgWidth, int imgHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (imgHeight > reqHeight || imgWidth > reqWidth) {

            final int halfHeight = imgHeight / 2;
            final int halfWidth = imgWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }

            // Example: for a 4000x3000 image with 1000x750 requested, the first loop stops at 2.
            // totalPixels is 3,000,000 against a limit of 1,500,000. Doubling reaches 4 with
            // 750,000 pixels. That is at or under 85% of the limit, so 2 is returned.
            long totalPixels = imgWidth * imgHeight / (inSampleSize * inSampleSize);
            // The limit is twice the requested pixel count. Continuing the 2000x2000 example,
            // 4,000,000 / 16 = 250,000 pixels is under the 320,000 limit, so no further doubling
            // happens and 4 is returned.
            long reqTotalPixelsSize = reqWidth * reqHeight * 2;
            int fittedSampleSize = inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            while (totalPixels > reqTotalPixelsSize)
            {
                inSampleSize *= 2;
                totalPixels = totalPixels / 4;
            }
            // If this loop doubled and its last doubling landed at or under 85% of the limit, step
            // back one halving. Without a doubling here the first loop's size stays.
            if (inSampleSize > fittedSampleSize && totalPixels <= reqTotalPixelsSize * 0.85)
            {
                inSampleSize /= 2;
            }
        }
        return inSampleSize;
    }
}

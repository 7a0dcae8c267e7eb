package app.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belrazo.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapDecoder extends ImageUtilBase {
    private static final String TAG = "c";

    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight, boolean inMutable) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass allocates no pixels. If decoding fails, outWidth and outHeight are
        // -1, so the sample size stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = inMutable;
        // Running out of memory returns null, so callers must handle null.
        try {
            return BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            // If an OutOfMemory exception is thrown then collect garbage
            System.gc();
        }

        return null;
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(pathName, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromUri(final ContentResolver cr, final Uri u, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = cr.openInputStream(u);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inMutable = false;
            // The bounds pass consumed the first stream, so a fresh one is opened.
            in = cr.openInputStream(u);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
            // If an OutOfMemory exception is thrown then collect garbage
            System.gc();
        } catch (FileNotFoundException e) {
            // A Uri that cannot be opened also yields null.
            Log.e(TAG, "decodeFile()", e);
            System.gc();
        }

        return null;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        return computeSampleSize(width, height, reqWidth, reqHeight);
    }

    /**
     * Returns 1 when the source fits the target in both dimensions. Example: 4000x3000 into
     * 1000x750 gives 2 from the power-of-two loop, then 12,000,000/2 = 6,000,000 pixels against a
     * cap of 1,500,000, which doubles the size to 8.
     */
    public static int computeSampleSize(int orgWidth, int orgHeight, int dstWidth, int dstHeight) {
        int sampleSize = 1;
        if (orgHeight > dstHeight || orgWidth > dstWidth) {
            final int halfHeight = orgHeight / 2;
            final int halfWidth = orgWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > dstHeight
                    && (halfWidth / sampleSize) > dstWidth) {
                sampleSize *= 2;
            }

            long totalPixels = orgWidth * orgHeight / sampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = dstWidth * dstHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                sampleSize *= 2;
                totalPixels /= 2;
            }

            // When the count ends well under the cap, the last doubling is undone. From 1 this
            // gives 0, as with 1000x1001 into 1000x1000; BitmapFactory treats values below 1 as 1.
            if (totalPixels <= totalReqPixelsCap * 0.85) {
                sampleSize /= 2;
            }
        }

        return sampleSize;
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

}

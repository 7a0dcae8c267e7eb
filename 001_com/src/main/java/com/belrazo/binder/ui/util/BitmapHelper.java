package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapHelper {

    /**
     * Scales the bitmap to fit within 380x336 and saves it as a JPEG thumbnail file.
     *
     * @param bitmap the source bitmap
     * @param bitmap_type when 2, the source bitmap is recycled afterwards
     * @param thumbnail_file the file to write to
     * @return the absolute path of the thumbnail, or null on failure
     */
    public static String createThumbnailImage(Bitmap bitmap, int bitmap_type, File thumbnail_file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String thumbnail = null;
        // The smaller of the two ratios keeps the aspect ratio and fits inside both bounds. For
        // example, 760x336 gives scales 0.5 and 1.0, so the result is 380x168.
        Bitmap scale_bitmap = scaleBitmap(bitmap, 380, 336);
        thumbnail = saveImage(scale_bitmap, true, Bitmap.CompressFormat.JPEG, thumbnail_file);

        // The scaled result can be the source object itself, so it is recycled only when it is a
        // separate bitmap.
        if (scale_bitmap != null && scale_bitmap != bitmap && !scale_bitmap.isRecycled()) {
            scale_bitmap.recycle();
        }
        // Only type 2 hands ownership of the source to this method. Any other value leaves the
        // caller's bitmap usable.
        if (bitmap_type == 2 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return thumbnail;
    }

    /**
     * Create thumbnail for a bitmap image.
     *
     * @param bitmap the bitmap
     * @return the absolute path, or null on failure
     */
    public static String createThumbnailImage(Bitmap bitmap) {
        // Type 0 leaves the caller's bitmap unrecycled.
        return createThumbnailImage(bitmap, 0, ImageUtil.createTempImageFile());
    }

    public static String createAvatar(Bitmap bitmap, int width, int height) {
        String thumbnail = null;
        // Stretches to exactly width x height without keeping the aspect ratio. Filtering is off.
        Bitmap scale_bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // A quality of true means JPEG at 90.
        thumbnail = saveImage(scale_bitmap, true);

        if (scale_bitmap != null && !scale_bitmap.isRecycled() && scale_bitmap != bitmap) {
            scale_bitmap.recycle();
        }
        return thumbnail;
    }

    public static String create1xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 50, 50);
    }

    public static String create2xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 100, 100);
    }

    public static String create4xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 200, 200);
    }

    public static String saveImage(Bitmap bitmap, boolean quality) {
        return saveImage(bitmap, quality, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
    }

    /**
     * Save an image to local and return the path.
     *
     * @param bitmap the image
     * @return the absolute path, or null on failure
     */
    public static String saveImage(Bitmap bitmap, boolean quality, Bitmap.CompressFormat format, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int compress_type;
            // The values 90 and 85 are JPEG/WEBP quality levels. PNG is lossless, so it ignores
            // them.
            if (quality) {
                compress_type = 90;
            } else {
                compress_type = 85;
            }
            // A false result from compress still closes the stream, but the method returns null.
            boolean compressed = bitmap.compress(format, compress_type, fos);
            // close before reporting success so that a failed close yields null
            fos.close();
            if (compressed) {
                return file.getAbsolutePath();
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This is reached after the explicit close on the success path as well. Closing a
            // FileOutputStream a second time has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String saveImage(Bitmap bitmap, File file) {
        return saveImage(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static String saveImage(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Always uses quality 100.
            boolean compressed = bitmap.compress(format, 100, fos);
            // close before reporting success so that a failed close yields null
            fos.close();
            if (compressed) {
                return file.getAbsolutePath();
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns whether the image at the given path is wider or taller than the given size.
     */
    public static boolean isExceedImageRequiredSize(final String url, int w, int h) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. decodeFile returns null here and
        // only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        // If the header cannot be read, the sizes are not positive, so the result is false for any
        // non-negative w and h.
        return options.outWidth > w || options.outHeight > h;
    }

    /**
     * Get bitmap from the absolute path. Requests purgeable allocation and, through reflection,
     * "inNativeAlloc" where that field exists.
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try {
            // The field is looked up by name. Where it does not exist, NoSuchFieldException is
            // only logged and decoding goes on with the remaining options.
            Field purgeable = BitmapFactory.Options.class.getField("inNativeAlloc");
            purgeable.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The options are built even for a null path, but a null path returns null without
        // decoding.
        return (path == null ? null : BitmapFactory.decodeFile(path, options));
    }

    /**
     * Get bitmap from the absolute path with the given options, marked purgeable.
     * Returns null if decoding fails.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // This changes the caller's options object, which must not be null.
        options.inPurgeable = true;
        Bitmap bitmap = null;
        try {
            // A null path, an unreadable file and any thrown Exception all end up as a null
            // result.
            bitmap = (path == null ? null : BitmapFactory.decodeFile(path, options));
        } catch (Exception e) {
            // decoding failed; return null
            bitmap = null;
        }

        return bitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale;
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        // This can also enlarge the image. For example, 190x168 gives 2.0 on both axes, so the
        // result is 380x336.
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Filtering is on to smooth the scaled pixels.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return newBitmap;
    }
}

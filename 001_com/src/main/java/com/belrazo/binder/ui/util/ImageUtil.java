package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Define some image util methods.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /**
     * Names have one-second resolution, so two files named from it within the same second get the
     * same name and resolve to the same path.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");

    /**
     * Decides where createPhotoFile puts photos; the only resolver here is the shared Pictures
     * directory.
     */
    private static DirectoryResolver dirResolver = new PicturesDirectoryResolver();

    // Create a temp image file; a random part after the timestamp keeps two files made within
    // the same second apart
    public static File createTempImageFile() {
        String timestamp = FILE_NAME_GENERATOR.format(new Date());
        return createTempImageFile(timestamp + "_" + UUID.randomUUID());
    }

    // Create a temp image file and the base name of the file will be baseName.jpg
    public static File createTempImageFile(String baseName) {
        // An empty base name would produce a file named just ".jpg", so it is rejected.
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String imageFileName = baseName + ".jpg";
        // Only a path in the app's cache directory is built; the file itself is not created.
        File directory = getAppCacheDir();
        return new File(directory, imageFileName);
    }

    // Create a photo file to store the actual photo (not thumbnail) which will be displayed in the photo gallery.
    public static File createPhotoFile() {
        String timestamp = FILE_NAME_GENERATOR.format(new Date());
        String imageFileName = "IMG_" + timestamp + "_" + UUID.randomUUID() + ".jpg";
        // getPhotoDir returns null when external storage is not mounted or the folder cannot be
        // made; new File(null, name) then falls back to the bare relative name.
        File directory = getPhotoDir();
        return new File(directory, imageFileName);
    }

    private static File getAppCacheDir() {
        Context context = (Context) ApplicationDelegate.getInstance().getApplication();
        return context.getCacheDir();
    }


    private static File getPhotoDir() {
        File storagePublicDir = null;
        String externalStorageState = Environment.getExternalStorageState();
        // check sd card
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            String appName = getAppFolderName();
            storagePublicDir = dirResolver.resolveDirectory(appName);
            // create the storage directory
            if (storagePublicDir != null) {
                // mkdirs returns false when the directory already exists, so only a still-missing
                // directory counts as failure.
                if (!storagePublicDir.mkdirs()) {
                    if (!storagePublicDir.exists()) {
                        Log.d(TAG, "failed to create directory");
                        return null;
                    }
                }
            }
        }
        return storagePublicDir;
    }

    private abstract static class DirectoryResolver {
        public abstract File resolveDirectory(String dirName);
    }

    private static class PicturesDirectoryResolver extends DirectoryResolver {

        private PicturesDirectoryResolver() {
        }

        @Override
        public File resolveDirectory(String dirName) {
            // Photos go to the shared Pictures/<app folder> directory, outside app-private
            // storage.
            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return new File(pictureDir, dirName);
        }
    }

    private static String getAppFolderName() {
        return "Belrazo";
    }

    /**
     * Get width and height of the image file
     */
    public static Pair<Integer, Integer> getImageSize(String imageFilePath) {
        // An empty path gives 0 x 0 without touching the disk.
        if (TextUtils.isEmpty(imageFilePath)) {
            return Pair.create(0, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated; an undecodable file leaves outWidth
        // and outHeight at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        return Pair.create(options.outWidth, options.outHeight);
    }

    /**
     * Darken the bitmap in place and draw the watermark centered on it.
     *
     * @param src       the bitmap to draw on
     * @param watermark the bitmap to draw in the center, may be null
     * @return the given bitmap, or null if it is null
     */
    public static Bitmap createWatermark(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        // Drawing into src needs a mutable bitmap; an immutable one makes the Canvas constructor
        // throw.
        Canvas canvas = new Canvas(src);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        // Alpha 125 of 255 is about a 49% black layer over the whole image.
        paint.setAlpha(125);
        canvas.drawRect(0, 0, width, height, paint);
        if (watermark != null && !watermark.isRecycled()) {
            int watermarkWidth = watermark.getWidth();
            int watermarkHeight = watermark.getHeight();
            // Integer centering, e.g. src 400x300 with a 100x100 watermark draws at (150, 100); a
            // larger watermark gets negative offsets and is clipped evenly.
            canvas.drawBitmap(watermark, (width - watermarkWidth) / 2, (height - watermarkHeight) / 2, null);
        }
        canvas.save();
        canvas.restore();
        return src;
    }

    private static String joinPath(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // FilenameUtils.concat may also return null when the combined path is not valid.
        return FilenameUtils.concat(dir, fileName);
    }

    /**
     * Create a thumbnail based on the bitmap.
     * The width of the bitmap thumbnail will be 320 and the height will be 280.
     * It there is error, it will return null.
     *
     * @param bitmap the bitmap to be used to generate thumbnail
     * @return the thumbnail image path
     */
    public static String createThumbnailImage(String targetDir, Bitmap bitmap) {
        // A recycled bitmap has no pixels to read.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int targetWidth = 320;
        int targetHeight = 280;

        // A random name lets repeated calls share one directory without overwriting each other.
        UUID uuid = UUID.randomUUID();
        String imageFileName = uuid + ".jpg";

        String targetPath = joinPath(targetDir, imageFileName);
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }

        // Scales and centre-crops so the result is exactly 320x280 whatever the source aspect
        // ratio.
        Bitmap cropImage = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight);
        String savedPath = saveAsJPEG(cropImage, new File(targetPath), 85);
        // Only the crop is recycled; the caller still owns the bitmap passed in.
        if (cropImage != bitmap) {
            ImageRecycler.recycle(cropImage);
        }
        return savedPath == null ? null : targetPath;
    }

    public static String createThumbnailImage(String targetDir, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Decodes at full size with no sampling, so memory use follows the source resolution.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (null == image) {
            return null;
        }

        String result = createThumbnailImage(targetDir, image);
        // The decoded image is owned here and released once the thumbnail is written.
        ImageRecycler.recycle(image);
        return result;
    }

    /**
     * Scale the bitmap into a new bitmap with target destination
     *
     * @param bitmap   the bitmap to be scaled
     * @param file     the path of the target image
     * @param quality  the quality of the result image
     * @return the path of the result image, or null in case of any error occurs
     */
    public static String createScaledBitmap(Bitmap bitmap, File file, int width, int height, int quality) {
        // Aspect ratio is not kept and filtering is off. If width and height equal the source
        // size, createScaledBitmap returns the source itself, which is then saved without being
        // recycled so the caller keeps it.
        Bitmap cropImage = Bitmap.createScaledBitmap(bitmap, width, height, false);
        if (cropImage == bitmap) {
            return saveAsJPEG(cropImage, file, quality);
        }
        return saveBitmapAndRecycle(cropImage, file, quality);
    }

    /**
     * Crop the bitmap into a thumbnail bitmap with target destination
     *
     * @param bitmap   the bitmap to be used to generate thumbnail
     * @param file     the path of the target image
     * @param quality  the quality of the result image
     * @return the path of the result image, or null in case of any error occurs
     */
    public static String createThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        // Unlike createScaledBitmap, this keeps aspect ratio by centre-cropping to width x height.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        if (thumbnail == bitmap) {
            return saveAsJPEG(thumbnail, file, quality);
        }
        return saveBitmapAndRecycle(thumbnail, file, quality);
    }

    /**
     * Save the bitmap into the target file and recycle it
     *
     * @param bitmap  the bitmap to save
     * @param file    the file to store the image
     * @param quality the quality of the result
     * @return the path of the result image
     */
    private static String saveBitmapAndRecycle(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }

        String imagePath = null;
        boolean result = false;
        if (!file.exists()) {
            // Missing parent directories are created first.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream imageOutput = null;
        try {
            imageOutput = new FileOutputStream(file);
            // Quality runs 0 to 100; if compress returns false the path stays null.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, imageOutput);
            // Closed before the result is used so the bytes are flushed; the second close in
            // finally then does nothing.
            imageOutput.close();
            if (result) {
                imagePath = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycled on every path, including failure, so callers must not use the bitmap
            // afterwards.
            bitmap.recycle();
            if (imageOutput != null) {
                try {
                    imageOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    /**
     * Same as saveBitmapAndRecycle except the bitmap is not recycled and stays with the caller.
     */
    public static String saveAsJPEG(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }

        String imagePath = null;
        boolean result = false;
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream imageOutput = null;
        try {
            imageOutput = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, imageOutput);
            imageOutput.close();
            if (result) {
                imagePath = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (imageOutput != null) {
                try {
                    imageOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    public static String saveAsJPEG(Bitmap bitmap, String targetDir, int quality) {
        // The name is the second-resolution timestamp plus a random part, so two saves into one
        // directory within the same second write different files.
        String uuid = FILE_NAME_GENERATOR.format(new Date()).concat("_").concat(UUID.randomUUID().toString()).concat(".jpg");
        String targetPath = joinPath(targetDir, uuid);
        File file = new File(targetPath);
        if (saveAsJPEG(bitmap, file, quality) == null) {
            return null;
        }
        return targetPath;
    }

    /**
     * PNG is lossless, so compress ignores quality here.
     */
    public static String saveAsPNG(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }

        String imagePath = null;
        boolean result = false;
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream imageOutput = null;
        try {
            imageOutput = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, imageOutput);
            imageOutput.close();
            if (result) {
                imagePath = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (imageOutput != null) {
                try {
                    imageOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    /**
     * Bounds-only decode; the caller reads outWidth, outHeight and outMimeType.
     */
    public static BitmapFactory.Options getBitmapOptions(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        return options;
    }

    /**
     * Picks landscape (_h), portrait (_v) or square (_s) bounds. Growing to the minimum comes
     * first and may exceed the maximum: 100x50 with min 200x80 gives max(2.0, 1.6) = 2.0. A zero
     * side divides to Infinity instead of throwing.
     */
    public static float getImageRatioForFeedPage(int imgWidth, int imgHeight) {
        int maxWidth;
        int maxHeight;
        int minWidth;
        int minHeight;
        if (imgWidth > imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_h);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_h);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_h);
        } else if (imgWidth < imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_v);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_v);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_v);
        } else {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_s);
            minWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_min_width_s);
            minHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_min_height_s);
        }
        // if the height/ width is less than the min height/width, zoom in
        // only one height/width is less than the min height/width, zoom in too
        if (imgHeight < minHeight || imgWidth < minWidth) {
            return Math.max((float) minWidth / imgWidth, (float) minHeight / imgHeight);
        }
        if (imgHeight > maxHeight || imgWidth > maxWidth) {
            // Shrinks by the smaller ratio so both sides fit, e.g. 1000x500 with max 500x400 gives
            // min(0.5, 0.8) = 0.5.
            return Math.min((float) maxWidth / imgWidth, (float) maxHeight / imgHeight);
        }
        return 1;
    }

    /**
     * There is no minimum check, so small images are scaled up too: 100x100 with max 200x200 gives
     * 2.0.
     */
    public static float getImageRatioForReplyFeedPage(int imgWidth, int imgHeight) {
        int maxWidth;
        int maxHeight;
        if (imgWidth > imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_h);
        } else if (imgWidth < imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_v);
        } else {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_reply_page_max_height_s);
        }

        return Math.min((float) maxWidth / imgWidth, (float) maxHeight / imgHeight);
    }

    /**
     * Same rule as the reply version but with the chat page maximums.
     */
    public static float getImageRatioForWebLinkPage(int imgWidth, int imgHeight) {
        int maxWidth;
        int maxHeight;
        if (imgWidth > imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_h);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_h);
        } else if (imgWidth < imgHeight) {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_v);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_v);
        } else {
            maxWidth = ApplicationDelegate.getDimen(R.dimen.chat_page_max_width_s);
            maxHeight = ApplicationDelegate.getDimen(R.dimen.chat_page_max_height_s);
        }

        return Math.min((float) maxWidth / imgWidth, (float) maxHeight / imgHeight);
    }

    /**
     * Same min-then-max rule as getImageRatioForFeedPage with bounds supplied by the caller.
     */
    public static float getImageRatioForPage(int maxWidth, int maxHeight, int minWidth, int minHeight, int imgWidth, int imgHeight) {
        // if the height/ width is less than the min height/width, zoom in
        // only one height/width is less than the min height/width, zoom in too
        if (imgHeight < minHeight || imgWidth < minWidth) {
            return Math.max((float) minWidth / imgWidth, (float) minHeight / imgHeight);
        } else if (imgHeight > maxHeight || imgWidth > maxWidth) {
            return Math.min((float) maxWidth / imgWidth, (float) maxHeight / imgHeight);
        }
        return 1;
    }

    /**
     * Fits inside width x height keeping aspect ratio, e.g. 800x600 into 400x400 gives 0.5 and
     * 400x300. It also scales up, and the source is not recycled.
     */
    public static Bitmap zoomImage(Bitmap bitMap, int width, int height) {
        int bitMapWidth = bitMap.getWidth();
        int bitMapHeight = bitMap.getHeight();
        float ratioWidth = (float) width / bitMapWidth;
        float ratioHeight = (float) height / bitMapHeight;
        Matrix matrix = new Matrix();
        float scaleRatio = Math.min(ratioWidth, ratioHeight);
        matrix.postScale(scaleRatio, scaleRatio);
        return Bitmap.createBitmap(bitMap, 0, 0, bitMapWidth, bitMapHeight, matrix, true);
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality of 100; the whole bitmap is encoded into memory.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}

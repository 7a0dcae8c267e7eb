/*
 * Launches system pickers for photos, videos and files from an Activity or Fragment, and saves
 * bitmaps and videos into shared picture folders. Each picker result comes back to the caller's
 * onActivityResult under the requestCode passed in. The Fragment overloads of pickPhoto and
 * pickVideos may request storage permissions first and skip launching the picker. The save methods
 * write the file, then register it with the media store or scanner so gallery apps can list it.
 * getFilePathFromContent turns a content Uri into a file path through the DATA column.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import photo.picker.PhotoPickerIntent;

import org.apache.commons.io.FileUtils;

public class GalleryUtil {
    private static final String GALLERY_LOG_TAG = "GalleryUtil";

    public static void pickPhoto(Activity activity, int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        activity.startActivityForResult(pickIntent, requestCode);
    }

    /**
     * When AndroidUtils.checkSelfPermission returns true, this only requests the read-storage
     * permissions, with request code 120, and returns. The caller has to call pickPhoto again once
     * the permission result arrives.
     */
    public static void pickPhoto(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        // request read storage permission first
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                AndroidUtils.getReadStoragePermissions())) {
            fragment.requestPermissions(AndroidUtils.getReadStoragePermissions(), 120);
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        fragment.startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Opens the document picker for images that are on the device. Returns false when launching
     * throws IllegalStateException, as a detached fragment does, or ActivityNotFoundException when
     * no app handles the intent. Returns true once the intent has been started.
     */
    public static boolean pickPhotos(Fragment fragment, int requestCode, boolean multiSelection) {
        try {
            Intent photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            photoIntent.setType("image/*");
            photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelection);
            photoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            fragment.startActivityForResult(photoIntent, requestCode);
            return true;
        } catch (IllegalStateException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the photo.picker library's PhotoPickerIntent instead of a system intent, so the result
     * format is whatever that picker delivers.
     */
    public static void pickPhotos(Activity activity, int requestCode) {
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        intent.startForResultFromActivity(activity, requestCode);
    }

    public static void pickPhotos(Context context, Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        intent.startForResultFromFragment(fragment, requestCode);
    }

    public static void pickVideos(Activity activity, int requestCode) {
        Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        videoIntent.setType("video/*");
        activity.startActivityForResult(videoIntent, requestCode);
    }

    /**
     * Has the same permission gate as pickPhoto(Fragment, int), but uses request code 115. In that
     * branch no picker is launched.
     */
    public static void pickVideos(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        // request read storage permission first
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                AndroidUtils.getReadStoragePermissions())) {
            fragment.requestPermissions(AndroidUtils.getReadStoragePermissions(), 115);
            return;
        }
        Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        videoIntent.setType("video/*");
        fragment.startActivityForResult(videoIntent, requestCode);
    }

    /**
     * Unlike the Fragment overload of pickPhotos, this intent does not set EXTRA_LOCAL_ONLY, so
     * the document picker may also offer items that are not on the device.
     */
    public static boolean pickVideos(Fragment fragment, int requestCode, boolean multiSelection) {
        if (fragment == null) {
            return false;
        }

        try {
            Intent videoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            videoIntent.setType("video/*");
            videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
            videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelection);
            fragment.startActivityForResult(videoIntent, requestCode);
            return true;
        } catch (IllegalStateException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses app-internal files/Pictures when getExternalFilesDir returns null, and the public
     * Pictures directory otherwise. Either way it adds a fixed subfolder, and both exist and
     * saveToAlbum build their paths from this method.
     */
    private static String getAlbumPath(@NonNull Context context) {
        File file;
        if (context.getExternalFilesDir(null) == null) {
            file = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        } else {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        return new File(file, "Belrazo").getAbsolutePath();
    }

    /**
     * Checks for fileName plus ".jpg" in the album folder, the same name saveToAlbum writes, so
     * exist("a") is true after saveToAlbum(ctx, bmp, "a") succeeds.
     */
    public static boolean exist(@NonNull String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        File file = new File(getAlbumPath(ApplicationDelegate.getInstance().getApplication()), fileName + ".jpg");
        return file.exists();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName plus ".jpg" under DCIM/Camera. If
     * writing fails it returns before touching the media store, so a failed save never gets a
     * media store row.
     */
    public static void saveImageToGallery(@NonNull Context context, @NonNull Bitmap bmp, @NonNull String fileName) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;// 类似DCIM/Camera这类公共目录

        File file = new File(storePath, fileName + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 其次把文件插入到系统图库
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The inserted row carries only the absolute path and MIME type, and the broadcast then
        // asks the media scanner to fill in the rest.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Only the first level is created: mkdir does not create a missing parent, so the Pictures
     * directory has to exist already.
     */
    public static void saveToAlbum(@NonNull Context context, @NonNull Bitmap bmp, @NonNull String fileName) {
        if (bmp == null || TextUtils.isEmpty(fileName)) return;

        File dir = new File(getAlbumPath(context));
        if (!dir.exists()) dir.mkdir();

        File file = new File(getAlbumPath(context), fileName + ".jpg");
        // A failure from createNewFile is only logged, because opening the FileOutputStream below
        // creates or truncates the file anyway.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The bitmap is compressed before it is handed to ImageRecycler.recycle, and the file
            // is scanned even when the stream could not be opened.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ImageRecycler.recycle(bmp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 最后通知图库更新
        scanMediaFile(context, file.getAbsolutePath());
    }

    /**
     * Asks the media scanner to index the file. The completion listener only logs the path, so
     * callers are not told when the scan has finished.
     */
    private static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path},
                new String[]{"image/jpeg", "video/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d(GALLERY_LOG_TAG, "onScanCompleted path=" + path);
                    }
                });
    }

    /**
     * Copies the video into DCIM/Camera and appends ".mp4" to the source name, so /x/clip becomes
     * clip.mp4 and /x/clip.mp4 becomes clip.mp4.mp4. Commons IO copyFile creates the destination's
     * parent folder when it is missing.
     */
    public static void saveVideoToAlbum(@NonNull Context context, @NonNull String videoPath) {
        if (videoPath == null) return;
        File src = new File(videoPath);
        if (!src.exists()) {
            return;
        }
        File storePath = Environment.getExternalStorageDirectory();
        File appDir = new File(storePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator);
        File destFile = new File(appDir, src.getName() + ".mp4");
        try {
            FileUtils.copyFile(src, destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan broadcast is sent even when the copy threw, so it may name a file that does not
        // exist.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
    }

    /**
     * Returns null when uri is null, the query returns no cursor, there are no rows, or the
     * provider has no DATA column. Otherwise it returns the first row's DATA value, and the cursor
     * is closed in every case.
     */
    public static String getFilePathFromContent(@NonNull Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String filePath = null;
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        Log.d(GALLERY_LOG_TAG, "file path=" + uri.toString());
        if (cursor == null) {
            Log.e(GALLERY_LOG_TAG, "Cursor is null at file path " + uri);
        } else {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(filePathColumn[0]);
                    if (column_index >= 0) {
                        filePath = cursor.getString(column_index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Opens the document picker for any MIME type on the device, with multiple selection always
     * allowed.
     */
    public static void startFileBrowser(Fragment fragment, int requestCode, boolean multiSelection) {
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType("*/*");
        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(fileIntent, requestCode);
    }
}

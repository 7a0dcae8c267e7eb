/*
 * Turns the result of an image, video, photo-set, camera, insert-picture or location request into
 * an android.os.Message and processes it on a MediaProcessTask, handing the task's result message
 * to a caller-supplied PageSourceCallback. onActivityResult chooses a handler from the request
 * code, but only when the result code is RESULT_OK. Each handler tags the message with what 1011
 * and its own arg1 value, usually puts a PhotoInfo or VideoInfo holder in obj, and passes the
 * returned data under the "data" key. dispatchMessage is the one place where processing starts.
 * The createTempImageFile helpers only build JPEG paths in the application cache directory.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.media.MediaProcessTask;
import photo.picker.PhotoPickerIntent;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PageSourceHelper {
    private static final String TAG = "PageSourceHelper";

    /**
     * Shared formatter for timestamp file names; its pattern has one-second resolution.
     */
    public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public interface PageSourceCallback {
        void onPostExecute(Message msg);
    }

    private static PageSourceBase sDelegate;

    static {
        sDelegate = new DefaultPageSource();
    }

    public static File createTempImageFile() {
        // Names the file after the current time, so two calls within the same second return the
        // same path.
        return createTempImageFile(FILE_NAME_GENERATOR.format(new Date()));
    }

    public static File createTempImageFile(String baseName) {
        // Nothing is created on disk: a null or empty name throws, otherwise ".jpg" is appended
        // and the path under getTempFolder is returned.
        if (TextUtils.isEmpty(baseName))
            throw new IllegalArgumentException("base name must be non-empty.");

        baseName += ".jpg";
        return new File(getTempFolder(), baseName);
    }

    public static File getTempFolder() {
        return ApplicationDelegate.getContext().getCacheDir();
    }

    public static void onActivityResult(Context context, PageSourceCallback callback,
                                        int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and request codes without a case, produce no message and no
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    onPickImageRequest(context, data, callback);
                    break;
                case 7:
                    onPickPhotosViaSAFRequest(context, data, callback);
                    break;
                case 5:
                    onPickVideoRequest(context, data, callback);
                    break;
                case 3:
                    onTakePhotoRequest(context, data, callback);
                    break;
                case 6:
                    onTakeVideoRequest(context, data, callback);
                    break;
                case 8:
                    onInsertPictureRequest(context, data, callback);
                    break;
                case 10:
                    onGeoLocationRequest(context, data, callback);
                default:
                    break;
            }
        }
    }

    private static void onPickImageRequest(Context context, Intent data, PageSourceCallback callback) {
        // The Message is obtained without a target Handler and only carries values to the task:
        // what, arg1 as the request kind, obj as an empty info holder and the raw result Intent in
        // its Bundle.
        Message m = Message.obtain(null, 1011);
        m.arg1 = 6;
        m.obj = new MediaProcessTask.PhotoInfo();

        Bundle b = new Bundle();
        b.putParcelable("data", data);
        m.setData(b);
        dispatchMessage(context, m, callback);
    }

    private static void onTakePhotoRequest(Context context, Intent data, PageSourceCallback callback) {
        Log.d(TAG, "onTakePhotoRequest()");
        Message m = Message.obtain(null, 1011);
        m.arg1 = 1;

        MediaProcessTask.PhotoInfo photoInfo = new MediaProcessTask.PhotoInfo();
        // we need the photo shoot time as the photo name
        File srcFile = new File(ApplicationDelegate.getTempFolder(), "taken_picture.jpg");
        String fileName = FILE_NAME_GENERATOR.format(new Date());
        File dstFile = new File(ApplicationDelegate.getTempFolder(), "IMG_" + fileName + ".jpg");
        // If moveFile throws, only the stack trace is printed and the message is still dispatched
        // with photoInfo.path left unset.
        try {
            FileUtils.moveFile(srcFile, dstFile);
            photoInfo.path = dstFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        m.obj = photoInfo;
        dispatchMessage(context, m, callback);
    }

    private static void onPickVideoRequest(Context context, Intent data, PageSourceCallback callback) {
        Message m = Message.obtain(null, 1011);
        m.arg1 = 4;
        m.obj = new MediaProcessTask.VideoInfo();

        Bundle b = new Bundle();
        b.putParcelable("data", data);
        m.setData(b);

        dispatchMessage(context, m, callback);
    }

    private static void onTakeVideoRequest(Context context, Intent data, PageSourceCallback callback) {
        Uri contentUri = data != null ? data.getData() : null;
        // Without a content URI the request is dropped after logging, so the callback is never
        // called.
        if (contentUri == null) {
            Log.e(TAG, "onTakeVideoRequest(), it does not work well on some devices.");
            return;
        }

        Message m = Message.obtain(null, 1011);
        m.arg1 = 5;
        m.obj = new MediaProcessTask.VideoInfo();

        Bundle b = new Bundle();
        b.putParcelable("data", data);
        m.setData(b);

        dispatchMessage(context, m, callback);
    }

    private static void onPickPhotosViaSAFRequest(Context context, Intent data, final PageSourceCallback callback) {
        PhotoPickerIntent intent = new PhotoPickerIntent(data);
        // Each URI, whether from the result Intent or from the picker's path list, is wrapped in
        // its own Intent so the task receives one Intent per picked item.
        ArrayList<Intent> intentList = new ArrayList<>();
        if (data != null) {
            List<Uri> uris = MXFileUtil.getUriListFromIntent(data);
            // The app's own picker (MultiImagePickerActivity) hands back bare paths instead.
            if (intent.getPathList() != null) {
                for (String path : intent.getPathList()) {
                    uris.add(Uri.parse(path));
                }
            }
            Log.d(TAG, "onPickPhotosViaSAFRequest(), uriList={}", uris);

            for (Uri uri : uris) {
                Intent dataIntent = new Intent();
                dataIntent.setData(uri);
                intentList.add(dataIntent);
            }
        }

        // When data is null the message is still dispatched with an empty list. Unlike the other
        // handlers, obj stays null and the list goes in as a Serializable, together with the
        // original_size flag read from the picker intent.
        Message m = Message.obtain(null, 1011);
        m.arg1 = 2;

        Bundle b = new Bundle();
        b.putSerializable("data", intentList);
        b.putBoolean("original_size", intent.isOriginalSize());
        m.setData(b);

        dispatchMessage(context, m, callback);
    }

    private static void onInsertPictureRequest(Context context, Intent data, PageSourceCallback callback) {
        // A null Intent, or one without a URI, ends the request with nothing dispatched.
        if (data == null) {
            return;
        }
        Uri fileUri = data.getData();
        if (fileUri == null) {
            Log.e(TAG, "onInsertPictureRequest(), it does not work well on some devices.");
            return;
        }

        Message m = Message.obtain(null, 1011);
        m.arg1 = 7;
        m.obj = new MediaProcessTask.PhotoInfo();

        Bundle b = new Bundle();
        b.putParcelable("data", data);
        m.setData(b);

        dispatchMessage(context, m, callback);
    }

    public static void onGeoLocationRequest(Context context, Intent data, PageSourceCallback callback) {
        // Also public, so it can be called directly; a null Intent returns silently, otherwise the
        // Intent is forwarded with a PhotoInfo holder like the picture handlers.
        if (data == null) {
            return;
        }

        Message m = Message.obtain(null, 1011);
        m.arg1 = 8;
        m.obj = new MediaProcessTask.PhotoInfo();
        Bundle b = new Bundle();
        b.putParcelable("data", data);
        m.setData(b);
        dispatchMessage(context, m, callback);
    }

    private static void dispatchMessage(Context context, Message msg, final PageSourceCallback callback) {
        // A fresh task is created for every message. Its result goes to the callback from
        // onPostExecute, and with a null callback the task still runs but its result is dropped.
        MediaProcessTask task = new MediaProcessTask(context) {
            @Override
            protected void onPostExecute(Message result) {
                deliverResult(result);
            }

            protected void deliverResult(Message result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        };
        task.execute(msg);
    }

    private abstract static class PageSourceBase {
    }

    private static class DefaultPageSource extends PageSourceBase {
    }
}

/*
 * Launches camera, video and crop screens from a fragment so their results come back to that
 * fragment's onActivityResult. takePhoto and takeVideo first call AndroidUtils.checkSelfPermission
 * for CAMERA; when it returns true they ask for camera permission (plus external storage write
 * below Android 11) and return without launching, so the caller must start them again after the
 * permission result. takePhoto has the camera app write into a fixed file in the temp folder and
 * grants that file's URI to every activity that can take the capture intent. cropImage opens a
 * square crop capped at 200x200 written to the cache directory.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    public static String APPLICATION_ID;
    private static final String TAG = "CameraUtil";
    /**
     * A fixed name, so each photo overwrites the previous one; callers read the result from this
     * name in ApplicationDelegate.getTempFolder().
     */
    public static final String FILENAME = "taken_picture.jpg";

    public static void takePhoto(final Fragment fragment, int requestCode) {
        if (fragment == null) {
            Log.e(TAG, "takePhoto: cannot get activity!");
            return;
        }
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request <CAMERA> permission");
            List<String> permissons = new ArrayList<>();
            permissons.add(Manifest.permission.CAMERA);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissons.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // With two permissions the one-slot array is too small and toArray allocates a
            // two-element array; with one it fills the given array. The result reaches the
            // fragment under request code 105.
            fragment.requestPermissions(permissons.toArray(new String[1]), 105);
            return;
        }

        Context context = ApplicationDelegate.getContext();

        File file = new File(ApplicationDelegate.getTempFolder(), FILENAME);
        final Uri cameraPhotoUri = FileUriParser.fileToUri(context, file);

        final Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

        // Grant all activities on device to permit using Uri after performing Intent and getting the results.
        final List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(photoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write access directly to each package that can handle the capture
        // intent, in addition to the flags set on the intent below.
        for (final ResolveInfo resolveInfo : resInfoList) {
            final String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, cameraPhotoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Grant read and write access to the output Uri
        photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With EXTRA_OUTPUT set the picture is written to the file, so the caller reads it from
        // there rather than from the returned intent.
        fragment.startActivityForResult(photoIntent, requestCode);
    }

    public static void takeVideo(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        // Returns silently when no activity handles video capture, so the fragment gets no
        // callback at all.
        if (!isIntentAvailable(ApplicationDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE)) {
            return;
        }
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request <CAMERA> permission");
            List<String> permissons = new ArrayList<>();
            permissons.add(Manifest.permission.CAMERA);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissons.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The request, under code 106, is sent only when AndroidUtils.isAndroidM() is true;
            // otherwise the method returns without requesting or launching.
            if (AndroidUtils.isAndroidM()) {
                fragment.requestPermissions(permissons.toArray(new String[1]), 106);
            }
            return;
        }
        // No EXTRA_OUTPUT is given, so the camera app chooses where the video is stored.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fragment.startActivityForResult(takeVideoIntent, requestCode);

    }

    /**
     * True when at least one activity resolves for the bare action under MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void cropImage(final Context context, final Fragment fragement, final String inputPath) {
        // inputPath must be non-null, since new File(null) throws NullPointerException.
        Uri inputUri = Uri.fromFile(new File(inputPath));
        cropImage(context, fragement, inputUri);
    }

    public static void cropImage(final Context context, final Fragment fragment, final Uri inputUri) {
        // A fixed name in the cache directory, so each crop overwrites the previous one.
        Uri outputUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        // The crop screen answers the fragment itself, under Crop.REQUEST_CROP.
        fragment.startActivityForResult(
                Crop.of(inputUri, outputUri).asSquare().withMaxSize(200, 200).getIntent(context),
                Crop.REQUEST_CROP);
    }
}

/*
 * Turns a media request Message into a result Message off the main thread. doInBackground switches
 * on arg1, takes a PhotoInfo or VideoInfo from obj and, for most actions, an Intent from the data
 * Bundle. It fills in that info object in place and returns it as obj of a new Message whose what
 * is 1012, or 1013 for the recorded-video action. Photo actions go through processBitmap, which
 * decodes the image (downsampled above about one megapixel), writes temp JPEG files and records
 * the saved size. Video actions use MediaMetadataRetriever to read duration and size, grab one
 * frame and write a scaled background image and a thumbnail from it.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.bitmap.BitmapDecoder;

import app.location.Place;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaProcessTask processes captured or picked photos, videos and locations in the background.
 */
public abstract class MediaProcessTask extends AsyncTask<Message, Integer, Message> {
    private static final String TAG = MediaProcessTask.class.getSimpleName();

    /**
     * Gives processBitmap its ContentResolver and lets the retriever open content Uris; cases 2,
     * 6, 7 and 8 do nothing when it is null.
     */
    private final Context context;
    /**
     * Assigned from params[0] at the start of doInBackground and read only during that call.
     */
    private Message currentMessage;

    public MediaProcessTask(Context context) {
        this.context = context;
    }

    /**
     * Both request and result for a photo. Callers give a path or a uri. After processing,
     * thumbnailPath holds the main image (a saved copy or the original file), backgroundPath holds
     * the small preview, and width and height describe the file at thumbnailPath.
     */
    public static class PhotoInfo implements Serializable {
        public Uri uri;
        public String path;
        public String backgroundPath;
        public String thumbnailPath;
        public int width;
        public int height;

        /**
         * Set only by the batch action (case 2); processBitmap merely logs the matching argument.
         */
        public boolean originalSize;

        /**
         * Raw map; case 8 stores one String entry, "geo_location", holding a JSON text.
         */
        public Map extras;
    }

    /**
     * Both request and result for a video: a file path (case 3) or an Intent Uri (cases 4 and 5)
     * in, and duration, size and two image paths out.
     */
    public static class VideoInfo implements Serializable {
        public String path;
        public Uri uri;
        public String backgroundPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        /**
         * Duration in milliseconds, parsed from METADATA_KEY_DURATION; left unchanged when that
         * value is missing or not a number.
         */
        public long length;
        public String name;

        @Override
        public String toString() {
            // Used when logging the result of cases 4 and 5.
            return new ToStringBuilder(this)
                    .append("path", path)
                    .append("uri", uri)
                    .append("backgroupPath", backgroundPath)
                    .append("thumbnailPath", thumbnailPath)
                    .append("width", width)
                    .append("height", height)
                    .append("startTime", startTime)
                    .append("length", length)
                    .append("name", name)
                    .toString();
        }
    }

    /**
     * Get file path with the {@link Uri}.
     * @param uri The file {@link Uri}
     * @return The path of the file, maybe null.
     */
    private String extractFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String path;
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                path = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                path = uri.getPath();
            }
        } else {
            path = uri.getPath();
        }

        Log.i(TAG, "extractFilePathFromUri(), path = " + path);
        return path;
    }

    /**
     * Process the photo.
     * @param photoInfo The photo info
     * @param deleteSource Whether the source file at {@code photoInfo.path} is deleted afterwards.
     */
    private void processBitmap(PhotoInfo photoInfo, boolean deleteSource, boolean withPreview) {
        // Uses the default (non-original) size mode; cases 1, 6, 7 and 8 call this form.
        processBitmap(photoInfo, deleteSource, withPreview, false);
    }

    /**
     * Process the photo.
     * @param photoInfo The photo info
     * @param deleteSource Whether the source file at {@code photoInfo.path} is deleted afterwards.
     */
    private void processBitmap(PhotoInfo photoInfo, final boolean deleteSource, final boolean generateThumbnail, boolean original) {
        Log.d(TAG, "processBitmap(), useOriginalSize = " + original);
        // Needs a path or a uri; without either the info is left untouched.
        if (photoInfo == null || (TextUtils.isEmpty(photoInfo.path) && photoInfo.uri == null)) {
            return;
        }

        // When both are set, as case 2 can do, the path wins for decoding, naming and the Exif
        // reader.
        final boolean isPathEmpty = TextUtils.isEmpty(photoInfo.path);
        final ContentResolver contentResolver = context.getContentResolver();
        final String filename;
        ExifBitmapUtils util;
        if (!isPathEmpty) {
            filename = FilenameUtils.getBaseName(photoInfo.path);
            util = ExifBitmapUtils.createExifBitmapAdjusterFromUri(Uri.parse(photoInfo.path));
        } else {
            // A uri-only photo has no file name to reuse, so a random UUID names its temp files
            // and keeps them from colliding.
            filename = UUID.randomUUID().toString();
            util = ExifBitmapUtils.createExifBitmapAdjusterFromUri(photoInfo.uri);
        }

        Bitmap decodedBitmap = null;
        Bitmap finalBitmap = null;
        // The first pass reads only outWidth and outHeight and allocates no pixels, so the size
        // check below costs little.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!isPathEmpty) {
            BitmapFactory.decodeFile(photoInfo.path, options);
        } else {
            try (InputStream in = contentResolver.openInputStream(photoInfo.uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Above 1048576 pixels the image is decoded with sampling toward 1024x1024. A 4000x3000
        // photo (12,000,000 pixels) takes this branch, while a 1000x1000 photo (1,000,000) is
        // decoded at full size below.
        if (options.outWidth * options.outHeight > 1024 * 1024) { //check the bitmap size, Bitmap size = width x height
            try {
                if (!isPathEmpty) {
                    decodedBitmap = BitmapDecoder.decodeSampledBitmapFromFile(photoInfo.path, 1024, 1024);
                } else {
                    decodedBitmap = BitmapDecoder.decodeSampledBitmapFromUri(contentResolver, photoInfo.uri, 1024, 1024);
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "processBitmap()", e);
            }

            if (decodedBitmap != null) {
                // The Exif orientation is applied only in this branch. The small-image branch
                // below keeps the pixels as decoded, or keeps the original file.
                finalBitmap = util.getOrientationAdjustedBitmap(decodedBitmap);

                // The downsampled, rotated bitmap is written as a JPEG temp file named after the
                // source's base name.
                photoInfo.thumbnailPath = BitmapHelper.saveImage(finalBitmap, false, Bitmap.CompressFormat.JPEG,
                        PageSourceHelper.createTempImageFile(filename));
                if (generateThumbnail) {
                    // The preview file gets a "_Preview" suffix, so it does not clash with the
                    // main temp image.
                    photoInfo.backgroundPath = BitmapHelper.createThumbnailImage(finalBitmap, 0,
                            PageSourceHelper.createTempImageFile(String.format("%s_Preview", filename)));
                }
            }
        } else {
            try {
                // The same options object is reused with bounds-only mode switched off, so this
                // pass decodes the full pixels at native size.
                options.inJustDecodeBounds = false;
                if (!isPathEmpty) {
                    decodedBitmap = BitmapFactory.decodeFile(photoInfo.path, options);
                } else {
                    try (InputStream in = contentResolver.openInputStream(photoInfo.uri)) {
                        decodedBitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "processBitmap()", e);
            } catch (IOException e) {
                Log.e(TAG, "processBitmap()", e);
            }

            // A uri-only photo is copied to a temp JPEG because it has no readable path. A photo
            // with a path is referenced directly, with no copy made.
            if (isPathEmpty) {
                photoInfo.thumbnailPath = BitmapHelper.saveImage(decodedBitmap, false, Bitmap.CompressFormat.JPEG,
                        PageSourceHelper.createTempImageFile(filename));
            } else {
                photoInfo.thumbnailPath = photoInfo.path;
            }

            if (generateThumbnail) {
                photoInfo.backgroundPath = BitmapHelper.createThumbnailImage(decodedBitmap, 0,
                        PageSourceHelper.createTempImageFile(String.format("%s_Preview", filename)));
            }
        }

        Pair<Integer, Integer> imageSize;
        // Width and height come from the file at thumbnailPath, so they describe the stored image
        // rather than the source. They are left unchanged when no size can be read.
        if ((imageSize = ImageUtil.getImageSize(photoInfo.thumbnailPath)) != null) {
            photoInfo.width = imageSize.first;
            photoInfo.height = imageSize.second;
        }

        // Every caller in this class passes false.
        if (deleteSource) {
            try {
                FileUtils.forceDelete(new File(photoInfo.path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both bitmaps are recycled after their files are written; finalBitmap is still null in
        // the small-image branch.
        ImageRecycler.recycle(decodedBitmap);
        ImageRecycler.recycle(finalBitmap);
    }

    /**
     * Fits a size into a width x height box without changing its aspect ratio. A size already
     * inside the box is returned as is. Otherwise both sides are scaled by the smaller ratio and
     * truncated: 1920x1080 into 1024x1024 uses min(0.5333, 0.9481), giving 1024x576.
     */
    public static int[] calculateFitSize(int originalWidth, int originalHeight, int width, int height) {
        int[] size = new int[2];
        if (originalWidth <= width && originalHeight <= height) {
            size[0] = originalWidth;
            size[1] = originalHeight;
        } else {
            final float scale = Math.min((float)width / originalWidth, (float)height/originalHeight);
            size[0] = (int) (scale * originalWidth);
            size[1] = (int) (scale * originalHeight);
        }

        return size;
    }

    @Override
    protected Message doInBackground(Message... params) {
        // With no request the task returns null instead of a Message; otherwise the request is
        // kept in currentMessage.
        if (params == null || params.length == 0 || (currentMessage = params[0]) == null) {
            return null;
        }

        Intent intent;
        Bundle data;
        // A pooled Message is used. arg1 is copied so the receiver knows which action produced the
        // result; what is set per case even when obj ends up null.
        final Message msg = Message.obtain();
        msg.arg1 = currentMessage.arg1;
        switch (msg.arg1) {
            // A PhotoInfo in obj is processed in place, with a preview image.
            case 1: {
                msg.what = 1012;
                if(currentMessage.obj == null) {
                    break;
                }

                final PhotoInfo info = (PhotoInfo)currentMessage.obj;
                processBitmap(info, false, true);
                msg.obj = info;
            }
            break;

            // Needs the path of an existing video file. The frame images are written into that
            // file's own directory.
            case 3: {
                msg.what = 1013;
                VideoInfo info;
                if(currentMessage.obj == null || TextUtils.isEmpty((info = (VideoInfo)currentMessage.obj).path)) {
                    break;
                }

                final File videoFile = new File(info.path);
                if(!videoFile.exists()) {
                    Log.e(TAG, "file not found");
                    break;
                }

                final File dir = videoFile.getParentFile();

                // Create a MediaMetadataRetriever object
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Set media source (Catpured video file)
                    retriever.setDataSource(info.path);

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        info.length = Long.parseLong(duration);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Step back one second at a time from length + 3s until a frame is found
                    float seconds = (float)(info.length) / 1000f + 3.0f;
                    Log.d(TAG, "doInBackground seconds =" + seconds);
                    Bitmap src = retriever.getFrameAtTime((int) (seconds*1000f*1000f));
                    // Each step tries the new time before checking it, so starting from 3.0 the
                    // loop tries 2, 1 and 0 and then stops.
                    while (src == null) {
                        seconds -= 1.0f;
                        src = retriever.getFrameAtTime((int) (seconds*1000f*1000f));
                        if (seconds <= 0.0f) {
                            break;
                        }
                    }
                    // If no timed frame was found, the retriever's default frame is the last
                    // resort.
                    if (src == null) {
                        src = retriever.getFrameAtTime();
                    }

                    if(src != null)
                    {
                        // Save the output bitmap into a JPG file
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        File background = new File(dir, timestamp + "background.jpg");
                        // The fit is computed from the width and height the caller put in info.
                        // Both are then replaced by the real pixel size of the saved background
                        // file.
                        int[] size = calculateFitSize(info.width, info.height, 1024, 1024);
                        info.backgroundPath = ImageUtil.createScaledBitmap(src,
                                background, size[0], size[1], 85);

                        info.thumbnailPath = ImageUtil.createThumbnail(src, new File(videoFile.getParentFile(), timestamp + "thumbnail.jpg"),
                                380, 336, 90);

                        BitmapFactory.Options options = ImageUtil.getBitmapOptions(info.backgroundPath);
                        info.width = options.outWidth;
                        info.height = options.outHeight;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "ACTION_CREATE_RECORD - ", ex);
                } finally {
                    // The retriever is closed on Android 10 (API 29) and later and released on
                    // older versions; a failure here is only printed.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            retriever.close();
                        } else {
                            retriever.release();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                msg.obj = info;
            }
            break;

            case 4:
            // Both actions read the picked or recorded video from the Intent stored under "data"
            // in the Bundle and open it by Uri through the context.
            case 5: {
                msg.what = 1012;
                if(currentMessage.obj != null && (data = currentMessage.getData()) != null) {
                    VideoInfo info = (VideoInfo) currentMessage.obj;
                    intent = (Intent) data.getParcelable("data");
                    info.uri = intent.getData();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, info.uri);
                        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        // Width and height come from the stream metadata and feed
                        // calculateFitSize. Unlike case 3, they are not updated from the saved
                        // file afterwards.
                        try {
                            info.width = Integer.valueOf(width);
                            info.height = Integer.valueOf(height);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                        }

                        try {
                            info.length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                        }

                        Bitmap src = retriever.getFrameAtTime();

                        if(src != null) {
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            // A content Uri has no parent directory, so both images go to the
                            // shared pictures folder, named with the same timestamp.
                            File background = new File(ApplicationDelegate.getPicturesFolder(), timestamp + "background.jpg");
                            int[] size = calculateFitSize(info.width, info.height, 1024, 1024);
                            info.backgroundPath = ImageUtil.createScaledBitmap(src,
                                    background, size[0], size[1], 85);

                            info.thumbnailPath = ImageUtil.createThumbnail(src, new File(ApplicationDelegate.getPicturesFolder(), timestamp + "thumbnail.jpg"),
                                    380, 336, 90);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    } finally {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                retriever.close();
                            } else {
                                retriever.release();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info);
                    msg.obj = info;
                }
            }
            break;

            // The path is cleared so processBitmap takes its uri route: a UUID-named temp copy is
            // always written.
            case 6: {
                msg.what = 1012;
                if(currentMessage.obj != null && (data = currentMessage.getData()) != null) {
                    final PhotoInfo info = (PhotoInfo)currentMessage.obj;
                    intent = (Intent)data.getParcelable("data");

                    if(context != null) {
                        info.uri = intent.getData();
                        info.path = null;
                        processBitmap(info, false, true);
                        msg.obj = info;
                    }
                }
            }
            break;

            // The Intent's Uri is resolved to a file path. If that fails the case breaks out with
            // obj still null, yet the 1012 Message is still returned.
            case 7: {
                msg.what = 1012;
                if(currentMessage.obj != null && (data = currentMessage.getData()) != null) {
                    final PhotoInfo info = (PhotoInfo)currentMessage.obj;
                    intent = (Intent)data.getParcelable("data");

                    if(context != null) {
                        Uri uri = intent.getData();
                        String path = extractFilePathFromUri(uri);
                        if(TextUtils.isEmpty(path)) {
                            Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                            break;
                        }

                        info.path = path;
                        // No preview is requested here, so backgroundPath is not set by
                        // processing.
                        processBitmap(info, false, false);
                        msg.obj = info;
                    }
                }
            }
            break;

            // Uses the image path of the Place passed as the "place" Intent extra, and attaches
            // the place's details to the photo.
            case 8: {
                msg.what = 1012;
                if(currentMessage.obj != null && (data = currentMessage.getData()) != null) {
                    final PhotoInfo info = (PhotoInfo)currentMessage.obj;
                    intent = (Intent)data.getParcelable("data");

                    if(context != null) {
                        Place place = (Place)intent.getSerializableExtra("place");
                        String path = place.getOriginalPath();
                        if(TextUtils.isEmpty(path)) {
                            Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                            break;
                        }

                        info.path = path;
                        // Builds {"title":…, "address":…, "location":{"lat":"…","lng":"…"}}, with
                        // the coordinates stored as strings. A JSONException is only printed,
                        // leaving whatever keys were already put.
                        JSONObject locationJson = new JSONObject();
                        JSONObject geoJson = new JSONObject();
                        try {
                            locationJson.put("lat", String.valueOf(place.getLatitude()));
                            locationJson.put("lng", String.valueOf(place.getLongitude()));
                            geoJson.put("title", place.getTitle());
                            geoJson.put("address", place.getAddress());
                            geoJson.put("location", locationJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("geo_location", geoJson.toString());
                        info.extras = map;
                        processBitmap(info, false, true);
                        msg.obj = info;
                    }
                }
            }
            break;

            // A batch pick. The Bundle holds a list of Intents under "data" and an "original_size"
            // flag, false by default. Unlike the other photo cases, obj is not read, and the
            // result obj is a List of PhotoInfo rather than a single info.
            case 2: {
                msg.what = 1012;
                if((data = currentMessage.getData()) != null) {
                    boolean original = data.getBoolean("original_size", false);
                    List<PhotoInfo> photos = new ArrayList<>();
                    List<Intent> intentList = (List<Intent>) data.getSerializable("data");
                    if(context != null) {
                        for (Intent newintent : intentList) {
                            Uri uri = newintent.getData();
                            if (uri == null) {
                                continue;
                            }
                            String uriStr = uri.toString();
                            if (TextUtils.isEmpty(uriStr)) {
                                continue;
                            }

                            PhotoInfo info = new PhotoInfo();

                            // A Uri string starting with '/' is taken as a plain file path.
                            // Otherwise the Uri is kept and FileUriParser tries to find a path;
                            // when it succeeds, processBitmap uses that path.
                            if (uriStr.charAt(0) == '/') {
                                info.path = uriStr;
                            } else {
                                info.uri = uri;
                                String path = FileUriParser.getPath(context, uri);
                                info.path = path;
                            }

                            Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + info.path);
                            if (info.path == null && info.uri == null) {
                                Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                                continue;
                            }

                            info.originalSize = original;
                            // Each entry is added before it is processed, so a photo that fails to
                            // decode still appears in the list with its output fields unset.
                            photos.add(info);
                            processBitmap(info, false, true, original);
                        }
                        msg.obj = photos;
                    }
                }
            }
            break;
        }

        // For an arg1 value not handled above, the Message goes back with only arg1 copied and no
        // obj.
        return msg;
    }
}

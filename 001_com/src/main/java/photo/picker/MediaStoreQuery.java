/*
 * Queries external-storage images for their id and file-path columns, newest taken first;
 * ContentResolver.query may return null.
 */
package photo.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public abstract class MediaStoreQuery {

    public static Cursor queryImages(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, "datetaken DESC");
    }
}

/*
 * Background loader that runs the MediaStore image query off the main thread and passes the cursor
 * to ResultLoader's caching delivery; deliverResult casts the data to a Cursor and routes it
 * through deliverCursor.
 */
package photo.picker;

import android.content.Context;
import android.database.Cursor;

public class PhotoCursorLoader extends ResultLoader {
    public PhotoCursorLoader(Context context) {
        super(context);
    }

    public Cursor loadCursor() {
        return MediaStoreQuery.queryImages(getContext());
    }

    public void deliverCursor(Cursor data) {
        super.deliverResult(data);
    }

    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }

    public Object loadInBackground() {
        return loadCursor();
    }
}

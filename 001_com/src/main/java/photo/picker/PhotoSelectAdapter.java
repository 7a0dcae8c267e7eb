/*
 * Binds a MediaStore image cursor to grid cells that show a square thumbnail and a tick overlay.
 * The adapter is also the list's scroll listener: while the list scrolls, cells bind without
 * reading paths, and on return to idle every cell is rebound with real paths. Selection lives in a
 * public map keyed by cursor position with file paths as values. Selected cells are drawn at half
 * alpha with the tick visible, and getSelectedPaths returns the map's values.
 */
package photo.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import app.bitmap.UriScheme;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PhotoSelectAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /**
     * Static, so each new adapter replaces the inflater for every instance.
     */
    private static LayoutInflater inflater;
    /**
     * getColumnIndex returns -1 when the cursor lacks a "_data" column.
     */
    private final int dataColumn;
    private boolean idle;
    private final DisplayMetrics metrics;
    /**
     * Keys are Integer cursor positions and values are path strings, as bindView and
     * getSelectedPaths read them; this class never writes to the map.
     */
    public HashMap selectedItems;
    private final int thumbSize;

    public static class ViewHolder {
        public ImageView thumbnail;
        public ImageView tick;
    }

    public PhotoSelectAdapter(Activity context, Cursor c) {
        super(context, c);
        this.idle = true;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.dataColumn = c.getColumnIndex("_data");
        this.selectedItems = new HashMap();
        this.metrics = context.getResources().getDisplayMetrics();
        // 110 dp at density 2.0 gives 220 px square thumbnails.
        this.thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, context.getResources().getDisplayMetrics());
    }

    public void bindView(View convertView, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The image path is only read while the list is not scrolling
        String path = "";
        if (this.idle) {
            path = cursor.getString(this.dataColumn);
        }
        // While scrolling, the tag and the loaded URI carry the empty path. The
        // notifyDataSetChanged call when scrolling stops rebinds the cell with the real one.
        holder.thumbnail.setTag(path);
        // The tick's tag records the cursor position, the same key the selection map uses.
        holder.tick.setTag(Integer.valueOf(cursor.getPosition()));
        MXImageLoader.load(UriScheme.FILE.wrap(path), 0, R.drawable.placeholder, this.thumbSize, this.thumbSize, holder.thumbnail);
        if (this.selectedItems.containsKey(Integer.valueOf(cursor.getPosition()))) {
            holder.thumbnail.setAlpha(0.5f);
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setAlpha(1.0f);
            holder.tick.setVisibility(View.GONE);
        }
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.adapter_select_photos, null);
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) v.findViewById(R.id.imageViewThumb);
        holder.tick = (ImageView) v.findViewById(R.id.imageViewTick);
        holder.tick.setImageDrawable(OrgBranding.getInstance().getSelectedDrawable());
        v.setTag(holder);
        // Registers each new cell with ImageRecycler against this adapter.
        ImageRecycler.addAdapterView(this, v);
        return v;
    }

    /**
     * Moves the adapter's shared cursor and reads the path even while scrolling, unlike bindView.
     */
    public String getPath(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(this.dataColumn);
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    /**
     * The states 0, 1 and 2 are the idle, touch-scroll and fling constants of
     * AbsListView.OnScrollListener. Only the return to idle triggers a full rebind.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 0:
                this.idle = true;
                notifyDataSetChanged();
                return;
            case 1:
            case 2:
                this.idle = false;
                return;
            default:
                return;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The order follows HashMap iteration, not cursor position or the order of selection.
     */
    public ArrayList getSelectedPaths() {
        ArrayList<String> paths = new ArrayList();
        for (String path : (Collection<String>) this.selectedItems.values()) {
            paths.add(path);
        }
        return paths;
    }

    public boolean hasSelection() {
        return this.selectedItems.size() > 0;
    }
}

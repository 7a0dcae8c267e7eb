/*
 * The browser fragment hands each folder's entries to setItems, and bindView draws each row from
 * its TransferFileItem. Selection lives on the items themselves: toggleSelection flips an item's
 * checked flag, and getSelectedItems and clearSelection scan the shown items for it. Thumbnails go
 * through Glide with a TransferGetThumbnailTask as the model, written to a file under the app's
 * cache.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.FileBrowserAdapters;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder level of the transfer browser: drives, folders and files with their size and
 * date; a file's thumbnail is loaded from the source when it has one. Picked files are checked.
 */
public class TransferFileAdapter extends EnhancedArrayAdapter implements FileBrowserAdapters.TopAdapter {

    /**
     * Created in newView and stored as the row's tag, so bindView finds the child views without
     * searching again.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView infoView;
        public CheckBox checkBox;
    }

    private final TransferAPI api;
    private final String downloadPath;
    private final TransferFileBrowserFragment fragment;
    private String label;
    private Object tag;

    public TransferFileAdapter(Activity activity, TransferAPI api, String downloadPath,
                               TransferFileBrowserFragment fragment) {
        super(activity);
        this.api = api;
        this.downloadPath = downloadPath;
        this.fragment = fragment;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void setItems(List items) {
        // Notifications are held off while clearing and refilling, then sent once; a null list
        // leaves the adapter empty.
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void toggleSelection(Object item) {
        TransferFileItem file = (TransferFileItem) item;
        // Entries the source marked unselectable ignore taps.
        if (file.selectable) {
            file.checked = !file.checked;
            notifyDataSetChanged();
        }
    }

    @Override
    public List getSelectedItems() {
        // Built fresh on each call, in display order.
        List<TransferFileItem> selected = new ArrayList<>();
        for (Object o : getItems()) {
            TransferFileItem item = (TransferFileItem) o;
            if (item.checked) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void clearSelection() {
        for (Object o : getItems()) {
            ((TransferFileItem) o).checked = false;
        }
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.transfer_file_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.iv_file_icon);
        holder.nameView = (TextView) view.findViewById(R.id.tv_file_name);
        holder.infoView = (TextView) view.findViewById(R.id.tv_file_info);
        holder.checkBox = (CheckBox) view.findViewById(R.id.chk_file);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TransferFileItem item = (TransferFileItem) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(item.name);
        // Folders show no size, date or checkbox; a file of 1536 bytes shows about "1.5 kB",
        // followed by two spaces and its date when modifiedTime is set, and its checkbox shows
        // only when selectable.
        if (item.isFolder()) {
            holder.infoView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            String size = Formatter.formatShortFileSize(context, item.size);
            holder.infoView.setText(TextUtils.isEmpty(item.modifiedTime) ? size : size + "  " + item.modifiedTime);
            holder.infoView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(item.selectable ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(item.checked);
        }
        // Drives get the drive icon, other folders the folder icon, and the rest the file icon; it
        // is also Glide's placeholder while a thumbnail loads.
        int icon = item.type == TransferFileItem.EntryType.ENTRY_DRIVE ? R.drawable.transfer_drive
                : item.isFolder() ? R.drawable.transfer_folder : R.drawable.transfer_file;
        if (!item.isFolder() && item.hasThumbnail && api != null) {
            File thumbDir = new File(context.getCacheDir(), "transfer_thumbnails");
            thumbDir.mkdirs();
            // The cache file name is the hex hash of path + "/" + name, so the same entry maps to
            // the same file on every bind.
            String local = new File(thumbDir, Integer.toHexString((item.path + "/" + item.name).hashCode())).getAbsolutePath();
            // Equal tasks share a task id, which lets Glide recognize a rebind of the same entry
            // as the same image.
            Glide.with(context).load(new TransferGetThumbnailTask(api, item, local)).placeholder(icon).into(holder.imageView);
        } else {
            // Clearing cancels a load started for a previous row in a recycled view, so its
            // thumbnail can't land on this one.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(icon);
        }
    }
}

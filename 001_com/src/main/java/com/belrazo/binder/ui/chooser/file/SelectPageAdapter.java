/*
 * Feeds the page chooser grid from one flat list of DecoratedFile entries that mixes a folder
 * header, folders, a file header and files. Callers fill the list with addFolder and addFile, then
 * sortItems orders it with FilesAdapter's comparator and refreshes the grid. For each position the
 * adapter picks a view type from the entry: header, folder, or a page tile type taken from the
 * file's first page. It then inflates the matching layout, sizes page tiles for the screen and
 * binds through PageItemViewHolder. Stable ids come from fixed header ids and entity sequence
 * numbers.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.binder.files.SelectableViewHolder;
import app.binder.files.SelectionManager;

public class SelectPageAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose accessors all cast to DecoratedFile, so only DecoratedFile instances may be
     * added.
     */
    private List items = new ArrayList();
    private SelectionManager selectionState;

    /**
     * Shared header entries, rebuilt with localized titles each time an adapter is constructed.
     * addFolder, addFile and bindItemViewHolder locate them in the list through contains and
     * indexOf.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    private final FilesAdapter.OnFileItemClickListener fileClickListener;
    private final OnPreviewClickListener previewListener;

    public SelectPageAdapter(final OnPreviewClickListener previewListener, final FilesAdapter.OnFileItemClickListener fileClickListener) {
        selectionState = new SelectionManager();
        this.previewListener = previewListener;
        this.fileClickListener = fileClickListener;
        // Starts the shared selection manager in non-selectable mode for every holder of this
        // grid.
        selectionState.setSelectable(false);
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
        // getItemId supplies the stable ids, letting RecyclerView match entries across
        // notifyDataSetChanged.
        super.setHasStableIds(true);
    }

    // Maps the page type code of the file's first page to a grid view type
    private int getPageViewType(BinderFile file) {
        // A file with no first page is shown as an image tile, and so is any type code not listed
        // below.
        BinderPage page = file.getFirstPage();
        if(page == null) return VIEW_TYPE_IMAGE;
        switch (page.getType()) {
            case 0:
                return VIEW_TYPE_WHITEBOARD;
            case 20:
            case 60:
                return VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                return VIEW_TYPE_MEDIA;
            default:
                return VIEW_TYPE_IMAGE;
        }
    }

    /**
     * These values must match the cases in PageItemViewHolder.bindFile, which sets up media for 1
     * and loads thumbnails for 2 to 4.
     */
    private static final int VIEW_TYPE_MEDIA = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_WEB = 3;
    private static final int VIEW_TYPE_WHITEBOARD = 4;
    private static final int VIEW_TYPE_HEADER = 5;
    private static final int VIEW_TYPE_FOLDER = 6;

    /**
     * Tablets use a fixed 196 by 233 pixel tile. On phones, two columns share the screen width
     * minus 40 pixels, and the height keeps the same 233/196 ratio. For example, a 1080 pixel wide
     * screen gives (1080 − 40) / 2 = 520 wide and 520 × 1.1888 ≈ 618 high.
     */
    private void applyGridItemSize(Context context, View view) {
        boolean isTablet = AndroidUtils.isTablet(context);
        int width = 196;
        int height = 233;
        if (!isTablet) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            width = (metrics.widthPixels - 40) / 2;
            height = (int) (width * 1.1887755102f);
        }
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(width, height);
        view.setLayoutParams(params);
    }

    /**
     * position must lie within the list, because List.get throws on an out-of-range index.
     */
    public boolean isHeaderAt(int position) {
        DecoratedFile item = (DecoratedFile) items.get(position);
        return item.isFolderHeader() || item.isFileHeader();
    }

    public PageItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only the four page tile layouts are resized. Header and folder rows keep the sizes from
        // their own layouts, and every type uses the same holder class.
        switch (viewType) {
            case VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                applyGridItemSize(parent.getContext(), view);
                break;
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case VIEW_TYPE_FOLDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
        }
        return new PageItemViewHolder(view, selectionState, previewListener, fileClickListener);
    }

    public void bindItemViewHolder(PageItemViewHolder holder, int position) {
        // Non-folder entries get an ordinal counted from the file header. With the header at
        // position 3, the file at 4 shows 1 and the file at 5 shows 2. When no file header is in
        // the list, no ordinal is set.
        DecoratedFile file = (DecoratedFile) items.get(position);
        holder.bindFile(file);
        ((SelectableViewHolder) holder).reportRebind();
        if (!file.isFolder()) {
            int headerIndex = items.indexOf(fileHeader);
            if (headerIndex != -1)
                holder.setItemIndex(position - headerIndex);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry falls back to the image tile type.
        DecoratedFile item = (DecoratedFile) items.get(position);
        if (item == null)
            return VIEW_TYPE_IMAGE;
        else if (item.isFolderHeader() || item.isFileHeader()) {
            return VIEW_TYPE_HEADER;
        } else if (item.isFolder()) {
            return VIEW_TYPE_FOLDER;
        } else {
            EntityBase entity = item.getSource();
            if (entity instanceof BinderFile) {
                return getPageViewType((BinderFile) entity);
            }
        }
        return VIEW_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addFolder(final BinderFolder folder) {
        // Each header is added only once, just before the first entry of its kind. The list keeps
        // insertion order until sortItems runs.
        if(!items.contains(folderHeader))
            items.add(folderHeader);
        items.add(DecoratedFile.wrap(folder));
    }

    public void addFile(final BinderFile file) {
        if(!items.contains(fileHeader))
            items.add(fileHeader);
        items.add(DecoratedFile.wrap(file));
    }

    @Override
    public long getItemId(int position) {
        // Headers take the fixed ids 1 and 2, and folders, files and pages use their sequence
        // numbers. An entry with any other source falls back to RecyclerView's default id.
        if (items == null) return super.getItemId(position);

        DecoratedFile entity = (DecoratedFile) items.get(position);
        if (entity.isFolderHeader()) {
            return 1;
        } else if (entity.isFileHeader()) {
            return 2;
        } else {
            EntityBase e = entity.getSource();
            if(e instanceof BinderFolder)
                return ((BinderFolder) e).getSequence();
            else if(e instanceof BinderFile)
                return ((BinderFile) e).getSequence();
            else if(e instanceof BinderPage)
                return ((BinderPage) e).getSequence();
        }
        return super.getItemId(position);
    }

    /**
     * Does not notify the grid. A caller that refills the list can refresh it through sortItems.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public DecoratedFile getItem(int position) {
        if(items == null || position < 0 || position >= items.size())
            return null;
        return (DecoratedFile) items.get(position);
    }

    public void sortItems() {
        // Sorting replaces the insertion order, and notifyDataSetChanged redraws every position
        // because any of them may have moved.
        Collections.sort(items, FilesAdapter.fileComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PageItemViewHolder
        // instances.
        bindItemViewHolder((PageItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(DecoratedFile file);
    }
}

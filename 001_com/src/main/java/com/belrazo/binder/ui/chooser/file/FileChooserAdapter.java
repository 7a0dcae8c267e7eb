/*
 * Lists a binder's folders and files for picking, each section led by a header row, and tracks
 * which files are chosen. Entries are DecoratedFile wrappers appended by addFolder and addFile.
 * Each section's header is added once, just before the first entry of its kind. Nothing is shown
 * until sortItems orders the list with sortComparator and refreshes, because the add methods never
 * notify the view. Selection state lives in two places: the SelectionManager shared by every view
 * holder holds the selectable, single-select and active flags, while selectedFiles holds the files
 * chosen through updateSelection.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.R;
import app.binder.files.SelectableViewHolder;
import app.binder.files.SelectionManager;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserAdapter extends RecyclerView.Adapter {
    private FilesAdapter.OnFileItemClickListener listener;

    /**
     * Holds headers, folders and files in one list, so positions passed to the binder, type and
     * selection methods all index this same list.
     */
    private List items = new ArrayList();
    private SelectionManager selection = new SelectionManager();
    /**
     * Filled only by updateSelection and returned directly to callers, so callers share this list
     * rather than a copy.
     */
    private List selectedFiles = new ArrayList();

    /**
     * Static and reassigned by every constructor, so all adapters share the headers created most
     * recently; addFolder and addFile find them by contains.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;
    private final RequestBuilder requestBuilder;

    public FileChooserAdapter(FilesAdapter.OnFileItemClickListener listener, RequestBuilder requestBuilder) {
        this.listener = listener;

        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));

        this.requestBuilder = requestBuilder;

    }

    /**
     * A file counts as selected when it is the same wrapper or wraps the same source, so a fresh
     * wrapper of an already chosen object still matches.
     */
    private boolean isSelected(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile f : (List<DecoratedFile>) selectedFiles) {
                if (f == file || f.isSame(file.getSource())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes only the first match and returns at once, which also avoids continuing to iterate a
     * list that was just changed.
     */
    private void removeSelected(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile f : (List<DecoratedFile>) selectedFiles) {
                if (f == file || f.isSame(file.getSource())) {
                    selectedFiles.remove(f);
                    return;
                }
            }
        }
    }

    /**
     * Row height is the second entry of the tablet or phone thumbnail size scaled by screen
     * density; for example, an entry of 120 at density 1.5 gives 180 px. The width fills the grid
     * cell.
     */
    private void applyThumbnailSize(Context context, View v) {
        float scale = UIDevice.getDensity(context);
        int itemHeight;
        if (AndroidUtils.isTablet(context)) {
            itemHeight = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * scale);
        } else {
            itemHeight = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * scale);
        }
        RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        v.setLayoutParams(params);
    }

    /**
     * Types 3 to 7 are thumbnail cells and get the fixed thumbnail height, while header, folder
     * and select-list rows keep their layout height. Every holder gets this adapter's
     * SelectionManager and listener and is locked.
     */
    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = null;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyThumbnailSize(parent.getContext(), v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyThumbnailSize(parent.getContext(), v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyThumbnailSize(parent.getContext(), v);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyThumbnailSize(parent.getContext(), v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyThumbnailSize(parent.getContext(), v);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
        }

        FileViewHolder holder = new FileViewHolder(v, selection, false, listener, true);
        holder.setLocked(true);

        return holder;
    }


    /**
     * Always binds in LIST mode, and calls reportRebind after each bind.
     */
    public void bindHolder(FileViewHolder holder, int pos) {
        holder.bindWithoutPrivileges((DecoratedFile) items.get(pos), pos, true, FilesAdapter.ViewMode.LIST);
        ((SelectableViewHolder) holder).reportRebind();
    }

    /**
     * Only three types come from here: 1 for either header, 2 for folders and 9 for everything
     * else. onCreateViewHolder therefore only ever receives those three from this adapter.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = (DecoratedFile) items.get(position);
        int rc = 9; // default

        if (file.isFolderHeader() || file.isFileHeader()) {
            rc = 1;
        } else if (file.isFolder()) {
            rc = 2;
        }

        return rc;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does nothing when the mode is unchanged. Leaving selection mode clears the manager's
     * selection (not selectedFiles) before turning it off, then redraws every row.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selection != null && selection.isSelectable() != selectionMode) {
            if (!selectionMode) {
                selection.clearSelection();
            }
            selection.setSelectable(selectionMode);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Sets the single-select flag that updateSelection reads to decide whether a new check
     * replaces the earlier choice.
     */
    public void setCheckVisible(boolean checkVisible) {
        selection.setSingleSelect(checkVisible);
    }

    public void setSelectEnabled(boolean enabled) {
        selection.setActive(enabled);
    }

    /**
     * Checking adds only non-folder files that have a source and are not already chosen. In
     * single-select mode it first empties the list, so with A chosen, checking B leaves [B].
     * Unchecking removes the match if there is one. The position must be valid because items.get
     * is not bounds-checked.
     */
    public List updateSelection(int position, boolean checked) {
        DecoratedFile file = (DecoratedFile) items.get(position);

        if (checked) {
            if (file == null || file.getSource() == null) {
                return selectedFiles;
            }

            if (!file.isFolder() && !isSelected(file)) {
                if (selection.isSingleSelect()) {
                    selectedFiles.clear();
                }
                selectedFiles.add(file);
            }
        } else if (isSelected(file)) {
            removeSelected(file);
        }

        return selectedFiles;
    }

    public List getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Empties the items, the chosen files and the manager's selection without notifying, so the
     * caller must refresh or re-sort afterwards.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();
        }

        if (selectedFiles != null) {
            selectedFiles.clear();
        }

        if (selection != null) {
            selection.clearSelection();
        }
    }

    /**
     * Bounds-checked, unlike the other position-based methods, and returns null outside 0 to
     * size-1.
     */
    public DecoratedFile getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return (DecoratedFile) items.get(position);
        }
        return null;
    }

    /**
     * The header is appended only if it is missing, at the current end of the list. Interleaved
     * add calls can therefore leave it away from its folders until sortItems runs.
     */
    public void addFolder(BinderFolder folder) {
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    public void addFile(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }

    /**
     * Orders rows as: folder header, placeholders, sign folder, folders newest first, file header,
     * then files newest first, with file sections ahead of other files that share the same time.
     */
    public static Comparator sortComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((DecoratedFile) lhs, (DecoratedFile) rhs);
        }

        public int compareFiles(DecoratedFile lhsFile, DecoratedFile rhsFile) {
            // Header and placeholder checks run first, so these rows sort ahead whatever else is
            // true of the other item.
            if (lhsFile.isFolderHeader()) {
                return -1;
            }
            if (rhsFile.isFolderHeader()) {
                return 1;
            }

            if (lhsFile.isPlaceholder()) {
                return -1;
            }
            if (rhsFile.isPlaceholder()) {
                return 1;
            }

            // move the sign folder above the other folders and files
            if (lhsFile.isSignFolder()) {
                return -1;
            }
            if (rhsFile.isSignFolder()) {
                return 1;
            }

            // When both items are folders, the newer update time wins; for example, folders
            // updated at 9 and 5 come out as 9 then 5. A folder always precedes a non-folder.
            if (lhsFile.isFolder()) {
                if (rhsFile.isFolder()) {
                    // newest folder first
                    long updateTime1 = lhsFile.getUpdatedTime();
                    long updateTime2 = rhsFile.getUpdatedTime();
                    if (updateTime1 < updateTime2) {
                        return 1;
                    } else if (updateTime1 > updateTime2) {
                        return -1;
                    }

                    return 0;
                } else {
                    return -1;
                }
            } else {
                if (rhsFile.isFolder()) {
                    return 1;
                }
            }

            // file banner is under folders and higher than files
            if (lhsFile.isFileHeader()) {
                return -1;
            }
            if (rhsFile.isFileHeader()) {
                return 1;
            }

            // sort files by update time
            long updateTime1 = lhsFile.getUpdatedTime();
            long updateTime2 = rhsFile.getUpdatedTime();
            if (updateTime1 < updateTime2) {
                return 1;
            } else if (updateTime1 > updateTime2) {
                return -1;
            }

            // file sections go first if updateTime is same
            if (lhsFile.isFileSection()) {
                return -1;
            }
            if (rhsFile.isFileSection()) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Sorts in place and then redraws. This is the step that makes rows added by addFolder and
     * addFile visible.
     */
    public void sortItems() {
        Collections.sort(items, sortComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        bindHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }
}

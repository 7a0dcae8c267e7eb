/*
 * Shows the contents of a binder folder as one flat list where folders and files each sit under
 * their own header row, and it feeds the rows to a RecyclerView. Callers fill the list with
 * addFolder and addFile, which put in the matching header the first time one is needed, and then
 * call sortFiles. The static comparator then puts folders, the file header and files in their
 * display order and refreshes the view. Each row holder is given this adapter's SelectionManager
 * and click listener, and setSelectable turns selection on or off for the whole list.
 */
package app.folderchooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import app.binder.files.SelectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Holds DecoratedFile entries, header rows included, and adapter positions index straight into
     * it, so its order after sortFiles is the on-screen order.
     */
    private List files = new ArrayList();
    private SelectionManager selection = new SelectionManager();
    private FilesAdapter.OnFileItemClickListener clickListener;
    /**
     * The headers are static, so every constructor call replaces them for all instances, and the
     * contains checks in addFolder and addFile compare against whichever headers were made last.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    public FileListAdapter(FilesAdapter.OnFileItemClickListener listener) {
        super();
        clickListener = listener;
        // The header titles come from string resources, so they follow the device language.
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    /**
     * The row spans the parent width and its height is the density times the second entry of
     * the size array. For example, a density of 2.0 and an entry of 100 give a 200 px row.
     */
    private void applyThumbnailSize(Context context, View view) {
        float args = UIDevice.getDensity(context);
        // Tablets take their height from the large size array and other devices from the small
        // one, and the product is cut to whole pixels.
        int size = (int) (AndroidUtils.isTablet(context) ? args * AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] : args * AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1]);
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        view.setLayoutParams(params);
    }

    /**
     * Maps a view type to a row layout, and types 3 to 7 also get a fixed thumbnail-height row; an
     * unmatched type leaves root null. Every holder shares this adapter's selection manager and
     * click listener.
     */
    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        View root = null;
        switch (viewType) {
            case 1:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 9:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case 8:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 3:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyThumbnailSize(parent.getContext(), root);
                break;
            case 4:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyThumbnailSize(parent.getContext(), root);
                break;
            case 5:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyThumbnailSize(parent.getContext(), root);
                break;
            case 6:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyThumbnailSize(parent.getContext(), root);
                break;
            case 7:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyThumbnailSize(parent.getContext(), root);
                break;
        }
        return new FileViewHolder(root, this.selection, false, false, this.clickListener, false);
    }

    public void bindViewHolder(FileViewHolder viewHolder, int position) {
        DecoratedFile file = (DecoratedFile) this.files.get(position);
        // Rows are always bound in list mode through the binding that takes no privileges, and
        // reportRebind then runs on the holder.
        viewHolder.bindWithoutPrivileges(file, position, true, FilesAdapter.ViewMode.LIST);
        viewHolder.reportRebind();
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = (DecoratedFile) this.files.get(position);
        // Both header kinds give type 1, folders give 2 and every other entry gives 9, so only
        // these three of the layouts above are ever requested by this method.
        if (!file.isFolderHeader() && !file.isFileHeader()) {
            if (file.isFolder()) {
                return 2;
            }
            return 9;
        }
        return 1;
    }

    public int getItemCount() {
        return this.files.size();
    }

    public void setSelectable(boolean selectable) {
        if (selection != null) {
            // Nothing happens unless the state really changes. When selection is turned off the
            // current selection is cleared first, and the whole list is then redrawn.
            if (selection.isSelectable() != selectable) {
                if (!selectable)
                    selection.clearSelection();
                selection.setSelectable(selectable);
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends no change notification; setListItems refills the list and calls sortFiles, which does
     * notify.
     */
    public void clearFiles() {
        if (files != null) {
            files.clear();
        }
    }

    public DecoratedFile getFile(int index) {
        if (files == null) return null;
        return (DecoratedFile) files.get(index);
    }

    /**
     * The folder header is appended when the first folder arrives, so it may sit after earlier
     * entries until sortFiles moves it to the top.
     */
    public void addFolder(BinderFolder folder) {
        if (!files.contains(folderHeader)) {
            files.add(folderHeader);
        }
        files.add(DecoratedFile.wrap(folder));
    }

    public void addFile(BinderFile file) {
        if (!files.contains(fileHeader)) {
            files.add(fileHeader);
        }
        files.add(DecoratedFile.wrap(file));
    }

    /**
     * Sorts the backing list in place and redraws every row, because positions may all have moved.
     */
    public void sortFiles() {
        Collections.sort(files, fileComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Orders entries as folder header, placeholders, sign folders, other folders, file header,
     * then files, and both folders and files run newest first by updated time.
     */
    public static Comparator fileComparator = new Comparator() {
        public int compareFiles(DecoratedFile left, DecoratedFile right) {
            if (left.isFolderHeader()) {
                return -1;
            }
            if (right.isFolderHeader()) {
                return 1;
            }

            if (left.isPlaceholder()) {
                return right.isPlaceholder() ? 0 : -1;
            }

            if (right.isPlaceholder()) {
                return 1;
            }

            if (left.isSignFolder()) {
                return right.isSignFolder() ? 0 : -1;
            }

            if (right.isSignFolder()) {
                return 1;
            }

            if (left.isFolder()) {
                if (right.isFolder()) {
                    long leftTime = left.getUpdatedTime();
                    long rightTime = right.getUpdatedTime();
                    // A larger updated time sorts earlier: a folder updated at 300 comes before
                    // one updated at 100.
                    if (leftTime < rightTime) {
                        return 1;
                    } else if (leftTime > rightTime) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            }

            if (right.isFolder()) {
                return 1;
            }

            if (left.isFileHeader()) {
                return -1;
            }

            if (right.isFileHeader()) {
                return 1;
            }

            // Files sort newest first as well. When two times are equal, a file section comes
            // before an entry that is not a section.
            long leftTime = left.getUpdatedTime();
            long rightTime = right.getUpdatedTime();

            if (leftTime < rightTime) {
                return 1;
            } else if (leftTime > rightTime) {
                return -1;
            }

            if (left.isFileSection()) {
                return right.isFileSection() ? 0 : -1;
            }

            if (right.isFileSection()) {
                return 1;
            }

            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareFiles((DecoratedFile) o1, (DecoratedFile) o2);
        }
    };

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((FileViewHolder) holder, position);
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFileViewHolder(parent, viewType);
    }
}

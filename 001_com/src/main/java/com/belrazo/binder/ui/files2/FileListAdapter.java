/*
 * Feeds a RecyclerView with a flat list of DecoratedFile rows (an optional signature folder, a
 * files header, folders and files) and turns each row into a view type whose layout depends on
 * list or grid mode. updateFiles rebuilds the whole list and then sortFiles orders it with the
 * comparator picked by the current sort key and order, so setSort has to run before one of those
 * two for a new order to show. Selection state lives in one SelectionManager that every holder
 * made here shares, and it is addressed by adapter position. The view mode, selectable flag and
 * privileges are handed to each holder when it binds.
 */
package com.belrazo.binder.ui.files2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.binder.files.SelectableViewHolder;
import app.binder.files.SelectionManager;

/**
 * Keeps its rows in an untyped list and casts them to DecoratedFile on each read; a row's index in
 * that list is its adapter position and also the key used for selection.
 */
public class FileListAdapter
        extends
        RecyclerView.Adapter {

    /**
     * Rows in display order once sortFiles has run; marker rows (headers, sections, placeholder)
     * share this list with real folders and files.
     */
    private List files = new ArrayList();
    private FilesAdapter.ViewMode viewMode = FilesAdapter.ViewMode.LIST;
    private SelectionManager selectionManager = new SelectionManager();
    private final FilesAdapter.OnFileItemClickListener itemClickListener;
    private boolean selectable;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private BinderMemberPrivileges privileges;
    /**
     * Starts null, and the comparator treats null like DATE, so an adapter that never got setSort
     * orders rows by updated time.
     */
    private SortKey sortKey;
    private SortOrder sortOrder = SortOrder.ASC;

    public FileListAdapter(FilesAdapter.OnFileItemClickListener onFileItemClickListener,
            View.OnCreateContextMenuListener contextMenuListener, boolean selectable) {
        this.itemClickListener = onFileItemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.selectable = selectable;
        // getItemId is not overridden, so with stable ids off it returns the Adapter default for
        // every position; the selection calls below tell rows apart by position.
        setHasStableIds(false);
    }

    /**
     * @param selectable - whether items are selectable.
     */
    public void setSelectable(boolean selectable) {
        // Only stores the flag without notifying, so rows on screen pick it up the next time they
        // bind.
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    /**
     * The switch codes are the ones getItemViewType and getPageViewType return; the grid tile
     * types (3 to 7) also get a fixed height from applyItemSize, while list and marker rows keep
     * their inflated layout params.
     */
    public FileViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_file_header,
                        parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_folder_list_view,
                        parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_media_file,
                        parent, false);
                applyItemSize(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_image_file,
                        parent, false);
                applyItemSize(parent.getContext(), view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_web_file,
                        parent, false);
                applyItemSize(parent.getContext(), view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_whiteboard_file,
                        parent, false);
                applyItemSize(parent.getContext(), view);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_multi_pages_file,
                        parent, false);
                applyItemSize(parent.getContext(), view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_file_list_view,
                        parent, false);
                break;
            // Placeholder row: the inflated root is used as a TextView, labelled with a plus and
            // the New Folder string and tinted with the organisation branding colour.
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_new_folder_view,
                        parent, false);
                ((TextView) view).setText(
                        "+ " + ApplicationDelegate.getString(R.string.New_Folder));
                ((TextView) view).setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_folder_header,
                        parent, false);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_file_section,
                        parent, false);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_sign_file_list_view,
                        parent, false);
                break;
            default:
                break;
        }

        // Every holder gets this adapter's selectionManager and listeners, so selection changes
        // made through any holder are seen by the adapter's selectAll, isAllSelected and
        // getSelectedFiles.
        final FileViewHolder holder = new FileViewHolder(view, selectionManager, itemClickListener,
                contextMenuListener, true);

        return holder;
    }

    /**
     * Returns quietly for a null list or a null row, otherwise binds with the adapter's current
     * selectable flag, view mode and privileges, then tells the holder it was rebound through its
     * SelectableViewHolder side.
     */
    public void bindViewHolder(FileViewHolder holder, int position) {

        if (files == null) {
            return;
        }

        DecoratedFile file = (DecoratedFile) files.get(position);

        if (file == null) {
            return;
        }

        holder.bind(file, position, selectable, viewMode, privileges);

        ((SelectableViewHolder) holder).reportRebind();
    }

    /**
     * Checks run in a fixed order: marker rows first, then folders, and only then files, whose
     * type depends on the view mode. For example, in GRID mode a BinderFile whose first page has
     * type 30 gives 3 (media layout), and one with no first page gives 4 (image layout).
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = (DecoratedFile) files.get(position);
        if (file.isFolderHeader()) {
            return 11;
        }
        if (file.isFileHeader()) {
            return 1;
        }
        if (file.isFileSection()) {
            return 12;
        }
        if (file.isPlaceholder()) {
            return 10;
        }
        if (file.isFolder()) {
            return 2;
        }

        // List view
        if (viewMode == FilesAdapter.ViewMode.LIST) {
            if (file.isSignFile()) {
                return 13;
            }
            return 9;
        }

        // Grid view
        BinderPage firstPage = null;
        // The source may be a BinderFile, whose first page is used, or a BinderPage, which stands
        // for itself; any other source leaves firstPage null.
        EntityBase source = file.getSource();
        if (source instanceof BinderFile) {
            firstPage = ((BinderFile) source).getFirstPage();
        } else if (source instanceof BinderPage) {
            firstPage = (BinderPage) source;
        }
        if (firstPage == null) {
            return 4;
        }
        return getPageViewType(firstPage);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The numeric codes let a sort key be stored as an int; fromCode falls back to DATE for an
     * unknown code, so fromCode(7) gives DATE. The comparator has no AUTHOR branch, so AUTHOR also
     * sorts by date.
     */
    public enum SortKey {
        NAME(0), DATE(1), TYPE(2), AUTHOR(3);

        private int code;

        SortKey(int code) {
            this.code = code;
        }

        public static SortKey fromCode(int code) {
            for (SortKey sortKey : values()) {
                if (sortKey.code == code) {
                    return sortKey;
                }
            }
            return DATE;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * DESC flips the sign of most comparator results, but the folder header and placeholder rows
     * stay first in both orders.
     */
    public enum SortOrder {
        ASC(0), DESC(1);

        private int code;

        SortOrder(int code) {
            this.code = code;
        }
    }

    /**
     * Linear scan that returns the first row isSame reports as matching, or null when none does.
     */
    public DecoratedFile findFile(BinderFile binderFile) {
        for (Object object : files) {
            DecoratedFile file = (DecoratedFile) object;
            if (file.isSame(binderFile)) {
                return file;
            }
        }
        return null;
    }

    /**
     * View types depend on the mode, so a real change needs a full rebind; setting the same mode
     * does nothing.
     */
    public void setViewMode(FilesAdapter.ViewMode viewMode) {
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionEnabled() {
        return selectionManager != null && selectionManager.isSelectable();
    }

    /**
     * Leaving selection mode clears the selection before turning it off, so nothing stays selected
     * once it is re-enabled; asking for the current state does nothing.
     */
    public void setSelectionMode(boolean selectable) {
        if (selectionManager != null && selectionManager.isSelectable() != selectable) {
            if (!selectable) {
                selectionManager.clearSelection();
            }
            selectionManager.setSelectable(selectable);
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every row whose progress is done, headers and folders included; getSelectedFiles later
     * drops the non-file rows. Rows still in progress keep whatever state they had.
     */
    public void selectAll() {
        DecoratedFile file;

        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            file = getFile(i);
            if (!file.isProgressDone()) {
                continue;
            }
            if (selectionManager != null) {
                selectionManager.setSelected(i, getItemId(i), true);
            }
        }

        super.notifyDataSetChanged();

    }

    public void deselectAll() {
        DecoratedFile file;
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            file = getFile(i);
            if (!file.isProgressDone()) {
                continue;
            }
            if (selectionManager != null) {
                selectionManager.setSelected(i, getItemId(i), false);
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Skips null rows, rows still in progress, folders and file headers, so with no qualifying row
     * (an empty list, say) it returns true.
     */
    public boolean isAllSelected() {
        DecoratedFile file;
        boolean isSelected = true;
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            file = getFile(i);
            if (file == null || !file.isProgressDone() || file.isFolder() || file.isFileHeader()) {
                continue;
            }
            if (selectionManager != null && !selectionManager.isSelected(i, getItemId(i))) {
                isSelected = false;
            }
        }
        return isSelected;
    }

    /**
     * The selection manager's ids are read back as indices into this.files (the local list shadows
     * the field); folders, file headers and sections are dropped and the rest are returned as
     * their BinderFile sources.
     */
    public List getSelectedFiles() {
        List files = new ArrayList();
        if (selectionManager != null) {
            List<Integer> selectedIds = selectionManager.getSelectedIds();
            if (selectedIds != null) {
                DecoratedFile file;
                for (int id : selectedIds) {
                    file = (DecoratedFile) this.files.get(id);
                    if (file.isFolder() || file.isFileHeader() || file.isFileSection()) {
                        continue;
                    }
                    files.add((BinderFile) file.getSource());
                }
            }
        }
        return files;
    }

    /**
     * Folder headers, file headers and sections count as headers here; the placeholder row does
     * not. Positions at or past the end give false.
     */
    public boolean isHeaderPosition(int position) {
        if (position >= files.size()) {
            return false;
        }
        DecoratedFile file = (DecoratedFile) files.get(position);
        return file.isFolderHeader() || file.isFileHeader() || file.isFileSection();
    }

    /**
     * Clears the list, adds the signature folder only when asked, always adds the shared files
     * header, wraps each folder and file, and finishes with sortFiles, which also notifies the
     * view. Null folder or file lists are skipped.
     */
    public void updateFiles(List<? extends BinderFolder> folders, List<? extends BinderFile> files,
        boolean needShowSignFolder, boolean needShowSignIndicator, long lastSignFolderModifiedTime) {
        // Clearing is done while holding the list's own monitor, the same lock removeFile takes.
        synchronized (this.files) {
            if (this.files != null) {
                this.files.clear();
            }
        }

        // signFolder is static, so the indicator flag and time set here change the one instance
        // every adapter shares.
        if (needShowSignFolder) {
            signFolder.setShowSignIndicator(needShowSignIndicator);
            signFolder.setLastSignModifiedTime(lastSignFolderModifiedTime);
            addFile(signFolder);
        }

        // fileHeader is static too; addFile's contains check keeps it from being added twice to
        // one list.
        addFile(fileHeader);

        if (folders != null) {
            for (BinderFolder folder : folders) {
                addFolder(folder);
            }
        }

        if (files != null) {
            for (BinderFile binderFile : files) {
                addBinderFile(binderFile);
            }
        }

        sortFiles();
    }

    public DecoratedFile getFile(int position) {
        if (files != null && position >= 0 && position < files.size()) {
            return (DecoratedFile) files.get(position);
        }
        return null;
    }

    /**
     * contains relies on DecoratedFile equality, so an equal row already present is not added
     * again; nothing is notified.
     */
    public void addFile(DecoratedFile file) {
        if (!files.contains(file)) {
            files.add(file);
        }
    }

    /**
     * Adds without a duplicate check, sort or notify; the caller has to call sortFiles or notify
     * the change itself.
     */
    public void addFolder(BinderFolder folder) {
        files.add(DecoratedFile.wrap(folder));
    }

    /**
     * Same as addFolder, but hands back the wrapper so the caller can work with the new row.
     */
    public DecoratedFile addBinderFile(BinderFile binderFile) {
        DecoratedFile file = DecoratedFile.wrap(binderFile);
        files.add(file);
        return file;
    }

    /**
     * Removes only the first matching row and does not notify.
     */
    public void removeFolder(BinderFolder folder) {
        for (Iterator i = files.iterator(); i.hasNext(); ) {
            DecoratedFile df = (DecoratedFile) i.next();
            if (df == null) {
                continue;
            }
            if (df.isSame(folder)) {
                i.remove();
                break;
            }
        }
    }

    /**
     * Same as removeFolder, but holding the list's monitor while it iterates.
     */
    public void removeFile(BinderFile binderFile) {
        synchronized (this.files) {
            for (Iterator i = files.iterator(); i.hasNext(); ) {
                DecoratedFile df = (DecoratedFile) i.next();
                if (df == null) {
                    continue;
                }
                if (df.isSame(binderFile)) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * The entity is not inspected; any update triggers a full rebind.
     */
    public void onEntityUpdated(EntityBase entity) {
        this.notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so rows the comparator calls equal (same timestamp, say) keep
     * their current relative order.
     */
    public void sortFiles() {
        Collections.sort(files, comparator);
        notifyDataSetChanged();
    }

    /**
     * In ASC the result is: folder header, placeholder, email folder, signature folder, other
     * folders by name, files header, files by name. DESC keeps the first two and the
     * folder-to-folder order, but puts files (Z to A) and then the files header before all
     * folders. Folder names compare ignoring case and ties fall back to date, so "report" against
     * "Report" is decided by updated time.
     */
    private int compareByName(DecoratedFile left, DecoratedFile right) {
        if (left.isFolderHeader()) {
            return -1;
        }
        if (right.isFolderHeader()) {
            return 1;
        }

        if (left.isPlaceholder()) {
            return -1;
        }
        if (right.isPlaceholder()) {
            return 1;
        }

        if (left.isSignFolder()) {
            if (right.isEmailFolder()) {
                return 1;
            }
            if (right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isEmailFolder()) {
            if (right.isSignFolder() || right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isFolder()) {
            if (right.isEmailFolder() || right.isSignFolder()) {
                return 1;
            }
            if (!right.isFolder()) {
                return sortOrder == SortOrder.ASC ? -1 : 1;
            }
            String leftName = left.getName();
            String rightName = right.getName();
            // For folders, an empty name sorts before a named one in ASC and after it in DESC; two
            // empty names fall back to date.
            if (TextUtils.isEmpty(leftName) || TextUtils.isEmpty(rightName)) {
                if (TextUtils.isEmpty(leftName) && TextUtils.isEmpty(rightName)) {
                    return compareByDate(left, right);
                }
                int emptyFirst = TextUtils.isEmpty(leftName) ? -1 : 1;
                return sortOrder == SortOrder.ASC ? emptyFirst : -emptyFirst;
            }

            int result = leftName.compareToIgnoreCase(rightName);
            if (result != 0) {
                return sortOrder == SortOrder.ASC ? result : -result;
            }
            return compareByDate(left, right);
        }

        if (right.isFolder()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        if (left.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (right.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        String leftName = left.getName();
        String rightName = right.getName();
        // Unlike folders, a file with an empty name on either side is ordered by date instead of
        // by name.
        if (TextUtils.isEmpty(leftName) || TextUtils.isEmpty(rightName)) {
            return compareByDate(left, right);
        }

        int result = leftName.compareToIgnoreCase(rightName);
        if (result != 0) {
            return sortOrder == SortOrder.ASC ? result : -result;
        }

        return compareByDate(left, right);
    }

    /**
     * Uses the same rank of marker rows, special folders, folders and files as compareByName, then
     * compares updated times. In ASC an item updated at 1000 comes before one at 2000 (returns
     * -1); DESC reverses that, and equal times return 0.
     */
    private int compareByDate(DecoratedFile left, DecoratedFile right) {
        if (left.isFolderHeader()) {
            return -1;
        }
        if (right.isFolderHeader()) {
            return 1;
        }

        if (left.isPlaceholder()) {
            return -1;
        }
        if (right.isPlaceholder()) {
            return 1;
        }

        if (left.isSignFolder()) {
            if (right.isEmailFolder()) {
                return 1;
            }
            if (right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isEmailFolder()) {
            if (right.isSignFolder() || right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isFolder()) {
            if (right.isEmailFolder() || right.isSignFolder()) {
                return 1;
            }
            if (!right.isFolder()) {
                return sortOrder == SortOrder.ASC ? -1 : 1;
            }
            long leftUpdatedTime = left.getUpdatedTime();
            long rightUpdatedTime = right.getUpdatedTime();
            if (leftUpdatedTime < rightUpdatedTime) {
                return sortOrder == SortOrder.ASC ? -1 : 1;
            }
            if (leftUpdatedTime > rightUpdatedTime) {
                return sortOrder == SortOrder.ASC ? 1 : -1;
            }
            return 0;
        }
        if (right.isFolder()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        if (left.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (right.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        long leftUpdatedTime = left.getUpdatedTime();
        long rightUpdatedTime = right.getUpdatedTime();
        if (leftUpdatedTime < rightUpdatedTime) {
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (leftUpdatedTime > rightUpdatedTime) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        return 0;
    }

    /**
     * Ranks rows the same way as compareByName, but orders folders among themselves by date and
     * files by their sort file type, ignoring case; an empty type on either side, or equal types,
     * fall back to date.
     */
    private int compareByType(DecoratedFile left, DecoratedFile right) {
        if (left.isFolderHeader()) {
            return -1;
        }
        if (right.isFolderHeader()) {
            return 1;
        }

        if (left.isPlaceholder()) {
            return -1;
        }
        if (right.isPlaceholder()) {
            return 1;
        }

        if (left.isSignFolder()) {
            if (right.isEmailFolder()) {
                return 1;
            }
            if (right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isEmailFolder()) {
            if (right.isSignFolder() || right.isFolder()) {
                return -1;
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (left.isFolder()) {
            if (right.isEmailFolder() || right.isSignFolder()) {
                return 1;
            }
            if (right.isFolder()) {
                return compareByDate(left, right);
            }
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }

        if (right.isFolder()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        if (left.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? -1 : 1;
        }
        if (right.isFileHeader()) {
            return sortOrder == SortOrder.ASC ? 1 : -1;
        }

        String leftFileType = left.getSortFileType();
        String rightFileType = right.getSortFileType();
        if (TextUtils.isEmpty(leftFileType) || TextUtils.isEmpty(rightFileType)) {
            return compareByDate(left, right);
        }

        int result = leftFileType.compareToIgnoreCase(rightFileType);
        if (result != 0) {
            return sortOrder == SortOrder.ASC ? result : -result;
        }

        return compareByDate(left, right);
    }

    public void onSelectionToggled(boolean selectable) {
    }

    /**
     * True when the list holds only marker rows (headers, sections, placeholder); any other row,
     * folders included, makes it non-empty.
     */
    public boolean isEmpty() {
        for (Object object : files) {
            DecoratedFile file = (DecoratedFile) object;
            if (file.isFolderHeader() || file.isFileHeader() || file.isPlaceholder()
                    || file.isFileSection()) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Matches by identity (==), not isSame, so an equal BinderFile that is a different object
     * gives -1, unlike findFile.
     */
    public int indexOfFile(BinderFile file) {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                EntityBase fileObject = ((DecoratedFile) files.get(i)).getSource();
                if (fileObject instanceof BinderFile && file == fileObject) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Maps a page type to the grid view type used for it
    private int getPageViewType(BinderPage page) {
        // Type 0 goes to the whiteboard layout, 20 and 60 to the web layout, 30, 40 and 70 to the
        // media layout; every other type falls back to the image layout.
        switch (page.getType()) {
            case 0:
                return 6;
            case 20:
            case 60:
                return 5;
            case 30:
            case 40:
            case 70:
                return 3;
        }
        return 4;
    }

    /**
     * The height is a dp value scaled by screen density: 200 on phones and 240 on tablets, so a
     * phone at density 2.0 gets 400 px. The width matches the parent, and GridLayoutManager params
     * tie the view to a grid.
     */
    private void applyItemSize(Context context, View view) {
        int finalHeight;
        if (AndroidUtils.isTablet(context)) {
            finalHeight = (int) (240 * UIDevice.getDensity(context));
        } else {
            finalHeight = (int) (200 * UIDevice.getDensity(context));
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, finalHeight));
    }

    /**
     * Shared by every adapter instance, and its label is read from resources once, when the class
     * is initialised.
     */
    public static DecoratedFile fileHeader = DecoratedFile.newFileHeader(
            ApplicationDelegate.getString(R.string.Files));
    /**
     * Also shared across instances; updateFiles changes its indicator and time in place.
     */
    private static DecoratedFile signFolder = DecoratedFile.newSignFolder(
            ApplicationDelegate.getString(R.string.Signature_Files));

    /**
     * Only stores the key and order; the list is reordered on the next sortFiles or updateFiles.
     */
    public void setSort(SortKey sortKey, SortOrder sortOrder) {
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
    }

    /**
     * Public and used by sortFiles; NAME and TYPE have their own comparisons, while DATE, AUTHOR
     * and a null key all go to compareByDate.
     */
    public Comparator comparator = new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {

            DecoratedFile left = (DecoratedFile) lhs;
            DecoratedFile right = (DecoratedFile) rhs;
            int result;

            if (sortKey == SortKey.NAME) {
                result = compareByName(left, right);
            } else if (sortKey == SortKey.TYPE) {
                result = compareByType(left, right);
            } else {
                result = compareByDate(left, right);
            }

            return result;
        }
    };
}

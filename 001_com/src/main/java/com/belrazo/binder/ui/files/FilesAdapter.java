/*
 * Base class for the file-list RecyclerView adapters. It provides the two display modes and a
 * shared comparator that orders DecoratedFile rows into a folder group followed by a file group.
 * It also holds the shared header, placeholder and sign-folder rows that the comparator ranks
 * first, and the callback interface for clicks, selection, upload cancel and signing actions on
 * file cells.
 */
package com.belrazo.binder.ui.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.Comparator;

public abstract class FilesAdapter extends RecyclerView.Adapter {

    /**
     * 显示的样式
     * TILE: 平铺显示
     * LIST: 列表显示
     */
    public enum ViewMode {
        TILE,
        LIST
    }

    /**
     * Orders rows as folder header, placeholder, sign folder, folders, file header, then files,
     * with folders and files each sorted by ascending getUpdatedTime, oldest first. Each rule
     * returns before the later rules are checked, so the first kind that matches decides the
     * result.
     */
    public static Comparator fileComparator = new Comparator() {
        private int compareFiles(DecoratedFile t0, DecoratedFile t1) {
            //folder排在文件前面
            if (t0.isFolderHeader()) {//folder标题排第1
                return -1;
            } else if (t1.isFolderHeader()) {
                return 1;
            } else {//已经有folder标题排列了
                if (t0.isPlaceholder()) {//占位符排最前
                    return -1;
                } else if (t1.isPlaceholder()) {
                    return 1;
                } else {//已经有占位符了
                    if (t0.isSignFolder()) {//sign文件夹排在占位符后面
                        return -1;
                    } else if (t1.isSignFolder()) {
                        return 1;
                    } else {//folder排在文件前面
                        if (t0.isFolder()) {
                            if (t1.isFolder()) {
                                // Two real folders compare by updated time; for example, 200
                                // against 300 returns -1, so the older folder comes first.
                                long ts0 = t0.getUpdatedTime();
                                long ts1 = t1.getUpdatedTime();
                                if (ts0 < ts1) {
                                    return -1;
                                } else if (ts0 > ts1) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else {
                                return -1;
                            }
                        } else {
                            if (t1.isFolder()) {
                                return 1;
                            } else {
                                if (t0.isFileHeader()) {//文件标题
                                    return -1;
                                } else if (t1.isFileHeader()) {//文件标题
                                    return 1;
                                } else {
                                    // Files compare by time, and a tie puts a file-section row
                                    // ahead of a plain file. For example, a section at 1000 and a
                                    // file at 1000 give -1 with the section first, while a file at
                                    // 900 still comes before both.
                                    long ts0 = t0.getUpdatedTime();
                                    long ts1 = t1.getUpdatedTime();
                                    if (ts0 < ts1) {
                                        return -1;
                                    } else if (ts0 > ts1) {
                                        return 1;
                                    } else {
                                        if (t0.isFileSection()) {
                                            return -1;
                                        } else if (t1.isFileSection()) {
                                            return 1;
                                        }
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Casts without checking, so the sorted list must hold only DecoratedFile objects or a
            // ClassCastException is thrown.
            return compareFiles((DecoratedFile) lhs, (DecoratedFile) rhs);
        }
    };

    /**
     * Shared static rows, built once when the class loads from localized strings. Every list that
     * includes them holds the same instances, so state set on one, such as the sign folder's last
     * sign time, is seen everywhere.
     */
    public static DecoratedFile folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
    public static DecoratedFile fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    public static DecoratedFile newFolderPlaceholder = DecoratedFile.newFolderHolder("+ " + ApplicationDelegate.getString(R.string.New_Folder));
    public static DecoratedFile signFolder = DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));

    /**
     * Callbacks receive a section and a row or item id, except the two signing calls, which
     * receive an index into the sign files.
     */
    public interface OnFileItemClickListener {

        public void onFileCellClick(View view, int section, long rowId);

        public void onFileInfoClick(View view, int section, long rowId);

        public void onFileCellSelected(View view, int section, long itemId, boolean selected);

        public void onViewModeClick(View view, int section, long itemId);

        public void onFileUploadCanceled(View view, int section, long itemId);

        void signFile(int signFileIndex);

        void declineSignFile(int signFileIndex);
    }

}

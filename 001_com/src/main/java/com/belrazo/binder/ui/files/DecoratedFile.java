/*
 * Wraps a binder folder, page or file entity, or a named header, placeholder or section row that
 * has no real entity, so a file list can treat all of them as one item type. The static wrap and
 * new… factories set the row-kind flags. The getters then branch on the runtime type of the
 * wrapped source to read times, names, thumbnails, authors and conversion progress, and fall back
 * to fixed values when the source is absent or of another type. A file-section row also keeps a
 * map of the file rows under it, keyed by entity id, and each row can point back to a section row.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DecoratedFile<T extends EntityBase> {
    private T source;
    private boolean folder;
    private boolean folderHeader;
    private boolean fileHeader;
    private boolean placeholder;
    private boolean fileSection;
    private boolean uploading;
    private boolean viewModeIconVisible;
    /**
     * -1 means no local override, and getUpdatedTime then falls back to the entity's own time.
     */
    private long localModifiedDate = -1;
    /**
     * Display name for header, placeholder, section and sign-folder rows. When it is empty,
     * getName derives the name from the source instead.
     */
    private String name;
    private long lastSignModifiedTime;
    private boolean showSignIndicator;
    private int flagColor;
    /**
     * 存储在文件cell中文件section中的文件
     */
    private Map sectionFiles = new HashMap();
    /**
     * Section row this item belongs to, set only through setFileSection. addFileToSection does not
     * set it, so the map and this back-reference are kept separately.
     */
    private DecoratedFile parentSection;

    public DecoratedFile getFileSection() {
        return parentSection;
    }

    public void setFileSection(DecoratedFile section) {
        parentSection = section;
    }

    /**
     * Records only rows whose source is a BinderFile; a null row or a non-file source is ignored.
     * The key is the entity id, so adding another row with the same id replaces the earlier entry.
     */
    public void addFileToSection(DecoratedFile file) {
        if (file != null) {
            T task = (T) file.getSource();
            if (task instanceof BinderFile) {
                sectionFiles.put(task.getId(), file);
            }
        }
    }

    /**
     * Removes by the source's id, so any row wrapping an entity with that id removes the entry.
     */
    public void removeFileFromSection(DecoratedFile file) {
        if (file != null) {
            T task = (T) file.getSource();
            if (task instanceof BinderFile) {
                sectionFiles.remove(task.getId());
            }
        }
    }

    public boolean hasFilesInSection() {
        return !sectionFiles.isEmpty();
    }

    public void setLocalModifiedDate(long modifiedDate) {
        this.localModifiedDate = modifiedDate;
    }

    public boolean isFolderHeader() {
        return folderHeader;
    }

    public boolean isFileHeader() {
        return fileHeader;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isFileSection() {
        return fileSection;
    }

    /**
     * True for the row built by newSignFolder, which is recognised by the fixed id given to its
     * synthetic BinderFolder.
     */
    public boolean isSignFolder() {
        return source != null && source.getId() != null && source.getId().equals(sign_folder_id);
    }

    /**
     * Compares the folder type with 10. getFolderType returns 0 for non-folder sources, so this is
     * false for them.
     */
    public boolean isEmailFolder() {
        return getFolderType() == 10;
    }

    public boolean isSignFile() {
        return source != null && source instanceof SignatureFile;
    }

    /**
     * Counts as signed only when the source is a SignatureFile whose sign status equals 30; any
     * other source returns false.
     */
    public boolean isSignedFile() {
        if (isSignFile()) {
            return ((SignatureFile) source).getSignStatus() == 30;
        }
        return false;
    }

    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public long getLastSignModifiedTime() {
        return lastSignModifiedTime;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setViewModeIconVisible(boolean visible) {
        viewModeIconVisible = visible;
    }

    public boolean isViewModeIconVisible() {
        return viewModeIconVisible;
    }


    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    /**
     * Picks the time in priority order: the sign folder uses lastSignModifiedTime, then a set
     * localModifiedDate overrides the entity, then a folder's or file's own updated time is used,
     * while pages and source-less rows give 0. For example, a file row with localModifiedDate 5000
     * returns 5000 whatever the file's own time is.
     */
    public long getUpdatedTime() {
        if (isSignFolder()) {
            return lastSignModifiedTime;
        } else if (localModifiedDate != -1) {
            return localModifiedDate;
        } else {
            long timestamp = 0;
            if (source instanceof BinderFolder) {
                timestamp = ((BinderFolder) source).getUpdatedTime();
            } else if (source instanceof BinderFile) {
                timestamp = ((BinderFile) source).getUpdatedTime();
            }
            return timestamp;
        }
    }
    /**
     * A file takes its thumbnail from its first page and a page from itself. The result is null
     * for folders, rows with no source, and a file with no first page.
     */
    public String getThumbnailPath() {
        String thumbnailPath = null;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            BinderPage page = file.getFirstPage();
            if (page != null) {
                thumbnailPath = page.getThumbnailPath();
            }
        } else if (source instanceof BinderPage) {
            BinderPage page = (BinderPage) source;
            thumbnailPath = page.getThumbnailPath();
        }
        return thumbnailPath;
    }
    public BinderResource getOriginalResource() {
        BinderResource r = null;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            r = file.getOriginalResource();
        }
        return r;
    }

    public T getSource() {
        return source;
    }

    /**
     * Sources that are not pages report type 1.
     */
    private int getPageType() {
        return (source instanceof BinderPage) ? ((BinderPage) source).getType() : 1;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * A folder row gets folder=true, so the adapter comparator places it ahead of files. A null
     * folder yields null rather than an empty row.
     */
    public static DecoratedFile wrap(BinderFolder folder) {
        if (folder == null) return null;
        DecoratedFile df = new DecoratedFile();
        df.setFolder(true);
        df.source = folder;
        return df;
    }

    /**
     * Marks the row as uploading only when the page type is 10, 30, 40, 50 or 70; for any other
     * page type isFileUploading stays false.
     */
    public static DecoratedFile wrap(BinderPage page) {
        if (page == null) return null;
        DecoratedFile df = new DecoratedFile();
        df.source = page;
        int type = df.getPageType();
        if (type == 10 || type == 40 || type == 50 || type == 30 || type == 70) {
            df.uploading = true;
        }
        return df;
    }

    /**
     * Every wrapped file is flagged; isFileUploading then also requires that the file is not a
     * server file.
     */
    public static DecoratedFile wrap(BinderFile file) {
        if (file == null) return null;
        DecoratedFile df = new DecoratedFile();
        df.source = file;
        df.uploading = true;
        return df;
    }

    /**
     * Both constructors are private, so rows can only be made through the static factories, which
     * set the kind flags.
     */
    private DecoratedFile(String name) {
        this.name = name;
    }

    private DecoratedFile() {
    }

    /**
     * Header and placeholder rows have no source, so the entity getters return their fallbacks on
     * them: 0 for times, null for thumbnails, an empty author, and not deleted.
     */
    public static DecoratedFile newFolderHeader(String headerName) {
        DecoratedFile df = new DecoratedFile(headerName);
        df.folderHeader = true;
        df.setFolder(true);
        return df;
    }

    public static DecoratedFile newFileHeader(String headerName) {
        DecoratedFile df = new DecoratedFile(headerName);
        df.fileHeader = true;
        df.setFolder(false);
        return df;
    }

    public static DecoratedFile newFolderHolder(String holderName) {
        DecoratedFile df = new DecoratedFile(holderName);
        df.setFolder(true);
        df.placeholder = true;
        return df;
    }

    public static DecoratedFile newFileSection(String sectionName) {
        DecoratedFile df = new DecoratedFile(sectionName);
        df.setFolder(false);
        df.fileSection = true;
        return df;
    }

    private static final String sign_folder_id = "sign_folder";

    /**
     * Gives the sign folder a new BinderFolder whose id is the fixed sign-folder id, which is what
     * isSignFolder checks for.
     */
    public static DecoratedFile newSignFolder(String folderName) {
        DecoratedFile df = new DecoratedFile(folderName);
        df.setFolder(true);
        BinderFolder folder = new BinderFolder();
        folder.setId(sign_folder_id);
        df.source = folder;
        return df;
    }

    /**
     * A null or empty name falls back to BinderFileUtil.getFileName on the source, so wrapped
     * entities show their own name unless setName overrides it.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return BinderFileUtil.getFileName(source);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortFileType() {
        if (source instanceof BinderPage) {
            return BinderPageUtil.getSortFileType((BinderPage) source);
        } else if (source instanceof BinderFile) {
            return BinderFileUtil.getSortFileType((BinderFile) source);
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Any source that is not a page or file counts as local, including no source at all.
     */
    private boolean isLocalFile() {
        if (source instanceof BinderPage) {
            return !((BinderPage) source).isServerPage();
        } else if (source instanceof BinderFile) {
            return !((BinderFile) source).isServerFile();
        }
        return true;
    }

    /**
     * The uploading flag alone is not enough: server pages and files are excluded, so a wrapped
     * file reports uploading only while it is not a server file.
     */
    public boolean isFileUploading() {
        return uploading && isLocalFile();
    }

    /**
     * Compares with the entity's equals. A row with no source never matches anything.
     */
    public boolean isSame(T entity) {
        return source != null && source.equals(entity);
    }

    /**
     * For a server file, it is done unless its server convert status is 10 or 20. For a local
     * file, it is done only when the convert status is 30. Any other source always counts as done.
     */
    public boolean isProgressDone() {
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            if (file.isServerFile()) {
                int convertStatus = ((BinderFile) source).getServerConvertStatus();
                return convertStatus != 10 && convertStatus != 20;
            } else {
                return file.getConvertStatus() == 30;
            }
        } else {
            return true;
        }
    }

    /**
     * Rows that are not files report full progress, 100.
     */
    public float getTotalProgress() {
        return source instanceof BinderFile ? ((BinderFile) source).getTotalProgress() : 100;
    }

    public BinderPage getPage() {
        BinderPage page;
        if (source instanceof BinderFile) {
            page = ((BinderFile) source).getFirstPage();
        } else {
            page = (source instanceof BinderPage) ? (BinderPage) source : null;
        }
        return page;
    }

    public boolean isDeleted() {
        return source instanceof BinderFile ? ((BinderFile) source).isDeleted() :
                source instanceof BinderPage ? ((BinderPage) source).isDeleted() :
                        source instanceof BinderFolder ? ((BinderFolder) source).isDeleted() : false;
    }

    /**
     * Returns an empty string, not null, when there is no creator or the source is not a file or
     * page.
     */
    public String getAuthor() {
        String author = "";
        if (source instanceof BinderFile) {
            UserObject author1 = ((BinderFile) source).getCreator();
            if (author1 != null) {
                author = author1.getName();
            }
        } else if (source instanceof BinderPage) {
            UserObject author2 = ((BinderPage) source).getCreator();
            if (author2 != null) {
                author = author2.getName();
            }
        }
        return author;
    }

    /**
     * Returns 0 for anything that is not a folder.
     */
    public int getFolderType() {
        return source instanceof BinderFolder ? ((BinderFolder) source).getType() : 0;
    }

    public long getCreatedTime() {
        return source instanceof BinderFile ? ((BinderFile) source).getCreatedTime() :
                source instanceof BinderPage ? ((BinderPage) source).getCreatedTime() :
                        source instanceof BinderFolder ? ((BinderFolder) source).getCreatedTime() : 0;
    }

    /**
     * Moves the timestamp back to the first millisecond of its month in the default time zone by
     * setting the day, hour, minute, second and millisecond to their minimums. For example, any
     * instant on the 17th at 14:05 becomes the 1st at 00:00:00.000 of the same month.
     */
    public static long toMinMonthDate(long timeStamp)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));

        return cal.getTimeInMillis();
    }


}

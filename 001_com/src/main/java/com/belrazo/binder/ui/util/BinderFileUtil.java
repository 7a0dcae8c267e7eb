/*
 * Static helpers that derive a binder file's type, display name, page position, page list and VCF
 * status. They delegate to CoreFileUtil, BinderPageUtil and MimeUtil, falling back to the first
 * page when the file itself lacks the data.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.ArrayList;
import java.util.List;

public class BinderFileUtil {
    /**
     * The type comes from the first non-empty of three sources: the file extension, the
     * signature-file extension when the file is a SignatureFile, then the first page's default
     * file name.
     */
    public static String getFileType(BinderFile binderFile) {

        String ext = CoreFileUtil.getFileExtension(binderFile);
        if (TextUtils.isEmpty(ext) && binderFile != null) {
            BinderPage binderPage;
            if (binderFile instanceof SignatureFile) {
                ext = CoreFileUtil.getSignFileExtension((SignatureFile) binderFile);
            }
            if (TextUtils.isEmpty(ext)) {
                binderPage = binderFile.getFirstPage();
                ext = BinderPageUtil.getDefaultFileName(binderPage);
            }
        }
        return ext;
    }

    /**
     * Same fallback as getFileType without the signature step, using the first page's sort type.
     */
    public static String getSortFileType(BinderFile binderFile) {
        String ext = CoreFileUtil.getFileExtension(binderFile);
        if (TextUtils.isEmpty(ext) && binderFile != null) {
            BinderPage binderPage;
            binderPage = binderFile.getFirstPage();
            ext = BinderPageUtil.getSortFileType(binderPage);
        }
        return ext;
    }

    /**
     * Returns true at the first page with any element; a null provider or file, or no pages, gives
     * false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider mElementsDataProvider, BinderFile binderFile) {
        if (mElementsDataProvider == null || binderFile == null)
            return false;
        List<BinderPage> pages = binderFile.getPages();
        if (pages != null) {
            for (BinderPage page : pages) {
                if (mElementsDataProvider.getPageElements(page).size() > 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the first page's type against three fixed codes; a file with no first page
     * gives false.
     */
    public static boolean supportThumbnailAsIcon(BinderFile file) {
        if (file.getFirstPage() != null) {
            int type = file.getFirstPage().getType();
            if (type == 10 || type == 0 || type == 90) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folders use their name, pages use their page name, and files use their own name or else the
     * first page's name. A null or other entity, or a file with no name and no pages, gives "".
     */
    public static String getFileName(EntityBase base) {
        String pageName = "";
        if (null == base) {
            return pageName;
        }
        if (base instanceof BinderPage) {
            pageName = BinderPageUtil.getPageName((BinderPage) base);
        } else if (base instanceof BinderFolder) {
            BinderFolder folder = (BinderFolder) base;
            pageName = folder.getName();
        } else if (base instanceof BinderFile) {
            BinderFile file = (BinderFile) base;
            pageName = file.getName();
            if (!TextUtils.isEmpty(pageName))
                return pageName;
            BinderPage page = file.getFirstPage();
            if (null != page) {
                pageName = BinderPageUtil.getPageName(page);
            } else {
                pageName = "";
            }
        }
        return pageName;
    }

    /**
     * The index is 1-based: a match on the second page returns 2. A null argument or no matching
     * page returns 0.
     */
    public static int getPageIndex(BinderFile file, BinderPage page) {
        int pageIndex = 0;
        if (file == null || page == null) {
            return pageIndex;
        }
        int index = 0;
        for (BinderPage p : file.getPages()) {
            index++;
            if (BinderPageUtil.isSameBinderPage(p, page)) {
                pageIndex = index;
                break;
            }
        }
        return pageIndex;
    }

    /**
     * A file with pages expands to its pages, a file without pages yields itself, a page yields
     * itself, and anything else gives an empty list.
     */
    public static List<EntityBase> getFilePages(EntityBase file) {
        List<EntityBase> bases = new ArrayList<>();
        if (file != null) {
            if (file instanceof BinderFile) {
                List<BinderPage> pages = ((BinderFile) file).getPages();
                if (pages == null || pages.isEmpty()) {
                    bases.add(file);
                } else {
                    bases.addAll(pages);
                }
            } else if (file instanceof BinderPage) {
                bases.add(file);
            }
        }
        return bases;
    }

    public static boolean isVCFFile(BinderFile p) {
        return isVCFFile(p.getOriginalResource());
    }

    /**
     * Takes the extension from the original name and lowercases it before the check; a missing
     * resource or empty name gives false.
     */
    public static boolean isVCFFile(BinderResource resource) {
        if (resource != null) {
            String ext = null;
            String fileName = resource.getOriginalName();
            if (!TextUtils.isEmpty(fileName)) {
                ext = MimeUtil.getExtension(fileName).toLowerCase();
            }
            if (ext != null && MimeUtil.isVCFFile(ext)) {
                return true;
            }
        }
        return false;
    }
}

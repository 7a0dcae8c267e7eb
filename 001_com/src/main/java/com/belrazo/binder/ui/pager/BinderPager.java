/*
 * A ViewPager that, while auto reload is on, builds its page list from the CorePagerVO in its tag
 * and hands it to a CorePagerAdapter. Setting the adapter starts load. load either shows the
 * opened file's pages at once (a file-only view, or no binder id) or subscribes, through an
 * interactor made on first use, to the files of the folder and shows their pages. The interactor's
 * change callbacks call load again, and show keeps the current page across reloads or goes to a
 * page asked for by jumpTo before it had loaded. disableAutoReload and detaching release the
 * interactor.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The page pager of the page viewer. Unless told otherwise (disableAutoReload) it loads what its
 * CorePagerVO tag names: the pages of the opened file, or of every file in the opened folder, and
 * loads them again when the binder's files or pages change.
 */
public class BinderPager extends ViewPager implements CorePagerView {
    private static final String TAG = "BinderPager";

    /**
     * Hears the gestures and media requests of the pages.
     */
    public interface OnPageContainerListener {
        void onSingleTapConfirmed(MotionEvent e);

        void onLongTapConfirmed(MotionEvent e);

        void onPlayVideo(String filePath, String name);

        void onPlayAudio(String filePath);
    }

    private OnCorePagerListener corePagerListener;
    private OnPageContainerListener pageContainerListener;
    /**
     * When false, setAdapter and the change callbacks start no load, and subscription results that
     * arrive late are dropped.
     */
    private boolean autoReload = true;
    private boolean dimmed;
    /**
     * A page asked for by jumpTo before the adapter held it; the next show that has pages uses it
     * and clears it.
     */
    private EntityBase pendingJump;
    /**
     * Made on the first load that has a binder, then reused for every later load.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Becomes true after the first show. From then on reloads keep the current page, and errors no
     * longer blank the pager.
     */
    private boolean loaded;

    private final OnPageChangeListener selectionListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (corePagerListener != null) {
                corePagerListener.notifyPageSelected(position);
            }
        }
    };

    public BinderPager(Context context) {
        this(context, null);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(selectionListener);
    }

    @Override
    public void setOnCorePagerListener(OnCorePagerListener listener) {
        this.corePagerListener = listener;
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
        this.pageContainerListener = listener;
        // Passed to the current adapter and kept for any adapter set later.
        if (getAdapter() instanceof CorePagerAdapter) {
            ((CorePagerAdapter) getAdapter()).setOnPageContainerListener(listener);
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // The listener is handed over before the adapter is installed.
        if (adapter instanceof CorePagerAdapter) {
            ((CorePagerAdapter) adapter).setOnPageContainerListener(pageContainerListener);
        }
        super.setAdapter(adapter);
        // The tag must already be set, since load reads the CorePagerVO from it. A null adapter
        // loads nothing.
        if (adapter != null && autoReload) {
            load();
        }
    }

    /**
     * From now on the host feeds the adapter itself; the pager loads nothing more.
     */
    public void disableAutoReload() {
        autoReload = false;
        // Releasing the interactor stops its change callbacks from reaching this pager.
        releaseInteractor();
    }

    /**
     * Greys the pages, as while a popup stands over them.
     */
    public void dimBackground(boolean dim) {
        if (dimmed != dim) {
            dimmed = dim;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dimmed) {
            // Drawn after the children, so a 40% black layer (0x66 of 0xFF) covers every page.
            canvas.drawColor(Color.argb(0x66, 0, 0, 0));
        }
    }

    /**
     * The pages changed in a way the adapter cannot see: make every page anew.
     */
    public void notifyDataSetInvalid() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void jumpTo(EntityBase page) {
        CorePagerAdapter adapter = getCoreAdapter();
        // -1 when there is no core adapter or the adapter lacks the page.
        int position = adapter != null ? adapter.getPagePosition(page) : -1;
        if (position >= 0) {
            pendingJump = null;
            // Jumps without the sliding animation.
            setCurrentItem(position, false);
        } else {
            // Not loaded yet: shown once it is.
            pendingJump = page;
        }
    }

    private CorePagerAdapter getCoreAdapter() {
        return getAdapter() instanceof CorePagerAdapter ? (CorePagerAdapter) getAdapter() : null;
    }

    private CorePagerVO getPagerVO() {
        return getTag() instanceof CorePagerVO ? (CorePagerVO) getTag() : null;
    }

    /**
     * Loads the pages the tag names and shows the opened one.
     */
    private void load() {
        final CorePagerVO vo = getPagerVO();
        // Nothing is loaded without a tag or an opened page.
        if (vo == null || vo.getOpenedPage() == null) {
            return;
        }
        final EntityBase opened = vo.getOpenedPage();
        // The opened file is the page's own file, the entity itself when it is a file, or null
        // otherwise.
        BinderFile openedFile = opened instanceof BinderPage ? ((BinderPage) opened).getFile()
                : opened instanceof BinderFile ? (BinderFile) opened : null;
        BinderFolder folder = vo.getOpenedFolder();
        // Without a folder in the tag, the opened file's parent folder is used.
        if (folder == null && openedFile != null) {
            folder = openedFile.getParent();
        }
        boolean fileOnly = vo.isOpenedFileOnly() || vo.getFlow() != null || vo.getTodo() != null
                || vo.getTransaction() != null;
        BinderObject binder = vo.getBinder();
        if (fileOnly || binder == null || binder.getObjectId() == null) {
            List<EntityBase> pages = new ArrayList<>();
            if (openedFile != null) {
                addFile(pages, openedFile);
            } else {
                // An opened entity that is neither a page nor a file is shown alone.
                pages.add(opened);
            }
            show(pages, opened);
            return;
        }
        // Initialised with ReloadCallback, so every file or page change in the binder calls load
        // again.
        if (fileFolderInteractor == null) {
            fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binder, new ReloadCallback(), null);
        }
        fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                // Results that arrive after disableAutoReload would overwrite pages the host fed
                // itself, so they are dropped.
                if (!autoReload) {
                    return;
                }
                List<EntityBase> pages = new ArrayList<>();
                if (files != null) {
                    for (BinderFile file : files) {
                        addFile(pages, file);
                    }
                }
                // The first result shows the opened entity. Later results keep the page now on
                // screen, falling back to the opened entity when the adapter has none.
                EntityBase current = loaded ? currentEntity() : opened;
                show(pages, current != null ? current : opened);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "load: errorCode={}, message={}", errorCode, message);
                // Before anything is shown, an empty list is shown so the listener hears
                // notifyPagerEmpty. After that, the pages already shown are kept.
                if (!loaded) {
                    show(new ArrayList<EntityBase>(), opened);
                }
            }
        });
    }

    private EntityBase currentEntity() {
        CorePagerAdapter adapter = getCoreAdapter();
        return adapter != null ? adapter.getPage(getCurrentItem()) : null;
    }

    /**
     * A file shows as its pages, or as itself when it has none (yet).
     */
    private static void addFile(List<EntityBase> pages, BinderFile file) {
        // A file with 3 pages adds 3 entries; a file with no pages adds the file itself as one
        // entry.
        List<BinderPage> filePages = file.getPages();
        if (filePages != null && !filePages.isEmpty()) {
            pages.addAll(filePages);
        } else {
            pages.add(file);
        }
    }

    private void show(List<EntityBase> pages, EntityBase target) {
        CorePagerAdapter adapter = getCoreAdapter();
        if (adapter == null) {
            return;
        }
        // The adapter is reloaded before positions are looked up, so the lookup sees the new list.
        adapter.reload(pages);
        loaded = true;
        // With no pages the listener is told the pager is empty, and pendingJump is kept for a
        // later load.
        if (pages.isEmpty()) {
            if (corePagerListener != null) {
                corePagerListener.notifyPagerEmpty();
            }
            return;
        }
        // A pending jump wins over the target and is cleared whether or not it is found. A page
        // that is not found falls back to position 0.
        EntityBase jump = pendingJump != null ? pendingJump : target;
        int position = adapter.getPagePosition(jump);
        pendingJump = null;
        if (position < 0) {
            position = 0;
        }
        // setCurrentItem fires no selection event for the item already current, so in that case
        // the listener is told directly. For example, a reload that keeps page 2 still reports 2.
        if (position != getCurrentItem()) {
            setCurrentItem(position, false);
        } else if (corePagerListener != null) {
            corePagerListener.notifyPageSelected(position);
        }
    }

    private void releaseInteractor() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released before the view is detached, so no callbacks reach it afterwards.
        releaseInteractor();
        super.onDetachedFromWindow();
    }

    /**
     * A file or page of the binder changed: load again while the pager still loads by itself.
     */
    private class ReloadCallback implements BinderFileFolderInteractor.OnBinderFileFolderCallback {

        /**
         * Calls load again only while the pager still loads by itself.
         */
        private void reload() {
            if (autoReload) {
                load();
            }
        }

        /**
         * Folder changes alone start no reload.
         */
        @Override
        public void onBinderFoldersCreated(List<BinderFolder> list) {
        }

        @Override
        public void onBinderFoldersUpdated(List<BinderFolder> list) {
        }

        @Override
        public void onBinderFoldersDeleted(List<BinderFolder> list) {
        }

        @Override
        public void onBinderFilesCreated(List<BinderFile> list) {
            reload();
        }

        @Override
        public void onBinderFilesUpdated(List<BinderFile> list) {
            reload();
        }

        @Override
        public void onBinderFilesDeleted(List<BinderFile> list) {
            reload();
        }

        @Override
        public void onBinderPagesCreated(List<BinderPage> list) {
            reload();
        }

        @Override
        public void onBinderPagesUpdated(List<BinderPage> list) {
            reload();
        }

        @Override
        public void onBinderPagesDeleted(List<BinderPage> list) {
            reload();
        }

        @Override
        public void onBinderFileOrderUpdated(BinderFolder folder) {
            reload();
        }

        @Override
        public void onBinderPageOrderUpdated() {
            reload();
        }
    }
}

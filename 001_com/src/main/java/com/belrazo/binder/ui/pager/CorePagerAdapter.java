package com.belrazo.binder.ui.pager;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the pager one PageFragment per page. An entry is a BinderPage, or a BinderFile that has no
 * page to show (it is shown as a file card).
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Hears that another page became the one shown.
     */
    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }

    private final List<EntityBase> pages = new ArrayList<>();
    private final List<EntityBase> shownPages = new ArrayList<>();
    private Object primaryItem;
    private IPageControl pageControl;
    private BinderPager.OnPageContainerListener pageContainerListener;
    private OnPrimaryItemChangedListener primaryItemChangedListener;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setOnPageContainerListener(BinderPager.OnPageContainerListener listener) {
        this.pageContainerListener = listener;
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener listener) {
        this.primaryItemChangedListener = listener;
    }

    /**
     * Replaces the pages shown.
     */
    public void reload(List<? extends EntityBase> newPages) {
        shownPages.clear();
        shownPages.addAll(pages);
        pages.clear();
        if (newPages != null) {
            for (EntityBase page : newPages) {
                if (page != null) {
                    pages.add(page);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<EntityBase> getPages() {
        return new ArrayList<>(pages);
    }

    /**
     * The entry at a position, or null outside the list.
     */
    public EntityBase getPage(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    static boolean isSame(EntityBase a, EntityBase b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        return TextUtils.equals(a.getId(), b.getId()) && TextUtils.equals(a.getObjectId(), b.getObjectId());
    }

    /**
     * Position of a page, or of the first page of a file; -1 when not shown.
     */
    public int getPagePosition(EntityBase entity) {
        for (int i = 0; i < pages.size(); i++) {
            if (isSame(pages.get(i), entity)) {
                return i;
            }
        }
        if (entity instanceof BinderFile) {
            for (int i = 0; i < pages.size(); i++) {
                EntityBase e = pages.get(i);
                if (e instanceof BinderPage && isSame(((BinderPage) e).getFile(), entity)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The 1-based number of a page within its own file, as "page n of m" shows it.
     */
    public int getPageNumber(EntityBase entity) {
        if (entity instanceof BinderPage) {
            BinderFile file = ((BinderPage) entity).getFile();
            if (file != null) {
                List<BinderPage> filePages = file.getPages();
                if (filePages != null) {
                    for (int i = 0; i < filePages.size(); i++) {
                        if (isSame(filePages.get(i), entity)) {
                            return i + 1;
                        }
                    }
                }
            }
        }
        return getPagePosition(entity) + 1;
    }

    public Object getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = PageFragment.newInstance(pages.get(position));
        fragment.setPageControl(pageControl);
        fragment.setOnPageContainerListener(pageContainerListener);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof PageFragment) {
            // A fragment the state restored was not made by getItem: give it its host.
            ((PageFragment) item).setPageControl(pageControl);
            ((PageFragment) item).setOnPageContainerListener(pageContainerListener);
        }
        return item;
    }

    /**
     * A reload may move pages; a fragment whose page moved is made again where its page now stands.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof PageFragment) {
            EntityBase page = ((PageFragment) object).getPage();
            for (int i = 0; i < pages.size() && i < shownPages.size(); i++) {
                if (isSame(pages.get(i), page) && isSame(shownPages.get(i), page)) {
                    return POSITION_UNCHANGED;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (primaryItem != object) {
            primaryItem = object;
            if (primaryItemChangedListener != null) {
                primaryItemChangedListener.onPrimaryItemChanged();
            }
        }
    }
}

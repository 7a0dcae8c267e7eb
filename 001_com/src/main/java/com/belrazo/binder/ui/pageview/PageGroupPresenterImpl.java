/*
 * Keeps the file passed to initialize and, once a view attaches through onViewCreate, pushes that
 * file's pages to it; onViewDestroy drops the view reference. If initialize has not run,
 * binderFile is null and no list is sent.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {
    private BinderFile binderFile;
    private PageGroupView view;
    @Override
    public void initialize(final BinderFile binderFile) {
        this.binderFile = binderFile;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(final PageGroupView view) {
        this.view = view;
        if (binderFile != null) {
            final List<BinderPage> listPages = binderFile.getPages();
            this.view.setListItems(listPages);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}

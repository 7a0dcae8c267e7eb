package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The page picker screen: shows the folders and files of the open folder.
 */
public interface SelectPageView extends MvpView {

    void setListItems(List folders, List files);

    /**
     * Leaves the picker.
     */
    void closeView();
}

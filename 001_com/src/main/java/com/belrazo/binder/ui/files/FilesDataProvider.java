package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Gives the files screen the folder its presenter has open.
 */
public interface FilesDataProvider {

    /**
     * @return the open folder, or null at the binder's top level
     */
    BinderFolder getCurrentFolder();
}

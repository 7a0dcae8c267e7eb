/*
 * Stand-in for the maker's core SDK (page view interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface PageViewInteractor extends Interactor {

    void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    void cleanup();

    void createTodo(String name, List<String> assigneeIds, Interactor.Callback<BinderTodo> callback);

    void setLocalMode(boolean local, Interactor.Callback<Void> callback);

    void subscribePages(SignatureFile file, Interactor.Callback<List<BinderPage>> callback);
}

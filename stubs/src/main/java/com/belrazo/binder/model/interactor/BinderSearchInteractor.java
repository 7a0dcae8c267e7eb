/*
 * Stand-in for the maker's core SDK (binder search interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;

import java.util.List;

public interface BinderSearchInteractor extends Interactor {

    interface OnSearchCallback {
        void onSearchRequestSuccess(List feeds, List files, List pages, List todos, List members, String keyword);

        void onSearchRequestFailed(int errorCode, String message);
    }

    void search(String keyword, Object scope, int offset, int count, long from, long to, BinderSearchInteractor.OnSearchCallback callback);
}

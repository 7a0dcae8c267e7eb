/*
 * Stand-in for the maker's core SDK (binder search interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderSearchInteractor extends Interactor {

    interface OnSearchCallback {
        void onSearchRequestSuccess(List feeds, List files, List pages, List todos, List members, String keyword);

        void onSearchRequestFailed(int errorCode, String message);
    }

    void search(String s, Object o, int i, int i4, long l, long l6, BinderSearchInteractor.OnSearchCallback callback);
}

/*
 * Stand-in for the maker's core SDK (page view interactor); not the real SDK.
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

public interface PageViewInteractor extends Interactor {

    void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    void cleanup();

    void createTodo(String s, List<String> list, Interactor.Callback<BinderTodo> callback);

    void setLocalMode(boolean b, Interactor.Callback<Void> callback);

    void subscribePages(SignatureFile signatureFile, Interactor.Callback<List<BinderPage>> callback);
}

/*
 * Stand-in for the maker's core SDK (my to-do list interactor); not the real SDK.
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

public interface MyTodoListInteractor extends Interactor {

    void init();

    void retrieveTodoList(Interactor.Callback callback);
}

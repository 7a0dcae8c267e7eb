/*
 * Stand-in for the maker's core SDK (live meet session interactor); not the real SDK.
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

public interface LiveSessionInteractor extends Interactor {

    String getBinderId();

    boolean isUCMeet();

    void switchToMeet(Interactor.Callback<Void> callback);
}

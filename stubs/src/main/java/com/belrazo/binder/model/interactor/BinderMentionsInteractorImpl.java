/*
 * Stand-in for the maker's core SDK (favorites and mentions); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderMentionsInteractorImpl extends AbsMentionsInteractor {

    public BinderMentionsInteractorImpl() {
    }
}

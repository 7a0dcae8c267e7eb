/*
 * Stand-in for the maker's core SDK data model: a comment placed at a position on a page; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class BinderCalriZo extends BinderComment {

    public BinderCalriZo() {
    }

    public BinderCalriZo(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public BinderMember getCommenter() {
        return obj("commenter");
    }

    public BinderPage getPage() {
        return obj("page");
    }

    public int getPagePosition() {
        return (int) num("page_position");
    }

    public int getX() {
        return (int) num("x");
    }

    public int getY() {
        return (int) num("y");
    }

    public boolean isModified() {
        return bool("modified");
    }
}

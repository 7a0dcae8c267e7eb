/*
 * Stand-in for the maker's core SDK data model: an element placed on a page; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.*;

public class BinderPageElement extends EntityBase {

    public BinderPageElement() {
    }

    public BinderPageElement(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public Object fetchResourcePath(String s, Interactor.Callback<String> callback) {
        return obj("fetch_resource_path");
    }

    public String getSvgTag() {
        return str("svg_tag");
    }

    public int getType() {
        return (int) num("type");
    }

    public BinderSignatureElement toSignatureElement() {
        return obj("to_signature_element");
    }
}

/*
 * Stand-in for the maker's core SDK data model: a signature field on a page; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderSignatureElement extends BinderPageElement {

    public BinderSignatureElement() {
    }

    public BinderSignatureElement(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public BinderSignee getSignee() {
        return obj("signee");
    }

    public boolean isLocalSigned() {
        return bool("local_signed");
    }

    public boolean isSigned() {
        return bool("signed");
    }
}

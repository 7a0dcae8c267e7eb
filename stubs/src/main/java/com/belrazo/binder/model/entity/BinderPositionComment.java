/*
 * Stand-in for the maker's core SDK data model: a comment placed at a position on a page; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderPositionComment extends BinderComment {

    public BinderPositionComment() {
    }

    public BinderPositionComment(String objectId, String itemId) {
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

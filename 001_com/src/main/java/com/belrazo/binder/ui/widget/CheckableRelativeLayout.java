/*
 * A relative layout that acts as one checkable item by passing setChecked and toggle to every
 * Checkable view under it. Those views are collected once, in onFinishInflate, so views added
 * later are not reached. setChecked brings each child into line with the layout, but toggle flips
 * each child separately, so a child that already differed stays different.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link CheckableRelativeLayout} extends from {@link RelativeLayout} and supports to customize the
 * layout's {@link Checkable} attribute.
 *
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * Filled only by onFinishInflate; it stays empty for a layout that is never inflated.
     */
    private List checkableChildren;
    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public CheckableRelativeLayout(Context context, int style) {
        super(context);
        this.init((AttributeSet) null);
    }

    private void init(AttributeSet attrs) {
        this.checked = false;
        this.checkableChildren = new ArrayList(5);
    }

    /**
     * Depth-first. A view that is both Checkable and a ViewGroup is added, and its own children
     * are searched too.
     */
    private void collectCheckables(View v) {
        if (v instanceof Checkable) {
            this.checkableChildren.add((Checkable) v);
        }

        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            int count = parent.getChildCount();

            for (int index = 0; index < count; ++index) {
                this.collectCheckables(parent.getChildAt(index));
            }
        }

    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        Iterator iter = this.checkableChildren.iterator();

        while (iter.hasNext()) {
            Checkable c = (Checkable) iter.next();
            c.setChecked(checked);
        }

    }

    public void toggle() {
        // Each child is flipped rather than set to the layout's new value.
        this.checked = !this.checked;
        Iterator iter = this.checkableChildren.iterator();

        while (iter.hasNext()) {
            Checkable c = (Checkable) iter.next();
            c.toggle();
        }

    }

    /**
     * Runs after the children exist, so the whole inflated subtree is collected.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = this.getChildCount();

        for (int index = 0; index < count; ++index) {
            View v = this.getChildAt(index);
            this.collectCheckables(v);
        }

    }
}

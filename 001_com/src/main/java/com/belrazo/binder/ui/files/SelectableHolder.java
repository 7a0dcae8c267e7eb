package com.belrazo.binder.ui.files;

/**
 * A list row that can be put into selection mode and marked selected; the selection manager
 * keeps the state by adapter position and pushes it into the rows that are bound.
 */
public interface SelectableHolder {

    boolean isActivated();

    void setActivated(boolean activated);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    int getPosition();

    long getItemId();
}

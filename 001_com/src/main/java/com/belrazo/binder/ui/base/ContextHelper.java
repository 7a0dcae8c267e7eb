package com.belrazo.binder.ui.base;

import android.content.Context;

/**
 * Keeps the application context for code that runs without a screen at hand, and the row model
 * of simple pick lists.
 */
public final class ContextHelper {

    private static Context sAppContext;

    private ContextHelper() {
    }

    /**
     * Called with each screen's base context; the application context of the first is kept.
     */
    public static synchronized void setup(Context base) {
        if (sAppContext == null && base != null) {
            Context app = base.getApplicationContext();
            sAppContext = app != null ? app : base;
        }
    }

    public static synchronized Context getContext() {
        return sAppContext;
    }

    /**
     * One row of a pick list: its label and whether it is the picked one.
     */
    public static class SelectableItem {
        public String label;
        public boolean selected;
        public Object value;

        public SelectableItem(String label, Object value, boolean selected) {
            this.label = label;
            this.value = value;
            this.selected = selected;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}

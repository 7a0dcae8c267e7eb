/*
 * Context wrapper through which views and strings come out branded. The layout inflater it hands
 * out carries a BrandingInflaterFactory, and its Resources is a BrandingResources created once and
 * reused. The constructor passes the base context to ContextHelper.setup and keeps the activity
 * whose delegate the factory uses.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

public class InflaterContextWrapper extends ContextWrapper {
    private Resources resources;
    private AppCompatActivity activity;

    public static InflaterContextWrapper wrap(Context context, AppCompatActivity activity) {
        return new InflaterContextWrapper(context, activity);
    }

    public InflaterContextWrapper(Context base, AppCompatActivity activity) {
        super(base);

        ContextHelper.setup(base);
        this.activity = activity;
    }

    @Override
    public Object getSystemService(String name) {
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater =
                    (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An inflater whose factory2 is already a BrandingInflaterFactory is returned as is.
            // One with a different factory2 is cloned into this wrapper, and one with none gets
            // the branding factory directly.
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof BrandingInflaterFactory) {
                    return inflater;
                } else {
                    inflater = inflater.cloneInContext(this);
                }
            }

            LayoutInflaterCompat.setFactory(inflater, new BrandingInflaterFactory(activity));
            return inflater;
        }

        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        // Created on the first call and cached, so every later call returns the same
        // BrandingResources.
        if (resources == null) {
            resources = new BrandingResources(super.getResources());
        }
        return resources;
    }
}

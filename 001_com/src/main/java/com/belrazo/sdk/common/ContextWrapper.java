/*
 * Builds an InflaterContextWrapper from a context and an activity through one static factory
 * method, adding no logic of its own.
 */
package com.belrazo.sdk.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.base.InflaterContextWrapper;

public class ContextWrapper {

    public static InflaterContextWrapper wrap(Context context, AppCompatActivity activity) {
        return new InflaterContextWrapper(context, activity);
    }
}

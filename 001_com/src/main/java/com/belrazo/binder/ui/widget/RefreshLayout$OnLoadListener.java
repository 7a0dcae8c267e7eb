/*
 * Single-method callback interface; implementers supply the action run when onLoad is called.
 */
package com.belrazo.binder.ui.widget;

public interface RefreshLayout$OnLoadListener {

        void onLoad();
        }

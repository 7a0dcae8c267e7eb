/*
 * Contract for an object that receives a presenter through initialize and then follows a
 * fragment's lifecycle, getting the fragment with each callback.
 */
package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public interface UIDelegate<T extends MvpPresenter, V extends Fragment> {
    void initialize(T presenter);

    void onCreate(V fragment, Bundle savedInstanceState);

    void onViewCreated(V fragment, View view, Bundle savedInstanceState);

    void onResume(V fragment);

    void onDestroy(V fragment);

    void onActivityResult(V fragment, int requestCode, int resultCode, Intent data);
}

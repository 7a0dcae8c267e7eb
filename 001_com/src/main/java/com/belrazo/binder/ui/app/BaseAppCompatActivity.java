/*
 * Empty abstract AppCompatActivity subclass that adds no members or behavior.
 */
package com.belrazo.binder.ui.app;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
}

package com.belrazo.binder.ui.base;

/**
 * Marks a provider that works on behalf of a screen (it opens its own views from the caller's
 * context, e.g. a cloud storage file chooser).
 */
public interface ViewDelegate {
}

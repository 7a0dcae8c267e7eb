/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The meet's shared pages (files and whiteboards presented to everyone).
 */
package com.belrazo.meetsdk;

public interface FilePresentingProvider {
    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider provider);
    }

    AnnotationToolProvider getToolProvider();
}

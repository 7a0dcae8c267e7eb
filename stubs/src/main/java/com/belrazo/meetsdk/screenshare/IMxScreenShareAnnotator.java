/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Drawing on a shared screen.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;

public interface IMxScreenShareAnnotator {
    void start();

    void stop();

    void setType(MxAnnotationToolProvider.MxAnnotationType type);

    void setStrokeWidth(int width);

    void setColor(int color);

    void undo();

    void redo();
}

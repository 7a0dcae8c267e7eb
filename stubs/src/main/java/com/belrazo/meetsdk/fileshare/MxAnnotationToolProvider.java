/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The annotation tools of the pages a session presents.
 */
package com.belrazo.meetsdk.fileshare;

import android.os.Parcelable;

import com.belrazo.meetsdk.AnnotationToolProvider;

public interface MxAnnotationToolProvider extends AnnotationToolProvider {
    enum MxAnnotationType {
        None, Handwriting, Highlight, Line, RoundRect, Arrow, Eraser, LaserPointer, Ellipse,
        Select, Text, Image, Signature, AudioBubble, VoiceTag, UserPointer
    }

    void setAnnotationType(MxAnnotationType type);

    /** Adds the image at the path to the current page as a selected element. */
    void addImage(String path);

    /** Adds the user's signature to the current page as a selected element. */
    void saveSignature();

    /** Adds an audio bubble (the program's bubble data) to the current page. */
    void saveAudioBubble(Parcelable bubbleData);

    /** The on-screen position of the current page's top left corner. */
    void getLocationOnScreen(int[] location);

    void bringSelectedElementToFront();

    void editSelectedElement();

    void deleteSelectedElement();

    void doneSelectedElement();
}

package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tool in use on a page: what a touch on the page draws or does.
 */
public enum ShapeDrawStyle {
    /** free-hand pen */
    Points,
    Line,
    ArrowLine,
    Rect,
    Ellipse,
    Highlight,
    Eraser,
    Text,
    Image,
    Signature,
    /** a sign field of a sign file */
    Sign,
    AudioBubble,
    VoiceTag,
    Select,
    LaserPointer,
    UserPointer
}

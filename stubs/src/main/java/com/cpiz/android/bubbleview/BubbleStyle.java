package com.cpiz.android.bubbleview;

/**
 * Stand-in for cpiz bubbleview's {@code BubbleStyle} (not served by any registry): the view that
 * draws a bubble around popup content. The stand-in's bubbles draw no arrow, so it asks nothing
 * of the view.
 */
public interface BubbleStyle {
}

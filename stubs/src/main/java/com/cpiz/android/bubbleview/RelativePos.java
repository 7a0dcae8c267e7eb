package com.cpiz.android.bubbleview;

/**
 * Stand-in for cpiz bubbleview's {@code RelativePos} (not served by any registry): where a bubble
 * stands relative to its anchor. Horizontal: 0 centred, 1 to the left, 2 to the right, 3 left
 * edges aligned, 4 right edges aligned. Vertical: 0 centred, 1 above, 2 below, 3 top edges
 * aligned, 4 bottom edges aligned.
 */
public class RelativePos {
    final int horizontalRelate;
    final int verticalRelate;

    public RelativePos(int horizontalRelate, int verticalRelate) {
        this.horizontalRelate = horizontalRelate;
        this.verticalRelate = verticalRelate;
    }
}

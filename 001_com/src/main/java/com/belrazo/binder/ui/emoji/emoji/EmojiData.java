/*
 * Builds each page's emoji list once, at class load, from inclusive code-point ranges. PAGES sets
 * the tab order and the indexes that EmojiconsFragment uses.
 */
package com.belrazo.binder.ui.emoji.emoji;

/**
 * The emoji the keyboard offers, by page (faces, nature, objects, places, symbols).
 */
public final class EmojiData {

    private EmojiData() {
    }

    /**
     * Makes two passes: the first sums the range sizes so the array is exactly the right length,
     * and the second fills it in range order.
     */
    private static Emojicon[] range(int[][] ranges) {
        int count = 0;
        for (int[] r : ranges) {
            count += r[1] - r[0] + 1;
        }
        Emojicon[] result = new Emojicon[count];
        int i = 0;
        for (int[] r : ranges) {
            for (int cp = r[0]; cp <= r[1]; cp++) {
                result[i++] = Emojicon.fromCodePoint(cp);
            }
        }
        return result;
    }

    /**
     * The inclusive ranges give 0x50 = 80 entries plus 0x20 = 32 entries, so PEOPLE holds 112
     * emoji.
     */
    public static final Emojicon[] PEOPLE = range(new int[][]{{0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}});
    public static final Emojicon[] NATURE = range(new int[][]{{0x1F330, 0x1F37F}, {0x1F400, 0x1F43F}});
    public static final Emojicon[] OBJECTS = range(new int[][]{{0x1F380, 0x1F3CF}, {0x1F4A0, 0x1F4FC}});
    public static final Emojicon[] PLACES = range(new int[][]{{0x1F680, 0x1F6C5}, {0x1F3E0, 0x1F3F0}});
    public static final Emojicon[] SYMBOLS = range(new int[][]{{0x2600, 0x2604}, {0x2614, 0x2615}, {0x2648, 0x2653},
            {0x1F493, 0x1F49F}, {0x1F500, 0x1F53D}});

    /**
     * The order here is the order of the tabs, and a page's index here is its tab's tag.
     */
    public static final Emojicon[][] PAGES = {PEOPLE, NATURE, OBJECTS, PLACES, SYMBOLS};
}

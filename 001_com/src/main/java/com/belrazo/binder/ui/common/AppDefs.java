package com.belrazo.binder.ui.common;

/**
 * Sizes the app scales images and cells to: {width, height} in pixels (cells in dp).
 */
public final class AppDefs {

    public static final int[] MAX_IMG_SIZE_USER_AVATAR = {300, 300};
    public static final int[] MAX_IMG_SIZE_BINDER_COVER = {1024, 768};
    public static final int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = {640, 640};

    public static final int[] PAGE_THUMBNAIL_SMALL_SIZE = {160, 160};
    public static final int[] PAGE_THUMBNAIL_LARGE_SIZE = {640, 640};

    public static final int[] MEET_GRID_VIEW_CELL_SIZE_PHONE = {160, 120};
    public static final int[] MEET_GRID_VIEW_CELL_SIZE_TABLET = {240, 180};

    private AppDefs() {
    }
}

/*
 * Mutable holder of three color ints: navigation background, navigation foreground and branding.
 * Each starts at INVALID_COLOR (-1) and keeps that value until its setter is called.
 */
package com.belrazo.sdk.appearance.model;

public class Appearance {

    /**
     * Here -1 marks a color that is not set, whereas ChatConfig uses 0 for the same role. The
     * setters store any int as given.
     */
    public static final int INVALID_COLOR = -1;

    private int navBackgroundColor = INVALID_COLOR;
    private int navForegroundColor = INVALID_COLOR;
    private int brandingColor = INVALID_COLOR;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public void setNavBackgroundColor(int navBackgroundColor) {
        this.navBackgroundColor = navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }

    public void setNavForegroundColor(int navForegroundColor) {
        this.navForegroundColor = navForegroundColor;
    }

    public int getBrandingColor() {
        return brandingColor;
    }

    public void setBrandingColor(int brandingColor) {
        this.brandingColor = brandingColor;
    }
}

/*
 * Builds a horizontal row of eight clickable color swatches from a fixed palette and reports the
 * color a user taps. Each swatch is also stored in a map keyed by its color, so setSelectedColor
 * can find the matching swatch from a color value. clearSelection unmarks all eight before a
 * swatch is marked, so taps and setSelectedColor leave at most one swatch selected. A listener,
 * when set, receives the tapped color.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import ui.colorswatch.ColorSwatchView;

public class ColorPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Colors are ARGB with full alpha. createSwatches adds them from index 7 down to 0, so the row
     * shows the palette in reverse order.
     */
    public static final int[] presetColors = {0xFF202020, 0xFF333366,
            0xFFFF0000, 0xFF0066DE, 0xFFFF9900,
            0xFF00CC00, 0xFFFFFF00, 0xFF8B00FF};

    private ColorSwatchView swatch7, swatch6, swatch5, swatch4, swatch3, swatch2, swatch1, swatch0;

    /**
     * The map is raw, with keys boxed as Integer, so an int color looks up a swatch by value.
     */
    private Map colorViews = new HashMap(8);

    private OnPanelListener listener;

    public ColorPanel(Context context) {
        super(context);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        createSwatches();
    }

    private ColorSwatchView addSwatch(int color, LayoutParams params) {
        ColorSwatchView cv = new ColorSwatchView(getContext());
        cv.setFilledColor(color);
        cv.setOnClickListener(this);

        addView(cv, params);

        colorViews.put(color, cv);

        return cv;
    }

    private void createSwatches() {
        // Size and margins are raw pixels, not scaled for screen density. A weight of 1 lets the
        // eight swatches share spare width equally.
        int sizeInPx = 56;
        LayoutParams params = new LayoutParams(sizeInPx, sizeInPx);
        params.setMargins(5, 5, 5, 5);
        params.weight = 1;

        swatch7 = addSwatch(presetColors[7], params);
        swatch6 = addSwatch(presetColors[6], params);
        swatch5 = addSwatch(presetColors[5], params);
        swatch4 = addSwatch(presetColors[4], params);
        swatch3 = addSwatch(presetColors[3], params);
        swatch2 = addSwatch(presetColors[2], params);
        swatch1 = addSwatch(presetColors[1], params);
        swatch0 = addSwatch(presetColors[0], params);
    }

    public void setOnPanelListener(OnPanelListener l) {
        listener = l;
    }

    public void setSelectedColor(int color) {
        clearSelection();

        // A color that is not in the palette leaves every swatch unselected.
        if (colorViews.containsKey(color)) {
            ColorSwatchView csv = (ColorSwatchView) colorViews.get(color);
            csv.setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void clearSelection() {
        swatch7.setSelected(false);
        swatch6.setSelected(false);
        swatch5.setSelected(false);
        swatch4.setSelected(false);
        swatch3.setSelected(false);
        swatch2.setSelected(false);
        swatch1.setSelected(false);
        swatch0.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        clearSelection();
        // Without a listener a tap only clears the marks and selects nothing. ColorSelectView
        // passes null this way to make a panel inert.
        if (listener != null) {
            ColorSwatchView csv = (ColorSwatchView) v;
            listener.onColorChanged(csv.getFilledColor());
            csv.setSelected(true);
        }
    }

    public interface OnPanelListener {

        void onColorChanged(int color);
    }
}

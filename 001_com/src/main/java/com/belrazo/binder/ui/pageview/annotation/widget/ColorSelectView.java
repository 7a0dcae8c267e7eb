/*
 * Stacks a text-color panel above an outline row with a switch, and passes color picks to a
 * ColorSelectListener. Integer.MIN_VALUE in outlineColor means no outline. In that case the switch
 * starts off and the outline panel has no listener, so taps on it select nothing. Turning the
 * switch off resets the value and reports MIN_VALUE, and turning it on attaches the panel listener
 * again. The panel callbacks write both colors back into fields.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorSelectView extends LinearLayout {

    private ColorSelectListener listener;

    /**
     * The fields are set before buildLayout runs, because it reads them to preselect swatches and
     * to set the switch.
     */
    public ColorSelectView(Context context, int fontColor, int outlineColor) {
        super(context);

        this.fontColor = fontColor;
        this.outlineColor = outlineColor;

        // Padding is in raw pixels.
        final int padding = 20;
        setPadding(padding, 0, padding, 0);

        buildLayout();
    }

    public void buildLayout() {

        setOrientation(VERTICAL);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView fontLabel = new TextView(getContext());
        fontLabel.setText(R.string.Text_Color);
        addView(fontLabel, params);

        final ColorPanel fontColorPanel = new ColorPanel(getContext());
        fontColorPanel.setPadding(0, 10, 0, 10);
        // A swatch is marked only when fontColor equals one of the preset colors.
        fontColorPanel.setSelectedColor(fontColor);
        final ColorPanel outlineColorPanel = new ColorPanel(getContext());
        outlineColorPanel.setPadding(0, 10, 0, 10);
        if (outlineColor != Integer.MIN_VALUE) {
            outlineColorPanel.setOnPanelListener(outlinePanelListener);
            outlineColorPanel.setSelectedColor(outlineColor);
        }

        addView(fontColorPanel, params);

        fontColorPanel.setOnPanelListener(new ColorPanel.OnPanelListener() {
            @Override
            public void onColorChanged(int color) {
                fontColor = color;
                if (listener != null) {
                    listener.onFontColor(color);
                }
            }
        });

        LinearLayout outlineLabelContainer = new LinearLayout(getContext());

        TextView outlineLabel = new TextView(getContext());
        outlineLabel.setText(R.string.Text_Outline);

        outlineLabelContainer.setOrientation(HORIZONTAL);
        outlineLabelContainer.addView(outlineLabel, params);

        Switch outlineSwitch = new Switch(getContext());
        // For example, outlineColor 0xFFFF0000 starts the switch on, while MIN_VALUE starts it
        // off.
        boolean checked = (outlineColor != Integer.MIN_VALUE);
        outlineSwitch.setChecked(checked);

        outlineLabelContainer.addView(outlineSwitch, params);

        outlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                if (!isChecked) {
                    // Remove outline
                    outlineColor = Integer.MIN_VALUE;
                    outlineColorPanel.clearSelection();
                    outlineColorPanel.setOnPanelListener(null);
                } else {
                    // Turning the switch on reports the current outlineColor. Until a swatch is
                    // tapped this is still MIN_VALUE, so the listener learns that outline is on
                    // but gets no color yet.
                    outlineColorPanel.setOnPanelListener(outlinePanelListener);
                }

                if (listener != null) {
                    listener.onOutlineColor(outlineColor);
                }
            }
        });

        addView(outlineLabelContainer, params);

        addView(outlineColorPanel, params);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * buildLayout attaches it.
     */
    private ColorPanel.OnPanelListener outlinePanelListener = new ColorPanel.OnPanelListener() {
        @Override
        public void onColorChanged(int color) {
            outlineColor = color;
            if (listener != null) {
                listener.onOutlineColor(color);
            }
        }
    };

    private int fontColor;
    private int outlineColor;

    public interface ColorSelectListener {

        void onFontColor(int color);

        void onOutlineColor(int color);
    }
}

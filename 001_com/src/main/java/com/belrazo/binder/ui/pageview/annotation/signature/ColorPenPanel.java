/*
 * Builds a vertical panel holding a single horizontal row with a "Pen Size" label and a seek bar.
 * The bar's progress 0 to 19 stands for pen sizes 1 to 20. setStrokeWidth pushes a size from the
 * host into the bar and the label. User drags report the size back through
 * OnPanelListener.onPenSizeChanged, and the label is rebuilt from the Pen_Size string resource on
 * every progress change.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * ARGB color values; SignatureEditFragment takes entry 0 as its initial strokeColor.
     */
    public static final int[] PRESET_COLORS = {
            0xFF202020, // black
            0xFF333366, // dark blue
            0xFFFF0000, // red
            0xFF0066DE, // blue
            0xFFFF9900, // orange
            0xFF00CC00, // green
            0xFFFFFF00, // yellow
            0xFF8B00FF  // purple
    };

    private SeekBar sizeSeekBar;
    private OnPanelListener panelListener;
    private TextView sizeLabel;

    /**
     * Created by initSizeRow; init adds it to this panel and then gives it full width with 20px
     * top and bottom margins.
     */
    LinearLayout container;

    public ColorPenPanel(Context context) {
        super(context);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // initSizeRow has to run first because it creates container; with the calls reversed,
        // addView would receive null.
        initSizeRow();
        addView(container);

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 20);
        container.setLayoutParams(lp);

    }

    private void initSizeRow() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);

        sizeLabel = new TextView(getContext());
        sizeLabel.setText("Pen Size:");
        container.addView(sizeLabel);

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(20, 0, 20, 0);
        sizeLabel.setLayoutParams(lp);

        sizeSeekBar = new SeekBar(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sizeSeekBar.setLayoutParams(lp);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        container.addView(sizeSeekBar);
        // With a max of 19 the progress covers 0..19, so the reported size progress + 1 stays
        // within 1..20.
        sizeSeekBar.setMax(19);
    }


    public void setOnPanelListener(OnPanelListener listener) {
        this.panelListener = listener;
    }

    public void setSelectedColor(int color) {
    }

    /**
     * Maps a size to progress by subtracting one, so a width of 12 sets progress 11. SeekBar
     * clamps values outside 0..19, but the label still shows the raw width. A programmatic
     * setProgress reaches onProgressChanged with fromUser false, so the listener is not called
     * back.
     */
    public void setStrokeWidth(int width) {
        if (sizeSeekBar != null)
            sizeSeekBar.setProgress(width - 1);

        if (sizeLabel != null)
            sizeLabel.setText(getContext().getString(R.string.Pen_Size, width));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onClick(View v) {
        throw null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags made by the user notify the listener, so sizes set through setStrokeWidth are
        // not echoed back to the host; the label is refreshed in both cases.
        if (panelListener != null && fromUser)
            panelListener.onPenSizeChanged(progress + 1);

        if (sizeLabel != null)
            sizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Callback for the panel's host, which here is SignatureEditFragment.
     */
    public interface OnPanelListener {
        void onColorChanged(int color);

        void onPenSizeChanged(int size);
    }
}

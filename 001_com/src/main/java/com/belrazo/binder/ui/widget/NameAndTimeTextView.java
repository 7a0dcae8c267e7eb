/*
 * Draws two strings on one line, a name followed by a time, each with its own color and optional
 * fake bold, using one shared Paint and text size. Attributes are read once at construction, then
 * updateRealWidth measures both strings into nameBounds and timeBounds, which onMeasure and onDraw
 * reuse. When the combined width does not fit the view, or maxWidth when that is smaller, onDraw
 * shortens the name with a trailing "..." so the time stays at the right. setText replaces both
 * strings, remeasures and redraws.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class NameAndTimeTextView extends View {

    private String nameText;
    private String timeText;

    private int nameTextColor;
    private int timeTextColor;
    private int textSize;
    private int margin; //margin between name and time
    private int maxWidth; //max width of this view including the margin

    private int realWidth;//actual width of this view

    private int spacing; //extra spacing added to the combined width

    /**
     * Shared by both strings, so color and fake bold are set again before each drawText; otherwise
     * the settings of the previous text would carry over.
     */
    private Paint paint;
    /**
     * Filled by Paint.getTextBounds in updateRealWidth. nameBounds is also overwritten by the
     * truncation loop in onDraw, so after a shortened draw it holds the cut text's bounds until
     * the next remeasure.
     */
    private Rect nameBounds;
    private Rect timeBounds;

    private boolean nameTextBold = false;
    private boolean timeTextBold = false;

    //region   construction
    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NameAndTimeTextView, defStyle, 0);

        // Only attributes set in XML or the style are visited, so an unset color, size or margin
        // keeps the field default of 0 rather than the fallbacks passed below.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int item = typedArray.getIndex(i);

            if (item == R.styleable.NameAndTimeTextView_nameText) {
                nameText = typedArray.getString(item);
            } else if (item == R.styleable.NameAndTimeTextView_nameTextColor) {
                nameTextColor = typedArray.getColor(item, Color.BLACK);
            } else if (item == R.styleable.NameAndTimeTextView_timeText) {
                timeText = typedArray.getString(item);
            } else if (item == R.styleable.NameAndTimeTextView_timeTextColor) {
                timeTextColor = typedArray.getColor(item, Color.BLACK);
            }else if (item == R.styleable.NameAndTimeTextView_textSize) {
                textSize = typedArray.getDimensionPixelSize(item,
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
            } else if (item == R.styleable.NameAndTimeTextView_margin) {
                margin = typedArray.getDimensionPixelSize(item,
                         (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
            }  else if (item == R.styleable.NameAndTimeTextView_maxWidth) {
                maxWidth = typedArray.getDimensionPixelSize(item, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
            }
        }
        typedArray.recycle();

        paint = new Paint();
        paint.setTextSize(textSize);
        nameBounds = new Rect();
        timeBounds = new Rect();
        spacing = UIDevice.dip2px(getContext(), 4);
        updateRealWidth();
    }

    private void updateRealWidth(){
        // Null strings become empty so the bounds and length calls here and in onDraw never see
        // null.
        if (nameText == null) nameText = "";
        paint.getTextBounds(nameText, 0, nameText.length(), nameBounds);

        if (timeText == null) timeText = "";
        paint.getTextBounds(timeText, 0, timeText.length(), timeBounds);

        // Example: name 120 px, time 60, margin 8 and spacing 8 give 196. With maxWidth 150,
        // realWidth becomes 150; with maxWidth 0 there is no cap.
        int total = nameBounds.width() + timeBounds.width() + margin + spacing;
        if (maxWidth > 0 && total > maxWidth)
            realWidth =  maxWidth;
        else
            realWidth = total;
    }

    public void setNameTextBold(boolean bold) {
        nameTextBold = bold;
    }

    public void setTimeTextBold(boolean bold) {
        timeTextBold = bold;
    }
    //endregion


    //region override

    /**
     * Override measure  according to {@link View#onMeasure}
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;
        // Unless the parent fixes the width, it is the full text width plus horizontal padding,
        // and maxWidth is not applied. Example: 120 + 60 + 8 + 8 with no padding gives 196.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = nameBounds.width() + timeBounds.width()+margin+spacing+ getPaddingLeft() +getPaddingRight();
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = (nameBounds.height()>timeBounds.height()?nameBounds.height():timeBounds.height())+ getPaddingTop() +getPaddingBottom();
        }

        // An extra 4 dp is added to the height in every mode, including EXACTLY.
        setMeasuredDimension(width, height + UIDevice.dip2px(getContext(), 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        // Remeasures from the full strings, which restores nameBounds after an earlier shortened
        // draw.
        updateRealWidth();
        int viewWidth = getWidth();
        if(maxWidth > 0 && viewWidth > maxWidth)
            viewWidth = maxWidth;

        if (nameBounds.width() + timeBounds.width()+margin+spacing > viewWidth) {
            // Room left for the name is the view width minus the time width, the margin and 4 px.
            // Example: width 200, time 60 and margin 8 give 128.
            int left = viewWidth - timeBounds.width()-margin-4;
            int length = nameText.length();
            String cutoffName;
            // Each pass drops one character and measures the name plus "..." until it fits within
            // left; viewWidth is reused to hold that measured width. The shortest attempt keeps
            // one character, such as "A...", even if it is still too wide. An empty name yields
            // just "...".
            do {
                cutoffName = nameText.substring(0, length) + "...";
                paint.getTextBounds(cutoffName, 0, cutoffName.length(), nameBounds);
                viewWidth = nameBounds.width();
                length--;
            } while (length > 0 && viewWidth > left);

            if (!TextUtils.isEmpty(cutoffName)) {
                paint.setColor(nameTextColor);
                paint.setFakeBoldText(nameTextBold);
                float namey;
                // The baseline is paddingTop plus the part above the baseline (height minus
                // bottom), so the glyph tops sit at paddingTop. A taller time moves the name down
                // by half the difference. Example: time 30 high and name 20 high with bottom 4
                // give paddingTop + 5 + 16.
                if (timeBounds.height() > nameBounds.height())
                    namey = getPaddingTop() + (timeBounds.height() - nameBounds.height()) / 2 + (nameBounds.height() - nameBounds.bottom);
                else
                    namey = getPaddingTop() + (nameBounds.height() - nameBounds.bottom);
                canvas.drawText(cutoffName, 0, namey, paint);
            }

            paint.setFakeBoldText(timeTextBold);
            paint.setColor(timeTextColor);
            // left + margin - 4 equals the view width minus the time width, so the time is
            // right-aligned.
            canvas.drawText(timeText, left + margin-4, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
        } else {
            if (!TextUtils.isEmpty(nameText)) {
                paint.setColor(nameTextColor);
                paint.setFakeBoldText(nameTextBold);
                float namey;
                if (timeBounds.height() > nameBounds.height())
                    namey = getPaddingTop() + (timeBounds.height() - nameBounds.height()) / 2 + (nameBounds.height() - nameBounds.bottom);
                else
                    namey = getPaddingTop() + (nameBounds.height() - nameBounds.bottom);
                canvas.drawText(nameText, 0, namey, paint);
            }

            paint.setColor(timeTextColor);
            paint.setFakeBoldText(timeTextBold);
            // When everything fits, the time follows the name directly after the margin.
            canvas.drawText(timeText, nameBounds.width() + margin, getPaddingTop() + (timeBounds.height() - timeBounds.bottom), paint);
        }
    }
    //endregion

    //region public methodes
    public void setText(String nameText, String timeText){

        this.nameText = nameText;
        this.timeText = timeText;
        // Recomputes the bounds and realWidth; invalidate only schedules a redraw, and no new
        // layout is requested.
        updateRealWidth();

        invalidate();
    }

    /**
     * Combined width of both texts plus margin and spacing, capped at maxWidth when one is set.
     * It is current after inflation, setText or a draw.
     */
    public int getRealWidth(){
        return realWidth;
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
    }

    public void setNameTextColor(int nameTextColor) { this.nameTextColor = nameTextColor; }
    //endregion
}

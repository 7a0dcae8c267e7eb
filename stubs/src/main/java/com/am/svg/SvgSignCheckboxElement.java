/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry): a
 * signing checkbox (element type 100), drawn as a box with a tick when checked.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Map;

public class SvgSignCheckboxElement extends SvgElement {
    public static final int TYPE = 100;

    public SvgSignCheckboxElement(String tag, Map<String, String> attributes) {
        super(tag, attributes);
    }

    public boolean isChecked() {
        return "true".equalsIgnoreCase(attr("checked"));
    }

    @Override
    protected void drawShape(Canvas canvas, Paint fill, Paint stroke) {
        float x = num("x", 0);
        float y = num("y", 0);
        float w = num("width", 20);
        float h = num("height", 20);
        RectF box = new RectF(x, y, x + w, y + h);
        if (stroke == null) {
            stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(Math.max(1f, w / 10f));
        }
        canvas.drawRect(box, stroke);
        if (isChecked()) {
            Path tick = new Path();
            tick.moveTo(x + w * 0.2f, y + h * 0.55f);
            tick.lineTo(x + w * 0.42f, y + h * 0.78f);
            tick.lineTo(x + w * 0.82f, y + h * 0.25f);
            canvas.drawPath(tick, stroke);
        }
    }
}

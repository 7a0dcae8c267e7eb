/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry):
 * one drawable element of an annotation's SVG tag (path, rect, circle, ellipse, line, polyline,
 * polygon, text or image) with its style and transform, drawn onto a page canvas. An image
 * names its picture as a resource of the page element; loadResources asks the model callback
 * for the resource's local file.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgElement {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate)\\s*\\(([^)]*)\\)");

    private final String tag;
    private final Map<String, String> attributes;
    private SvgModelCallback modelCallback;
    private String uniqueId;
    private Bitmap image;

    public SvgElement(String tag, Map<String, String> attributes) {
        this.tag = tag;
        this.attributes = new HashMap<>(attributes);
        String style = attributes.get("style");
        if (style != null) {
            for (String part : style.split(";")) {
                int colon = part.indexOf(':');
                if (colon > 0) {
                    this.attributes.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
                }
            }
        }
    }

    public void setModelCallback(SvgModelCallback callback) {
        this.modelCallback = callback;
    }

    /** The id of the page element this part was parsed from. */
    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    /** The element's type: the numeric "type" attribute where it has one, else 0. */
    public int getElementType() {
        String t = attributes.get("type");
        if (t != null) {
            try {
                return Integer.parseInt(t.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    protected String attr(String name) {
        return attributes.get(name);
    }

    protected float num(String name, float fallback) {
        String v = attributes.get(name);
        if (v == null) {
            return fallback;
        }
        Matcher m = NUMBER.matcher(v);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    private String resourceId() {
        String href = attributes.get("xlink:href");
        if (href == null) {
            href = attributes.get("href");
        }
        return href;
    }

    /** Fetches what the element needs to draw (an image's file), then answers the callback. */
    public void loadResources(final Interactor.Callback<Void> callback) {
        final String href = resourceId();
        if (!"image".equals(tag) || href == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        if (href.startsWith("/") || href.startsWith("file:")) {
            image = BitmapFactory.decodeFile(href.startsWith("file:") ? href.substring(5) : href);
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        if (modelCallback == null) {
            if (callback != null) {
                callback.onError(404, "No model to resolve " + href);
            }
            return;
        }
        modelCallback.getResourcePath(uniqueId, href, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String path) {
                image = path == null ? null : BitmapFactory.decodeFile(path);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    private static int parseColor(String v, int fallback) {
        if (v == null) {
            return fallback;
        }
        v = v.trim();
        if (v.isEmpty() || "none".equals(v) || "transparent".equals(v)) {
            return Color.TRANSPARENT;
        }
        try {
            if (v.startsWith("#") && v.length() == 4) {
                char r = v.charAt(1), g = v.charAt(2), b = v.charAt(3);
                return Color.parseColor("#" + r + r + g + g + b + b);
            }
            if (v.startsWith("rgb")) {
                Matcher m = NUMBER.matcher(v);
                float[] c = new float[4];
                int n = 0;
                while (m.find() && n < 4) {
                    c[n++] = Float.parseFloat(m.group());
                }
                int alpha = n == 4 ? Math.round(c[3] * 255) : 255;
                return Color.argb(alpha, (int) c[0], (int) c[1], (int) c[2]);
            }
            return Color.parseColor(v.toLowerCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private float opacity(String name) {
        return Math.max(0f, Math.min(1f, num(name, 1f)));
    }

    /** Draws the element with its transform, fill and stroke. */
    public void draw(Canvas canvas) {
        Paint fill = null;
        int fillColor = parseColor(attributes.get("fill"), "line".equals(tag) || "polyline".equals(tag) ? Color.TRANSPARENT : Color.BLACK);
        if (Color.alpha(fillColor) > 0) {
            fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(fillColor);
            fill.setAlpha(Math.round(Color.alpha(fillColor) * opacity("fill-opacity") * opacity("opacity")));
        }
        Paint stroke = null;
        int strokeColor = parseColor(attributes.get("stroke"), Color.TRANSPARENT);
        if (Color.alpha(strokeColor) > 0) {
            stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            stroke.setAlpha(Math.round(Color.alpha(strokeColor) * opacity("stroke-opacity") * opacity("opacity")));
            stroke.setStrokeWidth(num("stroke-width", 1f));
            stroke.setStrokeCap("round".equals(attributes.get("stroke-linecap")) ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            stroke.setStrokeJoin("round".equals(attributes.get("stroke-linejoin")) ? Paint.Join.ROUND : Paint.Join.MITER);
        }
        canvas.save();
        String transform = attributes.get("transform");
        if (transform != null) {
            canvas.concat(parseTransform(transform));
        }
        drawShape(canvas, fill, stroke);
        canvas.restore();
    }

    /** Draws the element's own shape; the canvas already holds its transform. */
    protected void drawShape(Canvas canvas, Paint fill, Paint stroke) {
        switch (tag) {
            case "rect": {
                float x = num("x", 0), y = num("y", 0);
                RectF r = new RectF(x, y, x + num("width", 0), y + num("height", 0));
                float rx = num("rx", num("ry", 0)), ry = num("ry", rx);
                paint(canvas, fill, stroke, p -> canvas.drawRoundRect(r, rx, ry, p));
                break;
            }
            case "circle": {
                float cx = num("cx", 0), cy = num("cy", 0), rad = num("r", 0);
                paint(canvas, fill, stroke, p -> canvas.drawCircle(cx, cy, rad, p));
                break;
            }
            case "ellipse": {
                float cx = num("cx", 0), cy = num("cy", 0), rx = num("rx", 0), ry = num("ry", 0);
                RectF r = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
                paint(canvas, fill, stroke, p -> canvas.drawOval(r, p));
                break;
            }
            case "line": {
                float x1 = num("x1", 0), y1 = num("y1", 0), x2 = num("x2", 0), y2 = num("y2", 0);
                if (stroke != null) {
                    canvas.drawLine(x1, y1, x2, y2, stroke);
                }
                break;
            }
            case "polyline":
            case "polygon": {
                Path path = pointsPath(attributes.get("points"), "polygon".equals(tag));
                paint(canvas, fill, stroke, p -> canvas.drawPath(path, p));
                break;
            }
            case "path": {
                Path path = SvgPathParser.parse(attributes.get("d"));
                paint(canvas, fill, stroke, p -> canvas.drawPath(path, p));
                break;
            }
            case "text": {
                String text = attributes.get("#text");
                if (text != null && fill != null) {
                    fill.setTextSize(num("font-size", 16));
                    canvas.drawText(text, num("x", 0), num("y", 0), fill);
                }
                break;
            }
            case "image": {
                if (image != null) {
                    float x = num("x", 0), y = num("y", 0);
                    float w = num("width", image.getWidth()), h = num("height", image.getHeight());
                    canvas.drawBitmap(image, null, new RectF(x, y, x + w, y + h), new Paint(Paint.FILTER_BITMAP_FLAG));
                }
                break;
            }
            default:
                break;
        }
    }

    private interface Runnable2 {
        void run(Paint p);
    }

    private static void paint(Canvas canvas, Paint fill, Paint stroke, Runnable2 shape) {
        if (fill != null) {
            shape.run(fill);
        }
        if (stroke != null) {
            shape.run(stroke);
        }
    }

    private static Path pointsPath(String points, boolean close) {
        Path path = new Path();
        if (points == null) {
            return path;
        }
        Matcher m = NUMBER.matcher(points);
        List<Float> values = new ArrayList<>();
        while (m.find()) {
            values.add(Float.parseFloat(m.group()));
        }
        for (int i = 0; i + 1 < values.size(); i += 2) {
            if (i == 0) {
                path.moveTo(values.get(i), values.get(i + 1));
            } else {
                path.lineTo(values.get(i), values.get(i + 1));
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private static Matrix parseTransform(String transform) {
        Matrix matrix = new Matrix();
        Matcher m = TRANSFORM.matcher(transform);
        while (m.find()) {
            Matcher nm = NUMBER.matcher(m.group(2));
            List<Float> v = new ArrayList<>();
            while (nm.find()) {
                v.add(Float.parseFloat(nm.group()));
            }
            Matrix step = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    if (v.size() == 6) {
                        step.setValues(new float[]{v.get(0), v.get(2), v.get(4), v.get(1), v.get(3), v.get(5), 0, 0, 1});
                    }
                    break;
                case "translate":
                    step.setTranslate(v.isEmpty() ? 0 : v.get(0), v.size() > 1 ? v.get(1) : 0);
                    break;
                case "scale":
                    step.setScale(v.isEmpty() ? 1 : v.get(0), v.size() > 1 ? v.get(1) : (v.isEmpty() ? 1 : v.get(0)));
                    break;
                case "rotate":
                    if (v.size() >= 3) {
                        step.setRotate(v.get(0), v.get(1), v.get(2));
                    } else if (!v.isEmpty()) {
                        step.setRotate(v.get(0));
                    }
                    break;
                default:
                    break;
            }
            matrix.preConcat(step);
        }
        return matrix;
    }
}

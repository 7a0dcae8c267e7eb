/*
 * Models one page annotation that can measure its extent, hit-test a touch, move, draw itself onto
 * a Canvas at a given scale, and write itself as a single SVG polyline element. Points stay in
 * page units and are multiplied by the scale only while painting. getBounds is the shared base:
 * hit testing, the box fallback, bubble backgrounds and the selection outline all derive from it.
 * A sign field (fieldType at or above zero) is drawn by its own routine whatever its style. The
 * picture for imagePath is decoded on first use and then kept.
 */
package com.belrazo.binder.ui.page.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One annotation drawn on a page: a pen or highlighter stroke, a line or arrow, a rectangle or
 * ellipse, a text, a picture (image, signature), a bubble, or a sign field. Coordinates are in
 * page units. Each shape writes itself as an SVG element and is read back by AnnotationSvg.
 */
public class AnnotationShape {

    /** sign field kinds, as ChooseFieldDialogFragment numbers them */
    public static final int FIELD_SIGNATURE = 0;
    public static final int FIELD_INITIALS = 1;
    public static final int FIELD_DATE = 2;
    public static final int FIELD_TEXT = 3;
    public static final int FIELD_CHECKBOX = 4;

    /**
     * Never null: the constructor substitutes a random UUID when none is given.
     */
    final String id;
    ShapeDrawStyle style;
    int color = Color.RED;
    float strokeWidth = 4f;
    /**
     * What the points mean depends on the style: stroke vertices for pen and highlighter, two
     * corners for lines, boxes, pictures and fields, and the top-left anchor for text.
     */
    final List<PointF> points = new ArrayList<>();
    /** text of a text shape, a bubble or a filled text/date field */
    String text;
    TextTagData textStyle;
    BubbleTagData bubble;
    /** file of a picture, or of the signature/initials filling a field */
    String imagePath;
    /** kind of a sign field (FIELD_*), -1 for other shapes */
    int fieldType = -1;
    /** user id of the signee a field is assigned to */
    String assigneeId;
    boolean checked;
    /**
     * Transient, so it is not part of any serialized state; it is filled lazily by bitmap().
     */
    private transient Bitmap bitmap;

    AnnotationShape(String id, ShapeDrawStyle style) {
        this.id = id != null ? id : UUID.randomUUID().toString();
        this.style = style;
    }

    public String getId() {
        return id;
    }

    public ShapeDrawStyle getStyle() {
        return style;
    }

    /**
     * The bubble of a bubble shape, for its editor.
     */
    public BubbleTagData getBubble() {
        return bubble;
    }

    /**
     * The text of a text shape or a filled text/date field, for its editor.
     */
    public String getText() {
        return text;
    }

    boolean isSignField() {
        return fieldType >= 0;
    }

    boolean isFilled() {
        // A checkbox counts as filled only by its checked flag. Any other field counts as filled
        // when either an image path or text is present, and an empty string counts as absent.
        return fieldType == FIELD_CHECKBOX ? checked
                : !TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(text);
    }

    /**
     * Two-point shapes and boxes keep their two corners as points 0 and 1.
     */
    RectF getBounds() {
        RectF r = new RectF();
        if (points.isEmpty()) {
            return r;
        }
        // Seeding with the first point matters: starting from the zero RectF and taking unions
        // would pull the origin into every bounds.
        r.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            r.union(p.x, p.y);
        }
        // Text width comes from the widest line, measured at scale 1 so it stays in page units.
        // Height is the font spacing times the line count, measured down from the anchor.
        if (style == ShapeDrawStyle.Text && text != null && textStyle != null) {
            Paint paint = textPaint(1f);
            float w = 0;
            String[] lines = text.split("\n");
            for (String line : lines) {
                w = Math.max(w, paint.measureText(line));
            }
            r.right = r.left + w;
            r.bottom = r.top + paint.getFontSpacing() * lines.length;
        } else if (style == ShapeDrawStyle.AudioBubble && r.width() == 0) {
            r.right = r.left + 64;
            r.bottom = r.top + 64;
        }
        // Half the stroke width is added on every side so thick strokes stay inside. For example,
        // points (10,20) and (50,5) with width 4 give (10,5,50,20), which becomes (8,3,52,22).
        float pad = strokeWidth / 2f;
        r.inset(-pad, -pad);
        return r;
    }

    /**
     * x, y and slop are page units, the same as getBounds; slop widens the box on all sides to
     * make small shapes easier to hit.
     */
    boolean hit(float x, float y, float slop) {
        RectF r = getBounds();
        r.inset(-slop, -slop);
        return r.contains(x, y);
    }

    /**
     * Moves the points in place. Bounds are recomputed on every call, so nothing else needs
     * updating.
     */
    void offset(float dx, float dy) {
        for (PointF p : points) {
            p.offset(dx, dy);
        }
    }

    private Paint textPaint(float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // When there is no text style, a default TextTagData is used. The style's font colour, if
        // set, overrides the shape colour.
        TextTagData s = textStyle != null ? textStyle : new TextTagData();
        paint.setColor(s.mFontColor != null ? s.mFontColor : color);
        paint.setTextSize(s.mFontSize * scale);
        paint.setTypeface(s.getTypeface());
        return paint;
    }

    private Bitmap bitmap() {
        if (bitmap == null && !TextUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    /**
     * Draws the shape; scale maps page units to canvas pixels.
     */
    void draw(Canvas canvas, float scale, boolean selected, boolean mine) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The scaled bounds are computed once and shared by the bubble background and the
        // selection outline.
        RectF b = scaled(getBounds(), scale);
        if (isSignField()) {
            drawField(canvas, paint, scale, mine);
        } else {
            switch (style) {
                case Points:
                case Highlight:
                    if (style == ShapeDrawStyle.Highlight) {
                        // An alpha of 0x66 is about 40% opacity, so page content shows through the
                        // highlighter.
                        paint.setAlpha(0x66);
                    }
                    // A stroke made of a single tap still shows up as a round dot.
                    if (points.size() == 1) {
                        canvas.drawPoint(points.get(0).x * scale, points.get(0).y * scale, paint);
                    } else if (points.size() > 1) {
                        Path path = new Path();
                        path.moveTo(points.get(0).x * scale, points.get(0).y * scale);
                        for (int i = 1; i < points.size(); i++) {
                            path.lineTo(points.get(i).x * scale, points.get(i).y * scale);
                        }
                        canvas.drawPath(path, paint);
                    }
                    break;
                case Line:
                case ArrowLine:
                    // With fewer than two points nothing is drawn.
                    if (points.size() >= 2) {
                        PointF a = points.get(0);
                        PointF c = points.get(1);
                        canvas.drawLine(a.x * scale, a.y * scale, c.x * scale, c.y * scale, paint);
                        if (style == ShapeDrawStyle.ArrowLine) {
                            drawArrowHead(canvas, paint, a, c, scale);
                        }
                    }
                    break;
                case Rect:
                    canvas.drawRect(scaled(box(), scale), paint);
                    break;
                case Ellipse:
                    canvas.drawOval(scaled(box(), scale), paint);
                    break;
                case Text:
                    if (text != null && !points.isEmpty()) {
                        Paint tp = textPaint(scale);
                        // ascent() is negative, so subtracting it moves the baseline down until
                        // the top of the first line sits at the anchor point.
                        float y = points.get(0).y * scale - tp.ascent();
                        for (String line : text.split("\n")) {
                            canvas.drawText(line, points.get(0).x * scale, y, tp);
                            y += tp.getFontSpacing();
                        }
                    }
                    break;
                case Image:
                case Signature:
                    Bitmap bm = bitmap();
                    if (bm != null) {
                        // The whole bitmap is stretched to fill the normalized box; when the file
                        // fails to decode, nothing is drawn.
                        canvas.drawBitmap(bm, null, scaled(box(), scale), null);
                    }
                    break;
                case AudioBubble:
                case VoiceTag:
                    Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Voice bubbles are filled green and all other bubbles yellow.
                    fill.setColor(bubble != null && bubble.mIsVoice ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xff, 0xcc, 0x00));
                    canvas.drawRoundRect(b, 12 * scale, 12 * scale, fill);
                    if (bubble != null && !TextUtils.isEmpty(bubble.mTextString)) {
                        Paint tp = textPaint(scale);
                        // Text starts 8 scaled units in from the left edge, with its baseline
                        // shifted half the ascent below centre so it sits roughly in the middle
                        // vertically.
                        canvas.drawText(bubble.mTextString, b.left + 8 * scale, b.centerY() - tp.ascent() / 2, tp);
                    }
                    break;
                default:
                    break;
            }
        }
        // The outline is a fixed 2 pixels at any scale and follows the padded bounds.
        if (selected) {
            Paint sel = new Paint();
            sel.setStyle(Paint.Style.STROKE);
            sel.setColor(Color.rgb(0x00, 0x7a, 0xff));
            sel.setStrokeWidth(2);
            canvas.drawRect(b, sel);
        }
    }

    private void drawField(Canvas canvas, Paint paint, float scale, boolean mine) {
        RectF r = scaled(box(), scale);
        Paint fill = new Paint();
        // Fields assigned to the current user are tinted more strongly and in a different hue than
        // fields assigned to others.
        fill.setColor(mine ? Color.argb(0x44, 0xff, 0xcc, 0x00) : Color.argb(0x22, 0x00, 0x7a, 0xff));
        canvas.drawRect(r, fill);
        paint.setStrokeWidth(2);
        paint.setColor(mine ? Color.rgb(0xff, 0x95, 0x00) : Color.rgb(0x00, 0x7a, 0xff));
        canvas.drawRect(r, paint);
        // A stored picture takes precedence; otherwise a checkbox draws its tick and any other
        // field draws its text.
        Bitmap bm = bitmap();
        if (bm != null) {
            canvas.drawBitmap(bm, null, r, null);
        } else if (fieldType == FIELD_CHECKBOX) {
            if (checked) {
                // The tick is two strokes: from the left middle down to the bottom centre, then up
                // to the top right corner.
                canvas.drawLine(r.left, r.centerY(), r.centerX(), r.bottom, paint);
                canvas.drawLine(r.centerX(), r.bottom, r.right, r.top, paint);
            }
        } else if (!TextUtils.isEmpty(text)) {
            Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
            tp.setColor(Color.BLACK);
            // The font size is 60% of the field height. Subtracting half of both ascent and
            // descent centres the glyphs vertically.
            tp.setTextSize(r.height() * 0.6f);
            canvas.drawText(text, r.left + 4, r.centerY() - tp.ascent() / 2 - tp.descent() / 2, tp);
        }
    }

    private static void drawArrowHead(Canvas canvas, Paint paint, PointF from, PointF to, float scale) {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        // The barb length is in canvas pixels, at least 12, or four times the already scaled
        // stroke width. For example, width 4 at scale 2 gives a paint width of 8, so the barbs are
        // 32 long.
        float len = Math.max(12f, paint.getStrokeWidth() * 4) ;
        float tx = to.x * scale;
        float ty = to.y * scale;
        // Each barb leaves the tip at 150 degrees either side of the line direction, so the two
        // point back along the line.
        for (double d : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            canvas.drawLine(tx, ty, (float) (tx + len * Math.cos(angle + d)), (float) (ty + len * Math.sin(angle + d)), paint);
        }
    }

    /**
     * Normalizes the first two points whatever the drag direction: (50,40) and (10,10) give
     * (10,10,50,40). With fewer than two points it falls back to the padded bounds.
     */
    RectF box() {
        if (points.size() >= 2) {
            PointF a = points.get(0);
            PointF c = points.get(1);
            return new RectF(Math.min(a.x, c.x), Math.min(a.y, c.y), Math.max(a.x, c.x), Math.max(a.y, c.y));
        }
        return getBounds();
    }

    private static RectF scaled(RectF r, float scale) {
        return new RectF(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
    }

    private static String esc(String s) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice.
        // A null value is written as empty.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * This shape as one SVG element; data-* attributes keep what SVG has no place for.
     */
    String toSvg() {
        StringBuilder b = new StringBuilder();
        // The stroke colour drops the alpha byte, while data-color keeps the full ARGB value as a
        // signed decimal int.
        String stroke = String.format(Locale.US, "#%06X", 0xFFFFFF & color);
        String common = String.format(Locale.US, " id=\"%s\" data-style=\"%s\" data-width=\"%.2f\" data-color=\"%d\"",
                esc(id), style.name(), strokeWidth, color);
        StringBuilder pts = new StringBuilder();
        for (PointF p : points) {
            if (pts.length() > 0) {
                pts.append(' ');
            }
            // Locale.US guarantees a dot as the decimal separator, whatever the device locale.
            pts.append(String.format(Locale.US, "%.1f,%.1f", p.x, p.y));
        }
        String extra = "";
        if (isSignField()) {
            extra += String.format(Locale.US, " data-field=\"%d\" data-assignee=\"%s\" data-checked=\"%b\"",
                    fieldType, esc(assigneeId), checked);
        }
        if (imagePath != null) {
            extra += " data-image=\"" + esc(imagePath) + "\"";
        }
        // When a bubble is present, its own text is written instead, so the attribute appears only
        // once.
        if (text != null && bubble == null) {
            extra += " data-text=\"" + esc(text) + "\"";
        }
        if (textStyle != null) {
            extra += String.format(Locale.US, " data-font=\"%s\" data-size=\"%.1f\" data-bold=\"%b\" data-italic=\"%b\"",
                    esc(textStyle.mFontName), textStyle.mFontSize, textStyle.mIsFontBold, textStyle.mIsFontItalic);
            if (textStyle.mFontColor != null) {
                extra += " data-font-color=\"" + textStyle.mFontColor + "\"";
            }
        }
        if (bubble != null) {
            extra += String.format(Locale.US, " data-bubble=\"%b\" data-voice=\"%s\" data-res=\"%d\"",
                    bubble.mIsBubble, esc(bubble.mVoicePath), bubble.mResIndex);
            extra += " data-text=\"" + esc(bubble.mTextString) + "\"";
        }
        // Every style is written as a polyline of its raw points; the actual kind of shape travels
        // in data-style.
        b.append("<polyline points=\"").append(pts).append("\" fill=\"none\" stroke=\"").append(stroke)
                .append('"').append(common).append(extra).append(" />");
        return b.toString();
    }
}

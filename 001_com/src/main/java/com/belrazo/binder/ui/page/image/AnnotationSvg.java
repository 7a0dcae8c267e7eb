/*
 * Serializes a page's annotation shapes into one SVG document and parses such a document back into
 * shapes. write() emits an svg root sized to the page and places each shape's own toSvg() output
 * on its own line. read() scans the text with two regular expressions, one for self-closing
 * polyline elements and one for their attributes, and rebuilds each shape from its data-*
 * attributes. An element whose values do not parse is logged and dropped, and the rest are still
 * read.
 */
package com.belrazo.binder.ui.page.image;

import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the annotations of a page as one SVG document (the page's vector) and reads them back.
 */
public final class AnnotationSvg {
    private static final String TAG = "AnnotationSvg";
    /**
     * Matches only self-closing polyline elements, and their attribute text must not contain a
     * literal '>'.
     */
    private static final Pattern ELEMENT = Pattern.compile("<polyline\\b([^>]*)/>");
    /**
     * Matches an attribute name made of word characters and hyphens, followed by a double-quoted
     * value that holds no raw quote.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private AnnotationSvg() {
    }

    public static String write(List<AnnotationShape> shapes, float pageWidth, float pageHeight) {
        StringBuilder b = new StringBuilder();
        // Width, height and viewBox use the same numbers, so one SVG unit is one page unit. %.0f
        // rounds them to whole numbers, for example 595.3 by 841.9 becomes 595 by 842. Locale.US
        // keeps the digits ASCII whatever the device locale is.
        b.append(String.format(Locale.US,
                "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.0f\" height=\"%.0f\" viewBox=\"0 0 %.0f %.0f\">\n",
                pageWidth, pageHeight, pageWidth, pageHeight));
        for (AnnotationShape shape : shapes) {
            b.append("  ").append(shape.toSvg()).append('\n');
        }
        b.append("</svg>\n");
        return b.toString();
    }

    /**
     * &amp; is replaced last so that each entity is decoded only once. For example "&amp;lt;"
     * becomes "&lt;" and not "<".
     */
    private static String unesc(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The shapes of a document written by write(); elements it cannot read are skipped.
     */
    public static List<AnnotationShape> read(String svg) {
        List<AnnotationShape> shapes = new ArrayList<>();
        if (svg == null) {
            return shapes;
        }
        Matcher m = ELEMENT.matcher(svg);
        while (m.find()) {
            Map<String, String> a = new HashMap<>();
            Matcher am = ATTR.matcher(m.group(1));
            while (am.find()) {
                // If the same attribute appears twice, the later value wins.
                a.put(am.group(1), unesc(am.group(2)));
            }
            try {
                // A missing or unknown data-style, or a missing data-width or data-color, makes a
                // parse call throw. The whole element is then skipped by the catch below.
                AnnotationShape shape = new AnnotationShape(a.get("id"), ShapeDrawStyle.valueOf(a.get("data-style")));
                shape.strokeWidth = Float.parseFloat(a.get("data-width"));
                shape.color = Integer.parseInt(a.get("data-color"));
                String pts = a.get("points");
                if (pts != null && !pts.trim().isEmpty()) {
                    // Points are whitespace-separated "x,y" pairs, so "10,20 30,40" gives two
                    // points. A pair without a comma throws and drops the element.
                    for (String p : pts.trim().split("\\s+")) {
                        String[] xy = p.split(",");
                        shape.points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                    }
                }
                if (a.containsKey("data-field")) {
                    shape.fieldType = Integer.parseInt(a.get("data-field"));
                    shape.assigneeId = a.get("data-assignee");
                    shape.checked = Boolean.parseBoolean(a.get("data-checked"));
                }
                shape.imagePath = a.get("data-image");
                if (a.containsKey("data-font")) {
                    TextTagData style = new TextTagData();
                    style.mFontName = a.get("data-font");
                    style.mFontSize = Float.parseFloat(a.get("data-size"));
                    style.mIsFontBold = Boolean.parseBoolean(a.get("data-bold"));
                    style.mIsFontItalic = Boolean.parseBoolean(a.get("data-italic"));
                    // The font color falls back to the stroke color when the attribute is absent.
                    style.mFontColor = a.containsKey("data-font-color") ? Integer.valueOf(a.get("data-font-color")) : shape.color;
                    shape.textStyle = style;
                }
                if (a.containsKey("data-bubble")) {
                    BubbleTagData bubble = new BubbleTagData(Boolean.parseBoolean(a.get("data-bubble")));
                    bubble.mVoicePath = a.get("data-voice");
                    // The voice flag is derived from the path and is not stored: a null or empty
                    // data-voice means a plain bubble.
                    bubble.mIsVoice = bubble.mVoicePath != null && !bubble.mVoicePath.isEmpty();
                    bubble.mResIndex = Integer.parseInt(a.get("data-res"));
                    bubble.mTextString = a.get("data-text");
                    shape.bubble = bubble;
                } else {
                    // data-text belongs to the bubble when one is present, and to the shape
                    // otherwise.
                    shape.text = a.get("data-text");
                }
                shapes.add(shape);
            } catch (RuntimeException e) {
                Log.w(TAG, "read: skipped an element: {}", e.getMessage());
            }
        }
        return shapes;
    }
}

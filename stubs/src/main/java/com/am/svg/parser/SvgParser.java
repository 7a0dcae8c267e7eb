/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry):
 * reads an annotation's SVG tag into its drawable elements. Groups pass their style and
 * transform down to their children; an element of type 100 is a signing checkbox.
 */
package com.am.svg.parser;

import android.util.Xml;

import com.am.svg.SvgDocument;
import com.am.svg.SvgElement;
import com.am.svg.SvgSignCheckboxElement;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Walks the SVG with a pull parser and keeps a stack of group attributes. Each element first
 * copies the nearest group's style attributes and then takes its own. Its transform is the group's
 * transform followed by its own, unless the two are equal. Shapes become elements at their start
 * tag, while text collects its character data and is added at its end tag.
 */
public final class SvgParser {
    private static final Set<String> SHAPES = new HashSet<>(Arrays.asList(
            "path", "rect", "circle", "ellipse", "line", "polyline", "polygon", "text", "image"));
    private static final Set<String> INHERITED = new HashSet<>(Arrays.asList(
            "fill", "stroke", "stroke-width", "opacity", "fill-opacity", "stroke-opacity",
            "stroke-linecap", "stroke-linejoin", "font-size", "style"));

    private SvgParser() {
    }

    public static SvgDocument parse(String svg) throws XmlPullParserException, IOException {
        SvgDocument doc = new SvgDocument();
        if (svg == null || svg.trim().isEmpty()) {
            return doc;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(svg));
        Deque<Map<String, String>> groups = new ArrayDeque<>();
        groups.push(new HashMap<String, String>());
        Map<String, String> textElement = null;
        String textTag = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Map<String, String> attrs = new HashMap<>();
                for (Map.Entry<String, String> e : groups.peek().entrySet()) {
                    if (INHERITED.contains(e.getKey())) {
                        attrs.put(e.getKey(), e.getValue());
                    }
                }
                String parentTransform = groups.peek().get("transform");
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String key = parser.getAttributePrefix(i) != null
                            ? parser.getAttributePrefix(i) + ":" + parser.getAttributeName(i)
                            : parser.getAttributeName(i);
                    attrs.put(key, parser.getAttributeValue(i));
                }
                if (parentTransform != null) {
                    String own = attrs.get("transform");
                    attrs.put("transform", own == null || own.equals(parentTransform) ? parentTransform : parentTransform + " " + own);
                }
                if ("g".equals(name) || "svg".equals(name)) {
                    groups.push(attrs);
                } else if ("text".equals(name)) {
                    textElement = attrs;
                    textTag = name;
                } else if (SHAPES.contains(name)) {
                    doc.add(make(name, attrs));
                }
            } else if (event == XmlPullParser.TEXT && textElement != null) {
                String old = textElement.get("#text");
                textElement.put("#text", old == null ? parser.getText() : old + parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if (("g".equals(name) || "svg".equals(name)) && groups.size() > 1) {
                    groups.pop();
                } else if ("text".equals(name) && textElement != null) {
                    doc.add(make(textTag, textElement));
                    textElement = null;
                }
            }
            event = parser.next();
        }
        return doc;
    }

    private static SvgElement make(String name, Map<String, String> attrs) {
        String type = attrs.get("type");
        if (type != null && type.trim().equals(String.valueOf(SvgSignCheckboxElement.TYPE))) {
            return new SvgSignCheckboxElement(name, attrs);
        }
        return new SvgElement(name, attrs);
    }
}

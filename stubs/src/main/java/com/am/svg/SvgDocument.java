/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry):
 * the drawable elements of a parsed SVG tag, in drawing order.
 */
package com.am.svg;

import java.util.ArrayList;
import java.util.List;

public class SvgDocument {
    private final List<SvgElement> elements = new ArrayList<>();

    public void add(SvgElement element) {
        elements.add(element);
    }

    public List<SvgElement> getElements() {
        return elements;
    }
}

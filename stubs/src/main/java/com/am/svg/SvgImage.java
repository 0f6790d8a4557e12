/*
 * Stand-in for the small SVG library the annotation code uses (com.am.svg; no artifact is served):
 * the shapes of one parsed SVG fragment, in document order.
 */
package com.am.svg;

import java.util.ArrayList;
import java.util.List;

public class SvgImage {

    private final List<SvgElement> elements = new ArrayList<>();

    public List<SvgElement> getElements() {
        return elements;
    }
}

package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.am.svg.SvgElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws one element with a pen tool, in page points: a free line (Points), a highlight, a line,
 * an arrow, a rectangle or an ellipse. The element is kept as the SVG fragment the page stores,
 * and drawn from it while it is being drawn.
 */
public class ShapeDrawer {

    private final ShapeDrawStyle style;
    private final int color;
    private final float width;
    private final List<PointF> points = new ArrayList<>();

    public ShapeDrawer(ShapeDrawStyle style, int color, float width) {
        this.style = style;
        this.color = color;
        this.width = width;
    }

    /** The tools that draw an element with a pen. */
    public static boolean draws(ShapeDrawStyle style) {
        return style == ShapeDrawStyle.Points || style == ShapeDrawStyle.Highlight || style == ShapeDrawStyle.Line
                || style == ShapeDrawStyle.ArrowLine || style == ShapeDrawStyle.Rect || style == ShapeDrawStyle.Ellipse;
    }

    public void add(float x, float y) {
        PointF p = new PointF(x, y);
        if (style == ShapeDrawStyle.Points || style == ShapeDrawStyle.Highlight || points.size() < 2) {
            points.add(p);
        } else {
            points.set(1, p);
        }
    }

    /** False while nothing that shows is drawn (a tap, or a shape of no size). */
    public boolean isDrawn() {
        if (points.size() < 2) {
            return false;
        }
        PointF a = points.get(0), b = points.get(points.size() - 1);
        return points.size() > 2 || a.x != b.x || a.y != b.y;
    }

    public String toSvg() {
        String stroke = String.format(Locale.US, " stroke=\"#%s%06X\" stroke-width=\"%s\" fill=\"none\"/>",
                style == ShapeDrawStyle.Highlight ? "80" : "", color & 0xFFFFFF, n(width));
        PointF a = points.get(0), b = points.get(points.size() - 1);
        switch (style) {
            case Line:
                return "<line x1=\"" + n(a.x) + "\" y1=\"" + n(a.y) + "\" x2=\"" + n(b.x) + "\" y2=\"" + n(b.y) + "\"" + stroke;
            case ArrowLine: {
                double angle = Math.atan2(b.y - a.y, b.x - a.x);
                float head = width * 4;
                float lx = (float) (b.x - head * Math.cos(angle - Math.PI / 6)), ly = (float) (b.y - head * Math.sin(angle - Math.PI / 6));
                float rx = (float) (b.x - head * Math.cos(angle + Math.PI / 6)), ry = (float) (b.y - head * Math.sin(angle + Math.PI / 6));
                return "<path d=\"M" + n(a.x) + " " + n(a.y) + " L" + n(b.x) + " " + n(b.y) + " M" + n(lx) + " " + n(ly)
                        + " L" + n(b.x) + " " + n(b.y) + " L" + n(rx) + " " + n(ry) + "\"" + stroke;
            }
            case Rect:
                return "<rect x=\"" + n(Math.min(a.x, b.x)) + "\" y=\"" + n(Math.min(a.y, b.y)) + "\" width=\""
                        + n(Math.abs(b.x - a.x)) + "\" height=\"" + n(Math.abs(b.y - a.y)) + "\"" + stroke;
            case Ellipse:
                return "<ellipse cx=\"" + n((a.x + b.x) / 2) + "\" cy=\"" + n((a.y + b.y) / 2) + "\" rx=\""
                        + n(Math.abs(b.x - a.x) / 2) + "\" ry=\"" + n(Math.abs(b.y - a.y) / 2) + "\"" + stroke;
            default: {
                StringBuilder pts = new StringBuilder();
                for (PointF p : points) {
                    pts.append(pts.length() == 0 ? "" : " ").append(n(p.x)).append(',').append(n(p.y));
                }
                return "<polyline points=\"" + pts + "\"" + stroke;
            }
        }
    }

    public void draw(Canvas canvas) {
        if (isDrawn()) {
            for (SvgElement e : parse(toSvg())) {
                e.draw(canvas);
            }
        }
    }

    /** The shapes of an element's SVG fragment; none when it can't be read. */
    public static List<SvgElement> parse(String svg) {
        try {
            return SvgParser.parse(svg).getElements();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static String n(float v) {
        return String.format(Locale.US, "%.1f", v);
    }
}

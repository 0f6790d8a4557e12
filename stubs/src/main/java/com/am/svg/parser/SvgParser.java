/*
 * Stand-in for the small SVG library the annotation code uses (com.am.svg; no artifact is served):
 * parses the shapes of an SVG fragment (line, rect, circle, ellipse, polyline, polygon, path with
 * M/L/Z, text) with their stroke, fill and stroke-width.
 */
package com.am.svg.parser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import com.am.svg.SvgElement;
import com.am.svg.SvgImage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class SvgParser {

    public static SvgImage parse(String svg) throws XmlPullParserException, IOException {
        SvgImage image = new SvgImage();
        if (svg == null) {
            return image;
        }
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(svg));
        String pendingText = null;
        String[] textAttrs = null;
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String tag = p.getName();
                // Only the element's own stroke, fill and stroke-width attributes are read; values
                // from a style attribute or inherited from an enclosing g are not applied, as SVG
                // would.
                Paint stroke = paint(p.getAttributeValue(null, "stroke"), Paint.Style.STROKE,
                        num(p, "stroke-width", 1));
                // A missing fill gives no fill here, while SVG fills such a shape black.
                Paint fill = paint(p.getAttributeValue(null, "fill"), Paint.Style.FILL, 0);
                Path path = null;
                RectF oval = null;
                if ("line".equals(tag)) {
                    path = new Path();
                    path.moveTo(num(p, "x1", 0), num(p, "y1", 0));
                    path.lineTo(num(p, "x2", 0), num(p, "y2", 0));
                    fill = null;
                } else if ("rect".equals(tag)) {
                    path = new Path();
                    float x = num(p, "x", 0), y = num(p, "y", 0);
                    path.addRect(x, y, x + num(p, "width", 0), y + num(p, "height", 0), Path.Direction.CW);
                } else if ("circle".equals(tag) || "ellipse".equals(tag)) {
                    float cx = num(p, "cx", 0), cy = num(p, "cy", 0);
                    float rx = "circle".equals(tag) ? num(p, "r", 0) : num(p, "rx", 0);
                    float ry = "circle".equals(tag) ? rx : num(p, "ry", 0);
                    oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
                } else if ("polyline".equals(tag) || "polygon".equals(tag)) {
                    path = points(p.getAttributeValue(null, "points"), "polygon".equals(tag));
                } else if ("path".equals(tag)) {
                    path = pathData(p.getAttributeValue(null, "d"));
                } else if ("text".equals(tag)) {
                    textAttrs = new String[]{p.getAttributeValue(null, "x"), p.getAttributeValue(null, "y"),
                            p.getAttributeValue(null, "fill")};
                    pendingText = "";
                    continue;
                } else {
                    continue;
                }
                image.getElements().add(newElement(tag, path, oval, null, 0, 0, stroke, fill));
            } else if (ev == XmlPullParser.TEXT && pendingText != null) {
                pendingText += p.getText();
            } else if (ev == XmlPullParser.END_TAG && "text".equals(p.getName()) && pendingText != null) {
                Paint paint = paint(textAttrs[2] != null ? textAttrs[2] : "#000000", Paint.Style.FILL, 0);
                image.getElements().add(newElement("text", null, null, pendingText, number(textAttrs[0]),
                        number(textAttrs[1]), null, paint));
                pendingText = null;
            }
        }
        return image;
    }

    private static SvgElement newElement(String tag, Path path, RectF oval, String text, float x, float y,
                                         Paint stroke, Paint fill) {
        return new SvgElement(tag, path, oval, text, x, y, stroke, fill);
    }

    private static Paint paint(String color, Paint.Style style, float width) {
        if (color == null || "none".equals(color)) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
        try {
            paint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            paint.setColor(Color.BLACK);
        }
        return paint;
    }

    private static float num(XmlPullParser p, String name, float def) {
        String v = p.getAttributeValue(null, name);
        return v == null ? def : number(v);
    }

    private static float number(String v) {
        if (v == null) {
            return 0;
        }
        try {
            // Units are stripped, not converted, so "10px" reads as 10 and "50%" as 50, unlike
            // SVG.
            return Float.parseFloat(v.replaceAll("[^0-9.eE+-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Path points(String pts, boolean close) {
        Path path = new Path();
        if (pts == null) {
            return path;
        }
        String[] n = pts.trim().split("[\\s,]+");
        for (int i = 0; i + 1 < n.length; i += 2) {
            if (i == 0) path.moveTo(number(n[i]), number(n[i + 1]));
            else path.lineTo(number(n[i]), number(n[i + 1]));
        }
        if (close) path.close();
        return path;
    }

    private static Path pathData(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        String[] tokens = d.replaceAll("([MLZmlz])", " $1 ").trim().split("[\\s,]+");
        char cmd = 'M';
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            if (t.isEmpty()) continue;
            char c = t.charAt(0);
            if (Character.isLetter(c)) {
                // Lowercase m and l count as absolute here, though SVG reads them relative to the
                // current point; commands other than M, L and Z are not understood.
                cmd = Character.toUpperCase(c);
                if (cmd == 'Z') path.close();
                continue;
            }
            if (i + 1 < tokens.length) {
                float x = number(t), y = number(tokens[++i]);
                if (cmd == 'M') {
                    path.moveTo(x, y);
                    cmd = 'L';
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        return path;
    }
}

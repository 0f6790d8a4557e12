/*
 * Stand-in for the small SVG library the annotation code uses (com.am.svg; no artifact is served):
 * one drawable SVG shape of a page annotation, drawn with its own stroke and fill.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SvgElement {

    private final String tag;
    private final Path path;
    private final RectF oval;
    private final String text;
    private final float textX;
    private final float textY;
    private final Paint stroke;
    private final Paint fill;

    public SvgElement(String tag, Path path, RectF oval, String text, float textX, float textY, Paint stroke, Paint fill) {
        this.tag = tag;
        this.path = path;
        this.oval = oval;
        this.text = text;
        this.textX = textX;
        this.textY = textY;
        this.stroke = stroke;
        this.fill = fill;
    }

    public String getTag() {
        return tag;
    }

    public void draw(Canvas canvas) {
        if (text != null) {
            canvas.drawText(text, textX, textY, fill != null ? fill : stroke);
            return;
        }
        if (oval != null) {
            if (fill != null) canvas.drawOval(oval, fill);
            if (stroke != null) canvas.drawOval(oval, stroke);
            return;
        }
        if (path != null) {
            if (fill != null) canvas.drawPath(path, fill);
            if (stroke != null) canvas.drawPath(path, stroke);
        }
    }

    /** The area the shape covers, its stroke included (a text: its starting point). */
    public RectF getBounds() {
        RectF r = new RectF(textX, textY, textX, textY);
        if (oval != null) {
            r.set(oval);
        } else if (path != null) {
            path.computeBounds(r, true);
        }
        if (stroke != null) {
            r.inset(-stroke.getStrokeWidth() / 2, -stroke.getStrokeWidth() / 2);
        }
        return r;
    }
}

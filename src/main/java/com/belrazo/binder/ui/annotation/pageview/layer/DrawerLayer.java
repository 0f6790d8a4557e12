package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ShapeDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The elements drawn on a page, by id in drawing order, and the one being drawn. Points come in
 * view pixels and are kept in page points, through the background's matrix.
 */
public class DrawerLayer implements ILayer {

    /** Told of each single tap: the element under it (its first rectangle holds the point), or null. */
    public interface OnElementTapListener {
        boolean onElementTapped(String id);
    }

    private final Matrix matrix;
    private OnElementTapListener tapListener;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, List<SvgElement>> shapes = new LinkedHashMap<>();
    /** The picture of an element's &lt;image&gt; (a signature), once its file is at hand. */
    private final Map<String, Bitmap> pictures = new HashMap<>();
    private ShapeDrawer drawer;

    public DrawerLayer(Matrix matrix) {
        this.matrix = matrix;
    }

    public void put(String id, String svgTag) {
        tags.put(id, svgTag);
        shapes.put(id, ShapeDrawer.parse(svgTag));
    }

    public String getSvgTag(String id) {
        return tags.get(id);
    }

    public boolean contains(String id) {
        return tags.containsKey(id);
    }

    public void remove(String id) {
        tags.remove(id);
        shapes.remove(id);
        pictures.remove(id);
    }

    /** Shows the picture in the place of the element's &lt;image&gt;. */
    public void setPicture(String id, Bitmap picture) {
        if (tags.containsKey(id) && picture != null) {
            pictures.put(id, picture);
        }
    }

    /** The resource name of the element's &lt;image&gt; (its href), or null. */
    public static String pictureName(String svgTag) {
        Matcher image = Pattern.compile("<image\\b[^>]*\\shref=\"([^\"]*)\"").matcher(svgTag == null ? "" : svgTag);
        return image.find() ? image.group(1) : null;
    }

    public List<String> getIds() {
        return new ArrayList<>(tags.keySet());
    }

    /** Gives an element the model's id, in its place; a copy already known under that id goes. */
    public void rename(String from, String to) {
        if (!tags.containsKey(from) || from.equals(to)) {
            return;
        }
        tags.remove(to);
        shapes.remove(to);
        if (pictures.containsKey(from)) {
            pictures.put(to, pictures.remove(from));
        }
        List<String> ids = getIds();
        Map<String, String> old = new LinkedHashMap<>(tags);
        tags.clear();
        shapes.clear();
        for (String id : ids) {
            put(id.equals(from) ? to : id, old.get(id));
        }
    }

    /** The topmost element whose shapes cover the view point, give or take the slop (view pixels); or null. */
    public String elementAt(float x, float y, float slop) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        float s = slop / Math.max(matrix.mapRadius(1f), 0.0001f);
        String hit = null;
        for (Map.Entry<String, List<SvgElement>> e : shapes.entrySet()) {
            for (SvgElement shape : e.getValue()) {
                RectF r = shape.getBounds();
                r.inset(-s, -s);
                if (r.contains(p[0], p[1])) {
                    hit = e.getKey();
                }
            }
        }
        return hit;
    }

    public void setOnElementTapListener(OnElementTapListener listener) {
        tapListener = listener;
    }

    /** The first rectangle of an SVG fragment, in page points; null when it has none. */
    public static RectF bounds(String svgTag) {
        Matcher rect = Pattern.compile("<rect\\b[^>]*>").matcher(svgTag == null ? "" : svgTag);
        if (!rect.find()) {
            return null;
        }
        float x = number(rect.group(), "x"), y = number(rect.group(), "y");
        return new RectF(x, y, x + number(rect.group(), "width"), y + number(rect.group(), "height"));
    }

    private static float number(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([-0-9.eE]+)\"").matcher(tag);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }

    public void clear() {
        tags.clear();
        shapes.clear();
        pictures.clear();
        drawer = null;
    }

    /** Starts an element at a view point; the width is in view pixels. */
    public void begin(ShapeDrawStyle style, int color, float width, float x, float y) {
        drawer = new ShapeDrawer(style, color, width / Math.max(matrix.mapRadius(1f), 0.0001f));
        move(x, y);
    }

    public void move(float x, float y) {
        if (drawer != null) {
            float[] p = {x, y};
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(p);
            drawer.add(p[0], p[1]);
        }
    }

    /** Ends the element at a view point: its SVG fragment, or null when nothing shows. */
    public String end(float x, float y) {
        move(x, y);
        return end();
    }

    /** Ends the element being drawn, if any: its SVG fragment, or null. */
    public String end() {
        ShapeDrawer done = drawer;
        drawer = null;
        return done != null && done.isDrawn() ? done.toSvg() : null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        for (List<SvgElement> element : shapes.values()) {
            for (SvgElement shape : element) {
                shape.draw(canvas);
            }
        }
        for (Map.Entry<String, Bitmap> picture : pictures.entrySet()) {
            Matcher image = Pattern.compile("<image\\b[^>]*>").matcher(tags.get(picture.getKey()));
            if (image.find()) {
                float x = number(image.group(), "x"), y = number(image.group(), "y");
                canvas.drawBitmap(picture.getValue(), null, new RectF(x, y, x + number(image.group(), "width"),
                        y + number(image.group(), "height")), null);
            }
        }
        if (drawer != null) {
            drawer.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean scaleTo(float scale, float focusX, float focusY, float factor) {
        return false;
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public boolean rotate(int degrees) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        String hit = null;
        for (String id : getIds()) {
            RectF r = bounds(tags.get(id));
            if (r != null && r.contains(p[0], p[1])) {
                hit = id;
            }
        }
        return tapListener != null && tapListener.onElementTapped(hit);
    }
}

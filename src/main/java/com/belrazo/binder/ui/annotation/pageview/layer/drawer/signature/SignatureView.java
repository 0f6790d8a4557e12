/*
 * Collects touches as strokes of points, draws them on screen, and on save() renders them into a
 * bitmap sized to their bounds and writes it as a PNG. The owner must call init(folder, userId,
 * initials) before save() can succeed, then pass each touch through onTouchBegin, onTouchMove and
 * onTouchEnd in that order. onDraw and save both go through drawStrokes with the one paint, so a
 * color or width set here shows on screen and in the file alike.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pad a signature or initials are drawn on: the owner feeds it the touches, and save() writes
 * the strokes, cut to their bounds on a clear background, to a PNG in the folder given to init().
 */
public class SignatureView extends View {

    /**
     * Each inner list is one stroke and holds at least one point, because only onTouchBegin starts
     * a stroke and it adds the first point at once.
     */
    private final List<List<PointF>> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the public init(folder, ...) runs; save() returns false while it is null.
     */
    private String imageFile;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the default pen: round black strokes 12 pixels wide. This is separate from the public
     * init, which picks the output file and clears the pad.
     */
    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(12);
    }

    /** Clears the pad; the image goes to folder/&lt;userId&gt;_signature.png (or _initials.png). */
    public void init(String folder, String userId, boolean initials) {
        clear();
        imageFile = new File(folder, userId + (initials ? "_initials.png" : "_signature.png")).getAbsolutePath();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public List<PointF> getAllPoints() {
        List<PointF> all = new ArrayList<>();
        for (List<PointF> stroke : strokes) {
            all.addAll(stroke);
        }
        return all;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public boolean onTouchBegin(MotionEvent event) {
        List<PointF> stroke = new ArrayList<>();
        stroke.add(new PointF(event.getX(), event.getY()));
        strokes.add(stroke);
        invalidate();
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        // A move before any begin returns false and adds nothing.
        if (strokes.isEmpty()) {
            return false;
        }
        strokes.get(strokes.size() - 1).add(new PointF(event.getX(), event.getY()));
        invalidate();
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        // The lift point is appended to the current stroke just as a move would be.
        return onTouchMove(event);
    }

    public String getSignatureImageFile() {
        return imageFile;
    }

    /** Writes the drawing; false when nothing is drawn or the file can't be written. */
    public boolean save() {
        List<PointF> points = getAllPoints();
        if (points.isEmpty() || imageFile == null) {
            return false;
        }
        // Bounds start as a zero-size rectangle at the first point and grow to cover every point
        // of every stroke.
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            bounds.union(p.x, p.y);
        }
        // Pads by a full stroke width so the round caps at the edge points are not cut. For
        // example, points (10,20) and (110,70) with width 12 give bounds (-2,8) to (122,82), a 124
        // by 74 bitmap, translated by (2,-8) so the padded top-left lands at the bitmap's origin.
        float margin = paint.getStrokeWidth();
        bounds.inset(-margin, -margin);
        // Math.max(1, ...) keeps each side at least one pixel, since createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) bounds.width()), Math.max(1, (int) bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        drawStrokes(canvas);
        File file = new File(imageFile);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (List<PointF> stroke : strokes) {
            Path path = new Path();
            // get(0) always exists, since every stroke starts with one point.
            path.moveTo(stroke.get(0).x, stroke.get(0).y);
            for (PointF p : stroke) {
                path.lineTo(p.x, p.y);
            }
            canvas.drawPath(path, paint);
        }
    }
}

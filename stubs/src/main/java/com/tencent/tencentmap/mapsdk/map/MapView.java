// Stand-in for the Tencent raster map SDK's view (a vendor SDK with its own key and tile servers): no tiles; it
// draws a plain grid and the markers in Web Mercator around the camera's centre, and a drag moves the camera.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class MapView extends View {

    private static final int TILE = 256;

    private final TencentMap map = new TencentMap(this);
    private final Projection projection = new Projection();
    private final Paint grid = new Paint();
    private boolean loaded;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(Color.rgb(0xc8, 0xd2, 0xdc));
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The lifecycle calls are empty here because nothing renders in the background, unlike the
     * real map view, which pauses and resumes its map with them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.clearAllOverlays();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }

    private double worldSize() {
        return TILE * Math.pow(2, map.getZoomLevel());
    }

    private double x(double lng) {
        return (lng + 180) / 360 * worldSize();
    }

    private double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
    }

    private double lng(double x) {
        return x / worldSize() * 360 - 180;
    }

    private double lat(double y) {
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xee, 0xf1, 0xf4));
        LatLng c = map.getMapCenter();
        double cx = x(c.getLongitude()) - getWidth() / 2.0;
        double cy = y(c.getLatitude()) - getHeight() / 2.0;
        for (double gx = TILE - cx % TILE; gx < getWidth(); gx += TILE) {
            canvas.drawLine((float) gx, 0, (float) gx, getHeight(), grid);
        }
        for (double gy = TILE - cy % TILE; gy < getHeight(); gy += TILE) {
            canvas.drawLine(0, (float) gy, getWidth(), (float) gy, grid);
        }
        for (MarkerOptions m : map.getMarkers()) {
            if (m.getPosition() == null || m.getIcon() == null || m.getIcon().getBitmap() == null
                    || m.getIcon().getBitmap().isRecycled()) {
                continue;
            }
            Bitmap b = m.getIcon().getBitmap();
            float px = (float) (x(m.getPosition().getLongitude()) - cx) - b.getWidth() / 2f;
            float py = (float) (y(m.getPosition().getLatitude()) - cy) - b.getHeight();
            canvas.drawBitmap(b, px, py, null);
        }
    }

    /**
     * Only a one-finger drag is handled here, so pinch and double tap never change the zoom,
     * unlike the real map view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                LatLng c = map.getMapCenter();
                double nx = x(c.getLongitude()) - (event.getX() - lastX);
                double ny = y(c.getLatitude()) - (event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                map.moveCamera(new LatLng(lat(ny), lng(nx)));
                return true;
            }
            case MotionEvent.ACTION_UP:
                map.finishCameraMove();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

// Stand-in for the Tencent raster map SDK's map (a vendor SDK with its own key and tile servers): the camera (centre
// and zoom) and the markers of a MapView; moving the camera tells the camera listener, the first layout tells the
// loaded listener, and a screenshot is the view drawn into a bitmap. No tiles: the MapView draws a plain grid.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng center = new LatLng(0, 0);
    private int zoom = 10;
    private OnMapCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.loadedListener = listener;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        view.invalidate();
    }

    public int getZoomLevel() {
        return zoom;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void clearAllOverlays() {
        markers.clear();
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Moves the camera to the point: the listener hears the move and its end. */
    public void animateTo(LatLng target) {
        moveCamera(target);
        finishCameraMove();
    }

    void moveCamera(LatLng target) {
        center = target;
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(new CameraPosition(center, zoom));
        }
    }

    void finishCameraMove() {
        if (cameraListener != null) {
            cameraListener.onCameraChangeFinish(new CameraPosition(center, zoom));
        }
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    public void getScreenShot(OnScreenShotListener listener) {
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }
}

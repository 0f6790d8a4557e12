// Stand-in for the Tencent location SDK's manager (a vendor SDK with its own key and servers): hands on the phone's
// own position (android.location.LocationManager, GPS or network): the last known fix at once, later ones as they
// come; no address (the map's geocoder gives it). Without a location service or permission it reports an error.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    /** Error code of a fix that can't be had (no location service, no permission). */
    public static final int ERROR_NO_LOCATION = 404;

    private static TencentLocationManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /**
     * The type is only stored and never applied. Fixes come straight from android.location in
     * WGS84 whatever is set here, while the real SDK gives its fixes in the chosen system, GCJ-02
     * by default.
     */
    public void setCoordinateType(int type) {
        this.coordinateType = type;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    /** 0 when the updates are asked for; the fixes come on the main thread. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            fail(listener, "no location service");
            return 1;
        }
        try {
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            LocationListener forward = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "");
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    listener.onStatusUpdate(provider, status, "");
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(listener, forward);
            // Updates come only from the GPS provider. The network provider is read here just for
            // the first, last-known fix, while the real SDK also locates by network.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
            if (last != null) {
                final Location fix = last;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.containsKey(listener)) {
                            listener.onLocationChanged(new Fix(fix), TencentLocation.ERROR_OK, "");
                        }
                    }
                });
            }
            return 0;
        } catch (SecurityException | IllegalArgumentException e) {
            fail(listener, String.valueOf(e.getMessage()));
            return 1;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (forward != null && lm != null) {
            lm.removeUpdates(forward);
        }
    }

    private void fail(final TencentLocationListener listener, final String reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(null, ERROR_NO_LOCATION, reason);
            }
        });
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public String getAddress() {
            return "";
        }
    }
}

package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (not served by any registry).
 * Only the members the app calls. There is no AMap location service here, so, like a phone
 * without location, it keeps the listeners it is given and never reports a fix.
 */
public class LocationManagerProxy {

    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        listeners.add(listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
    }
}

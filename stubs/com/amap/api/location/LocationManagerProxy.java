package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (not served by any registry).
 * Only the members the app calls. The position is the setting standin.location=lat,lng (a system
 * property): a listener asking for updates gets that fix on the main thread, its city and address
 * those of the nearest of the stand-in's places (StandInPlaces). With no setting it is a phone
 * without location: it keeps the listeners and never reports a fix.
 */
public class LocationManagerProxy {

    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Stored but never read in this stub; the SDK uses it to turn GPS positioning on.
     */
    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        listeners.add(listener);
        String setting = System.getProperty("standin.location", "");
        if (setting.isEmpty()) {
            return;
        }
        String[] latLng = setting.split(",");
        final AMapLocation fix = new AMapLocation(provider);
        fix.setLatitude(Double.parseDouble(latLng[0].trim()));
        fix.setLongitude(Double.parseDouble(latLng[1].trim()));
        fix.setTime(System.currentTimeMillis());
        JSONObject nearest = null;
        for (JSONObject p : StandInPlaces.all()) {
            if (nearest == null || distance(fix, p) < distance(fix, nearest)) {
                nearest = p;
            }
        }
        if (nearest != null) {
            fix.setCity(nearest.optString("bc_name"));
            Bundle extras = new Bundle();
            extras.putString("desc", nearest.optString("bc_name") + " " + nearest.optString("address"));
            fix.setExtras(extras);
        }
        // One fix only: minTime and minDistance are ignored, whereas the SDK keeps reporting at
        // that interval.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    private static double distance(AMapLocation fix, JSONObject place) {
        return StandInPlaces.metres(fix.getLatitude(), fix.getLongitude(), place.optDouble("lat"), place.optDouble("lng"));
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
    }
}

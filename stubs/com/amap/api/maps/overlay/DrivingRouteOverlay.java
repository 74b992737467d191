package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

/**
 * Stand-in for the AMap map SDK's DrivingRouteOverlay (not served by any registry).
 * Only the members the app calls. The map draws nothing, so the overlay only keeps its route
 * and whether it is on the map.
 */
public class DrivingRouteOverlay {

    private final DrivePath path;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private boolean onMap;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public void addToMap() {
        onMap = true;
    }

    public void removeFromMap() {
        onMap = false;
    }
}

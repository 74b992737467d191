package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Stand-in for the AMap location SDK's AMapLocationListener (not served by any registry).
 * Only the members the app implements.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);

    void onLocationChanged(Location location);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}

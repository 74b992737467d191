package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's BitmapDescriptorFactory (not served by any registry).
 * Only the member the app calls.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

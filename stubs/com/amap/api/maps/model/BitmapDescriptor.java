package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's BitmapDescriptor (not served by any registry).
 * The marker image, by its drawable resource.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's DrivePath (not served by any registry).
 * The app only passes it on to the route overlay; the stand-in's path is the straight line
 * between the route's two points, and keeps its length in metres.
 */
public class DrivePath {

    private final float distance;

    DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}

package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's DrivePath (not served by any registry).
 * The app only passes it on to the route overlay.
 */
public class DrivePath {
}

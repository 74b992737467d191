package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's WalkRouteResult (not served by any registry).
 * The app only names the type in a callback it leaves empty.
 */
public class WalkRouteResult {
}

package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's BusRouteResult (not served by any registry).
 * The app only names the type in a callback it leaves empty.
 */
public class BusRouteResult {
}

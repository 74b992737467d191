package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK's PoiItemDetail (not served by any registry).
 * The app only names the type in a callback it leaves empty.
 */
public class PoiItemDetail {
}

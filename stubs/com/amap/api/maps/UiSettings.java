package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's UiSettings (not served by any registry).
 * Only the members the app calls.
 */
public class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Stored only; nothing is drawn.
        zoomControlsEnabled = enabled;
    }
}

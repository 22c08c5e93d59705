/*
 * Stand-in for the Baidu search SDK's forward geocoding result (a device-bound SDK, not served
 * here): the location, or null when nothing was found.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
    private final LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
